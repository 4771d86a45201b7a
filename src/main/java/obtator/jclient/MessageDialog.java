/*
 * Shows a message in an application-modal dialog with a fixed error icon, a caller-supplied icon
 * and a single dismiss button, centred on its owner. The constructor builds the content and packs
 * it before positioning, since centring needs the packed size. The message sits in a read-only
 * text area coloured from the theme so it reads like a label. The dismiss action is registered
 * with the window, and dismissDialog is the static entry through which other classes dispose it.
 */
package obtator.jclient;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;

public class MessageDialog extends JDialog {

    public MessageDialog(Window owner, String title, String message, Icon icon) {
        super(owner, title, Dialog.ModalityType.APPLICATION_MODAL);
        buildContent(message, icon);
        pack();
        setLocationRelativeTo(owner);
    }

    private void buildContent(String message, Icon icon) {
        JPanel root = (JPanel) getContentPane();
        root.setLayout(new BorderLayout());
        JPanel main = new JPanel(new BorderLayout(10, 20));
        root.add(main, BorderLayout.CENTER);
        main.setBorder(BorderFactory.createEmptyBorder(20, 15, 10, 15));
        main.add(buildMessagePanel(message, icon), BorderLayout.CENTER);
        main.add(createButtonPanel(), BorderLayout.SOUTH);
    }

    private JPanel buildMessagePanel(String messageText, Icon icon) {
        JPanel messagePanel = new JPanel(new BorderLayout(10, 20));
        JLabel iconLabel = createIconLabel(icon);
        // The caller's icon goes under the text, while the scaled error icon always takes the west
        // side.
        messagePanel.add(iconLabel, BorderLayout.SOUTH);
        obtator.trader.common.TraderIcon messageIcon = new obtator.trader.common.TraderIcon("error",
                obtator.ArgumentProcessor.scale(48));
        messagePanel.add(new JLabel(messageIcon.getNormalIcon()), BorderLayout.WEST);
        JTextArea msgTextArea = createTextArea(messageText);
        messagePanel.add(msgTextArea, BorderLayout.CENTER);
        return messagePanel;
    }

    private JTextArea createTextArea(String messageText) {
        JTextArea msgTextArea = new JTextArea(messageText);
        obtator.jtscomponents.plaf.ColorScheme dialogStyle = obtator.jtscomponents.plaf.ThemeManager.getInstance();
        // Kept as a non-editable text area rather than a label, so line breaks in the message are
        // kept and the text stays selectable.
        msgTextArea.setEditable(false);
        msgTextArea.setBorder(null);
        msgTextArea.setForeground(dialogStyle.getForeground());
        msgTextArea.setBackground(dialogStyle.getBackgroundColor());
        msgTextArea.setFont(javax.swing.UIManager.getFont("Label.font"));
        return msgTextArea;
    }

    private JLabel createIconLabel(Icon icon) {
        JLabel iconLabel = new JLabel(icon);
        return iconLabel;
    }

    private JPanel createButtonPanel() {
        obtator.trader.action.TaggedTraderAction dismissAction = new DismissAction(this,
                obtator.trader.common.tag.ActionTags.CLOSE);
        obtator.trader.common.WindowSupport.registerAction(this, dismissAction);
        obtator.jtscomponents.ButtonPanel buttons = new obtator.jtscomponents.ButtonPanel();
        buttons.setLayout(new FlowLayout(FlowLayout.CENTER));
        buttons.add(dismissAction.createButton());
        // Called after the button is added so the new button is included.
        buttons.assignMnemonics();
        return buttons;
    }

    private void dismiss() {
        super.dispose();
    }

    /**
     * Static entry that lets other classes in the package dispose the dialog through
     * JDialog.dispose.
     */
    static void dismissDialog(MessageDialog dialog) {
        dialog.dismiss();
    }
}
