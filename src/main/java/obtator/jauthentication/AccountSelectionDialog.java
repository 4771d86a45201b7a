package obtator.jauthentication;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.ListModel;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;

import obtator.jtscomponents.ButtonSizeGroup;
import obtator.jtscomponents.InfoIconLabel;
import obtator.jutils.ResourceCleaner;
import obtator.jutils.StringUtils;
import obtator.trader.action.TaggedTraderAction;
import obtator.trader.common.ComponentFactory;
import obtator.trader.common.UiComponents;
import obtator.trader.common.tag.TagKeys;
import obtator.trader.common.url.LinkTarget;

/**
 * Dialog that lists the available token protocol versions for single selection. The confirmed
 * choice is read back through getSelected.
 */
public class AccountSelectionDialog extends AuthenticationDialog {
    private JList<AccountListItem> accountList;
    private TokenProtocolVersion selected;
    private TaggedTraderAction okAction = new ApplyAction(this, TagKeys.OK_TAG.getTranslated());
    private final TaggedTraderAction cancelAction = new ResetAction(this, TagKeys.CANCEL.getTranslated());

    @Override
    protected LinkTarget getHelpLink() {
        return LinkTarget.SECOND_FACTOR_HELP;
    }

    public TokenProtocolVersion getSelected() {
        return this.selected;
    }

    /**
     * The window must be a Dialog or a Frame. Any other Window subtype fails the Frame cast with a
     * ClassCastException.
     */
    public static AccountSelectionDialog create(Window window, AuthConfig3 params) {
        if (window instanceof Dialog) {
            return new AccountSelectionDialog((Dialog)window, params);
        }
        return new AccountSelectionDialog((Frame)window, params);
    }

    private AccountSelectionDialog(Dialog dialog, AuthConfig3 params) {
        super(dialog, params.setTag(TagKeys.SECOND_FACTOR_AUTH));
        this.initLayout();
    }

    private AccountSelectionDialog(Frame frame, AuthConfig3 params) {
        super(frame, params.setTag(TagKeys.SECOND_FACTOR_AUTH));
        this.initLayout();
    }

    private void initLayout() {
        JPanel jPanel = this.createPanel();
        jPanel.add(this.buildPanel(this.formModel.getCandidates(), this.formModel.getDefaultCandidate()));
        this.showPanel(jPanel);
    }

    /**
     * The version list must not be empty, because the first entry is the default selection. An
     * empty list throws IndexOutOfBoundsException.
     */
    private JPanel buildPanel(List<TokenProtocolVersion> list, TokenProtocolVersion tokenProtocolVersion) {
        boolean bl = FlowFlags.isMainPath();
        List<AccountListItem> list2 = list.stream().map(AccountSelectionDialog::toItem).collect(Collectors.toList());
        this.accountList = new JList<AccountListItem>(list2.toArray(new AccountListItem[list2.size()]));
        // 0 is ListSelectionModel.SINGLE_SELECTION, so at most one version can be chosen.
        this.accountList.setSelectionMode(0);
        AccountListItem accountListItem = list2.get(0);
        // Only on the main path is the list preselected and wired to the tooltip listeners. The
        // default stays the first entry when the preselected version is null or matches no item.
        block0: {
            if (bl) {
                if (tokenProtocolVersion != null) {
                    Iterator<AccountListItem> iterator = list2.iterator();
                    // pick the item matching the preselected version
                    do {
                        if (!iterator.hasNext()) {
                            break;
                        }
                        AccountListItem candidate = iterator.next();
                        if (!bl) {
                            break block0;
                        }
                        AccountListItem match = candidate;
                        if (bl) {
                            if (!StringUtils.equalsSafe(AccountListItem.versionOf(match), tokenProtocolVersion)) {
                                continue;
                            }
                            match = candidate;
                        }
                        accountListItem = match;
                        if (bl) {
                            break;
                        }
                    } while (bl);
                }
                // Passing true also scrolls the list so the preselected entry is visible.
                this.accountList.setSelectedValue(accountListItem, true);
                this.accountList.addMouseMotionListener(new ListHoverHandler(this));
                // Every selection change refreshes the tooltip for the newly selected version.
                this.accountList.addListSelectionListener(AccountSelectionDialog::onSelectionChanged);
            }
        }
        JPanel jPanel = new JPanel(new BorderLayout(0, 5));
        JTextArea jTextArea = ComponentFactory.createTextArea(TagKeys.SELECT_SECOND_FACTOR_DEVICE, 20);
        jPanel.add((Component)jTextArea, "West");
        jPanel.add((Component)this.accountList, "Center");
        jPanel.add(ComponentFactory.createPaddingSpacer(), "East");
        ButtonSizeGroup buttonGroup = new ButtonSizeGroup();
        buttonGroup.add(this.okAction.createButton());
        buttonGroup.add(this.cancelAction.createButton());
        buttonGroup.add(this.helpAction.createButton());
        // Sizes are equalized before the buttons are placed. Indices 0, 1 and 2 follow the add
        // order: OK, cancel, help.
        buttonGroup.equalizeSizes();
        JPanel jPanel2 = UiComponents.createHorizontalPanelWith(new Component[]{buttonGroup.get(0), Box.createHorizontalStrut(15), buttonGroup.get(1), Box.createHorizontalStrut(15), buttonGroup.get(2)});
        // 2 is FlowLayout.RIGHT, so the button row sits at the right edge.
        JPanel jPanel3 = new JPanel(new FlowLayout(2));
        jPanel3.add((Component)jPanel2);
        jPanel.add((Component)jPanel3, "South");
        jPanel.setBorder(this.createBorder(15, 10, 5, 5));
        jPanel.setOpaque(false);
        jPanel3.setOpaque(false);
        jTextArea.setOpaque(false);
        jTextArea.setBorder(null);
        jPanel2.setOpaque(false);
        this.accountList.setOpaque(false);
        jTextArea.setForeground(UIManager.getColor("ModernLaucherText.foreground"));
        return jPanel;
    }

