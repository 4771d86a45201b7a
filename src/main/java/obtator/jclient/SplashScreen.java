/*
 * Builds the launcher splash window: an optional ad pane on the left and a main panel in the
 * centre, drawn over a custom root pane. Sizes come from fixed base dimensions multiplied by
 * SCALE, which createScaleFactor computes once from how much the configured font size enlarges
 * sample text. buildContent loads the logo and background images and picks the label font. dispose
 * flushes the logo, releases resources and detaches the log listener. Static accessors expose the
 * images, font and colours to other classes in the package.
 */
package obtator.jclient;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.awt.Window;
import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;

import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.UIManager;

import obtator.ArgumentProcessor;
import obtator.autoupdate.InstallerType;
import obtator.feature.welcome.AdCacheProvider;
import obtator.jtscomponents.plaf.modern.ModernFonts;
import obtator.jutils.AppLog;

public class SplashScreen extends obtator.jtscomponents.LauncherWindow
{
	/**
	 * Base sizes in unscaled pixels; the getters below multiply them by SCALE and truncate to int.
	 */
	private static final int WIDTH = 900;
	private static final int HEIGHT = 500;
	private static final int SIDE_WIDTH = 400;
	private static final int MARGIN = 20;
	

	public static int getScaledWidth() {
		return (int) (WIDTH * SCALE.getFactor());
	}

	public static int getScaledHeight() {
		return (int) (HEIGHT * SCALE.getFactor());
	}

	public static int getScaledSideWidth() {
		return (int) (SIDE_WIDTH * SCALE.getFactor());
	}

	public static int getScaledBannerWidth() {
		// Both sizes are scaled before subtracting, with one truncation at the end. For example,
		// factor 1.2 gives 1080 - 480 = 600.
		return (int) (WIDTH * SCALE.getFactor() - SIDE_WIDTH * SCALE.getFactor());
	}
	
	public static final Color GRAY_COLOR = Color.GRAY;

	private static final String TAGLINE_LINE1 = "Trade stocks, options, futures, currencies, bonds";
	private static final String TAGLINE_LINE2 = "and crypto on 135 global exchanges";
	
	public static final jutils.ScaleFactor SCALE = createScaleFactor();
	private Image backgroundImage;
	private Font labelFont;

	@Override
	protected void buildContent(Window window, obtator.jtscomponents.PanelOptions panelOptions) {
		String s = ApplicationContext.getGuard();
		Image current = logoImage;
		if (s != null) {
			if (current == null)
				logoImage = obtator.feature.welcome.SplashScreen.getSplashImage(false);
			// With a non-null guard, the next test checks the background image, so the bundled
			// logo is loaded only once, and not at all for white-labelled installs.
			current = backgroundImage;
		}
		if (current == null && !InstallerType.getInstance().isInstall4jWhiteLabeled()) {
			final Image logo = obtator.trader.common.ErrorIcons.SPLASH_LOGO.getImage();
			if (logo != null)
				backgroundImage = logo.getScaledInstance((int) (logo.getWidth(null) * SplashScreen.SCALE.getFactor()),
						(int) (logo.getHeight(null) * SplashScreen.SCALE.getFactor()), 4);
		}
		Font font = UIManager.getFont("Label.font");
		String fontName;
		if (s != null) {
			if (font == null)
				fontName = ModernFonts.getFontFamily();
			else
				fontName = font.getFontName();
		} else {
			fontName = font.getFontName();
		}
		// Two points smaller than the configured size but never under 7, so 12 gives 10 and 8
		// gives 7.
		this.labelFont = new Font(fontName, Font.PLAIN, Math.max(7, ArgumentProcessor.getFontSize() - 2));
		final JPanel contentPane = new JPanel(new BorderLayout());
		// Transparent so that whatever the root pane paints behind it stays visible.
		contentPane.setOpaque(false);
		if (s != null) {
			if (!panelOptions.isTakeWholeSpace()) {
				final JLayeredPane adCache = AdCacheProvider
						.createAdPane(false, AdCacheProvider.getDefaultCache(), SplashScreen.SCALE.getFactor());
				if (s != null) {
					if (adCache != null) {
						// Sized to the scaled side column, which is 400 by 500 at factor 1.
						adCache.setPreferredSize(new Dimension(getScaledSideWidth(), getScaledHeight()));
						final JPanel sidePanel = new JPanel(new BorderLayout());
						sidePanel.setOpaque(false);
						sidePanel.add(adCache, BorderLayout.SOUTH);
						contentPane.add(sidePanel, BorderLayout.WEST);
					}
				}
			}
			contentPane.add(this.createMainPanel(window), BorderLayout.CENTER);
			super.setContentPane(contentPane);
		}
	}

