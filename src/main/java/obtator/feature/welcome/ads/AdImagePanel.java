/*
 * Shows one ad image on the welcome screen and falls back to the splash frame's regular background
 * when no image arrives. The constructor creates an AdManager and starts loading. fetchImage
 * supplies the image, buildImageLabel adds it as a centred label on StringUtils.UI_EXECUTOR, and
 * onImageLoaded reports the impression and prefetches the next ad into the cache. Clicks reach
 * onAdClicked through AdImageMouseListener, which reports the click and opens the current
 * payload's target in an external browser.
 */
package obtator.feature.welcome.ads;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.event.MouseAdapter;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

import org.apache.logging.log4j.LogManager;

import obtator.feature.welcome.SplashFrame;
import obtator.jclient.LoginDialogsManager;
import obtator.jutils.StringUtils;
import obtator.trader.common.ExternalBrowser;

/**
 * Container of ad image
 */
@SuppressWarnings("WeakerAccess")
public class AdImagePanel extends JPanel {

    private static final org.apache.logging.log4j.Logger LOG = LogManager.getLogger(AdImagePanel.class);
    private static final int PADDING = 20;
    private static final int BORDER_WIDTH = 2;

    private AdImageSize imageSize;
    /**
     * Always LARGE whatever size was requested; only imageSize is sent to the ad service, while
     * displaySize drives scaledSize.
     */
    private AdImageSize displaySize;
    /**
     * Static and reassigned by every constructor, so getAdManager returns the manager of the most
     * recently constructed panel.
     */
    private static AdManager adManager;
    private String placement;
    private SplashFrame welcomeView;
    private MouseAdapter clickListener;

    private JLabel imageLabel;

    public AdImageSize getDisplaySize() {
        return displaySize;
    }

    public Dimension getScaledSize() {
        return scaledSize;
    }

    public int getPaddingX() {
        return PADDING;
    }

    public int getPaddingY() {
        return PADDING;
    }

    public static AdManager getAdManager() {
        return adManager;
    }

    private final float scale;
    private final Dimension scaledSize;

    public AdImagePanel(SplashFrame welcomeView, final AdImageSize size, final String placement, final float scale) {
        super(new BorderLayout());
        this.welcomeView = welcomeView;
        this.placement = placement;
        this.imageSize = size;
        this.displaySize = AdImageSize.LARGE;
        this.scale = scale;
        // Each side is truncated by the int cast: a width of 333 at scale 1.5 gives 499.5, stored
        // as 499.
        this.scaledSize = new Dimension((int) (displaySize.width() * scale), (int) (displaySize.height() * scale));
        // Must be set before buildUi, which calls fetchImage on it. Listeners are attached
        // afterwards, but the label may still be missing when a click arrives, hence the null
        // check in onAdClicked.
        adManager = new AdManager();
        buildUi();
        clickListener = new AdImageMouseListener(this);
        addMouseMotionListener(clickListener);
        addMouseListener(clickListener);
    }

    /**
     * Handle a click on the ad image: report it and open its target
     */
    protected void onAdClicked() {
        LOG.info("AdImageContainer: ad image is clicked");
        // The highlight border is skipped while a login dialog is enabled, but the click is still
        // reported and the target still opened.
        if (imageLabel != null && !LoginDialogsManager.isDialogEnabled()) {
            imageLabel.setBorder(BorderFactory.createMatteBorder(
                    BORDER_WIDTH, BORDER_WIDTH, BORDER_WIDTH, BORDER_WIDTH,
                    UIManager.getColor("ModernButtonfocus.highlight")));
        }
        adManager.reportImageClicked();
        AdImagePayload payload = adManager.getCurrentPayload();
        if (payload == null) {
            return;
        }
        String imageUrl = payload.getTarget().startsWith("tws://") ? payload.getTargetAlt() : payload.getTarget();
        LOG.info("AdImageContainer: open image url " + imageUrl);
        ExternalBrowser.openUrl(imageUrl);
    }

    private void buildUi() {
        LOG.info("AdImageContainer: start build ads UI");
        setOpaque(false);
        // fetchImage does its HTTP work on the calling thread, because sendRequest returns an
        // already completed future, so the constructor waits for it. Only the label building moves
        // to UI_EXECUTOR, and onImageLoaded runs on the default async pool. exceptionally catches
        // a failure from any earlier stage.
        adManager.fetchImage(placement, imageSize)
                .thenApplyAsync(this::buildImageLabel, StringUtils.UI_EXECUTOR)
                .thenAcceptAsync(this::onImageLoaded)
                .exceptionally(this::onLoadError);
    }

    /**
     * Report the shown image and request the next one
     *
     * @param image downloaded image
     */
    private void onImageLoaded(Image image) {
        if (image == null) {
            return;
        }
        LOG.info("AdImageContainer: ad image is shown");
        adManager.setPaused(true);
        adManager.reportImageShown();
        // request new image in advance
        adManager.requestImage(placement, imageSize);
    }

    /**
     * Put the image into a label, or show the regular background when there is no image
     *
     * @param image downloaded image
     * @return Image
     */
    private Image buildImageLabel(Image image) {
        // Returning null makes onImageLoaded skip the impression report and the prefetch.
        if (image == null) {
            LOG.info("AdImageContainer: display regular background image without ads");
            if (welcomeView == null) {
                return null;
            }
            welcomeView.showRegularBackground();
            return null;
        } else {
            imageLabel = new AdImageLabel(this, new ImageIcon(image), image);
            add(imageLabel, BorderLayout.CENTER);
        }
        return image;
    }

    /**
     * Fallback handler for errors
     *
     * @param ex exception occurred
     * @return Void
     */
    private Void onLoadError(Throwable ex) {
        LOG.catching(ex);
        if (welcomeView == null) {
            return null;
        }
        welcomeView.showRegularBackground();
        return null;
    }

    static float getScale(AdImagePanel panel) {
        return panel.scale;
    }

}
