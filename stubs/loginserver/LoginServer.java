// Login server stand-in for local runs and tests (not the real server): listens on 127.0.0.1,
// speaks the client's framing ("#%#%" + 4-byte big-endian length + body), its NS text messages
// and the legacy MD5 challenge log-in (1690-1693), checking user names and passwords from a file.
//
// Usage: java stubs/loginserver/LoginServer.java PORT USERS_FILE [user:password ...]
//   PORT 0 picks a free port. USERS_FILE holds "user:password" lines ("-" for none).
//   Prints "LISTENING <port>" once ready.
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;

public class LoginServer {
    // NS message type codes, as in obtator.jauthentication.NsMessageType
    static final int NS_CONNECT_REQUEST = 1, NS_AUTH_START = 3, NS_ERROR_RESPONSE = 4, NS_HEART_BEAT = 8,
            NS_SECURE_CONNECT = 12, NS_SECURE_ERROR = 15;
    static final int VERSION = 38;
    static final int AUTH_START = 1690, AUTH_CHALLENGE = 1691, AUTH_RESPONSE = 1692, AUTH_RESULT = 1693;

    static final Map<String, String> users = new ConcurrentHashMap<>();
    static final SecureRandom random = new SecureRandom();

    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(args[0]);
        if (args.length > 1 && !"-".equals(args[1])) {
            for (String line : Files.readAllLines(Paths.get(args[1]), StandardCharsets.UTF_8)) addUser(line);
        }
        for (int i = 2; i < args.length; i++) addUser(args[i]);
        ServerSocket server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        System.out.println("LISTENING " + server.getLocalPort());
        System.out.flush();
        while (true) {
            Socket s = server.accept();
            new Thread(() -> serve(s), "client-" + s.getPort()).start();
        }
    }

    static void addUser(String line) {
        int i = line.indexOf(':');
        if (i > 0 && !line.startsWith("#")) users.put(line.substring(0, i).trim(), line.substring(i + 1));
    }

    static void serve(Socket s) {
        String user = null;
        byte[] challenge = null;
        int sessionId = 0;
        try (Socket sock = s; DataInputStream in = new DataInputStream(new BufferedInputStream(sock.getInputStream()));
             OutputStream out = new BufferedOutputStream(sock.getOutputStream())) {
            while (true) {
                byte[] marker = new byte[4];
                in.readFully(marker);
                if (!"#%#%".equals(new String(marker, StandardCharsets.ISO_8859_1))) throw new IOException("bad frame marker");
                byte[] body = new byte[in.readInt()];
                in.readFully(body);
                if (body.length > 0 && body[0] == 0) { // binary auth frame: classId | len | kind | seq | payloadLen | payload
                    ByteArrayInputStream bin = new ByteArrayInputStream(body);
                    DataInputStream d = new DataInputStream(bin);
                    int classId = d.readInt();
                    d.readInt();
                    d.readInt();
                    int seq = d.readInt();
                    byte[] payload = new byte[d.readInt()];
                    d.readFully(payload);
                    if (classId == AUTH_START) {
                        user = new String(payload, StandardCharsets.UTF_8);
                        challenge = new byte[16];
                        random.nextBytes(challenge);
                        sessionId = random.nextInt(Integer.MAX_VALUE);
                        send(out, authFrame(AUTH_CHALLENGE, 2, sessionId, new int[0], challenge));
                    } else if (classId == AUTH_RESPONSE && challenge != null) {
                        String password = users.get(user);
                        boolean ok = password != null && seq == sessionId && Arrays.equals(payload, answer(challenge, password));
                        log("login " + user + (ok ? " accepted" : " refused"));
                        byte[] token = new byte[ok ? 8 : 0]; // the session token
                        random.nextBytes(token);
                        send(out, authFrame(AUTH_RESULT, 2, seq, new int[] {ok ? 0 : 1, token.length, ok ? 0 : 1}, token));
                        challenge = null;
                    } else {
                        send(out, ns(NS_ERROR_RESPONSE, "1;unexpected auth packet " + classId));
                    }
                    continue;
                }
                String text = new String(body, StandardCharsets.ISO_8859_1);
                if (text.startsWith("MISC")) text = text.substring(4);
                String[] f = text.split(";", -1);
                int type = Integer.parseInt(f[1]);
                if (type == NS_SECURE_CONNECT) {
                    send(out, ns(NS_SECURE_ERROR, "encryption not offered;1"));
                } else if (type == NS_CONNECT_REQUEST) {
                    log("connect request from " + f[2]);
                    send(out, ns(NS_AUTH_START, "0"));
                } else if (type != NS_HEART_BEAT) {
                    send(out, ns(NS_ERROR_RESPONSE, "2;unexpected message type " + type));
                }
            }
        } catch (EOFException | SocketException e) {
            // client went away
        } catch (Exception e) {
            log("error: " + e);
        }
    }

    /** MD5(challenge[0..15] XOR MD5(password)), the answer the client computes. */
    static byte[] answer(byte[] challenge, String password) throws Exception {
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        byte[] hash = md5.digest(password.getBytes());
        byte[] x = new byte[16];
        for (int i = 0; i < 16; i++) x[i] = (byte) (challenge[i] ^ hash[i]);
        return md5.digest(x);
    }

    static byte[] authFrame(int classId, int kind, int seq, int[] fields, byte[] payload) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(b);
        d.writeInt(kind);
        d.writeInt(seq);
        for (int v : fields) d.writeInt(v);
        d.writeInt(payload.length);
        d.write(payload);
        byte[] packet = b.toByteArray();
        ByteArrayOutputStream f = new ByteArrayOutputStream();
        DataOutputStream e = new DataOutputStream(f);
        e.writeInt(classId);
        e.writeInt(packet.length);
        e.write(packet);
        return f.toByteArray();
    }

    static byte[] ns(int type, String fields) {
        return (VERSION + ";" + type + ";" + fields + ";").getBytes(StandardCharsets.ISO_8859_1);
    }

    static synchronized void send(OutputStream out, byte[] body) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        d.write("#%#%".getBytes(StandardCharsets.ISO_8859_1));
        d.writeInt(body.length);
        d.write(body);
        d.flush();
    }

    static void log(String s) {
        System.out.println(s);
        System.out.flush();
    }
}