	@Override
	public void dispose() {
		String s = ApplicationContext.getGuard();
		SplashScreen splash = this;
		if (s != null) {
			if (splash.logoImage != null)
				this.logoImage.flush();
			// Removing the listener before super.dispose stops log events from reaching the
			// closing window.
			releaseResources();
			splash = this;
			AppLog.removeListener(splash.logListener);
		}
		super.dispose();
	}

	@Override
	protected JRootPane createRootPane() {
		return new BackgroundRootPane(this);
	}

	/**
	 * When login dialogs are enabled, measures a sample string in 16-point Dialog and again at the
	 * configured font size. The width factor is 1.1 plus the relative width growth. The height
	 * factor is 1 plus the relative height growth, weighted by 0.25 + 0.018 * fontSize. At size 16
	 * the two measure about the same, giving roughly 1.1 and 1.0. At size 20 the weight is 0.61,
	 * so text about 25% taller yields roughly 1.15. Otherwise no scaling is applied.
	 */
	private static jutils.ScaleFactor createScaleFactor() {
		if (LoginDialogsManager.isDialogEnabled()) {
			final String text = "QWERTYUIOPASDFGHJKLZXCVBNMqwertyuiopasdfghjklzxxcvbnm1234567890_[],.!@#$%^&*()_+";
			final Font font = new Font("Dialog", Font.PLAIN, 16);
			final Font derivedFont = new Font(font.getFontName(), font.getStyle(), ArgumentProcessor
					.getFontSize());
			final float n = 0.25f;
			final float n2 = (float) (n + 2.0 * (0.7 - n) / 50.0 * ArgumentProcessor.getFontSize());
			final FontRenderContext fontRenderContext = new FontRenderContext(new AffineTransform(), true, true);
			final Rectangle2D stringBounds = font.getStringBounds(text, fontRenderContext);
			final Rectangle2D stringBounds2 = derivedFont.getStringBounds(text, fontRenderContext);
			return new jutils.ScaleFactor(
					1.1F + (float) ((stringBounds2.getWidth() - stringBounds.getWidth()) / stringBounds
							.getWidth()),
					1.0F + (float) (n2 * (stringBounds2.getHeight() - stringBounds.getHeight()) / stringBounds
							.getHeight()));
		} else {
			return new jutils.ScaleFactor(1.0F, 1.0F);
		}
	}

	static Image getLogoImage(SplashScreen splashScreen) {
		return splashScreen.logoImage;
	}

	/**
	 * Returns the same logo image as getLogoImage.
	 */
	static Image getBannerImage(SplashScreen splashScreen) {
		return splashScreen.logoImage;
	}

	static Image getBackgroundImage(SplashScreen splashScreen) {
		return splashScreen.backgroundImage;
	}

	static Font getLabelFont(SplashScreen splashScreen) {
		return splashScreen.labelFont;
	}

	static Color getTextColor(SplashScreen splashScreen) {
		return splashScreen.textColor;
	}

	/**
	 * Returns the same text colour as getTextColor.
	 */
	static Color getAccentColor(SplashScreen splashScreen) {
		return splashScreen.textColor;
	}
}
