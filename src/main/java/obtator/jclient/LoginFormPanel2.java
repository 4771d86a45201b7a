/*
 * Lays out the login form as a three-column GridBag grid of label, field and trailing cell, one
 * row per setting, taking every component from the host login form. The constructor first derives
 * a small and a bold font, because every row reads them. It then adds the field rows, a spacer and
 * the checkbox rows, in that order. Each row or spacer bumps a shared row counter so that later
 * rows land below earlier ones. Which rows appear, and how they are aligned and sized, depends on
 * the host's state and on whether login dialogs are enabled.
 */
package obtator.jclient;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

import obtator.feature.configure.language.LocaleLoader;
import obtator.jclient.login.LoginMode;
import obtator.jtscomponents.plaf.modern.ModernFontSizeSelection;
import obtator.trader.common.UiComponents;
import obtator.trader.common.tag.TagKeys;

public class LoginFormPanel2 extends JPanel {
    /**
     * Compact and normal insets for each column; addRowCells picks between them using its compact
     * flag.
     */
    private static final Insets paddedFieldInsets = new Insets(5, 0, 5, 10);
    private static final Insets paddedLabelInsets = new Insets(0, 0, 0, 10);
    private static final Insets rowInsets = new Insets(5, 0, 5, 0);
    private static final Insets noInsets = new Insets(0, 0, 0, 0);
    private static final Insets rightColumnInsets = new Insets(5, 5, 5, 0);
    private static final Insets leftColumnInsets = new Insets(0, 5, 0, 0);
    /**
     * Width of a paired middle field, counted in widths of the letter n.
     */
    private static final int labelWidthChars = 30;

    protected final DemoLoginForm host;
    private JPanel modeRow;
    /**
     * Grid row of the last added row or spacer; it only ever grows, so the on-screen order follows
     * the call order.
     */
    private int rowIndex;
    protected Font labelFont;
    private Font boldLabelFont;

    public LoginFormPanel2(DemoLoginForm host) {
        this.host = host;
        initFonts();
        buildLayout();
    }

    protected void initFonts() {
        // Both fonts derive from the host's base font component, so the host must supply it before
        // any layout is built.
        labelFont = ModernFontSizeSelection.getScaledFont(host.getBaseFontComponent().getFont(), ModernFontSizeSelection.SMALL);
        // OR-ing in BOLD keeps an existing italic style: a plain font becomes bold, and a bold
        // italic one stays as it is.
        boldLabelFont = labelFont.deriveFont(labelFont.getStyle() | Font.BOLD);
    }

    private void buildLayout() {
        host.applyTheme((JComponent) this);
        setLayout(new GridBagLayout());
        GridBagConstraints constraints = new GridBagConstraints();
        setBorder(BorderFactory.createEmptyBorder(SpacingFactory.defaultScaledSize(ModernLoginUIConstants.Size.L), 0, 0, 0));
        addFormRows(constraints);
        addSpacer(ModernLoginUIConstants.Size.S);
        addOptionalRow(constraints, new JLabel());
    }

