package obtator.gstat;

import static org.junit.Assert.*;

import java.awt.Dimension;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.embed.swing.JFXPanel;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebView;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class GstatMessagePanelTest {

    private static Dimension sizeOnceWidth(GstatMessagePanel panel, int width) throws Exception {
        Dimension[] size = new Dimension[1];
        for (int i = 0; i < 300; i++) {
            SwingUtilities.invokeAndWait(() -> size[0] = panel.getPreferredSize());
            if (size[0].width == width) {
                break;
            }
            Thread.sleep(100);
        }
        return size[0];
    }

    private static Object onFx(java.util.concurrent.Callable<Object> c) throws Exception {
        CompletableFuture<Object> result = new CompletableFuture<>();
        Platform.runLater(() -> {
            try {
                result.complete(c.call());
            } catch (Exception e) {
                result.completeExceptionally(e);
            }
        });
        return result.get(10, TimeUnit.SECONDS);
    }

    @Test
    public void rendersHtmlWithTheBridgesCatchesLinksAndHidesWhenEmpty() throws Exception {
        GstatMessagePanel panel = new GstatMessagePanel();
        assertEquals(new Dimension(0, 0), panel.getPreferredSize());
        panel.updateContent("<html><body><p id='m'>Servers are up</p><a href='https://127.0.0.1/x'>more</a></body></html>");
        assertEquals(new Dimension(250, 110), sizeOnceWidth(panel, 250));
        WebEngine engine = ((WebView) ((JFXPanel) panel.getComponent(0)).getScene().getRoot()).getEngine();
        assertEquals("Servers are up object function",
                onFx(() -> engine.executeScript("document.getElementById('m').textContent + ' ' + typeof $app + ' ' + typeof console.log")));
        // a link the pointer is on is opened in the browser, not in the panel
        onFx(() -> engine.executeScript("window.status = 'https://127.0.0.1/x'; document.links[0].click()"));
        Thread.sleep(1000);
        assertEquals("", onFx(engine::getLocation));

        panel.updateContent("");
        assertEquals(new Dimension(0, 0), sizeOnceWidth(panel, 0));
    }
}
