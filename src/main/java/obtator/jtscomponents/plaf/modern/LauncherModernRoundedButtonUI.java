package obtator.jtscomponents.plaf.modern;

import javax.swing.AbstractButton;
import javax.swing.JComponent;

import obtator.jtscomponents.effect.BlurEffects;

/**
 * The launcher's rounded button UI: hover painting needs rollover events.
 */
public class LauncherModernRoundedButtonUI extends AbstractModernRoundedButtonUI {
	@Override
	public void configureButton(JComponent button) {
		((AbstractButton) button).setRolloverEnabled(true);
	}

	@Override
	public void restoreButton(JComponent button) {
		button.removeFocusListener(BlurEffects.getFocusListener());
		BlurEffects.unregister(button);
		button.putClientProperty("DISABLE_BLUR", null);
	}
}
