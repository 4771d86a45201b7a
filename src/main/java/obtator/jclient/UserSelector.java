package obtator.jclient;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Window;
import java.util.Collections;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import obtator.ji18n.Translations;

/**
 * Editor of the BEE entries: add ("user@id" through BeeEntryDialog) and remove; OK stores the
 * list.
 */
class UserSelector extends JDialog {

    private final BeeUserList users;
    private final DefaultListModel<BeeUser> model = new DefaultListModel<>();
    private final JList<BeeUser> list = new JList<>(model);
    private final ItemListCellRenderer renderer = new ItemListCellRenderer(this);

    UserSelector(Window owner, BeeUserList users) {
        super(owner, Translations.translate("Edit_BEE_Configurations"), ModalityType.APPLICATION_MODAL);
        this.users = users;
        users.getUsers().forEach(model::addElement);
        list.setCellRenderer(renderer);
        list.setVisibleRowCount(8);
        JButton add = new JButton(Translations.translate("Add"));
        add.addActionListener(e -> addEntry());
        JButton remove = new JButton(Translations.translate("Remove"));
        remove.addActionListener(e -> list.getSelectedValuesList().forEach(model::removeElement));
        JButton ok = new JButton(Translations.translate("OK"));
        ok.addActionListener(e -> {
            users.mergeUsers(new Vector<>(Collections.list(model.elements())));
            dispose();
        });
        JButton cancel = new JButton(Translations.translate("Cancel"));
        cancel.addActionListener(e -> dispose());
        JPanel edit = new JPanel(new FlowLayout(FlowLayout.LEFT));
        edit.add(add);
        edit.add(remove);
        JPanel close = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        close.add(ok);
        close.add(cancel);
        JPanel buttons = new JPanel(new BorderLayout());
        buttons.add(edit, BorderLayout.WEST);
        buttons.add(close, BorderLayout.EAST);
        JPanel content = new JPanel(new BorderLayout(5, 5));
        content.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        content.add(new JScrollPane(list), BorderLayout.CENTER);
        content.add(buttons, BorderLayout.SOUTH);
        setContentPane(content);
        pack();
        setLocationRelativeTo(owner);
    }

    private void addEntry() {
        BeeEntryDialog entry = new BeeEntryDialog(this, renderer);
        entry.setVisible(true);
        String value = BeeEntryDialog.getEnteredValue(entry);
        if (value != null) {
            BeeUser user = new BeeUser(value);
            if (!model.contains(user)) {
                model.addElement(user);
            }
        }
    }
}
