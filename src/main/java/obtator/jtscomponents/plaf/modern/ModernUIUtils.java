/*
 * Shared helpers for the modern button look: client-property keys, ButtonStyle predicates that
 * group the seven styles by behavior, and ButtonSize metrics. getButtonSize and getButtonStyle
 * read a component's size and style and store DEFAULT when none is set. installBorder and
 * paintButtonBackground build on them to pick a border and a background shape, and
 * updatePreferredSize sizes a button from its text, icon and the same size factors. The size and
 * style keys ending in _PROPERTY hold the same strings as those ending in _CLIENT_PROPERTY, so a
 * value stored through one is read through the other.
 */
package obtator.jtscomponents.plaf.modern;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ButtonModel;
import javax.swing.JComponent;
import javax.swing.UIManager;
import javax.swing.border.Border;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import obtator.jtscomponents.plaf.MnemonicTextRenderer;

public class ModernUIUtils {
	public static final String BUTTON_STYLE_CLIENT_PROPERTY = "ButtonStyle";
	public static final String BUTTON_SIZE_CLIENT_PROPERTY = "ButtonSize";
	/**
	 * Any non-null value under this key makes the button UI skip the BlurEffects registration.
	 */
	public static final String SUPPRESS_FOCUS_EFFECT = "SUPPRESS_FOCUS_EFFECT";
	public static enum ButtonStyle {
		DEFAULT,
		ICON_ONLY,
		TEXT_ONLY,
		BORDERLESS,
		COMBOBOX,
		SMALL_BUTTON_WITH_BORDER,
		TOGGLE_BUTTON;
		public boolean defaultStyle(){
			return this == DEFAULT;
		}
		/**
		 * Styles that the button UI fills lighter on hover and darker when pressed.
		 */
		public boolean hoverOverOrPressedHighlight() {
			return this == DEFAULT || this == BORDERLESS || this == ICON_ONLY;
		}

		/**
		 * Styles whose content area gets the gradient fill in the button UI's update.
		 */
		public boolean renderDefaultBackground() {
			return this == DEFAULT || this == SMALL_BUTTON_WITH_BORDER || this == TOGGLE_BUTTON;
		}
		/**
		 * Only DEFAULT gets the RoundedBorder wrapped around its padding in installBorder.
		 */
		public boolean highlightUpperBorder() {
			return this == DEFAULT;
		}

		/**
		 * These styles get just the font-scaled padding, with no drawn border.
		 */
		public boolean emptyBorderPadding() {
			return this == BORDERLESS || this == COMBOBOX;
		}
		
		/**
		 * Same test as textOnly(); the button UI then shows pressed and selected states through
		 * text color instead of an overpainted fill.
		 */
		public boolean switchTextColorOnHover(){
			return this == TEXT_ONLY;
		}
		public boolean iconOnly(){
			return this == ICON_ONLY;
		}
		public boolean smallButtonWithBorder(){
			return this == SMALL_BUTTON_WITH_BORDER;
		}
		public boolean toggleButton(){
			return this == TOGGLE_BUTTON;
		}
		public boolean borderless(){
			return this == BORDERLESS;
		}
		public boolean textOnly(){
			return this == TEXT_ONLY;
		}
	}

	/**
	 * Insets are factors of the font's "N" width; roundSizeFactor scales the font size into the
	 * corner radius of rounded-side sizes.
	 */
	public static enum ButtonSize {
		/**
		 * SMALL is the only size with rounded sides, so it alone takes the rounded branch of
		 * paintButtonBackground, whatever the style.
		 */
		DEFAULT(0.5, 0.5, 1.5, 1.0, false),
		SMALL(0.25, 0.25, 1.0, 1.5, true);
		private final double m_top;
		private final double m_bottom;
		private final double m_rightLeft;
		private final double m_roundSizeFactor;
		private final boolean m_roundedSide;
		ButtonSize(double top, double bottom, double rightLeft, double roundSizeFactor, boolean roundedSide) {
			m_top = top;
			m_bottom = bottom;
			m_rightLeft = rightLeft;
			m_roundSizeFactor = roundSizeFactor;
			m_roundedSide = roundedSide;
		}
		public double topInset() {
			return m_top;
		}
		public double bottomInset() {
			return m_bottom;
		}
		public double rightLeftInset() {
			return m_rightLeft;
		}
		public double roundSizeFactor() {
			return m_roundSizeFactor;
		}
		public boolean isRoundedSide() {
			return m_roundedSide;
		}
	}

