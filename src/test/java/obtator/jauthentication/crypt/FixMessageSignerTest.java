package obtator.jauthentication.crypt;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.security.SignatureException;

import org.junit.Test;

public class FixMessageSignerTest {

    private static final byte[] KEY = "0123456789abcdef".getBytes();

    private final Object lock = new Object();

    private String sign(String message, CryptKey key) throws Exception {
        synchronized (this.lock) {
            return FixMessageSigner.signString(message.replace('|', '\u0001'), key, 1, this.lock);
        }
    }

    private String unsign(String message, CryptKey key) throws Exception {
        synchronized (this.lock) {
            return FixMessageSigner.unsignString(message, key, 1, this.lock).replace('\u0001', '|');
        }
    }

    @Test
    public void signedMessagesUnsignBackInOrder() throws Exception {
        CryptKey out = new CryptKey(KEY, true);
        CryptKey in = new CryptKey(KEY, false);
        String[] bodies = { "35=A|34=1|98=0|108=30|", "35=D|34=2|55=IBM|38=100|54=1|", "35=0|34=3|" };
        String[] versions = { "FIX.4.1", "FIX.4.2", "FIX.4.1" };
        for (int i = 0; i < bodies.length; i++) {
            String signed = sign("8=" + versions[i] + "|9=20|" + bodies[i] + "10=123|", out);
            assertTrue(FixMessageSigner.hasSignature(signed.getBytes("ISO-8859-1"), 0, signed.length()));
            String unsigned = unsign(signed, in);
            assertTrue(unsigned, unsigned.startsWith("8=" + versions[i] + "|9=") && unsigned.contains("|" + bodies[i] + "8349="));
        }
    }

    @Test
    public void alteredMessageIsRejected() throws Exception {
        String signed = sign("8=FIX.4.2|9=20|35=D|55=IBM|38=100|10=123|", new CryptKey(KEY, true));
        try {
            unsign(signed.replace("\u000135=D\u0001", "\u000135=E\u0001"), new CryptKey(KEY, false));
            fail("altered message accepted");
        } catch (SignatureException expected) {
            // the signature no longer matches
        }
    }
}
