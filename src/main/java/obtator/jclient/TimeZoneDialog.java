/*
 * Offers one shared dialog for picking a time zone from a list of ids. getInstance creates it on
 * first use and reuses it until it is disposed; disposing clears the shared reference, so the next
 * call builds a fresh dialog. Showing the dialog selects the current default zone, adding it to
 * the list first if it is not a listed one. OK or a double click passes the selection to the
 * application and disposes the dialog.
 */
package obtator.jclient;

import java.awt.BorderLayout;
import java.awt.Window;
import java.util.TimeZone;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.RootPaneContainer;

import obtator.ArgumentProcessor;
import obtator.jutils.StringUtils;
import obtator.jutils.TimeZoneUtils;
import obtator.ji18n.Translations;
import obtator.trader.common.UiComponents;
import obtator.trader.common.tag.TagKeys;

class TimeZoneDialog extends JDialog {
    /**
     * Shared dialog; null before first use and after each dispose.
     */
    private static TimeZoneDialog instance;
    private final JList<?> timeZoneList;
    private final JButton okButton = new JButton();
    private final JButton cancelButton = new JButton();

    public static TimeZoneDialog getInstance(Window parent) {
        // The parent is used only on creation; later calls return the existing dialog even for
        // another window.
        if (instance == null) {
            instance = new TimeZoneDialog(parent);
        }

        return instance;
    }

    private TimeZoneDialog(Window parent) {
        super(parent, Translations.translate("Choose_Time_Zone"));
        ArgumentProcessor.initWindow(this);
        DefaultListModel<Object> model = new DefaultListModel<>();
        timeZoneList = new JList<>(model);
        String[] zones = TimeZoneUtils.getTimeZoneIds();
        for (int index = 0; index < zones.length; ++index) {
            model.addElement(zones[index]);
        }
        timeZoneList.setVisibleRowCount(10);
        timeZoneList.addMouseListener(new DoubleClickHandler(this));
        okButton.setText(Translations.translate(TagKeys.OK_TAG.getText()));
        cancelButton.setText(Translations.translate(TagKeys.CANCEL.getText()));
        okButton.addActionListener(new OkButtonListener(this));
        cancelButton.addActionListener(new CancelButtonListener(this));

        JPanel buttonPanel = new JPanel();
        buttonPanel.add(okButton);
        buttonPanel.add(cancelButton);
        setContentPane(new JPanel(new BorderLayout()));
        getContentPane().add(new JScrollPane(timeZoneList), BorderLayout.CENTER);
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);
        pack();
        // Closing the window goes through dispose, which resets the shared instance.
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        UiComponents.installEscapeKey((RootPaneContainer) this);
        StringUtils.positionWindow(this);
    }

    @Override
    public void setVisible(boolean visible) {
        String currentZone = TimeZoneUtils.getId(TimeZone.getDefault());
        // Make sure the current zone can be selected even if it is not in the standard list
        if (visible && !TimeZoneUtils.isListed(currentZone)) {
            ((DefaultListModel) timeZoneList.getModel()).addElement(currentZone);
        }

        super.setVisible(visible);
        if (!visible) {
            return;
        }

        // Selecting after super.setVisible means the list is already showing when it scrolls the
        // current zone into view.
        timeZoneList.setSelectedValue(currentZone, true);
    }

    @Override
    public void dispose() {
        // Clearing the shared reference first makes the next getInstance build a new dialog
        // instead of returning a disposed one.
        instance = null;
        super.dispose();
    }

    /** A double click in the list, like OK, applies the selected zone. */
    static void onDoubleClick(TimeZoneDialog dialog) {
        dialog.onOk();
    }

    private void onOk() {
        // getSelectedValue returns null when nothing is selected, and that value is passed on as
        // is.
        ApplicationContext.applyTimeZone(timeZoneList.getSelectedValue());
        dispose();
    }
}