    private static final Logger LOGGER = LogManager.getLogger(ModernUIUtils.class);
    
    public static final String BUTTON_SIZE_PROPERTY = "ButtonSize";
    public static final String BUTTON_STYLE_PROPERTY = "ButtonStyle";
    public static final String EXTRA_HEIGHT_PROPERTY = "extraHeight";
    public static final String HOVER_OVER_COLOR_PROPERTY = "hoverOverColor";
    public static final String BORDER_COLOR_PROPERTY = "borderColor";
    
    public static final String NO_BORDER_PROPERTY = "noborder";
    
    
    /**
     * Calling this on a component with no size stores DEFAULT, which fires a client-property
     * change; later reads then see that value.
     */
    public static ButtonSize getButtonSize(
        final JComponent component)
    {
        ButtonSize buttonSize = (ButtonSize) component.getClientProperty(BUTTON_SIZE_PROPERTY);
        if (buttonSize == null)
        {
            buttonSize = ButtonSize.DEFAULT;
            component.putClientProperty(BUTTON_SIZE_PROPERTY, buttonSize);
        }
        return buttonSize;
    }
    
    public static ButtonStyle getButtonStyle(
        final JComponent component)
    {
        ButtonStyle buttonStyle = (ButtonStyle) component.getClientProperty(BUTTON_STYLE_PROPERTY);
        if (buttonStyle == null)
        {
            buttonStyle = ButtonStyle.DEFAULT;
            component.putClientProperty(BUTTON_STYLE_PROPERTY, buttonStyle);
        }
        return buttonStyle;
    }
    
    /**
     * Computes the border once from the current font and properties, so a later change to the
     * font, size, style or extraHeight needs another call.
     */
    public static void installBorder(final JComponent component)
    {
        Font font = component.getFont();
        // Without a font there is nothing to scale, so the border is cleared and an error is
        // logged.
        if (font == null)
        {
            LOGGER.error("ModernUIUtils: can't set border");
            component.setBorder(null);
            return;
        }
        
        // Any non-null noborder value clears the border before size or style are read, so neither
        // default gets stored.
        if (component.getClientProperty(NO_BORDER_PROPERTY) != null)
        {
            component.setBorder(null);
            return;
        }
        
        ButtonSize buttonSize = getButtonSize(component);
        ButtonStyle buttonStyle = getButtonStyle(component);
        // extraHeight defaults to 0 and is added to the top and bottom padding only; a non-Integer
        // value fails the cast.
        final Integer extraHeight = (Integer) (component.getClientProperty(EXTRA_HEIGHT_PROPERTY) == null ?
            0 : component.getClientProperty(EXTRA_HEIGHT_PROPERTY));
        final int topHeight = FontWidths.getScaledWidth(font, buttonSize.topInset()) + extraHeight;
        final int bottomHeight = FontWidths.getScaledWidth(font, buttonSize.bottomInset()) + extraHeight;
        final int rightLeftHeight = FontWidths.getScaledWidth(font, buttonSize.rightLeftInset());
        Border paddingBorder = BorderFactory.createEmptyBorder(topHeight, rightLeftHeight, bottomHeight, rightLeftHeight);
        
        // DEFAULT gets the RoundedBorder outside the padding, BORDERLESS, COMBOBOX and TEXT_ONLY
        // get bare padding, and the other three styles get fixed pixel borders that ignore the
        // font; of those, only the toggle border adds extraHeight, so extraHeight 3 gives 7, 15,
        // 7, 15.
        if (buttonStyle.highlightUpperBorder())
        {
            component.setBorder(BorderFactory.createCompoundBorder(new RoundedBorder(buttonSize), paddingBorder));
        }
        else if (buttonStyle.emptyBorderPadding())
        {
            component.setBorder(paddingBorder);
        }
        else if (buttonStyle.smallButtonWithBorder())
        {
            component.setBorder(BorderFactory.createEmptyBorder(4, 15, 4, 15));
        }
        else if (buttonStyle.iconOnly())
        {
            component.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
        }
        else if (buttonStyle.toggleButton())
        {
            component.setBorder(BorderFactory.createEmptyBorder(4+extraHeight, 15, 4+extraHeight, 15));
        }
        else if (buttonStyle.textOnly())
        {
            component.setBorder(paddingBorder);
        }
        else
        {
            component.setBorder(null);
        }
    }
    
