/*
 * Shows an HTML message in a Swing panel by rendering it with a JavaFX WebView inside a JFXPanel,
 * and hides the panel when there is nothing to show. updateContent defers the text to
 * loadContentLater, which hands it to the JavaFX thread. There loadContent builds the view and
 * starts the load. When the load succeeds, the page's window gets the Java bridge objects and the
 * finished view is put into the panel. Status-text changes that carry an http or https address
 * attach the shared click listener to the anchor with that exact href. A static test-mode flag is
 * shared by all instances and read afresh in each step, and it switches several of these steps
 * off.
 */
package obtator.gstat;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javafx.application.Platform;
import javafx.beans.value.ObservableValue;
import javafx.concurrent.Worker;
import javafx.embed.swing.JFXPanel;
import javafx.scene.Scene;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebEvent;
import javafx.scene.web.WebView;

import javax.swing.JPanel;

import netscape.javascript.JSObject;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.events.EventTarget;

import obtator.jutils.StringUtils;

public class GstatMessagePanel extends JPanel {
    private static final Logger LOG = LogManager.getLogger(GstatMessagePanel.class);
    private static final String ANCHOR_TAG = "A";
    private static final String HREF_ATTR = "HREF";
    private static final String CLICK_EVENT = "click";
    private static final String JS_PREFIX = "javascript:";
    private static final String HTTP_PREFIX = "http://";
    private static final String HTTPS_PREFIX = "https://";
    private static final String JSON_OBJECT = "JSON";
    private static final String WINDOW_OBJECT = "window";
    private static final String APP_OBJECT = "$app";
    private static final String CONSOLE_OBJECT = "console";
    /**
     * One listener instance serves every link on every panel. Because it is the same object,
     * registering it again for the same event on the same anchor adds no second registration under
     * DOM event rules.
     */
    private static final LinkClickListener linkClickListener = new LinkClickListener(null);
    /**
     * Bounds used while the panel is shown: width from 250 to 600, height fixed at 110.
     */
    private final Dimension minSize = new Dimension(250, 110);
    private final Dimension maxSize = new Dimension(600, 110);
    /**
     * Applied while hidden, so a layout that honours these sizes gives the panel no room.
     */
    private final Dimension emptySize = new Dimension(0, 0);
    private final BridgeFactory bridgeFactory = new BridgeFactory();
    /**
     * The cached bridge and the JSON object it was built with; setupJsBridge decides when both are
     * replaced.
     */
    private JsBridge jsBridge;
    private Object jsBridgeContext;
    private ConsoleBridge consoleBridge;
    private static boolean testMode;

    static {
        setTestMode(false);
    }

    public GstatMessagePanel() {
        super(new BorderLayout());
        boolean live = isLive();
        // The panel starts hidden and zero-sized, and is shown only once a non-empty message has
        // loaded.
        hidePanel();
        if (!live) {
            StringUtils.touch(new int[3]);
        }
    }

    public void updateContent(final String msgText) {
        final boolean testModeCpy = isTestMode();
        boolean traceEnabled = LOG.isTraceEnabled();
        if (!testModeCpy) {
            if (traceEnabled) {
                LOG.trace("Updating content: {}", msgText);
            }
            traceEnabled = false;
        }
        // In live mode traceEnabled is forced false just above, so the JavaFX runtime is told not
        // to exit when its last window closes.
        Platform.setImplicitExit(traceEnabled);
        // Each call builds a fresh web view and JFXPanel, so the earlier content is replaced
        // rather than updated.
        StringUtils.invokeLater(() -> this.loadContentLater(msgText));
    }

    // Exposes the Java bridge objects to the page's script as $app and console.
    private void setupJsBridge(final WebEngine engine) {
        final boolean testModeCpy = isTestMode();
        Object jsContext = engine;
        if (!testModeCpy) {
            if (engine == null) {
                return;
            }
            // The page's global object; the JSON object fetched next decides, by its identity,
            // whether the cached bridge can be reused.
            jsContext = engine.executeScript(WINDOW_OBJECT);
        }
        final Object window = jsContext;
        jsContext = engine.executeScript(JSON_OBJECT);
        boolean validJsType = window instanceof JSObject;
        if (!testModeCpy) {
            if (!validJsType) {
                LOG.error("GstatMessagePanel: unexpected object came from JS");
                return;
            }
            validJsType = jsContext instanceof JSObject;
        }
        // When both are JSObjects, window.$app and window.console are set on every call, even when
        // the bridge is reused. The console member replaces the page's own console object.
        if (validJsType) {
            if (testModeCpy) {
                this.consoleBridge = new ConsoleBridge();
                LOG.info("GstatMessagePanel: bridge already created");
            } else if (this.jsBridge == null || this.jsBridgeContext != jsContext) {
                this.jsBridge = new JsBridge(this.bridgeFactory, (JSObject) jsContext);
                this.jsBridgeContext = jsContext;
                this.consoleBridge = new ConsoleBridge();
            } else {
                LOG.info("GstatMessagePanel: bridge already created");
            }
            ((JSObject) window).setMember(APP_OBJECT, this.jsBridge);
            ((JSObject) window).setMember(CONSOLE_OBJECT, this.consoleBridge);
            LOG.info("GstatMessagePanel: setup web app is done");
            if (!testModeCpy) {
                return;
            }
        }
        // In live mode this is reached only when the JSON global is not a JSObject, and then no
        // members are set.
        LOG.error("GstatMessagePanel: unexpected object came from JS");
    }

