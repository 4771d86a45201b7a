// Stand-in for the URL configuration service and the diagnostics upload service (the real services are not
// rebuilt). On 127.0.0.1: GET /config answers the GDPR status as key=value lines (GDPRConsent=1 or 0 once
// answered, GDPRQuestion=<text> while the question is pending); a POST of GDPRConsent=1|0 to /config is the
// user's answer, printed as "GDPR <value>" and answered from then on; a POST to /diagnostics is an uploaded
// report (plain text, title on the first line), printed as "REPORT <title>".
// Run: java stubs/configserver/ConfigServer.java PORT [accepted | declined | pending QUESTION...]
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Properties;

public class ConfigServer {

    private static volatile String consent;
    private static String question = "";

    public static void main(String[] args) throws IOException {
        String status = args.length > 1 ? args[1] : "";
        consent = status.equals("accepted") ? "1" : status.equals("declined") ? "0" : null;
        if (status.equals("pending")) {
            question = String.join(" ", Arrays.copyOfRange(args, 2, args.length));
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/config", ConfigServer::config);
        server.createContext("/diagnostics", ex -> {
            String report = body(ex);
            System.out.println("REPORT " + report.lines().findFirst().orElse(""));
            send(ex, "");
        });
        server.start();
        System.out.println("Config server on 127.0.0.1:" + server.getAddress().getPort()
                + " (GDPR " + (consent != null ? consent : question.isEmpty() ? "none" : "pending") + ")");
    }

    private static void config(HttpExchange ex) throws IOException {
        if (ex.getRequestMethod().equals("POST")) {
            Properties answer = new Properties();
            answer.load(new StringReader(body(ex)));
            consent = answer.getProperty("GDPRConsent");
            System.out.println("GDPR " + consent);
        }
        send(ex, consent != null ? "GDPRConsent=" + consent + "\n"
                : question.isEmpty() ? "" : "GDPRQuestion=" + question + "\n");
    }

    private static String body(HttpExchange ex) throws IOException {
        return new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange ex, String text) throws IOException {
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
        ex.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
