package obtator.jutils.inputmethod;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.UIManager;

import obtator.ArgumentProcessor;
import obtator.ji18n.Translations;
import obtator.trader.common.ErrorIcons;

/**
 * Swaps the login field labels to an error icon and tooltip while the field holds an invalid
 * character.
 */
class IconUpdater extends FieldStateListener {

	final JTextField textField;
	final IconFieldFactory factory;
	
	IconUpdater(IconFieldFactory iconFactory, JTextField textfield, JTextField field) {
		// The superclass gets textfield and this class keeps field. IconFieldFactory passes the
		// same field for both.
		super(textfield);
		this.factory = iconFactory;
		this.textField = field;
	}

	/**
	 * apply the listener's functional state to its field based upon whether the
	 * filter represents an invalid character or not.
	 * 
	 * @param isFilterCharPresent
	 *            the my filter represents an invalid character in the field.
	 */
	@Override
	public void applyState(final boolean isFilterCharPresent) {
		// Both keys are tried on the same field. A key with no label stored under it is skipped
		// while enabled.
		applyIcon(textField, USERNAME_KEY, isFilterCharPresent, (Icon)UIManager.get("ModernLoginusernameIcon"));
		applyIcon(textField, PASSWORD_KEY, isFilterCharPresent, (Icon)UIManager.get("ModernLoginpasswordIcon"));
	}

	private void applyIcon(final JTextField field, final String key, final boolean isFilterValuePresent, final Icon icon) {

		boolean enabled = isEnabled();
		
		Object prop = field.getClientProperty(key);
		if(enabled && prop == null) return;
		JLabel label = (JLabel) prop;
		
		// Error state sets the translated tooltip and returns. Otherwise the normal icon comes
		// back and the tooltip is cleared.
		if(enabled){
			if(isFilterValuePresent){
				label.setIcon(ErrorIcons.ERROR.getIcon());
				label.setToolTipText(Translations.translate("Invalid_Character"));
				return;
			}
			label.setIcon(icon);
		}
		label.setToolTipText(null);
	}
}
