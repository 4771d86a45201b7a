/*
 * Builds a non-opaque panel that shows a translated incompatible-JDK message in a read-only
 * message pane. The message variant depends on context.isWb() and on whether login dialog mode is
 * enabled.
 */
package obtator.jtscomponents;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.border.Border;

import obtator.jclient.ApplicationContext;
import obtator.jclient.LoginDialogsManager;
import obtator.jclient.ModernLoginUIConstants;
import obtator.jclient.SpacingFactory;
import obtator.jutils.MessagePane;
import obtator.trader.common.tag.TagKeys;

public class ModernTextPanel extends JPanel {
    private final ApplicationContext context;

    public ModernTextPanel(ApplicationContext context) {
        this.context = context;
        buildLayout();
    }

    private void buildLayout() {
        setOpaque(false);

        // The same scaled medium spacing pads the pane on every side and, outside dialog mode, the
        // panel as well.
        int col = SpacingFactory.defaultScaledSize(ModernLoginUIConstants.Size.M);
        Border EMPTY_BORDER = BorderFactory.createEmptyBorder(col, col, col, col);

        String infoMessage;
        // Dialog mode uses the multiline variants of each message.
        if (LoginDialogsManager.isDialogEnabled()) {
            infoMessage = context.isWb()
                    ? TagKeys.INCOMPATIBLE_JDK_ERROR_WB_MULTILINE.getTranslated()
                    : TagKeys.INCOMPATIBLE_JDK_ERROR_MULTILINE.getTranslated();
        } else {
            infoMessage = context.isWb()
                    ? TagKeys.INCOMPATIBLE_JDK_ERROR_WB.getTranslated()
                    : TagKeys.INCOMPATIBLE_JDK_ERROR.getTranslated();
        }

        MessagePane messagePane = new MessagePane(infoMessage);
        messagePane.setBorder(EMPTY_BORDER);
        messagePane.setEditable(false);

        // In dialog mode the pane sits in a flow layout with no outer border and the method
        // returns early; otherwise the panel gets a margin and a one-pixel black line, and the
        // pane fills the center.
        if (LoginDialogsManager.isDialogEnabled()) {
            setLayout(new FlowLayout());
            add(messagePane);
            return;
        }

        setBorder(BorderFactory.createCompoundBorder(EMPTY_BORDER, BorderFactory.createLineBorder(Color.black, 1)));
        setLayout(new BorderLayout());

        add(messagePane, BorderLayout.CENTER);
    }
}