    /**
     * Second-factor versions get a formatted tooltip that is shown at once. Any other version
     * clears the text and hides the tooltip.
     */
    private static void applyTooltip(MouseEvent mouseEvent, JComponent jComponent, TokenProtocolVersion tokenProtocolVersion) {
        boolean bl = FlowFlags.isMainPath();
        if (bl) {
            if (TokenProtocolVersion.isSecondFactor(tokenProtocolVersion)) {
                jComponent.setToolTipText(StringUtils.format(TagKeys.AUTH_APP_TWO_FACTOR_INFO.getTranslated(), new String[]{tokenProtocolVersion.getDisplayName()}));
                InfoIconLabel.showTooltipImmediately(mouseEvent);
                if (bl) return;
            }
            jComponent.setToolTipText(null);
        }
        InfoIconLabel.hideTooltip();
    }

    /**
     * Leaves selected as it was and cancelled false, then hides and releases the dialog.
     */
    private void cancelAndClose() {
        this.cancelled = false;
        this.setVisible(false);
        this.dispose();
    }

    /**
     * selected is recorded before it is checked. With nothing selected, getSelectedValue returns
     * null; if the resulting version is null, the dialog stays open and shows the prompt again.
     */
    private void confirmSelection() {
        boolean bl = FlowFlags.isAlternatePath();
        this.selected = AccountListItem.versionOf(this.accountList.getSelectedValue());
        if (!bl) {
            if (this.selected != null) {
                this.cancelled = true;
                // The title field carries the outcome here, the fixed "OK"; SmsCodeDialog puts the
                // entered code in it instead.
                this.title = "OK";
                this.setVisible(false);
                this.dispose();
                if (!bl) return;
            }
        }
        ResourceCleaner.showMessage(this, TagKeys.SELECT_SECOND_FACTOR_DEVICE.getTranslated());
    }

    /**
     * A selected index of -1 means no selection, and then a null version goes to applyTooltip.
     */
    private static void onSelectionChanged(ListSelectionEvent listSelectionEvent) {
        JList jList = (JList)listSelectionEvent.getSource();
        ListModel listModel = jList.getModel();
        int n2 = jList.getSelectedIndex();
        boolean bl = FlowFlags.isMainPath();
        AccountListItem accountListItem = n2 > -1 ? (AccountListItem)listModel.getElementAt(n2) : null;
        AccountListItem accountListItem2 = accountListItem;
        TokenProtocolVersion tokenProtocolVersion;
        if (bl) {
            if (accountListItem2 == null) {
                tokenProtocolVersion = null;
            } else {
                accountListItem2 = accountListItem;
                tokenProtocolVersion = AccountListItem.versionOf(accountListItem2);
            }
        } else {
            tokenProtocolVersion = AccountListItem.versionOf(accountListItem2);
        }
        // A synthetic event stands in for the pointer: 503 is MouseEvent.MOUSE_MOVED at x 0, y 50
        // within the list, which is where the tooltip is anchored.
        AccountSelectionDialog.applyTooltip(new MouseEvent((Component)jList, 503, System.currentTimeMillis(), 0, 0, 50, 0, false), jList, tokenProtocolVersion);
    }

    private static AccountListItem toItem(TokenProtocolVersion tokenProtocolVersion) {
        return new AccountListItem(tokenProtocolVersion);
    }

    /**
     * Entry point for the action classes, since confirmSelection is private.
     */
    static void confirmFromAction(AccountSelectionDialog accountSelectionDialog) {
        accountSelectionDialog.confirmSelection();
    }

    /**
     * Entry point for the cancel action, since cancelAndClose is private.
     */
    static void cancelFromAction(AccountSelectionDialog accountSelectionDialog) {
        accountSelectionDialog.cancelAndClose();
    }

    /**
     * Entry point for the mouse motion listener, since applyTooltip is private.
     */
    static void updateTooltip(MouseEvent mouseEvent, JComponent jComponent, TokenProtocolVersion tokenProtocolVersion) {
        AccountSelectionDialog.applyTooltip(mouseEvent, jComponent, tokenProtocolVersion);
    }
}