    protected void addFormRows(GridBagConstraints constraints) {
        host.getChannelLabel().setText(TagKeys.PREFERRED_CHANNEL.getTranslated());
        // addRow below sets the alignment of JLabel label cells again, based on dialog mode.
        host.getChannelLabel().setHorizontalAlignment(JLabel.RIGHT);
        JLabel helpLabel = new JLabel();
        boolean showChannelForm = host.isChannelSelectionVisible();
        // When channel selection is hidden, neither the channel row nor its hint row takes a grid
        // row, so the trading mode row comes first.
        if (showChannelForm) {
            addRow(host.getChannelLabel(), host.getChannelSelector(), helpLabel, constraints);
            addRow(new JLabel(), host.getChannelHint(), helpLabel, constraints);
        }
        addRow(host.getTradingModeLabel(), host.getTradingModeSelector(), helpLabel, constraints);
        addSpacer(ModernLoginUIConstants.Size.M);

        // The language row is only shown when there are locales to choose from
        if (LocaleLoader.getSupportedLocales().length != 0) {
            addRow(host.getLanguageLabel(), host.getLanguageSelector(), helpLabel, constraints);
        }

        addRow(host.getUsernameLabel(), host.getUsernameField(), helpLabel, constraints);

        if (host.getRegionOverride() != null) {
            addRow(host.getRegionLabel(), host.getRegionSelector(), helpLabel, constraints);
        }

        // With login dialogs enabled, the password accessory goes on its own row under the field.
        // Otherwise it sits in the field row's third column, and a medium spacer follows.
        if (LoginDialogsManager.isDialogEnabled()) {
            addRow(host.getPasswordLabel(), host.getPasswordField(), helpLabel, constraints);
            addRow(helpLabel, host.getPasswordAccessory(), helpLabel, constraints);
        } else {
            addRow(host.getPasswordLabel(), host.getPasswordField(), host.getPasswordAccessory(), constraints);
            addSpacer(ModernLoginUIConstants.Size.M);
        }

        addRow(host.getSecurityLabel(), host.getSecurityField(), helpLabel, constraints);

        // The settings and session selectors each share a row with their button: the selector
        // fills the centre and the button keeps its own width on the right.
        JPanel savePanel = new JPanel(new BorderLayout());
        savePanel.setOpaque(false);
        savePanel.add(host.settingsSelector, "Center");
        host.settingsSelector.setFont(labelFont);
        savePanel.add(host.settingsButton, "East");
        addRow(host.settingsLabel, savePanel, helpLabel, constraints);

        JPanel helpPanel = new JPanel(new BorderLayout());
        helpPanel.setOpaque(false);
        helpPanel.add(host.getSessionSelector(), "Center");
        host.getSessionSelector().setFont(labelFont);
        helpPanel.add(host.getSessionButton(), "East");
        addRow(host.getSessionLabel(), helpPanel, helpLabel, constraints);

        addRow(host.getFooterLabel(), host.getFooterComponent(), helpLabel, constraints);
    }

    protected void addOptionalRow(GridBagConstraints constraints, JLabel helpLabel) {
        // The demo option row is added only when the host supports its current login mode; the
        // token row is added either way.
        LoginMode currentMode = host.getLoginMode();

        if (host instanceof DemoLoginForm) {
            DemoLoginForm demoForm = host;
            if (demoForm.supportsMode(currentMode)) {
                JPanel demoPanel = createPairPanel(demoForm.getDemoOption(), demoForm.getDemoHint());
                addRowCells(helpLabel, demoPanel, helpLabel, false, true);
            }
            demoForm.getTokenCheckBox().setOpaque(false);
            JPanel tokenPanel = createPairPanel(demoForm.getTokenCheckBox(), demoForm.getTokenHint());
            addRowCells(helpLabel, tokenPanel, helpLabel, false, true);
        }

        host.getRememberCheckBox().setOpaque(false);
        addRowCells(helpLabel, createPairPanel(host.getRememberCheckBox(), host.getRememberHint()), helpLabel, false, true);

        host.getAdvancedCheckBox().setOpaque(false);
        addRowCells(helpLabel, createInlineRow(host.getAdvancedCheckBox(), helpLabel), helpLabel, false, true);

        // The advanced option row is kept in modeRow so setModeVisible can show or hide it later;
        // it starts out matching the advanced checkbox's current selection.
        modeRow = createPairPanel(host.getAdvancedOption(), host.getAdvancedHint());
        addRowCells(helpLabel, createInlineRow(modeRow, helpLabel), helpLabel, false, true);

        setModeVisible(host.getAdvancedCheckBox().isSelected());
        addSpacer(ModernLoginUIConstants.Size.M);
    }

    protected JPanel createInlineRow(JComponent left, JLabel label) {
        left.setOpaque(false);
        label.setOpaque(false);
        left.setFont(labelFont);
        label.setFont(labelFont);
        return UiComponents.createTransparentPanel(BoxLayout.X_AXIS, new Component[]{left, Box.createHorizontalGlue(), label});
    }

