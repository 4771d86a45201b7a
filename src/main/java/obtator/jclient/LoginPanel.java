/*
 * Builds the modern login panel for a DemoLoginForm: buildLayout stacks an optional header logo, a
 * centered grid cell holding the field column, the button row and trailing glue, and chooses
 * either the regular user and password fields or the demo field block. Most methods read
 * ApplicationContext.getCallback() once per call and take a fuller path when it is non-null.
 * createCaptionPanel and addDemoPanel are called from buildLayout, which has to run before
 * setContentVisible so the caption and demo field panels exist. computeHeight picks the preferred
 * height from the dialog mode, the message panel's height, link availability and layout width.
 */
package obtator.jclient;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.UIManager;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import trader.common.LogoIcon;
import obtator.gstat.GstatMessagePanel;
import obtator.jclient.login.LoginMode;
import obtator.jsetting.IniFile;
import obtator.jtscomponents.plaf.modern.ModernFontSizeSelection;
import obtator.jutils.FeatureFlags;
import obtator.trader.common.UiComponents;
import obtator.trader.common.tag.TagKeys;
import obtator.trader.common.url.LinkTarget;

/**
 * Modern login panel.
 */
public class LoginPanel extends LoginPanelBase {

    /** Logger instance. */
    private static final Logger logger = LogManager.getLogger(LoginPanel.class);

    /**
     * Heights returned by the sizing methods: TALL_HEIGHT and LARGE_HEIGHT serve getHeightForMode,
     * the other three computeHeight.
     */
    private static final int TALL_HEIGHT = 700;

    private static final int SHORT_HEIGHT = 440;

    private static final int MEDIUM_HEIGHT = 500;

    private static final int DEFAULT_HEIGHT = 550;

    private static final int LARGE_HEIGHT = 800;

    /** Caption panel. */
    private JPanel demoCaptionPanel;

    /**
     * With a callback, a narrow layout gives TALL_HEIGHT (700) and a wide one LARGE_HEIGHT (800);
     * without one, the 0/1 wide-layout flag is returned as is.
     */
    @Override
    protected int getHeightForMode() {
        String callback = ApplicationContext.getCallback();
        int result = context.isWideLayout() ? 1 : 0;
        if (callback != null) {
            result = result == 0 ? TALL_HEIGHT : LARGE_HEIGHT;
        }
        return result;
    }

    /**
     * Creates new login panel.
     *
     * @param ctx Login form.
     */
    public LoginPanel(DemoLoginForm ctx) {
        super(ctx);
    }

    /**
     * Sets up logo panel for the login dialog.
     */
    @Override
    protected void createLogo() {
        String callback = ApplicationContext.getCallback();
        boolean applyLogo = !context.isCompactHeader();

        // A compact header never gets a logo; with a callback the logo is also skipped while
        // LoginDialogsManager reports the dialog as enabled. When skipped, logoLabel is left as it
        // was.
        if (callback != null) {
            if (!applyLogo) {
                return;
            }
            applyLogo = !LoginDialogsManager.isDialogEnabled();
        }
        if (applyLogo) {
            logoLabel = createLogoLabel((LogoIcon) UIManager.get("ModernIBLogo"));
        }
    }

