/*
 * Extends the authentication pane with a second, initially disabled text field beside the first.
 * An EnableOnInputListener on the first field's document enables the second once the first holds
 * maxLength characters. The package accessors give that listener the field, the limit and the
 * logger. getInputText returns the second field's text; the first field's text still reaches the
 * pane through the inherited inputComponent.
 */
package obtator.jutils.inputmethod;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentListener;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import obtator.jauthentication.AuthConfig3;
import obtator.trader.common.UiComponents;
import obtator.trader.common.document.LauncherTextField;

public class SecondFieldOptionPaneUI extends AuthOptionPaneUI {
    private static final Logger logger = LogManager.getLogger(SecondFieldOptionPaneUI.class);
    public static final int MIN_DIGITS = 5, MAX_DIGITS_SHORT = 4, DIGITS_DEFAULT = 3, PHONE_DIGITS = 4,
            CODE_LENGTH = 5, ALT_CODE_LENGTH = 4;
    private final JTextField secondField;
    private final DocumentListener enableListener;
    private final int maxLength;


    @Override
    protected int getMessageWidth() {
        // Uses the config's retry limit as the width argument when the inherited createInputField
        // builds the first field.
        return authInfo.getRetryLimit();
    }


    public String getInputText() {
        return secondField.getText();
    }


    public SecondFieldOptionPaneUI(AuthConfig3 authConfig) {
        super(authConfig);
        // Its second argument is DIGITS_DEFAULT, 3.
        secondField = LauncherTextField.createWithoutHint(
                100, DIGITS_DEFAULT, false);
        enableListener = new EnableOnInputListener(this);
        // The threshold the listener compares the first field's text length against is the
        // config's getMaxAttempts().
        maxLength = authConfig.getMaxAttempts();
    }


    @Override
    protected JComponent wrapComponent(JComponent component) {
        boolean state = InputMethods.isSuppressed();
        secondField.setEnabled(false);

        secondField.putClientProperty("IgnoreDeepBg", true);
        if (state || component instanceof JTextField) {
            ((JTextField) component).getDocument().addDocumentListener(enableListener);
        }

        JPanel compPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        compPanel.add(component);
        // When suppressed, only the first field is returned; the second field is never added and
        // stays disabled.
        if (state) {
            return compPanel;
        }
        compPanel.add(secondField);
        if (isAuthRequired()) {
            JPanel fieldPanel = compPanel;
            // With auto-submit, the field row sits in the centre of a BorderLayout with a 10-pixel
            // vertical gap, and the help pane goes below it.
            compPanel = new JPanel(new BorderLayout(0, 10));
            compPanel.add(fieldPanel, BorderLayout.CENTER);
            compPanel.add(UiComponents.createFlowPanel(createHelpPane(), 0, 0, 1),
                    BorderLayout.SOUTH);
        }

        return compPanel;
    }

    static JTextField fieldOf(SecondFieldOptionPaneUI ui) {
        return ui.secondField;
    }

    static int maxLengthOf(SecondFieldOptionPaneUI ui) {
        return ui.maxLength;
    }

    static Logger getLogger() {
        return logger;
    }
}