    public static int getScaledFontSize(
        final Component component,
        final ButtonSize buttonSize)
    {
        // Truncates font size times roundSizeFactor, so a 13-point font at SMALL gives 19.5, that
        // is 19; this is the size handed to the rounded painters.
        return (int) (component.getFont().getSize() * buttonSize.roundSizeFactor());
    }
    
    public static void paintButtonBackground(
        final Graphics g,
        final int x,
        final int y,
        final int width,
        final int height,
        final JComponent component,
        final ButtonSize buttonSize)
    {
        // Fills in whatever color or paint the caller set, except where a style picks its own
        // color. Rounded-side sizes are checked first, then the toggle style; any other style gets
        // a plain fillBackground.
        ButtonStyle buttonStyle = getButtonStyle(component);

        if (buttonSize.isRoundedSide() )
        {
            int fontSize = getScaledFontSize(component, buttonSize);
            // The component must be an AbstractButton here; selected or hovered buttons fill with
            // hoverOverColor or the secondary background lightened 10%, others with borderColor or
            // ModernlanguageButton.border at 40% opacity.
            if (buttonStyle.smallButtonWithBorder())
            {
                final ButtonModel model = ((AbstractButton)component).getModel();
                if (model.isSelected() || model.isRollover())
                {
                    Color buttonColor =(Color) component.getClientProperty(ModernUIUtils.HOVER_OVER_COLOR_PROPERTY);
                    if (buttonColor == null)
                    {
                        buttonColor = ModernColorAdjustment.adjustColor(
                            UIManager.getColor("ModernsecondaryButton.background"), 
                            ModernColorAdjustment.LIGHTEN_10);
                    }
                    g.setColor(buttonColor);
                    MnemonicTextRenderer.fillRoundRect(g, x, y, width, height, fontSize);
                }
                else
                {
                    Color borderColor = (Color) component.getClientProperty(ModernUIUtils.BORDER_COLOR_PROPERTY);
                    if (borderColor == null)
                    {
                        borderColor = ModernColorAdjustment.adjustColor(
                            UIManager.getColor("ModernlanguageButton.border"), 
                            ModernColorAdjustment.OPACITY_40);
                    }
                    g.setColor(borderColor);
                    MnemonicTextRenderer.fillRoundRect(g, x, y, width, height, fontSize);
                }
            }
            else
            {
                // Other styles keep the caller's paint, such as the gradient set by the button UI.
                MnemonicTextRenderer.paintRoundedBackground(g, x, y, width, height, fontSize);
            }
            return;
        }
        else if (buttonStyle.toggleButton())
        {
            final ButtonModel model = ((AbstractButton)component).getModel();
            final Color buttonColor = (Color) component.getClientProperty("selectedBGColor");
            // Toggle buttons need a selectedBGColor client property; without one this logs and
            // paints nothing.
            if (buttonColor == null)
            {
                LOGGER.error("You need to set selected background color");
                return;
            }
            
            // With textOnly set to Boolean.TRUE nothing is painted; a selected button only leaves
            // g's color set to selectedBGColor.
            if (component.getClientProperty("textOnly") == Boolean.TRUE)
            {
                if (model.isSelected())
                {
                    g.setColor(buttonColor);
                }
                return;
            }
            // Selected lightens selectedBGColor by 10% and hovered uses hoverOverColor, which may
            // be absent; with no fill color only the outline is drawn.
            Color borderColor = model.isSelected() ?
                ModernColorAdjustment.adjustColor(buttonColor, ModernColorAdjustment.LIGHTEN_10) :
                model.isRollover() ?
                    (Color) component.getClientProperty(ModernUIUtils.HOVER_OVER_COLOR_PROPERTY) :
                    null;
            if (borderColor != null)
            {
                g.setColor(borderColor);
                MnemonicTextRenderer.fillBackground(g, x, y, width, height);
            }
            g.setColor(buttonColor);
            MnemonicTextRenderer.drawOutline(g, x, y, width, height);
            int buttonInsetType = AbstractModernRoundedButtonUI.getButtonInset(component);

            // shift single-pixel strips on the inset side to close up the painted edge
            int cornerSize = buttonInsetType == 0 ? 0 : 12;
            // With a nonzero inset code, i runs from 6 down to 0. Code 4 copies column width-7
            // into width-6, then onward to width, so that column is repeated out to the right
            // edge. Code 2 does the same leftward from column 7, code 3 downward from row
            // height-7, and code 1 upward from row 7. Code 0 makes one pass that copies nothing.
            for (int i = (cornerSize+1)/2; i >= 0; i--)
            {
                if (buttonInsetType == 4)
                {
                    g.copyArea(width - i - 1, y, 1, height, 1, 0);
                }
                if (buttonInsetType == 2)
                {
                    g.copyArea(i + 1, y, 1, height, -1, 0);
                }
                if (buttonInsetType == 3)
                {
                    g.copyArea(x, height - i - 1, width, 1, 0, 1);
                }
                if (buttonInsetType == 1)
                {
                    g.copyArea(x, i + 1, width, 1, 0, -1);
                }
            }
            return;
        }
        MnemonicTextRenderer.fillBackground(g, x, y, width, height);
    }
    