    /**
     * Perform the layout of the components via subclass hook method.
     */
    @Override
    protected void buildLayout() {

        String callback = ApplicationContext.getCallback();

        // The base layout is built first so everything below is appended after it.
        super.buildLayout();

        boolean addLogo = context.isWideLayout();
        boolean useGadget = addLogo;

        // With a callback, a wide layout gets an XL gap, and the header logo is shown only if
        // StringUtils.hasText() and the default feature flag are both true; without one, the logo
        // is shown exactly when the layout is wide.
        if (callback != null) {

            if (addLogo) {
                add(SpacingFactory.verticalStrutFor(ModernLoginUIConstants.Size.XL));
            }
            useGadget = obtator.jutils.StringUtils.hasText();
            if (useGadget) {
                useGadget = FeatureFlags.getInstance().isEnabled(FeatureFlags.DEFAULT_FEATURE);
            }
        }
        if (useGadget) {
            add(context.getHeaderLogo());
            add(SpacingFactory.verticalStrutFor(ModernLoginUIConstants.Size.L));
        }

        JPanel gridPanel = new JPanel();

        gridPanel.setOpaque(false);
        gridPanel.setLayout(new GridBagLayout());

        // The grid panel is added now but filled at the end of the method, so the content column
        // sits between the logo and the button row.
        add(wrapPanel(gridPanel));

        JPanel contentPanel = new JPanel();
        contentPanel.setOpaque(false);

        if (callback != null) {

            // With a callback the column stacks vertically, and when the dialog is not enabled the
            // message panel, with a ComponentResizeListener on this panel attached, takes the
            // place of the tag label.
            contentPanel.setLayout(new BoxLayout(contentPanel, BoxLayout.Y_AXIS));

            if (!LoginDialogsManager.isDialogEnabled()) {
                JPanel messagePanel = context.getMessagePanel();
                messagePanel.addComponentListener(new ComponentResizeListener(this));
                contentPanel.add(messagePanel);
                contentPanel.add(SpacingFactory.verticalStrutFor(ModernLoginUIConstants.Size.L));
                if (callback == null) {
                    contentPanel.add(createTagLabel(TagKeys.TRADER_WORKSTATION.getText()), (float) 0);
                }
            } else {
                contentPanel.add(createTagLabel(TagKeys.TRADER_WORKSTATION.getText()), (float) 0);
            }
        } else {
            contentPanel.add(createTagLabel(TagKeys.TRADER_WORKSTATION.getText()), (float) 0);
        }

        LoginMode mode = context.getLoginMode();
        boolean demoPanelAdded = false;

        // With a callback a caption panel is built up front because addDemoPanel appends
        // demoCaptionPanel; a login mode with demo caption fields then replaces the regular field
        // block.
        if (callback != null) {
            demoCaptionPanel = createCaptionPanel();
            if (mode.addDemoCaptionFields()) {
                addDemoPanel(contentPanel);
                demoPanelAdded = true;
            }
        }

        if (!demoPanelAdded) {
            // Regular block: the user field with the base font adjusted by the application font
            // helper, then the user name and password row.
            Font font = getBaseFont();
            font = ApplicationContext.getFontHelper().adjustFont(font);
            context.getUserField().setFont(font);
            contentPanel.add(context.getUserField());
            contentPanel.add(SpacingFactory.verticalStrutFor(ModernLoginUIConstants.Size.M));
            contentPanel.add(createFieldRow(context.getUserNameComponent(), context.getPasswordComponent()));

            if (callback != null) {

                if (context.getSecondaryAction() != null) {
                    contentPanel.add(getExtraRow());
                }

                // Only a non-null context contributes the demo check box and label. Both are added
                // hidden here; addDemoPanel is the path that shows them.
                DemoLoginForm demoForm = context;

                if (demoForm != null && LinkTarget.isEnabled()) {
                    contentPanel.add(SpacingFactory.verticalStrutFor(ModernLoginUIConstants.Size.L));
                    contentPanel.add(demoForm.getDemoCheckBox());
                    demoForm.getDemoCheckBox().setVisible(false);
                }

                contentPanel.add(getHelpRow());

                contentPanel.add(SpacingFactory.verticalStrutFor(ModernLoginUIConstants.Size.M));

                // A fresh caption panel replaces the one built above, so demoCaptionPanel refers
                // to the panel actually added to this column.
                demoCaptionPanel = createCaptionPanel();

                contentPanel.add(demoCaptionPanel);

                if (demoForm != null) {
                    contentPanel.add(SpacingFactory.verticalStrutFor(ModernLoginUIConstants.Size.S));
                    contentPanel.add(demoForm.getDemoLabel());
                    demoForm.getDemoLabel().setVisible(false);
                }
            } else {
                // Without a callback the demo label is only hidden, not added.
                context.getDemoLabel().setVisible(false);
            }
        }

        // Default GridBagConstraints center the single content column in the grid cell.
        gridPanel.add(contentPanel, new GridBagConstraints());

        add(getButtonRow());

        add(Box.createVerticalGlue());

        // Called last, once every component has been added.
        onTradingModeChanged();

    }

    /**
     * Adds the demo mode caption components.
     *
     * @return Panel containing the caption components.
     */
    protected JPanel createCaptionPanel() {

        String callback = ApplicationContext.getCallback();

        // The hint label and info pane come from the form and are restyled on every call with the
        // small scaled base font.
        JLabel captionPanel = context.getHintLabel();
        Font baseFont = getBaseFont();
        Font scaledFont = ModernFontSizeSelection.getScaledFont(baseFont, ModernFontSizeSelection.SMALL);

        captionPanel.setFont(scaledFont);
        captionPanel.setOpaque(false);
        captionPanel.setForeground(UIManager.getColor("LoginInputhintText.foreground"));
        JTextPane pane = context.getInfoPane();
        pane.setFont(scaledFont);
        pane.setOpaque(false);

        // Left-aligned while LoginDialogsManager reports the dialog as enabled, centered
        // otherwise.
        int alignment = LoginDialogsManager.isDialogEnabled() ? FlowLayout.LEFT : FlowLayout.CENTER;
        JPanel holder = new JPanel(new FlowLayout(alignment));
        holder.setOpaque(false);

        // With a callback, the hint text is cleared when the last logon was a demo logon but the
        // form's demo mode is not active, and the label and pane are placed side by side; without
        // one, the holder is returned empty.
        if (callback != null) {
            if (IniFile.isLastDemoLogon()) {
                if (context instanceof DemoLoginForm) {
                    if (!context.isDemoActive()) {
                        captionPanel.setText("");
                    }
                }
            }

            holder.add(UiComponents.createTransparentPanel(BoxLayout.X_AXIS,
                    new Component[] { captionPanel, pane }));
        }

        return holder;
    }

