package obtator.feature.welcome;

import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import obtator.feature.welcome.ads.AdImageContainer$AdImageSize;
import obtator.feature.welcome.ads.AdManager;

public class AdManagerTest {

    private Process server;
    private final BlockingQueue<String> serverLines = new LinkedBlockingQueue<>();
    private Path ads;

    @Before
    public void setUp() throws Exception {
        Path home = Files.createTempDirectory("home");
        System.setProperty("user.home", home.toString());
        Files.createDirectories(home.resolve("ads"));
        ads = Files.createTempDirectory("adfolder");
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.destroy();
        }
    }

    private void startServer() throws Exception {
        int port;
        try (java.net.ServerSocket s = new java.net.ServerSocket(0)) {
            port = s.getLocalPort();
        }
        server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/adserver/AdServer.java",
                String.valueOf(port), ads.toString()).redirectErrorStream(true).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream()));
        Thread reader = new Thread(() -> out.lines().forEach(serverLines::add));
        reader.setDaemon(true);
        reader.start();
        assertTrue(serverLines.poll(30, TimeUnit.SECONDS).startsWith("Ad server on"));
        System.setProperty("adServerUrl", "http://127.0.0.1:" + port);
    }

    private String nextLine(String prefix) throws InterruptedException {
        for (String line; (line = serverLines.poll(10, TimeUnit.SECONDS)) != null;) {
            if (line.startsWith(prefix)) {
                return line;
            }
        }
        return null;
    }

    @Test
    public void fetchesAnAdCachesItAndTracksTheClick() throws Exception {
        ImageIO.write(new BufferedImage(30, 25, BufferedImage.TYPE_INT_RGB), "png", ads.resolve("a1.png").toFile());
        startServer();
        AdManager manager = new AdManager();
        assertNotNull(manager.fetchImage("login", AdImageContainer$AdImageSize.LARGE).get());
        assertTrue(nextLine("NEXT_AD").contains("size=300x250"));
        manager.reportImageClicked();
        assertEquals("TRACK clicked a1.png", nextLine("TRACK"));

        manager.requestImage("login", AdImageContainer$AdImageSize.LARGE).get();
        assertTrue(new File(AdCacheProvider.getCacheDir(), "a1.png").isFile());
        server.destroy();
        server.waitFor();
        // the cached ad is shown without the server
        AdManager offline = new AdManager();
        assertNotNull(offline.fetchImage("login", AdImageContainer$AdImageSize.LARGE).get());
        assertEquals("a1.png", offline.getCurrentPayload().getId());
    }

    @Test
    public void noAdGivesNoImage() throws Exception {
        startServer();
        assertNull(new AdManager().fetchImage("login", AdImageContainer$AdImageSize.LARGE).get());
    }

    @Test
    public void countdownShowsTheSecondsLeft() throws Exception {
        SplashFrame[] frame = new SplashFrame[1];
        SwingUtilities.invokeAndWait(() -> frame[0] = new SplashFrame(null, 30));
        frame[0].setStatus("Connecting $sec", true);
        Thread.sleep(1500);
        JLabel[] label = new JLabel[1];
        SwingUtilities.invokeAndWait(() -> label[0] = SplashFrame.getStatusLabel(frame[0]));
        assertTrue(label[0].getText(), label[0].getText().matches("Connecting 2[89]\\.\\.\\.|Connecting 2[89]"));
        SwingUtilities.invokeAndWait(frame[0]::dispose);
    }
}
