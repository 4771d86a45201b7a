package obtator.jtscomponents.plaf;

import java.awt.Color;
import java.awt.Container;
import java.awt.Window;

import javax.swing.RootPaneContainer;
import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.metal.DefaultMetalTheme;

/**
 * The launcher's two color themes, "light" and "dark" (the default). The theme name comes from
 * the ini file; createTheme gives the Metal theme and the keys JtsLookAndFeel installs.
 */
public class ThemeManager implements ColorScheme {
	public static final String LIGHT = "light";
	public static final String DARK = "dark";

	/** key, light color, dark color */
	private static final Object[] COLORS = {
		"Panel.background", 0xF2F2F2, 0x1E2329,
		"Label.foreground", 0x1F1F1F, 0xE6E6E6,
		"TextField.background", 0xFFFFFF, 0x2B313A,
		"ListItemHeader.foreground", 0x5A5A5A, 0xA8B0BA,
		"LoginAuthenticationScreen.background", 0xF2F2F2, 0x1E2329,
		"LoginAuthenticationSMS.foreground", 0x1F1F1F, 0xE6E6E6,
		"LoginAuthenticationSMSInstruction.foreground", 0x5A5A5A, 0xA8B0BA,
		"LoginButtonlive.background", 0xC62828, 0xE53935,
		"LoginButtonpaper.background", 0x1565C0, 0x42A5F5,
		"LoginInput.background", 0xFFFFFF, 0x2B313A,
		"LoginInputhintText.foreground", 0x8A8A8A, 0x7D8794,
		"LoginLanguageSelection.background", 0xE8E8E8, 0x262C34,
		"LoginToggleButton.background", 0x1565C0, 0x1E88E5,
		"LoginToggleButtonselected.foreground", 0xFFFFFF, 0xFFFFFF,
		"LoginToggleButtonunselected.foreground", 0x5A5A5A, 0xA8B0BA,
		"ModernButton.rolloverExtra.background", null, null,
		"ModernButtonfocus.highlight", 0x64A0E6, 0x64A0E6,
		"ModernButtonoutside.border", 0x000000, 0xFFFFFF,
		"ModernDialogDefaultdivider.foreground", 0xD0D0D0, 0x3A414B,
		"ModernLaucherText.foreground", 0x1F1F1F, 0xE6E6E6,
		"ModernLoginTradingMode.foreground", 0x1565C0, 0x1E88E5,
		"ModernTextField.foreground", 0x1F1F1F, 0xE6E6E6,
		"ModernTextFieldCursor.foreground", 0x1F1F1F, 0xE6E6E6,
		"ModernTextFieldWaterMark.foreground", 0x8A8A8A, 0x7D8794,
		"ModernToggleButtonhoverOver.background", 0xDCE6F2, 0x2F3945,
		"ModerndisabledButton.background.fallBack", 0xC8C8C8, 0x4A4F56,
		"ModerngrayText.foreground03", 0x8A8A8A, 0x7D8794,
		"ModerngrayText.foreground04", 0x6E6E6E, 0x9AA3AE,
		"ModernlanguageBottomPanel.border", 0xD0D0D0, 0x3A414B,
		"ModernlanguageBottomPanel.foreground", 0x5A5A5A, 0xA8B0BA,
		"ModernlanguageButton.border", 0xB0B0B0, 0x5A6470,
		"ModernlanguageHoverOver.border", 0xDCE6F2, 0x2F3945,
		"ModernonScreenKeyboard.background", 0xE8E8E8, 0x262C34,
		"ModernprimaryText.foreground", 0x1565C0, 0x42A5F5,
		"ModernreadOnlyTextArea.foreground", 0x5A5A5A, 0xA8B0BA,
		"ModernsecondaryButton.background", 0x1565C0, 0x1E88E5,
		"SimulatedTradingBanner.background", 0xFFE082, 0x8D6E00,
		"SmallToolBarButton.lightest", 0xFFFFFF, 0x4A5360,
		"SmallToolBarButton.darkest", 0xD6D6D6, 0x2B313A,
	};

