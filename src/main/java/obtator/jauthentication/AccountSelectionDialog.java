/*
 * Lets the user pick one TokenProtocolVersion for second-factor authentication from the candidates
 * in the form model. Each constructor tags the config with SECOND_FACTOR_AUTH and calls
 * initLayout, which builds the panel. buildPanel wraps each candidate in an AccountListItem and
 * preselects the default candidate. It also installs hover and selection listeners, which call
 * applyTooltip to show a two-factor tooltip for second-factor versions and hide it for the rest.
 * confirmSelection stores the chosen version in selected, which getSelected returns afterwards.
 * The static confirmFromAction, cancelFromAction and updateTooltip methods let other classes in
 * the package reach the private methods.
 */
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
import javax.swing.ListSelectionModel;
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

public class AccountSelectionDialog extends AuthenticationDialog {
    /**
     * Created in buildPanel. confirmSelection reads its selected value, so the list must exist
     * before the OK action can do anything useful.
     */
    private JList<AccountListItem> accountList;
    /**
     * Overwritten on every confirmSelection call from the current list selection, and left null if
     * confirmSelection never runs.
     */
    private TokenProtocolVersion selected;
    /**
     * Field initializers run after the superclass constructor and before initLayout, so both
     * actions already exist when buildPanel creates their buttons.
     */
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
     * The owner must be a Dialog or a Frame. Any owner that is not a Dialog is cast to Frame, and
     * a window of any other type throws ClassCastException.
     */
    public static AccountSelectionDialog create(Window window, AuthConfig3 params) {
        if (window instanceof Dialog) {
            return new AccountSelectionDialog((Dialog)window, params);
        }
        return new AccountSelectionDialog((Frame)window, params);
    }

