/*
 * Collects a username and an id in a modal dialog and joins them as "username@id" for the caller.
 * The constructor builds the widgets, then, when ApplicationContext returns a non-null guard, it
 * registers the dialog, lays it out, packs it and centres it on its parent. OK validates the
 * trimmed fields through isValidEntry and then either shows a message or stores the joined value
 * and closes. Cancel clears the value and closes. Callers read the result through getEnteredValue
 * once the modal dialog returns from being shown.
 */
package obtator.jclient;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import obtator.ji18n.Translations;
import obtator.jutils.StringUtils;

final class BeeEntryDialog extends JDialog {
	private final JLabel topLabel, usernameLabel, idLabel;
	private final JTextField usernameField, idField;
	private final JButton okButton, cancelButton;
	/**
	 * Stays null until OK succeeds, and Cancel resets it to null, so a null result means no valid
	 * entry was accepted.
	 */
	private String enteredValue;

	private BeeEntryDialog(final JDialog dialog) {
		// The true argument makes the dialog modal, so showing it blocks the caller until
		// closeDialog hides it.
		super(dialog, "", true);
		String s = ApplicationContext.getGuard();
		this.topLabel = new JLabel(Translations.translate("Add_BEE_Entry_top_line"));
		this.usernameLabel = new JLabel(Translations.translate("BEE_Username"));
		this.idLabel = new JLabel(Translations.translate("BEE_Id"));
		this.usernameField = new JTextField(12);
		this.idField = new JTextField(12);
		this.okButton = new JButton(Translations.translate("OK"));
		this.cancelButton = new JButton(Translations.translate("Cancel"));
		if (s != null) {
			if (ApplicationContext.getDialogRegistry() != null)
				ApplicationContext.getDialogRegistry().register(this);
			this.setTitle(Translations.translate("Add_BEE_Entry"));
			this.layoutDialog();
			this.pack();
			this.setLocationRelativeTo(dialog);
		}
	}

	private void layoutDialog() {
		this.bindListeners();
		this.layoutForm((JPanel) this.getContentPane());
	}

	private void bindListeners() {
		this.okButton.addActionListener(this::onOk);
		this.cancelButton.addActionListener(this::onCancel);
	}

	/**
	 * With a non-null guard, returns true only when both texts are non-blank and neither contains
	 * "@". For example ("alice", "42") is valid, while ("", "42"), ("alice", "") and ("a@b", "42")
	 * are not. Keeping "@" out of both parts means the joined value has exactly one "@".
	 */
	private boolean isValidEntry(String usernameText, String idText) {
		String s = ApplicationContext.getGuard();
		boolean b1 = StringUtils.isBlank(usernameText);
		if (s != null) {
			if (!b1) {
				int b2 = StringUtils.isBlank(idText) ? 1 : 0;
				if (s != null) {
					if (b2 != 0)
						return false;
					// From here b2 holds the position of "@" in the username, with -1 meaning it
					// is absent.
					b2 = usernameText.indexOf("@");
				}
				if (s != null) {
					if (b2 <= -1) {
						int indexOf = idText.indexOf("@");
						if (s == null)
							return (indexOf & 1) != 0;
						if (indexOf <= -1)
							return true;
					}
					// Reached when either text contains "@"; zero makes the final expression
					// return false.
					b2 = 0;
				}
				return (b2 & 1) != 0;
			}
			b1 = false;
		}
		return b1;
	}

	private void layoutForm(JPanel jPanel) {
		jPanel.setLayout(new GridBagLayout());
		GridBagConstraints topConstraints = new GridBagConstraints();
		// REMAINDER ends the row.
		topConstraints.gridwidth = GridBagConstraints.REMAINDER;
		topConstraints.weightx = 1;
		topConstraints.anchor = GridBagConstraints.WEST;
		topConstraints.insets = new Insets(10, 10, 10, 15);
		// Labels get no gridwidth, so each takes one cell and the field after it, which ends the
		// row with REMAINDER, fills the rest.
		GridBagConstraints labelConstraints = new GridBagConstraints();
		labelConstraints.anchor = GridBagConstraints.WEST;
		labelConstraints.insets = new Insets(5, 10, 5, 10);
		GridBagConstraints fieldConstraints = new GridBagConstraints();
		fieldConstraints.gridwidth = GridBagConstraints.REMAINDER;
		fieldConstraints.weightx = 1;
		fieldConstraints.fill = GridBagConstraints.HORIZONTAL;
		fieldConstraints.anchor = GridBagConstraints.CENTER;
		fieldConstraints.insets = new Insets(5, 10, 5, 15);
		GridBagConstraints buttonConstraints = new GridBagConstraints();
		buttonConstraints.gridwidth = GridBagConstraints.REMAINDER;
		buttonConstraints.weightx = 1;
		buttonConstraints.anchor = GridBagConstraints.EAST;
		buttonConstraints.insets = new Insets(5, 10, 10, 15);
		jPanel.add(this.topLabel, topConstraints);
		jPanel.add(this.usernameLabel, labelConstraints);
		jPanel.add(this.usernameField, fieldConstraints);
		jPanel.add(this.idLabel, labelConstraints);
		jPanel.add(this.idField, fieldConstraints);
		// GridBagLayout copies the constraints on add, so changing fieldConstraints here does not
		// affect the fields already added. The filler takes all spare height and keeps the buttons
		// at the bottom.
		fieldConstraints.weighty = 1;
		fieldConstraints.insets = new Insets(0, 0, 0, 0);
		fieldConstraints.fill = GridBagConstraints.BOTH;
		jPanel.add(new JPanel(), fieldConstraints);
		jPanel.add(this.buildButtonPanel(), buttonConstraints);
	}

	private JPanel buildButtonPanel() {
		JPanel jPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 10, 10));
		jPanel.add(this.okButton);
		jPanel.add(this.cancelButton);
		return jPanel;
	}

	private void closeDialog() {
		this.setVisible(false);
		this.dispose();
	}

	private void onCancel(ActionEvent event) {
		this.enteredValue = null;
		this.closeDialog();
	}

	private void onOk(ActionEvent event) {
		// Both texts are trimmed before validation, so surrounding spaces neither make a field
		// count as filled nor end up in the stored value.
		String usernameText = this.usernameField.getText().trim();
		String idText = this.idField.getText().trim();
		String s = ApplicationContext.getGuard();
		boolean valid = this.isValidEntry(usernameText, idText);
		if (s != null) {
			if (!valid)
				JOptionPane.showMessageDialog(this, Translations
						.translate("Enter_valid_text_both_BEE_fields"));
			else {
				// isValidEntry has rejected "@" in either part, so the single "@" here cleanly
				// separates username from id.
				this.enteredValue = usernameText + "@" + idText;
				this.closeDialog();
			}
		}
	}

	BeeEntryDialog(JDialog dialog, ItemListCellRenderer marker) {
		this(dialog);
	}

	/**
	 * Returns the joined value after OK, or null after Cancel or any other way of closing, since
	 * nothing else assigns it.
	 */
	static String getEnteredValue(BeeEntryDialog dialog) {
		return dialog.enteredValue;
	}
}