	private static final ThemeManager INSTANCE = new ThemeManager();
	private static String themeName = DARK;
	private static Theme theme;

	/**
	 * "light" selects the light theme; any other name, null included, the dark one.
	 */
	public static void setThemeName(String name) {
		themeName = LIGHT.equalsIgnoreCase(name) ? LIGHT : DARK;
	}

	public static String getThemeName() {
		return themeName;
	}

	public static boolean isDark() {
		return DARK.equals(themeName);
	}

	public static ThemeManager getInstance() {
		return INSTANCE;
	}

	/**
	 * Builds the Metal theme of the given name and makes it the current one.
	 */
	public static Theme createTheme(String name) {
		setThemeName(name);
		theme = new Theme(themeName);
		return theme;
	}

	public static Theme getTheme() {
		if (theme == null || !theme.getName().equals(themeName)) {
			return createTheme(themeName);
		}
		return theme;
	}

	/**
	 * Gives a window the theme's background.
	 */
	public void applyTo(Window window) {
		Container content = window instanceof RootPaneContainer ? ((RootPaneContainer) window).getContentPane() : window;
		content.setBackground(getBackgroundColor());
	}

	@Override
	public Color getForeground() {
		return getTheme().getTextColor();
	}

	@Override
	public Color getBackgroundColor() {
		return getTheme().color("Panel.background");
	}

	@Override
	public Color getRowColor() {
		return getTheme().color("TextField.background");
	}

	@Override
	public Color getAltRowColor() {
		return getTheme().color("LoginLanguageSelection.background");
	}

	/**
	 * Metal theme of one palette; its keys go into the look and feel defaults.
	 */
	public static class Theme extends DefaultMetalTheme {
		private final String name;
		private final boolean dark;

		Theme(String name) {
			this.name = name;
			this.dark = DARK.equals(name);
		}

		@Override
		public String getName() {
			return name;
		}

		Color color(String key) {
			for (int i = 0; i < COLORS.length; i += 3) {
				if (COLORS[i].equals(key)) {
					Integer rgb = (Integer) COLORS[i + (dark ? 2 : 1)];
					return rgb == null ? null : new ColorUIResource(rgb);
				}
			}
			return null;
		}

		/**
		 * The theme's keys and colors, in the form UIDefaults.putDefaults takes.
		 */
		public Object[] getDefaults() {
			Object[] defaults = new Object[COLORS.length / 3 * 2];
			for (int i = 0, j = 0; i < COLORS.length; i += 3, j += 2) {
				defaults[j] = COLORS[i];
				defaults[j + 1] = color((String) COLORS[i]);
			}
			return defaults;
		}

		public Color getTextColor() {
			return color("Label.foreground");
		}

		@Override
		protected ColorUIResource getPrimary1() {
			return dark ? new ColorUIResource(0x42A5F5) : super.getPrimary1();
		}

		@Override
		protected ColorUIResource getPrimary2() {
			return dark ? new ColorUIResource(0x2F3945) : super.getPrimary2();
		}

		@Override
		protected ColorUIResource getPrimary3() {
			return dark ? new ColorUIResource(0x3A414B) : super.getPrimary3();
		}

		@Override
		protected ColorUIResource getSecondary1() {
			return dark ? new ColorUIResource(0x5A6470) : super.getSecondary1();
		}

		@Override
		protected ColorUIResource getSecondary2() {
			return dark ? new ColorUIResource(0x3A414B) : super.getSecondary2();
		}

		@Override
		protected ColorUIResource getSecondary3() {
			return (ColorUIResource) color("Panel.background");
		}

		@Override
		protected ColorUIResource getBlack() {
			return (ColorUIResource) getTextColor();
		}

		@Override
		protected ColorUIResource getWhite() {
			return (ColorUIResource) color("TextField.background");
		}
	}
}
