package obtator.jclient.readonly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import obtator.jauthentication.AuthChannel;
import obtator.jauthentication.AuthClient;
import obtator.jauthentication.AuthFinishMessage;
import obtator.jauthentication.AuthListener;
import obtator.jauthentication.AuthenticationProtocol;
import obtator.jauthentication.LoginState;
import obtator.jauthentication.TokenType;
import obtator.jclient.login.UserCredentials;

public class ReadOnlyLaunchTest {

    @SuppressWarnings("unchecked")
    private static <T> T record(Class<T> type, List<String> calls, Object result) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (p, m, a) -> {
            calls.add(m.getName() + (a != null && a.length > 1 && a[1] instanceof AuthFinishMessage ? ":finish" : ""));
            return m.getName().equals("getReadOnlyClient") ? result : null;
        });
    }

    @Test
    public void readOnlyChoiceFinishesLoginWithConvertedToken() {
        ReadOnlyLaunchController controller = new ReadOnlyLaunchController();
        List<String> calls = new ArrayList<>();
        AuthClient client = record(AuthClient.class, calls, controller);
        assertTrue(!ReadOnlyLaunchUtils.canLoginReadOnly(client));
        controller.setReadOnlyState(new ReadOnlyState() { });
        assertTrue(ReadOnlyLaunchUtils.canLoginReadOnly(client));

        AuthenticationProtocol protocol = new AuthenticationProtocol(new UserCredentials("Bob", "pw"), false, false);
        BigInteger soft = new BigInteger("123456789abcdef0123456789", 16);
        protocol.setSessionToken(new LoginState(soft, TokenType.SOFT));
        ReadOnlyLaunchUtils.completeReadOnlyLogin(client, protocol, record(AuthListener.class, calls, null),
                record(AuthChannel.class, calls, null), 7);

        LoginState token = protocol.getSessionToken();
        assertEquals(TokenType.TWSRO, token.getTokenType());
        assertEquals(ReadOnlyLaunchController.computeDigest(soft, "bob"), token.getToken());
        assertTrue(controller.isLoginStarted());
        assertEquals("finish", calls.get(calls.size() - 2));
        assertEquals("onAuthFinished:finish", calls.get(calls.size() - 1));
    }
}
