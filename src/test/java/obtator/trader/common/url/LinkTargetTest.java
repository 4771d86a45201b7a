package obtator.trader.common.url;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import obtator.jclient.login.LoginServer;

public class LinkTargetTest {

    private static boolean check(int port) throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        LinkTarget.resetCheck();
        LinkTarget.checkAsync(done::countDown, new ServerUrl(new LoginServer("127.0.0.1", port)), null);
        assertTrue(done.await(10, TimeUnit.SECONDS));
        return LinkTarget.isReachable();
    }

    @Test
    public void serverCheckTellsListeningFromClosedPort() throws Exception {
        int port;
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            port = server.getLocalPort();
            assertTrue(check(port));
        }
        assertFalse(check(port));
    }

    @Test
    public void downloadRootComesFromSetting() {
        System.setProperty("trader.downloadRoot", "http://127.0.0.1:8123");
        try {
            assertEquals("http://127.0.0.1:8123/java/classes/locales.jar",
                    TraderUrl.forJavaClasses("locales.jar").fetchWithSuffix("").getUrl());
        } finally {
            System.clearProperty("trader.downloadRoot");
        }
    }
}
