package obtator.jauthentication;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import obtator.jclient.login.UserCredentials;

/**
 * The error branches of the security code exchange (773) that the login server stand-in does not
 * take; the exchanges themselves run end to end in BinaryLoginTest.
 */
public class SecondFactorExchangeTest {

    final List<String> calls = new ArrayList<>();

    final Object peer = Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {AuthListener.class, AuthChannel.class},
            (proxy, method, args) -> calls.add(method.getName() + (args != null && args.length > 1 && args[1] instanceof String ? ":" + args[1] : ""))
                    && method.getReturnType() == boolean.class ? false : null);

    /** The server's message: header (version, code, 1, type, user name), then the body fields. */
    void handle(AuthMessage m, int code, int type, byte[] image, String... body) throws Exception {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        for (int v : new int[] {20, code, 1, type}) AuthMessage.writeInt(os, v);
        AuthMessage.writeString(os, "");
        AuthMessage.writeBytes(os, image);
        for (String f : body) AuthMessage.writeString(os, f);
        m.parse(os.toByteArray());
        m.handle(7, new AuthenticationProtocol(new UserCredentials("alice", "pw"), false, false), (AuthListener) peer,
                (AuthChannel) peer, null);
    }

    @Test
    public void expiredCodeCardFailsOtherErrorsAreOnlyLogged() throws Exception {
        handle(new ServerMessage(), 773, 5, new byte[0], "", "EXPIRED");
        assertEquals(List.of("onError:secure code card has expired", "onResponse"), calls);
        calls.clear();
        handle(new ServerMessage(), 773, 5, new byte[0], "", "LOCKED");
        assertEquals(List.of("onResponse"), calls);
    }
}
