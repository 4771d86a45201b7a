package obtator.feature.welcome;

import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.ImageIO;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import obtator.StandIn;
import obtator.feature.welcome.ads.AdImageSize;
import obtator.feature.welcome.ads.AdManager;

public class AdManagerTest {

    private StandIn server;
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
            server.close();
        }
    }

    private void startServer() throws Exception {
        server = new StandIn("stubs/adserver/AdServer.java", ads.toString());
        System.setProperty("adServerUrl", "http://127.0.0.1:" + server.port);
    }

    @Test
    public void fetchesAnAdCachesItAndTracksTheClick() throws Exception {
        ImageIO.write(new BufferedImage(30, 25, BufferedImage.TYPE_INT_RGB), "png", ads.resolve("a1.png").toFile());
        startServer();
        AdManager manager = new AdManager();
        assertNotNull(manager.fetchImage("login", AdImageSize.LARGE).get());
        assertTrue(server.await("NEXT_AD").contains("size=300x250"));
        manager.reportImageClicked();
        assertEquals("TRACK clicked a1.png", server.await("TRACK"));

        manager.requestImage("login", AdImageSize.LARGE).get();
        assertTrue(new File(AdCacheProvider.getCacheDir(), "a1.png").isFile());
        server.close();
        // the cached ad is shown without the server
        AdManager offline = new AdManager();
        assertNotNull(offline.fetchImage("login", AdImageSize.LARGE).get());
        assertEquals("a1.png", offline.getCurrentPayload().getId());
    }

    @Test
    public void noAdGivesNoImage() throws Exception {
        startServer();
        assertNull(new AdManager().fetchImage("login", AdImageSize.LARGE).get());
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