    protected void addSpacer(ModernLoginUIConstants.Size size) {
        // A spacer spans all remaining columns and gets its height only from a top inset, so an
        // empty panel yields a gap of the scaled size.
        GridBagConstraints constraints = new GridBagConstraints();
        rowIndex++;
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        constraints.insets = new Insets(SpacingFactory.defaultScaledSize(size), 0, 0, 0);
        JPanel spacer = new JPanel();
        spacer.setOpaque(false);
        add(spacer, constraints);
    }

    /**
     * Form rows use pair mode, which sizes and fills the middle cell, together with the
     * non-compact insets.
     */
    protected void addRow(JComponent left, JComponent middle, JComponent right, GridBagConstraints constraints) {
        addRowCells(left, middle, right, true, false);
    }

    /**
     * Adds one grid row of three cells: the left cell at column 0 anchored east, the middle at
     * column 1 anchored west, and the right cell from column 2 to the end of the row. Only the
     * left and right columns take extra width (weight 1), so they share spare space while the
     * middle keeps its preferred width. Compact rows use tighter insets, and pair-mode rows fill
     * the middle cell both ways.
     */
    protected void addRowCells(JComponent left, JComponent middle, JComponent right, boolean pairMode, boolean compact) {
        left.setForeground(UIManager.getColor("Label.foreground"));

        if (left instanceof JLabel) {
            JLabel label = (JLabel) left;
            // Labels align left in dialog mode and right otherwise, overriding any alignment set
            // earlier.
            label.setHorizontalAlignment(LoginDialogsManager.isDialogEnabled() ? JLabel.LEFT : JLabel.RIGHT);
        }
        left.setFont(boldLabelFont);
        middle.setFont(labelFont);
        right.setFont(labelFont);

        if (LoginDialogsManager.isDialogEnabled() && pairMode) {
            // In dialog mode a pair-mode field gets a fixed size of 30 n-widths by one line height
            // plus 6 pixels; with a 7 pixel n and 16 pixel lines that is 210 by 22.
            middle.setPreferredSize(new Dimension(getFontMetrics(labelFont).charWidth('n') * labelWidthChars, getFontMetrics(labelFont).getHeight() + 6));
        }

        GridBagConstraints constraints = new GridBagConstraints();
        rowIndex++;
        constraints.anchor = GridBagConstraints.EAST;
        constraints.gridx = 0;
        constraints.gridy = rowIndex;
        constraints.gridwidth = 1;
        constraints.gridheight = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.insets = compact ? paddedLabelInsets : paddedFieldInsets;
        constraints.weightx = 1.0;
        left.setBorder(BorderFactory.createEmptyBorder(0, 20, 0, 0));
        add(left, constraints);

        constraints.anchor = GridBagConstraints.WEST;
        constraints.gridx = 1;
        constraints.gridy = rowIndex;
        constraints.fill = pairMode ? GridBagConstraints.BOTH : GridBagConstraints.HORIZONTAL;
        constraints.insets = compact ? noInsets : rowInsets;
        constraints.gridwidth = 1;
        constraints.weightx = 0.0;
        constraints.weighty = 1.0;
        add(middle, constraints);

        constraints.anchor = GridBagConstraints.WEST;
        constraints.gridx = 2;
        constraints.gridy = rowIndex;
        constraints.fill = GridBagConstraints.NONE;
        constraints.insets = compact ? leftColumnInsets : rightColumnInsets;
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        constraints.weightx = 1.0;
        constraints.weighty = 1.0;
        add(right, constraints);
    }

    /**
     * Builds a transparent horizontal strip: a 15 pixel indent, the first component, a 10 pixel
     * gap, then the second, both in the small font.
     */
    private JPanel createPairPanel(JComponent left, JComponent right) {
        left.setFont(labelFont);
        right.setFont(labelFont);
        UiComponents.bindHeight(left, right);
        return UiComponents.createTransparentPanel(BoxLayout.X_AXIS,
                new Component[]{Box.createHorizontalStrut(15), left, Box.createHorizontalStrut(10), right});
    }

    /**
     * Shows or hides only the advanced option row built by addOptionalRow, so that row must
     * already exist.
     */
    public void setModeVisible(boolean visible) {
        modeRow.setVisible(visible);
    }
}