    /**
     * The params are tagged before they reach the superclass, and initLayout runs after the field
     * initializers, so formModel, the actions and helpAction are all ready.
     */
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
        // The candidate list and the default candidate both come from formModel, which the
        // superclass prepares from the tagged params.
        jPanel.add(this.buildPanel(this.formModel.getCandidates(), this.formModel.getDefaultCandidate()));
        this.showPanel(jPanel);
    }

    /**
     * The list must hold at least one version: items.get(0) is the fallback preselection and
     * throws IndexOutOfBoundsException on an empty list.
     */
    private JPanel buildPanel(List<TokenProtocolVersion> list, TokenProtocolVersion tokenProtocolVersion) {
        boolean mainPath = FlowFlags.isMainPath();
        List<AccountListItem> items = list.stream().map(AccountSelectionDialog::toItem).collect(Collectors.toList());
        this.accountList = new JList<AccountListItem>(items.toArray(new AccountListItem[items.size()]));
        // At most one version can be chosen.
        this.accountList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        AccountListItem accountListItem = items.get(0);
        // Only when FlowFlags.isMainPath() is true does the block preselect an item and add the
        // listeners. The loop skips items whose version is not equal to tokenProtocolVersion under
        // StringUtils.equalsSafe and stops at the first match. For example, with candidates A, B,
        // C and default B, B is selected; with default D, or no default, A stays selected.
        preselect: {
            if (mainPath) {
                if (tokenProtocolVersion != null) {
                    Iterator<AccountListItem> iterator = items.iterator();
                    // pick the item matching the preselected version
                    do {
                        if (!iterator.hasNext()) {
                            break;
                        }
                        AccountListItem candidate = iterator.next();
                        if (!mainPath) {
                            break preselect;
                        }
                        AccountListItem match = candidate;
                        if (mainPath) {
                            if (!StringUtils.equalsSafe(AccountListItem.versionOf(match), tokenProtocolVersion)) {
                                continue;
                            }
                            match = candidate;
                        }
                        accountListItem = match;
                        if (mainPath) {
                            break;
                        }
                    } while (mainPath);
                }
                // The second argument makes the list scroll the choice into view. The selection is
                // set before the selection listener is added, so the preselection does not trigger
                // onSelectionChanged and no tooltip pops up when the dialog opens.
                this.accountList.setSelectedValue(accountListItem, true);
                this.accountList.addMouseMotionListener(new ListHoverHandler(this));
                this.accountList.addListSelectionListener(AccountSelectionDialog::onSelectionChanged);
            }
        }
        // The prompt sits on the left, the list in the middle and a spacer on the right, with the
        // button row below and a vertical gap of 5 pixels.
        JPanel jPanel = new JPanel(new BorderLayout(0, 5));
        JTextArea promptArea = ComponentFactory.createTextArea(TagKeys.SELECT_SECOND_FACTOR_DEVICE, 20);
        jPanel.add(promptArea, "West");
        jPanel.add(this.accountList, "Center");
        jPanel.add(ComponentFactory.createPaddingSpacer(), "East");
        // equalizeSizes runs after all three buttons are added so they share one size. get(0),
        // get(1) and get(2) return them in the order they were added: OK, Cancel, Help.
        ButtonSizeGroup buttonGroup = new ButtonSizeGroup();
        buttonGroup.add(this.okAction.createButton());
        buttonGroup.add(this.cancelAction.createButton());
        buttonGroup.add(this.helpAction.createButton());
        buttonGroup.equalizeSizes();
        JPanel buttonRow = UiComponents.createHorizontalPanelWith(new Component[]{buttonGroup.get(0), Box.createHorizontalStrut(15), buttonGroup.get(1), Box.createHorizontalStrut(15), buttonGroup.get(2)});
        // The button row sits at the right edge.
        JPanel buttonHolder = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttonHolder.add(buttonRow);
        jPanel.add(buttonHolder, "South");
        jPanel.setBorder(this.createBorder(15, 10, 5, 5));
        // The panel, the prompt, the list and both button holders are non-opaque, so the dialog
        // background shows through them.
        jPanel.setOpaque(false);
        buttonHolder.setOpaque(false);
        promptArea.setOpaque(false);
        promptArea.setBorder(null);
        buttonRow.setOpaque(false);
        this.accountList.setOpaque(false);
        promptArea.setForeground(UIManager.getColor("ModernLaucherText.foreground"));
        return jPanel;
    }

    /**
     * On the main path, a second-factor version gets a translated tooltip with its display name
     * filled in, and the tooltip is shown at once at the event position. Any other version clears
     * the tooltip text and then reaches hideTooltip. Off the main path only hideTooltip runs.
     */
    private static void applyTooltip(MouseEvent mouseEvent, JComponent jComponent, TokenProtocolVersion tokenProtocolVersion) {
        boolean mainPath = FlowFlags.isMainPath();
        if (mainPath) {
            if (TokenProtocolVersion.isSecondFactor(tokenProtocolVersion)) {
                jComponent.setToolTipText(StringUtils.format(TagKeys.AUTH_APP_TWO_FACTOR_INFO.getTranslated(), new String[]{tokenProtocolVersion.getDisplayName()}));
                InfoIconLabel.showTooltipImmediately(mouseEvent);
                if (mainPath) return;
            }
            jComponent.setToolTipText(null);
        }
        InfoIconLabel.hideTooltip();
    }

    /**
     * Closes without reading the list, so selected keeps whatever value it already had, and the
     * cancelled flag is left false.
     */
    private void cancelAndClose() {
        this.cancelled = false;
        this.setVisible(false);
        this.dispose();
    }

    private void confirmSelection() {
        boolean alternatePath = FlowFlags.isAlternatePath();
        // This assignment happens even when nothing is selected, so a confirm with no selection
        // also wipes out a version chosen earlier.
        this.selected = AccountListItem.versionOf(this.accountList.getSelectedValue());
        // A non-null version on the default path sets cancelled to true and title to "OK", then
        // hides and disposes the dialog. With no selection, or whenever the alternate path is
        // active, the dialog stays open and shows the select-device prompt as a message instead.
        if (!alternatePath) {
            if (this.selected != null) {
                this.cancelled = true;
                this.title = "OK";
                this.setVisible(false);
                this.dispose();
                if (!alternatePath) return;
            }
        }
        ResourceCleaner.showMessage(this, TagKeys.SELECT_SECOND_FACTOR_DEVICE.getTranslated());
    }

    /**
     * Maps the selected index to a version, with -1 (no selection) giving null, and hands that
     * version to applyTooltip. The list is taken from the event source, so the method can be
     * static.
     */
    private static void onSelectionChanged(ListSelectionEvent listSelectionEvent) {
        JList jList = (JList)listSelectionEvent.getSource();
        ListModel listModel = jList.getModel();
        int selectedIndex = jList.getSelectedIndex();
        boolean mainPath = FlowFlags.isMainPath();
        AccountListItem accountListItem = selectedIndex > -1 ? (AccountListItem)listModel.getElementAt(selectedIndex) : null;
        AccountListItem selectedItem = accountListItem;
        TokenProtocolVersion tokenProtocolVersion;
        if (mainPath) {
            if (selectedItem == null) {
                tokenProtocolVersion = null;
            } else {
                selectedItem = accountListItem;
                tokenProtocolVersion = AccountListItem.versionOf(selectedItem);
            }
        } else {
            tokenProtocolVersion = AccountListItem.versionOf(selectedItem);
        }
        // A synthetic event stands in for the pointer: a mouse move to x 0, y 50 within the list,
        // which is where the tooltip is anchored.
        AccountSelectionDialog.applyTooltip(new MouseEvent(jList, MouseEvent.MOUSE_MOVED, System.currentTimeMillis(), 0, 0, 50, 0, false), jList, tokenProtocolVersion);
    }

    private static AccountListItem toItem(TokenProtocolVersion tokenProtocolVersion) {
        return new AccountListItem(tokenProtocolVersion);
    }

    /**
     * Bridges for classes in the package, since the methods they call are private.
     */
    static void confirmFromAction(AccountSelectionDialog accountSelectionDialog) {
        accountSelectionDialog.confirmSelection();
    }

    static void cancelFromAction(AccountSelectionDialog accountSelectionDialog) {
        accountSelectionDialog.cancelAndClose();
    }

    static void updateTooltip(MouseEvent mouseEvent, JComponent jComponent, TokenProtocolVersion tokenProtocolVersion) {
        AccountSelectionDialog.applyTooltip(mouseEvent, jComponent, tokenProtocolVersion);
    }
}
