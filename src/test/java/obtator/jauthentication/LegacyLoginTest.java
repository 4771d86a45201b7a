package obtator.jauthentication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import obtator.StandIn;
import obtator.jclient.login.UserCredentials;
import obtator.jconnection.Connection;
import obtator.jconnection.ConnectionInfo;
import obtator.jconnection.DisconnectEvent;
import obtator.jconnection.DisconnectReason;
import obtator.jconnection.ErrorMessages;

/** The legacy challenge log-in against the login server stand-in (stubs/loginserver). */
public class LegacyLoginTest {

    private static StandIn server;

    private static int port;

    @BeforeClass
    public static void startServer() throws Exception {
        server = startStandIn();
        port = server.port;
    }

    @AfterClass
    public static void stopServer() {
        server.close();
    }

    private static StandIn startStandIn() throws Exception {
        File users = File.createTempFile("users", ".txt");
        users.deleteOnExit();
        Files.write(users.toPath(), "alice:s3cret\n".getBytes());
        return new StandIn("stubs/loginserver/LoginServer.java", users.getPath());
    }

    /** Connects and logs in the way a connection control does; returns once the log-in has ended. */
    static Connection logIn(int serverPort, String user, String password, AtomicReference<DisconnectEvent> end)
            throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        Connection connection = new Connection(new ConnectionInfo("127.0.0.1", serverPort, false));
        AuthConfig controller = new AuthConfig(new UserCredentials(user, password)) {
            @Override
            protected void onNoResponseTimeout() {
            }

            @Override
            protected void onAuthenticated() {
                done.countDown();
            }
        };
        new AuthContext(connection, controller.getCredentials(), controller);
        connection.setDisconnectListener(event -> {
            end.set(event);
            done.countDown();
        });
        connection.connect();
        controller.onConnected(connection, 30);
        assertTrue("log-in did not end", done.await(20, TimeUnit.SECONDS));
        return connection;
    }

    @Test
    public void knownUserLogsIn() throws Exception {
        AtomicReference<DisconnectEvent> end = new AtomicReference<>();
        Connection connection = logIn(port, "alice", "s3cret", end);
        assertTrue(connection.isAuthenticated());
        assertFalse(connection.isClosed());
        assertTrue(AuthenticationHandler.getSessionToken() != null);
        connection.disconnect("done", DisconnectReason.DISCONNECT_BY_DESIGN);
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        AtomicReference<DisconnectEvent> end = new AtomicReference<>();
        Connection connection = logIn(port, "alice", "secret", end);
        assertFalse(connection.isAuthenticated());
        assertTrue(connection.isClosed());
        assertEquals(ErrorMessages.LOGIN_REFUSED, end.get().getText());
    }

    @Test
    public void silentServerTimesOut() throws Exception {
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            CountDownLatch timedOut = new CountDownLatch(1);
            Connection connection = new Connection(new ConnectionInfo("127.0.0.1", silent.getLocalPort(), false));
            AuthConfig controller = new AuthConfig(new UserCredentials("alice", "s3cret")) {
                @Override
                protected void onNoResponseTimeout() {
                    timedOut.countDown();
                }

                @Override
                protected void onAuthenticated() {
                }
            };
            new AuthContext(connection, controller.getCredentials(), controller);
            connection.connect();
            controller.onConnected(connection, 1);
            assertTrue(timedOut.await(5, TimeUnit.SECONDS));
            assertFalse(connection.isAuthenticated());
            connection.disconnect("done", DisconnectReason.DISCONNECT_BY_DESIGN);
        }
    }

    @Test
    public void serverGoneEndsConnection() throws Exception {
        StandIn gone = startStandIn();
        int gonePort = gone.port;
        CountDownLatch closed = new CountDownLatch(1);
        AtomicReference<DisconnectEvent> end = new AtomicReference<>();
        Connection connection = new Connection(new ConnectionInfo("127.0.0.1", gonePort, false));
        connection.setDisconnectListener(event -> {
            end.set(event);
            closed.countDown();
        });
        connection.connect();
        gone.close();
        assertTrue(closed.await(10, TimeUnit.SECONDS));
        assertEquals(DisconnectReason.DISCONNECT_ON_BROKEN_SOCKET, end.get().getReason());
        assertTrue(connection.isClosed());
        try {
            logIn(gonePort, "alice", "s3cret", end);
            throw new AssertionError("connected to a server that is gone");
        } catch (ConnectException expected) {
            // nothing listens there any more
        }
    }
}