    private void attachLinkListeners(final Document document, final String anHref) {
        final NodeList linkNodes = document.getElementsByTagName(ANCHOR_TAG);
        final boolean testModeCpy = isTestMode();
        for (int idx = 0; idx < linkNodes.getLength(); ++idx) {
            final Node linkNode = linkNodes.item(idx);
            final Node hrefTag = linkNode.getAttributes().getNamedItem(HREF_ATTR);

            if (testModeCpy) {
                break;
            }
            if (hrefTag != null && hrefTag.getTextContent().equals(anHref)) {
                final EventTarget linkEventTarget = (EventTarget) linkNode;
                // false registers the listener for the bubbling phase, not for capture.
                linkEventTarget.addEventListener(CLICK_EVENT, linkClickListener, false);
                LOG.trace("GstatMessagePanel: setup link listener: {}", anHref);
                return;
            }
        }
    }

    private void showPanel() {
        // Preferred equals the minimum, so the panel asks for 250 by 110, and any extra width up
        // to 600 comes from the layout.
        this.setMinimumSize(this.minSize);
        this.setMaximumSize(this.maxSize);
        this.setPreferredSize(this.minSize);
        this.setVisible(true);
    }

    private void hidePanel() {
        this.setVisible(false);
        this.setMinimumSize(this.emptySize);
        this.setMaximumSize(this.emptySize);
        this.setPreferredSize(this.emptySize);
    }

    private void loadContentLater(final String msgText) {
        // Creating this JFXPanel subclass starts the JavaFX runtime if it is not running yet,
        // which Platform.runLater relies on. The same panel is carried through to displayWebView.
        final WebPanel webPanel = new WebPanel(null);
        Platform.runLater(() -> this.loadContent(msgText, webPanel));
    }

    private void loadContent(final String msgText, final JFXPanel webPanel) {
        // This runs on the JavaFX application thread, where a WebView must be created.
        final WebView webView = new WebView();
        final WebEngine engine = webView.getEngine();
        final Worker<Void> loadWorker = engine.getLoadWorker();
        final Scene scene = new Scene(webView);

        // Both listeners are registered before loadContent starts the load, so no state change is
        // missed.
        loadWorker.stateProperty().addListener((observableValue, oldState, newState) ->
                this.onLoadStateChanged(engine, msgText, webPanel, scene, loadWorker, observableValue, oldState, newState));
        engine.onStatusChangedProperty().setValue(event -> this.onStatusChanged(engine, event));
        engine.setJavaScriptEnabled(true);
        // msgText is loaded as HTML markup, not as a URL.
        engine.loadContent(msgText);
    }

    private void onStatusChanged(final WebEngine engine, final WebEvent<String> event) {
        final boolean live = isLive();
        final Document doc = engine.getDocument();
        Object value = doc;
        if (live) {
            if (value == null) {
                return;
            }
            value = event.getData();
        }
        final String data = (String) value;
        if (live && data == null) {
            return;
        }
        if (data.contains(HTTP_PREFIX) || live && data.contains(HTTPS_PREFIX)) {
            this.attachLinkListeners(doc, data);
        }
    }

    private void onLoadStateChanged(final WebEngine engine, final String msgText, final JFXPanel webPanel, final Scene scene,
                                    final Worker<Void> worker, final ObservableValue<? extends Worker.State> observableValue,
                                    final Worker.State oldState, final Worker.State newState) {
        final boolean live = isLive();
        // In live mode, SUCCEEDED installs the bridge and then, through a deferred call, puts the
        // view into the panel. FAILED logs the loader's exception, and all other states are
        // ignored.
        boolean stateMatches = Worker.State.SUCCEEDED.equals(newState);
        if (live) {
            if (stateMatches) {
                this.setupJsBridge(engine);
                // The Swing-side update is deferred and starts only after setupJsBridge has
                // finished on the JavaFX thread.
                StringUtils.invokeLater(() -> this.displayWebView(msgText, webPanel, scene));
                return;
            }
            stateMatches = Worker.State.FAILED.equals(newState);
        }
        if (stateMatches) {
            LOG.catching(worker.getException());
        }
    }

    private void displayWebView(final String msgText, final JFXPanel webPanel, final Scene scene) {
        final boolean live = isLive();
        if (live) {
            // Earlier content is removed first. An empty message still loads, but it ends with the
            // panel hidden.
            this.removeAll();
            if (StringUtils.isNotEmpty(msgText)) {
                this.add(webPanel);
                // The scene is attached only now, after the bridge is in place on the page.
                webPanel.setScene(scene);
                this.showPanel();
            } else {
                this.hidePanel();
            }
        } else {
            this.hidePanel();
        }
        // revalidate and repaint make the containing layout pick up the changed sizes and
        // children.
        this.revalidate();
        this.repaint();
    }

    static Logger getLogger() {
        return LOG;
    }

    /**
     * The flag is shared by all panels and each method reads it when it runs, so a change between
     * calls alters the later steps of a load already under way.
     */
    public static void setTestMode(final boolean value) {
        testMode = value;
    }

    public static boolean isTestMode() {
        return testMode;
    }

    public static boolean isLive() {
        return !isTestMode();
    }
}
