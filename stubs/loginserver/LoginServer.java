// Login server stand-in for local runs and tests (not the real server): listens on 127.0.0.1,
// speaks the client's framing ("#%#%" + 4-byte big-endian length + body), its NS text messages
// and the legacy MD5 challenge log-in (1690-1693), checking user names and passwords from a file.
// A user given a kind logs in over the binary messages instead (NS_AUTH_START version 1): the
// password exchange (777), then the second factor of that kind, then the finish (771 "PASSED").
// The codes the user would read off a card, an SMS, a device or a phone are printed, not sent.
// Asked for a second factor, the user may choose the read-only launch instead (771 type 6): it is
// accepted when it brings the read-only form of a session token this server issued (with 1693).
// A demo log-in (a connect request for an email address that is no user here) is given a demo user
// (the same for the same address) in NS_AUTH_START, and the client logs in as it with its demo
// password: that is the client's own hidden value, so the proof is taken as sent (an MD5 answer).
//
// Usage: java stubs/loginserver/LoginServer.java PORT USERS_FILE [user:password ...] [console]
//   PORT 0 picks a free port. USERS_FILE holds "user:password[:kind]" lines ("-" for none).
//   kind: v1 (password only), card (773 code card), expired (773, the card has expired), sms (774,
//   SMS or voice call), challenge (775 challenge/response), mobile (775 mobile authenticator code),
//   approve (775, approved on the phone), temp (776 temporary code), devices (several second-factor
//   devices offered, "5.1,3": the user picks the challenge/response device (775) or the code card (773);
//   the message the client opens with says which, and after the password another device may be opened).
//   Prints "LISTENING <port>" once ready. With the argument "console" it reads commands from stdin:
//   "close" closes every client connection, "close USER" those of USER (the server ends the
//   session); prints "closed USER".
import java.io.*;
import java.math.BigInteger;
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
    static final Map<String, String> kinds = new ConcurrentHashMap<>();
    // A legacy user refused with a reason (the 1693 status): "user:password:locked", ":pwexpired" or ":ssl"
    static final Map<String, Integer> REFUSALS = Map.of("locked", 2, "pwexpired", 3, "ssl", 4);
    static final Map<String, Integer> refusals = new ConcurrentHashMap<>();
    static final SecureRandom random = new SecureRandom();
    static final Set<BigInteger> issued = ConcurrentHashMap.newKeySet(); // the session tokens sent with 1693
    static final Map<String, String> demoUsers = new ConcurrentHashMap<>(); // email -> the demo user given to it
    static final Map<Socket, String> clients = new ConcurrentHashMap<>(); // the user of each connection

    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(args[0]);
        if (args.length > 1 && !"-".equals(args[1])) {
            for (String line : Files.readAllLines(Paths.get(args[1]), StandardCharsets.UTF_8)) addUser(line);
        }
        for (int i = 2; i < args.length; i++) addUser(args[i]);
        ServerSocket server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        System.out.println("LISTENING " + server.getLocalPort());
        System.out.flush();
        if (Arrays.asList(args).contains("console")) {
            Thread console = new Thread(LoginServer::readCommands, "stdin");
            console.setDaemon(true);
            console.start();
        }
        while (true) {
            Socket s = server.accept();
            new Thread(() -> serve(s), "client-" + s.getPort()).start();
        }
    }

    /** "close [USER]" lines on stdin: the server closes the connections (of USER). */
    static void readCommands() {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
            for (String line; (line = in.readLine()) != null; ) {
                String[] w = line.trim().split("\\s+");
                if (!"close".equals(w[0])) continue;
                clients.forEach((sock, user) -> {
                    if (w.length == 1 || w[1].equals(user)) {
                        try { sock.close(); } catch (IOException e) { }
                        log("closed " + user);
                    }
                });
            }
        } catch (IOException e) {
            // no console
        }
    }

    static void addUser(String line) {
        int i = line.indexOf(':');
        if (i > 0 && !line.startsWith("#")) {
            String[] f = line.substring(i + 1).split(":", 2);
            users.put(line.substring(0, i).trim(), f[0]);
            if (f.length > 1 && REFUSALS.containsKey(f[1].trim())) refusals.put(line.substring(0, i).trim(), REFUSALS.get(f[1].trim()));
            else if (f.length > 1) kinds.put(line.substring(0, i).trim(), f[1].trim());
        }
    }

    static void serve(Socket s) {
        String user = null;
        byte[] challenge = null;
        int sessionId = 0;
        V1 v1 = null;
        try (Socket sock = s; DataInputStream in = new DataInputStream(new BufferedInputStream(sock.getInputStream()));
             OutputStream out = new BufferedOutputStream(sock.getOutputStream())) {
            while (true) {
                byte[] marker = new byte[4];
                in.readFully(marker);
                if (!"#%#%".equals(new String(marker, StandardCharsets.ISO_8859_1))) throw new IOException("bad frame marker");
                byte[] body = new byte[in.readInt()];
                in.readFully(body);
                if (v1 != null && body.length >= 8 && body[0] == 0) { // binary message (version 1)
                    v1.onMessage(body, out);
                    continue;
                }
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
                        int status = ok ? refusals.getOrDefault(user, 0) : 1;
                        ok = status == 0;
                        log("login " + user + (ok ? " accepted" : " refused"));
                        byte[] token = new byte[ok ? 8 : 0]; // the session token
                        random.nextBytes(token);
                        if (ok) issued.add(new BigInteger(1, token));
                        send(out, authFrame(AUTH_RESULT, 2, seq, new int[] {ok ? 0 : 1, token.length, status}, token));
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
                    clients.put(s, f[2]);
                    if (kinds.containsKey(f[2])) {
                        v1 = new V1(f[2], kinds.get(f[2]));
                        send(out, ns(NS_AUTH_START, v1.authStart()));
                    } else if (f[2].contains("@") && !users.containsKey(f[2])) { // a demo log-in
                        v1 = new V1(demoUsers.computeIfAbsent(f[2], e -> "demo_" + (100000 + random.nextInt(900000))), "demo");
                        log("demo user " + v1.user + " for " + f[2]);
                        send(out, ns(NS_AUTH_START, v1.authStart()));
                    } else {
                        send(out, ns(NS_AUTH_START, "0"));
                    }
                } else if (type != NS_HEART_BEAT) {
                    send(out, ns(NS_ERROR_RESPONSE, "2;unexpected message type " + type));
                }
            }
        } catch (EOFException | SocketException e) {
            // client went away
        } catch (Exception e) {
            log("error: " + e);
        } finally {
            clients.remove(s);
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

    static final int CARD_SIZE = 24;
    static final Map<Integer, String> DEVICES = Map.of(773, "card", 775, "challenge"); // of "devices", by the message opening it
    static final Map<String, int[]> cards = new ConcurrentHashMap<>();
    static final byte[] deviceKey = new byte[20];
    static {
        random.nextBytes(deviceKey);
    }

    /**
     * The binary log-in of one connection, as the client's AuthMessage classes frame it: int version,
     * int code, int 1, int type, string user name, then the body; a string is int length + ASCII +
     * zero padding to 4 bytes.
     */
    static class V1 {
        final String user, kind;
        String factor; // the second factor run: the kind, or for "devices" the one the client opened
        byte[] challenge; // of the password exchange
        boolean passwordOk;
        String expected; // what the second factor must bring back
        BigInteger factorChallenge; // 776
        String via = ""; // 774: the delivery method the user chose (1 SMS, 2 voice)

        V1(String user, String kind) {
            this.user = user;
            this.kind = kind;
            this.factor = kind;
        }

        /** version 1; flags; mode (1 = token authentication); options; offered token version; long password allowed[; pc; demo user] */
        String authStart() {
            String token = switch (kind) {
                case "card", "expired" -> "3";
                case "sms" -> "4";
                case "challenge" -> "5.1";
                case "mobile", "approve" -> "5.2a";
                case "temp" -> "6";
                case "devices" -> "5.1,3";
                default -> "0";
            };
            return "1;0;" + ("0".equals(token) ? 0 : 1) + ";0;" + token + ";1" + ("demo".equals(kind) ? ";;" + user : "");
        }

        void onMessage(byte[] body, OutputStream out) throws Exception {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(body));
            in.readInt();
            int code = in.readInt();
            in.readInt();
            int type = in.readInt();
            str(in);
            if (challenge == null) { // the client opened the exchange: the password comes first
                if (code == 774) via = str(in);
                if ("devices".equals(kind)) factor = DEVICES.get(code);
                challenge = new byte[16];
                random.nextBytes(challenge);
                send(out, msg(777, 2, s(String.format("%032x", new BigInteger(1, challenge)))));
            } else if (code == 777 && type == 3) {
                BigInteger proof = new BigInteger(str(in), 16);
                passwordOk = "demo".equals(kind) ? proof.bitLength() <= 128 : proof.equals(new BigInteger(1, answer(challenge, users.get(user))));
                send(out, msg(777, 4, s(passwordOk ? "PASSED" : "FAILED")));
                if (!passwordOk || "v1".equals(kind) || "demo".equals(kind)) finish(out, passwordOk);
                else startFactor(out);
            } else if (passwordOk && type == 1 && "devices".equals(kind) && DEVICES.containsKey(code)) { // another device
                factor = DEVICES.get(code);
                log(user + " changed the device to the " + factor);
                startFactor(out);
            } else if (passwordOk && code == 773 && type == 3) {
                bytes(in);
                boolean ok = str(in).replaceAll("\\s", "").equals(expected);
                send(out, msg(773, 4, bytes(new byte[0]), s(""), s(ok ? "PASSED" : "FAILED")));
                finish(out, ok);
            } else if (passwordOk && code == 774 && type == 4 && expected != null) {
                str(in);
                boolean ok = str(in).trim().equals(expected);
                send(out, msg(774, 2, s(""), s(""), s(ok ? "PASSED" : "FAILED")));
                finish(out, ok);
            } else if (passwordOk && code == 775 && type == 3) {
                str(in);
                boolean ok = str(in).trim().equals(expected);
                send(out, msg(775, 4, s(""), s(""), s(ok ? "PASSED" : "FAILED")));
                finish(out, ok);
            } else if (passwordOk && code == 776 && type == 3) {
                boolean ok = new BigInteger(str(in), 16).equals(tempAnswer(factorChallenge, expected));
                send(out, msg(776, 4, s(ok ? "PASSED" : "FAILED")));
                finish(out, ok);
            } else if (passwordOk && code == 771 && type == 6) { // the user chose the read-only launch
                String t = str(in).trim();
                boolean ok = !t.isEmpty() && issued.stream().anyMatch(st -> readOnlyToken(user, st).equals(new BigInteger(t, 16)));
                log("read-only login " + user + (ok ? " accepted" : " refused"));
                if (ok) send(out, msg(771, 3, s("PASSED")));
                else send(out, ns(NS_ERROR_RESPONSE, "1;read-only token not accepted"));
            } else {
                log("unexpected message " + code + " type " + type);
            }
        }

        void startFactor(OutputStream out) throws Exception {
            switch (factor) {
                case "expired" -> { // the user's code card has expired
                    send(out, msg(773, 5, bytes(new byte[0]), s(""), s("EXPIRED")));
                    finish(out, false);
                }
                case "card" -> {
                    int[] card = cards.computeIfAbsent(user, u -> random.ints(CARD_SIZE, 100, 1000).toArray());
                    int a = random.nextInt(CARD_SIZE), b = (a + 1 + random.nextInt(CARD_SIZE - 1)) % CARD_SIZE;
                    expected = "" + card[a] + card[b];
                    log("card of " + user + ", values at " + (a + 1) + " " + (b + 1) + ": " + card[a] + " " + card[b]);
                    send(out, msg(773, 2, bytes(png((a + 1) + "    " + (b + 1))), s(""), s("")));
                }
                case "sms" -> {
                    expected = String.valueOf(100000 + random.nextInt(900000));
                    log(("2".equals(via) ? "voice call to " : "SMS to ") + user + ": " + expected);
                    send(out, msg(774, 5, s(""), s(""), s(""), i4(300), s("")));
                }
                case "temp" -> {
                    factorChallenge = new BigInteger(160, random);
                    expected = String.valueOf(10000000 + random.nextInt(90000000));
                    log("temporary code of " + user + ": " + expected);
                    send(out, msg(776, 2, s(factorChallenge.toString(16))));
                }
                default -> { // 775: a device or the phone app shows the response to the challenge
                    boolean phone = !"challenge".equals(factor);
                    String c = phone ? String.valueOf(100000 + random.nextInt(900000)) : String.valueOf(10000000 + random.nextInt(90000000));
                    MessageDigest sha = MessageDigest.getInstance("SHA-1");
                    sha.update(deviceKey);
                    expected = String.format("%08d", new BigInteger(1, sha.digest((user + c).getBytes())).mod(BigInteger.valueOf(100000000)));
                    log((phone ? "phone app" : "device") + " of " + user + " shows for " + c + ": " + expected);
                    send(out, msg(775, 2, s(c), s(""), s(""), s(""), i4(phone ? 1 : 0)));
                    if ("approve".equals(factor)) { // the user approves on the phone: the server finishes
                        Thread.sleep(1500);
                        log("login " + user + " approved on the phone");
                        send(out, msg(771, 5, s("PASSED")));
                    }
                }
            }
        }

        void finish(OutputStream out, boolean ok) throws Exception {
            log("login " + user + (ok ? " accepted" : " refused"));
            if (ok) send(out, msg(771, 3, s("PASSED")));
        }
    }

    /** hex SHA-1(strip(challenge bytes) || strip(BigInteger(1, code ASCII) bytes)), as the client computes it */
    static BigInteger tempAnswer(BigInteger challenge, String code) throws Exception {
        MessageDigest sha = MessageDigest.getInstance("SHA-1");
        sha.update(strip(challenge.toByteArray()));
        sha.update(strip(new BigInteger(1, code.getBytes(StandardCharsets.US_ASCII)).toByteArray()));
        return new BigInteger(1, sha.digest());
    }

    /** The read-only (TWSRO) form of a session token: SHA-1(strip(user ASCII) || strip(token)), as the client converts it */
    static BigInteger readOnlyToken(String user, BigInteger token) {
        try {
            MessageDigest sha = MessageDigest.getInstance("SHA-1");
            sha.update(strip(new BigInteger(1, user.getBytes(StandardCharsets.US_ASCII)).toByteArray()));
            sha.update(strip(token.toByteArray()));
            return new BigInteger(1, sha.digest());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static byte[] strip(byte[] b) {
        int i = 0;
        while (i < b.length - 1 && b[i] == 0) i++;
        return Arrays.copyOfRange(b, i, b.length);
    }

    /** The index numbers of the card values asked for, drawn into a PNG. */
    static byte[] png(String text) throws IOException {
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(160, 40, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = img.createGraphics();
        g.setColor(java.awt.Color.WHITE);
        g.fillRect(0, 0, 160, 40);
        g.setColor(java.awt.Color.BLACK);
        g.setFont(new java.awt.Font(java.awt.Font.SANS_SERIF, java.awt.Font.BOLD, 20));
        g.drawString(text, 10, 28);
        g.dispose();
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(img, "png", b);
        return b.toByteArray();
    }

    static byte[] msg(int code, int type, byte[]... fields) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(b);
        d.writeInt(20);
        d.writeInt(code);
        d.writeInt(1);
        d.writeInt(type);
        d.write(s(""));
        for (byte[] f : fields) d.write(f);
        return b.toByteArray();
    }

    static byte[] i4(int v) {
        return new byte[] {(byte) (v >> 24), (byte) (v >> 16), (byte) (v >> 8), (byte) v};
    }

    static byte[] s(String v) {
        return bytes(v.getBytes(StandardCharsets.US_ASCII));
    }

    static byte[] bytes(byte[] v) {
        byte[] r = new byte[4 + v.length + (4 - v.length % 4) % 4];
        System.arraycopy(i4(v.length), 0, r, 0, 4);
        System.arraycopy(v, 0, r, 4, v.length);
        return r;
    }

    static String str(DataInputStream in) throws IOException {
        return new String(bytes(in), StandardCharsets.US_ASCII);
    }

    static byte[] bytes(DataInputStream in) throws IOException {
        byte[] v = new byte[in.readInt()];
        in.readFully(v);
        in.skipBytes((4 - v.length % 4) % 4);
        return v;
    }
}