    /**
     * Adds the components used when running in demo mode.
     *
     * @param panel Container.
     */
    protected void addDemoPanel(JPanel panel) {

        // demoFieldPanel is assigned only here; it starts with the default border, and
        // setContentVisible later swaps in the active one.
        demoFieldPanel = wrapComponent(context.getUserNameComponent());
        demoFieldPanel.setBorder(defaultBorder);

        panel.add(demoFieldPanel);

        String callback = ApplicationContext.getCallback();
        DemoLoginForm demoForm = context;

        // With a callback, the demo block mirrors the regular one but shows the check box and
        // label. demoCaptionPanel must already be set, as buildLayout does before calling this.
        if (callback != null) {
            if (demoForm != null && LinkTarget.isEnabled()) {
                panel.add(SpacingFactory.verticalStrutFor(ModernLoginUIConstants.Size.L));
                demoForm.getDemoCheckBox().setVisible(true);
                panel.add(demoForm.getDemoCheckBox());
                logger.trace("setupDemoPanel(): {}", demoForm.getDemoCheckBox().isVisible());
            }
            panel.add(SpacingFactory.verticalStrutFor(ModernLoginUIConstants.Size.L));
            panel.add(getHelpRow());
            panel.add(demoCaptionPanel);

            if (demoForm != null) {
                demoForm.getDemoLabel().setVisible(true);
                panel.add(demoForm.getDemoLabel());
            }
        }
    }

    /**
     * Toggles the visibility of the login content.
     *
     * @param bln Whether the content is shown.
     */
    public void setContentVisible(boolean bln) {

        String callback = ApplicationContext.getCallback();

        getHeaderComponent().setVisible(bln);
        context.getUserField().setVisible(bln);
        getFooterComponent().setVisible(bln);

        JPanel objectPanel = demoCaptionPanel;

        // With a callback, the caption panel follows the flag and demoFieldPanel gets activeBorder
        // when shown or defaultBorder when hidden, so addDemoPanel must have run; without one,
        // demoCaptionPanel gets defaultBorder.
        if (callback != null) {
            objectPanel.setVisible(bln);
            if (bln) {
                demoFieldPanel.setBorder(activeBorder);
                return;
            }
            objectPanel = demoFieldPanel;
        }
        objectPanel.setBorder(defaultBorder);
    }

    /**
     * Computes the panel height from the components shown.
     *
     * @return The height to use for sizing the containing frame/dialog.
     */
    private int computeHeight() {

        String callback = ApplicationContext.getCallback();

        // Starts as a 0/1 dialog-enabled flag, which is returned unchanged when there is no
        // callback.
        int result = LoginDialogsManager.isDialogEnabled() ? 1 : 0;

        // With a callback: dialog disabled and a message panel taller than 0 gives DEFAULT_HEIGHT
        // (550); otherwise no link target on a narrow layout gives SHORT_HEIGHT (440); anything
        // else gives MEDIUM_HEIGHT (500). For example, message panel height 0, link disabled and a
        // wide layout give 500.
        if (callback != null) {
            boolean linkEnabled;
            if (result == 0) {
                GstatMessagePanel messagePanel = context.getMessagePanel();
                if (messagePanel == null) {
                    linkEnabled = LinkTarget.isEnabled();
                } else {
                    if (context.getMessagePanel().getHeight() > 0) {
                        return DEFAULT_HEIGHT;
                    }
                    linkEnabled = LinkTarget.isEnabled();
                }
            } else {
                linkEnabled = LinkTarget.isEnabled();
            }

            if (!linkEnabled) {
                if (!context.isWideLayout()) {
                    return SHORT_HEIGHT;
                }
            }
            result = MEDIUM_HEIGHT;
        }

        return result;
    }

    /**
     * Accessor for the computed height.
     *
     * @param panel Login panel.
     * @return Computed height.
     */
    static int heightOf(LoginPanel panel) {
        // Lets classes in the package read the height without calling the private method.
        return panel.computeHeight();
    }

    @Override
    protected int getPreferredHeight() {
        // Recomputed on each call, so it follows the message panel's current height.
        return computeHeight();
    }
}
