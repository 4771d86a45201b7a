package obtator.jauthentication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Proxy;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.LinkedBlockingQueue;

import javax.imageio.ImageIO;
import javax.swing.UIManager;

import org.junit.BeforeClass;
import org.junit.Test;

import obtator.jclient.login.UserCredentials;
import obtator.jtscomponents.plaf.JtsLookAndFeel;

/**
 * Second-factor exchanges as the server drives them: a server message is parsed and handled, the
 * user answers the dialog, and the reply the client sends is read back off the wire.
 */
public class SecondFactorExchangeTest {

    static final List<String> calls = new CopyOnWriteArrayList<>();
    static final LinkedBlockingQueue<AuthMessage> sent = new LinkedBlockingQueue<>();
    static final Object peer = Proxy.newProxyInstance(SecondFactorExchangeTest.class.getClassLoader(),
            new Class<?>[] {AuthListener.class, AuthChannel.class}, (proxy, method, args) -> {
                calls.add(method.getName() + (args != null && args.length > 1 && args[1] instanceof String ? ":" + args[1] : ""));
                if (method.getName().equals("sendMessage")) sent.add((AuthMessage) args[1]);
                return method.getReturnType() == boolean.class ? false : null;
            });

    @BeforeClass
    public static void lookAndFeel() throws Exception {
        UIManager.setLookAndFeel(new JtsLookAndFeel());
    }

    /** The server's message: header (version, code, 1, type, user name), then the body fields. */
    static byte[] fromServer(int code, int type, Object... body) throws Exception {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        for (int v : new int[] {20, code, 1, type}) AuthMessage.writeInt(os, v);
        AuthMessage.writeString(os, "");
        for (Object f : body) {
            if (f instanceof Integer) AuthMessage.writeInt(os, (Integer) f);
            else if (f instanceof byte[]) AuthMessage.writeBytes(os, (byte[]) f);
            else AuthMessage.writeString(os, (String) f);
        }
        return os.toByteArray();
    }

    static void handle(AuthMessage m, byte[] bytes) throws Exception {
        m.parse(bytes);
        m.handle(7, new AuthenticationProtocol(new UserCredentials("alice", "pw"), false, false), (AuthListener) peer,
                (AuthChannel) peer, null);
    }

    /** Answers the one dialog that opens, returns the reply sent, read past its version. */
    static ByteArrayInputStream answered(String text, String button, int code) throws Exception {
        List<java.awt.Window> done = new CopyOnWriteArrayList<>();
        javax.swing.Timer timer = new javax.swing.Timer(100, e -> {
            for (java.awt.Window w : java.awt.Window.getWindows()) {
                if (w.isShowing() && !done.contains(w)) {
                    done.add(w);
                    DialogResultTest.type(text, button).accept(w);
                }
            }
        });
        timer.start();
        AuthMessage m = sent.poll(20, TimeUnit.SECONDS);
        timer.stop();
        assertEquals(1, done.size());
        ByteArrayInputStream in = new ByteArrayInputStream(m.toBytes());
        assertEquals(code, AuthMessage.readInt(in));
        return in;
    }

    @Test
    public void temporarySecurityCodeIsSentAsSha1OfChallengeAndCode() throws Exception {
        sent.clear();
        handle(new ChallengeMessage(), fromServer(ChallengeMessage.MESSAGE_ID, 2, "0a1b2c3d"));
        ByteArrayInputStream in = answered("1234", "OK", 20);
        assertEquals(ChallengeMessage.MESSAGE_ID, AuthMessage.readInt(in));
        AuthMessage.readInt(in);
        assertEquals(3, AuthMessage.readInt(in));
        AuthMessage.readString(in);
        MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
        sha1.update(new byte[] {0x0a, 0x1b, 0x2c, 0x3d});
        assertEquals(new BigInteger(1, sha1.digest("1234".getBytes())).toString(16), AuthMessage.readString(in));
        assertTrue(calls.toString(), calls.contains("onChallenge") && calls.contains("prepareResponse"));

        calls.clear();
        handle(new ChallengeMessage(), fromServer(ChallengeMessage.MESSAGE_ID, 4, "FAILED"));
        assertEquals(List.of("onError:incorrect security code", "onResponse"), calls);
    }

    @Test
    public void securityCodeCardImageIsShownAndTheValuesSent() throws Exception {
        sent.clear();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(120, 40, BufferedImage.TYPE_INT_RGB), "png", png);
        handle(new ServerMessage(), fromServer(773, 2, png.toByteArray(), "", ""));
        ByteArrayInputStream in = answered(" 31 72 ", "Submit", 20);
        assertEquals(773, AuthMessage.readInt(in));
        AuthMessage.readInt(in);
        assertEquals(3, AuthMessage.readInt(in));
        AuthMessage.readString(in);
        AuthMessage.readBytes(in);
        assertEquals("31 72", AuthMessage.readString(in));

        calls.clear();
        handle(new ServerMessage(), fromServer(773, 5, new byte[0], "", "EXPIRED"));
        assertEquals(List.of("onError:secure code card has expired", "onResponse"), calls);
    }
    @Test
    public void challengeIsAnsweredInTheOptionPane() throws Exception {
        sent.clear();
        handle(new AuthenticationMessage(), fromServer(775, 2, "AB 12", "", "", "", 0));
        ByteArrayInputStream in = answered("98765", "OK", 20);
        assertEquals(775, AuthMessage.readInt(in));
        AuthMessage.readInt(in);
        assertEquals(3, AuthMessage.readInt(in));
        AuthMessage.readString(in);
        AuthMessage.readString(in);
        assertEquals("98765", AuthMessage.readString(in));
    }

    @Test
    public void phoneApprovalFinishClosesTheMobileDialogSilently() throws Exception {
        sent.clear();
        AuthenticationProtocol protocol = new AuthenticationProtocol(new UserCredentials("alice", "pw"), false, false);
        AuthenticationMessage challenge = new AuthenticationMessage();
        challenge.parse(fromServer(775, 2, "123456", "", "", "", 1));
        challenge.handle(7, protocol, (AuthListener) peer, (AuthChannel) peer, null);
        long end = System.currentTimeMillis() + 10000;
        while (!java.util.Arrays.stream(java.awt.Window.getWindows()).anyMatch(w -> w instanceof SmsCodeDialog && w.isShowing())) {
            assertTrue("no mobile authenticator dialog", System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
        calls.clear();
        AuthFinishMessage finish = new AuthFinishMessage();
        finish.parse(fromServer(771, 5, "PASSED"));
        finish.handle(7, protocol, (AuthListener) peer, (AuthChannel) peer, null);
        for (int i = 0; i < 3; i++) javax.swing.SwingUtilities.invokeAndWait(() -> { });
        assertTrue(protocol.getAuthenticated());
        assertEquals(List.of("finish", "onResponse"), calls);
        assertTrue(sent.isEmpty());
    }
    @Test
    public void smsCodeIsTypedAndSentBack() throws Exception {
        sent.clear();
        handle(new SmsSecurityCodeMessage(), fromServer(774, 5, "1", "", "token", 300, ""));
        ByteArrayInputStream in = answered("554433", "OK", 20);
        assertEquals(774, AuthMessage.readInt(in));
        AuthMessage.readInt(in);
        assertEquals(4, AuthMessage.readInt(in));
        AuthMessage.readString(in);
        assertEquals("1", AuthMessage.readString(in));
        assertEquals("554433", AuthMessage.readString(in));
        assertTrue(calls.toString(), calls.contains("pause") && calls.contains("prepareResponse"));
    }
}
