package jclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.lang.reflect.Proxy;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import obtator.jconnection.Connection;
import obtator.jconnection.Connection2;
import obtator.jconnection.ConnectionInfo;

public class SslPromptTest {

    @Test
    public void sslChoiceReachesTheConnection() {
        List<String> calls = new ArrayList<>();
        Connection connection = new Connection(new ConnectionInfo("127.0.0.1", 1, false)) {
            @Override
            public void reconnectWithSsl() {
                calls.add("reconnectWithSsl");
            }
        };
        Connection2 session = (Connection2) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {Connection2.class}, (proxy, method, args) -> calls.add(method.getName() + args[0]) ? null : null);
        LoginEventListener listener = new LoginEventListener(connection, session);

        SslPrompt.answer(listener, true);
        assertEquals(List.of("reconnectWithSsl"), calls);

        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            SslPrompt.answer(listener, false);
            fail("no exit");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(previous);
        }
        assertEquals(List.of("reconnectWithSsl", "disconnectfalse"), calls);
    }
}
