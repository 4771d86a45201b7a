package obtator.trader.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.plaf.metal.MetalLookAndFeel;

import org.junit.Test;

import obtator.ji18n.Translations;
import obtator.jtscomponents.ButtonPanel;
import obtator.jtscomponents.plaf.JtsLookAndFeel;
import obtator.jtscomponents.plaf.ThemeManager;
import obtator.trader.common.ErrorIcons;
import obtator.trader.common.tag.Tag;
import obtator.trader.common.tag.TagKeys;
import obtator.trader.common.tag.TagLabel;

/** A dialog built from the shared parts shows its translated text, its buttons and its icon. */
public class TraderDialogTest {

    private static TaggedTraderAction closing(Tag tag, JDialog dialog) {
        return new TaggedTraderAction(tag) {
            @Override
            public void handleAction(ActionEvent event) {
                dialog.dispose();
            }
        };
    }

    @Test
    public void dialogShowsTextButtonsAndIcon() throws Exception {
        MetalLookAndFeel.setCurrentTheme(ThemeManager.createTheme(ThemeManager.LIGHT));
        UIManager.setLookAndFeel(new JtsLookAndFeel());
        SwingUtilities.invokeAndWait(() -> {
            JDialog dialog = new JDialog((Frame) null, Translations.translate("Login_Error"));
            ButtonPanel buttons = new ButtonPanel();
            JButton ok = closing(TagKeys.OK_TAG, dialog).createButton();
            JButton cancel = closing(TagKeys.CANCEL, dialog).createButton();
            buttons.add(ok);
            buttons.add(cancel);
            buttons.assignMnemonics();
            JLabel icon = new JLabel(ErrorIcons.ERROR.getIcon());
            TagLabel text = new TagLabel(TagKeys.RELOGIN_REQUIRED);
            dialog.add(icon, BorderLayout.WEST);
            dialog.add(text, BorderLayout.CENTER);
            dialog.add(buttons, BorderLayout.SOUTH);
            dialog.pack();
            dialog.setVisible(true);

            assertEquals("Login Error", dialog.getTitle());
            assertEquals("Relogin Is Required", text.getText());
            assertEquals("OK", ok.getText());
            assertEquals("Cancel", cancel.getText());
            assertEquals('O', ok.getMnemonic());
            assertEquals('C', cancel.getMnemonic());
            assertEquals(16, icon.getIcon().getIconWidth());
            assertTrue(ok.isShowing() && icon.isShowing());
            ok.doClick();
            assertFalse(dialog.isDisplayable());
        });
    }
}
