/*
 * Builds an option pane that asks the user to choose how a code is delivered, by text message or
 * by voice call. The constructor reads a bitmask of allowed methods and disables or preselects the
 * two radio buttons. getMessage lays them out under the message text, and getDeliveryMethod reads
 * the choice back after the dialog closes. The areas share the login-screen background colour.
 */
package obtator.jutils.inputmethod;

import java.awt.Container;
import java.awt.Graphics;
import java.awt.GridLayout;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.UIManager;
import javax.swing.plaf.basic.BasicOptionPaneUI;

import obtator.jauthentication.DeliveryMethod;
import obtator.jutils.StringUtils;
import obtator.trader.common.UiComponents;
import obtator.trader.common.tag.TagKeys;

public class DeliveryMethodOptionPaneUI extends BasicOptionPaneUI {
    private String message;
    private final JRadioButton smsButton, voiceButton;

    public DeliveryMethodOptionPaneUI(String msg, int deliveryMethods) {
        // When suppressed, the message is never stored, so the label in getMessage has no text,
        // and SMS is preselected whatever the mask says.
        boolean state = InputMethods.isSuppressed();
        smsButton = new JRadioButton(TagKeys.TEXT.getTranslated());
        voiceButton = new JRadioButton(TagKeys.VOICE.getTranslated());

        boolean isVisible;
        if (!state) {
            message = msg;
            // With the SMS bit cleared, SMS is disabled and voice preselected; e.g. a mask holding
            // only the voice code leaves voice as the only live, selected choice.
            isVisible = (deliveryMethods & DeliveryMethod.SMS.code()) != 0;
            if (!isVisible) {
                smsButton.setEnabled(false);
                smsButton.setSelected(false);

                voiceButton.setSelected(true);
            } else {
                smsButton.setSelected(true);
            }
        } else {
            smsButton.setSelected(true);
        }

        // The voice bit is checked even in the suppressed case; with neither bit set both buttons
        // end up disabled and unselected.
        isVisible = (deliveryMethods & DeliveryMethod.VOICE.code()) != 0;

        if (!isVisible) {
            voiceButton.setEnabled(false);
            voiceButton.setSelected(false);
        }
    }


    public DeliveryMethod getDeliveryMethod() {

        // Anything other than a selected voice button, including no selection at all, yields SMS.
        if (voiceButton.isSelected()) {
            return DeliveryMethod.VOICE;
        }

        return DeliveryMethod.SMS;
    }


    @Override
    protected Object getMessage() {
        // The group is what makes the two buttons mutually exclusive; it is rebuilt whenever the
        // message is requested.
        ButtonGroup group = new ButtonGroup();
        group.add(smsButton);
        group.add(voiceButton);

        // Empty labels fill columns 0, 2 and 4 of the five equal cells, so the buttons sit in
        // columns 1 and 3, spaced and centred.
        JPanel buttonPanel = new JPanel(new GridLayout(1, 5));
        buttonPanel.setOpaque(false);
        buttonPanel.setAlignmentX(0.5f);
        buttonPanel.add(new JLabel());
        boolean state = InputMethods.isActive();

        buttonPanel.add(smsButton);

        buttonPanel.add(new JLabel());
        buttonPanel.add(voiceButton);

        buttonPanel.add(new JLabel());

        JLabel msgLabel = new JLabel(this.message);
        msgLabel.setAlignmentX(0.5f);

        JPanel dlgPanel = new JPanel();
        dlgPanel.setOpaque(false);
        dlgPanel.setLayout(new BoxLayout(dlgPanel, BoxLayout.Y_AXIS));
        dlgPanel.add(msgLabel);
        dlgPanel.add(Box.createVerticalStrut(5));
        dlgPanel.add(buttonPanel);
        if (!state) {
            StringUtils.process(new int[5]);
        }
        return dlgPanel;
    }


    @Override
    protected Container createMessageArea() {
        Container area = super.createMessageArea();
        UiComponents.setDeepBackground(area, UIManager.getColor("LoginAuthenticationScreen.background"));
        return area;
    }


    @Override
    protected Container createButtonArea() {
        // The basic button area is kept but loses its border and is made transparent, with the
        // login background set on it.
        Container buttonArea = super.createButtonArea();
        ((JPanel) buttonArea).setBorder(null);
        ((JPanel) buttonArea).setOpaque(false);
        buttonArea.setBackground(UIManager.getColor("LoginAuthenticationScreen.background"));
        return buttonArea;
    }


    @Override
    public void resetInputValue() {
        super.resetInputValue();
    }


    @Override
    public void update(Graphics g, JComponent c) {
        // Same painting rule as AuthOptionPaneUI: nothing is painted while input methods are
        // inactive, and the pane takes the second child's background.
        if (!InputMethods.isActive()) return;
        if (c.getComponentCount() > 1) {
            c.setBackground(c.getComponent(1).getBackground());
        }
        super.update(g, c);
    }
}