    public static void updatePreferredSize(
        final AbstractButton button)
    {
        // Width-only variant: the current preferred height is kept.
        updatePreferredSize(button, false);
    }
    
    public static void updatePreferredSize(
        final AbstractButton button,
        final boolean isUpdateHeight)
    {
        final Font font = button.getFont();
        final ButtonSize buttonSize = getButtonSize(button);
        // getPreferredSize returns any size fixed by an earlier setPreferredSize, so repeated
        // calls compare against the last stored size.
        final Dimension direct = button.getPreferredSize();

        final int scaledRightLeftValue = FontWidths.getScaledWidth(font, buttonSize.rightLeftInset());

        int preferredHeight = direct.height;
        if (isUpdateHeight)
        {
            // One text line plus the font-scaled top and bottom insets.
            preferredHeight = button.getFontMetrics(font).getHeight()
                + FontWidths.getScaledWidth(font, buttonSize.topInset())
                + FontWidths.getScaledWidth(font, buttonSize.bottomInset());
        }

        // Text width plus twice the side inset, plus icon width and gap when there is an icon:
        // text 40, side inset 12, icon 16 and gap 4 give 40 + 24 + 20 = 84.
        final int preferredWidth =
            button.getFontMetrics(font).stringWidth(button.getText())
                + 2 * scaledRightLeftValue
                + (button.getIcon() == null ? 0 : (button.getIcon().getIconWidth() + button.getIconTextGap()));
        // Without a height update the width only ever grows; with one, both values are set even if
        // narrower.
        if (direct.width < preferredWidth || isUpdateHeight)
        {
            button.setPreferredSize(new Dimension(preferredWidth, preferredHeight));
        }
    }
}
