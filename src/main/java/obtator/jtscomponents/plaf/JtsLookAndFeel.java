package obtator.jtscomponents.plaf;

import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.UIDefaults;
import javax.swing.plaf.IconUIResource;
import javax.swing.plaf.metal.MetalLookAndFeel;

import trader.common.LogoIcon;

/**
 * Metal with the launcher's theme: installs the "Modern*", "Login*" and "SmallToolBar*" keys of
 * the current ThemeManager theme and the icons the login window reads.
 */
public class JtsLookAndFeel extends MetalLookAndFeel {
	private static final String[] ICONS = {
		"ModerninfoIcon", "images/info.png",
		"ModernLoginpasswordIcon", "images/password.png",
		"ModernLoginusernameIcon", "images/username.png",
		"ModernreadonlyIcon", "images/readonly.png",
		"ModernKeyboardshift", "images/keyboard_shift.png",
		"ModernKeyboardspecialChar", "images/keyboard_special.png",
	};

	@Override
	public String getName() {
		return "JTS";
	}

	@Override
	public String getID() {
		return "JTS";
	}

	@Override
	public String getDescription() {
		return "Launcher look and feel (Metal with a light or dark theme)";
	}

	@Override
	protected void initComponentDefaults(UIDefaults table) {
		super.initComponentDefaults(table);
		table.putDefaults(ThemeManager.getTheme().getDefaults());
		// Toggle buttons carry the modern style keys (ModernToggleButton), so they get its painting.
		table.put("ToggleButtonUI", LauncherRoundedButtonUI.class.getName());
		// Buttons still on the stock background are the ones the modern button UI recolors.
		table.put("ModernButtonDefault.background", table.getColor("Button.background"));
		for (int i = 0; i < ICONS.length; i += 2) {
			URL url = JtsLookAndFeel.class.getClassLoader().getResource(ICONS[i + 1]);
			table.put(ICONS[i], url == null ? null : new IconUIResource(new ImageIcon(url)));
		}
		URL logo = JtsLookAndFeel.class.getClassLoader().getResource("images/logo.png");
		table.put("ModernIBLogo", logo == null ? null : new LogoIcon(new ImageIcon(logo).getImage()));
	}
}
