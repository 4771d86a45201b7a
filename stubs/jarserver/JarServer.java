/*
 * Jar server stand-in for the launcher's download site (internalJarsUrl / thirdPartyJarsUrl).
 *
 * Serves the files of one folder over HTTP on 127.0.0.1: GET and HEAD /<name> answer with
 * Last-Modified and Content-Length; GET /<name>.sha256 answers the SHA-256 of <name> as exactly
 * 64 lower-case hex digits (no newline) when no such file lies in the folder.
 *
 * Run: java stubs/jarserver/JarServer.java PORT DIR      (PORT 0 picks a free port)
 * It prints "JarServer listening on http://127.0.0.1:<port>/" once it accepts requests.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;

public class JarServer {

    private static final String SHA256_SUFFIX = ".sha256";

    public static void main(String[] args) throws Exception {
        if (args.length != 2) {
            System.err.println("usage: java stubs/jarserver/JarServer.java PORT DIR");
            System.exit(2);
        }
        Path dir = Path.of(args[1]).toAbsolutePath().normalize();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/", exchange -> {
            try {
                serve(exchange, dir);
            } catch (Exception e) {
                e.printStackTrace();
                send(exchange, 500, new byte[0], 0);
            } finally {
                exchange.close();
            }
        });
        server.start();
        System.out.println("JarServer listening on http://127.0.0.1:" + server.getAddress().getPort() + "/ serving " + dir);
    }

    private static void serve(HttpExchange exchange, Path dir) throws Exception {
        String method = exchange.getRequestMethod();
        if (!method.equals("GET") && !method.equals("HEAD")) {
            send(exchange, 405, new byte[0], 0);
            return;
        }
        String name = exchange.getRequestURI().getPath().replaceFirst("^/+", "");
        Path file = dir.resolve(name).normalize();
        System.out.println(method + " /" + name);
        if (!file.startsWith(dir)) {
            send(exchange, 404, new byte[0], 0);
            return;
        }
        if (Files.isRegularFile(file)) {
            long lastModified = Files.getLastModifiedTime(file).toMillis();
            exchange.getResponseHeaders().set("Last-Modified", DateTimeFormatter.RFC_1123_DATE_TIME
                    .format(Instant.ofEpochMilli(lastModified).atOffset(ZoneOffset.UTC)));
            exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
            long size = Files.size(file);
            if (method.equals("HEAD")) {
                exchange.getResponseHeaders().set("Content-Length", Long.toString(size));
                exchange.sendResponseHeaders(200, -1);
                return;
            }
            exchange.sendResponseHeaders(200, size);
            try (InputStream in = Files.newInputStream(file); OutputStream out = exchange.getResponseBody()) {
                in.transferTo(out);
            }
            return;
        }
        Path digested = dir.resolve(name.substring(0, Math.max(0, name.length() - SHA256_SUFFIX.length()))).normalize();
        if (name.endsWith(SHA256_SUFFIX) && digested.startsWith(dir) && Files.isRegularFile(digested)) {
            byte[] hex = sha256(digested).getBytes(StandardCharsets.US_ASCII);
            exchange.getResponseHeaders().set("Content-Type", "text/plain");
            send(exchange, 200, hex, hex.length);
            return;
        }
        send(exchange, 404, new byte[0], 0);
    }

    private static String sha256(Path file) throws Exception {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        StringBuilder hex = new StringBuilder();
        for (byte b : digest.digest(Files.readAllBytes(file))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private static void send(HttpExchange exchange, int code, byte[] body, int length) throws IOException {
        if (exchange.getRequestMethod().equals("HEAD")) {
            exchange.getResponseHeaders().set("Content-Length", Integer.toString(length));
            exchange.sendResponseHeaders(code, -1);
            return;
        }
        exchange.sendResponseHeaders(code, length == 0 ? -1 : length);
        if (length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body, 0, length);
            }
        }
    }
}
