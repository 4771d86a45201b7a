// Stand-in for the ad server (the real ad service is not rebuilt). Serves the ads of one folder on
// 127.0.0.1: NEXT_AD answers with the first image of the folder (404 when it has none), the image is
// served under /images/, and the tracking calls are accepted and printed.
// Run: java stubs/adserver/AdServer.java PORT FOLDER   (an optional FOLDER/<image>.target holds the click target)
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

public class AdServer {

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        Path folder = Path.of(args[1]);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/ads/next", ex -> nextAd(ex, folder, server.getAddress().getPort()));
        server.createContext("/images/", ex -> image(ex, folder));
        for (String kind : new String[] {"shown", "clicked", "convert"}) {
            server.createContext("/ads/" + kind + "/", ex -> {
                String id = ex.getRequestURI().getPath().substring(("/ads/" + kind + "/").length());
                System.out.println("TRACK " + kind + " " + id);
                send(ex, 200, new byte[0], "text/plain");
            });
        }
        server.start();
        System.out.println("Ad server on 127.0.0.1:" + server.getAddress().getPort() + " serving " + folder);
    }

    private static Path firstImage(Path folder) throws IOException {
        try (Stream<Path> files = Files.list(folder)) {
            return files.filter(p -> p.getFileName().toString().matches("(?i).+\\.(png|gif|jpe?g)"))
                    .sorted().findFirst().orElse(null);
        }
    }

    private static void nextAd(HttpExchange ex, Path folder, int port) throws IOException {
        System.out.println("NEXT_AD " + ex.getRequestURI().getQuery() + " user=" + ex.getRequestHeaders().getFirst("X-USERNAME"));
        Path image = firstImage(folder);
        if (image == null) {
            send(ex, 404, new byte[0], "text/plain");
            return;
        }
        String name = image.getFileName().toString();
        Path targetFile = folder.resolve(name + ".target");
        String target = Files.exists(targetFile) ? Files.readString(targetFile).trim()
                : "http://127.0.0.1:" + port + "/images/" + name;
        String json = "{\"id\":\"" + name + "\",\"expire\":" + (System.currentTimeMillis() + 86_400_000L)
                + ",\"imagePath\":\"/images/" + name + "\",\"target\":\"" + target + "\",\"target_alt\":\"" + target + "\"}";
        send(ex, 200, json.getBytes(StandardCharsets.UTF_8), "application/json");
    }

    private static void image(HttpExchange ex, Path folder) throws IOException {
        Path file = folder.resolve(ex.getRequestURI().getPath().substring("/images/".length())).normalize();
        if (!file.startsWith(folder) || !Files.isRegularFile(file)) {
            send(ex, 404, new byte[0], "text/plain");
            return;
        }
        send(ex, 200, Files.readAllBytes(file), "image/" + file.getFileName().toString().replaceAll(".*\\.", ""));
    }

    private static void send(HttpExchange ex, int status, byte[] body, String type) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
