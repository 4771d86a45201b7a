/*
 * Paints rounded Swing buttons on top of MetalButtonUI, taking colors and shapes from client
 * properties and UIManager defaults. installUI hooks up the BlurEffects focus handling, runs the
 * subclass's configureButton, makes the button non-opaque, swaps the default background for the
 * secondary one and installs the border through ModernUIUtils. uninstallUI restores opacity and
 * the Metal border before restoreButton runs. On each repaint, update draws the fill for the
 * disabled, selected, filled and hover states, overpaints a darker shape when pressed or selected,
 * then hands off to paint, whose paintText picks the label color by ButtonStyle. The dark-theme
 * flag read in installUI is what paintText uses for disabled text.
 */
package obtator.jtscomponents.plaf.modern;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;

import javax.swing.AbstractButton;
import javax.swing.ButtonModel;
import javax.swing.JComponent;
import javax.swing.UIManager;
import javax.swing.plaf.metal.MetalButtonUI;

import mivalia.DontObfuscate;

import obtator.jtscomponents.effect.BlurEffects;
import obtator.jtscomponents.plaf.InsetProvider;
import obtator.jtscomponents.plaf.MnemonicTextRenderer;
import obtator.jtscomponents.plaf.ThemeManager;
import obtator.jtscomponents.plaf.modern.ModernUIUtils.ButtonSize;
import obtator.jtscomponents.plaf.modern.ModernUIUtils.ButtonStyle;
import obtator.jutils.ColorUtils;

public abstract class AbstractModernRoundedButtonUI extends MetalButtonUI implements DontObfuscate {
	/**
	 * Pixels taken off the width and height of each background shape painted here, so the rounded
	 * fill stays inside the component; subclasses may override it.
	 */
	protected int getInset() {
		return 1;
	}
	/**
	 * Runs in installUI before the opacity, background and border are set, so those steps see any
	 * client properties the subclass stores here, such as a style read later by installBorder.
	 */
	public abstract void configureButton(JComponent button);
	/**
	 * Runs last in uninstallUI, after opacity and the Metal border have been restored.
	 */
	public abstract void restoreButton(JComponent button);
	@Override
	public void installUI(JComponent button) {
		super.installUI(button);
		// Unless SUPPRESS_FOCUS_EFFECT holds any value, the button joins the BlurEffects focus
		// handling and is registered with a RepaintOnFocusListener for this UI.
		if(shouldShowFocusEffect(button)){
			button.addFocusListener(BlurEffects.getFocusListener());
			button.putClientProperty("DISABLE_BLUR", true);
			BlurEffects.register(button, new RepaintOnFocusListener(this, button));
		}
		configureButton(button);
		button.setOpaque(false);
		Color defaultBackground = getClientColor(button, "ModernButtonDefault.background");
		// Only a background equal to ModernButtonDefault.background (client property first, then
		// UIManager) is replaced, so a custom background set earlier is kept; if neither source
		// has the key, the comparison is false and nothing changes.
		if(button.getBackground().equals(defaultBackground)){
			button.setBackground(getClientColor(button, "ModernsecondaryButton.background"));
		}
		ModernUIUtils.installBorder(button);
		// Read once here, so a theme change after installation does not reach paintText until the
		// UI is installed again.
		m_darkTheme = "dark".equals(ThemeManager.getThemeName());
	}
	protected boolean shouldShowFocusEffect(JComponent button) {
		return button.getClientProperty(ModernUIUtils.SUPPRESS_FOCUS_EFFECT) == null;
	}
	@Override
	public void uninstallUI(JComponent button) {
		super.uninstallUI(button);
		button.setOpaque(true);
		button.setBorder(UIManager.getBorder("Button.border"));
		restoreButton(button);
	}
	@Override
	public void update(Graphics g, JComponent c) {
		AbstractButton b = (AbstractButton)c;
		ButtonModel model = b.getModel();
		Graphics2D g2D = (Graphics2D)g;
		Color background = c.getBackground();
		ButtonSize buttonSize = (ButtonSize)c.getClientProperty(ModernUIUtils.BUTTON_SIZE_CLIENT_PROPERTY);
		ButtonStyle buttonStyle = (ButtonStyle)c.getClientProperty(ModernUIUtils.BUTTON_STYLE_CLIENT_PROPERTY);
		int inset = getInset();
		if(!c.isEnabled()){
			Color disabledBackground = (Color)c.getClientProperty("ModerndisabledButton.background");
			Color disabledBackgroundColor = disabledBackground != null ? disabledBackground : ModernColorAdjustment.adjustColor(background, ModernColorAdjustment.OPACITY_40);
			// When opacity is unsupported, adjustColor hands back the background unchanged, so the
			// disabled fill would look enabled; in that case, or whenever the disabled color
			// equals the background, the fallBack key is used if it resolves.
			if(ColorUtils.sameColor(background, disabledBackgroundColor, ColorUtils.isOpacitySupported())){
				Color fallBackColor = getClientColor(c,"ModerndisabledButton.background.fallBack");
				if(fallBackColor != null){
					disabledBackgroundColor = fallBackColor;
				}
			}
			g2D.setColor(disabledBackgroundColor);
			ModernUIUtils.paintButtonBackground(g2D, 0, 0, c.getWidth()-inset, c.getHeight()-inset, c, buttonSize);
		}else{
			if(model.isSelected()){
				Color  selectedBackgroundColor = (Color)c.getClientProperty("ModernselectedButton.background");
				// The selected color chosen here also feeds the 20% darker pressed overpaint
				// below.
				background = selectedBackgroundColor == null?background:selectedBackgroundColor;
			}
			Color rollover = (Color)c.getClientProperty("ModernButton.rolloverExtra.background");
			if(b.isContentAreaFilled()){
				if(buttonStyle.renderDefaultBackground()){
					// Sets a gradient paint that the next call fills: a 20% lighter top edge
					// fading into the background, or a flat fill when a rolloverExtra color is
					// present.
					paintGradientBackground(c, g2D, background, rollover==null?ModernColorAdjustment.adjustColor(background, ModernColorAdjustment.LIGHTEN_20):background);
					ModernUIUtils.paintButtonBackground(g2D, 0, 0, c.getWidth()-inset, c.getHeight()-inset, c, buttonSize);	
				}	
			}
			if(model.isRollover()){
				if(buttonStyle.hoverOverOrPressedHighlight()){
					// Hover starts from the rolloverExtra color or the background, lightens it by
					// 10%, and fades into it from an edge a further 20% lighter.
					Color baseColor = rollover == null?background:rollover;
					baseColor = ModernColorAdjustment.adjustColor(baseColor, ModernColorAdjustment.LIGHTEN_10);
					paintGradientBackground(c, g2D, baseColor, ModernColorAdjustment.adjustColor(baseColor, ModernColorAdjustment.LIGHTEN_20));	
					ModernUIUtils.paintButtonBackground(g2D, 0, 0, c.getWidth()-inset, c.getHeight()-inset, c, buttonSize);
				}
			}
		}
		
		
		// Idle or hover-only buttons go straight to paint; pressed or selected buttons of any
		// style but TEXT_ONLY get paintButtonPressed plus a fill 20% darker than the background
		// drawn over the state fill above, while TEXT_ONLY shows these states only through its
		// text color.
		if(!model.isSelected()){
			if(!model.isPressed()){
				g2D.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_LCD_HRGB);
				this.paint(g2D, c);
				return;
			}else{
				if(!buttonStyle.switchTextColorOnHover()){
					paintButtonPressed(g, b);
					g2D.setColor(ModernColorAdjustment.adjustColor(background, ModernColorAdjustment.DARKEN_20));
					((Graphics2D)g).setStroke(new BasicStroke(2f));	
					ModernUIUtils.paintButtonBackground(g2D, 0, 0, c.getWidth()-inset, c.getHeight()-inset, c, buttonSize);
				}
			}
		}else{
			if(!buttonStyle.switchTextColorOnHover()){
				paintButtonPressed(g, b);
				g2D.setColor(ModernColorAdjustment.adjustColor(background, ModernColorAdjustment.DARKEN_20));
				((Graphics2D)g).setStroke(new BasicStroke(2f));	
				ModernUIUtils.paintButtonBackground(g2D, 0, 0, c.getWidth()-inset, c.getHeight()-inset, c, buttonSize);
			}
		}
		g2D.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_LCD_HRGB);
		this.paint(g2D, c);
	}
	/**
	 * Only sets the paint; the caller does the fill. The gradient runs down from rollover at y 0
	 * to background at 20% of the height in integer math (a 32-pixel button gives 640/100 = 6) and
	 * stays solid below that, as GradientPaint is acyclic here.
	 */
	private void paintGradientBackground(JComponent c,Graphics2D g2D,Color background,Color rollover) {
			Rectangle bounds = c.getBounds();
			float offset = 0;
			float gradientHeight = c.getHeight()*20/100;
			GradientPaint gp = new GradientPaint(bounds.x, offset, rollover, bounds.x, gradientHeight, background);
			g2D.setPaint(gp);
	}
	@Override
	protected void paintText(Graphics g,AbstractButton b,Rectangle textRect, String text) {
		ButtonStyle buttonStyle = (ButtonStyle)b.getClientProperty(ModernUIUtils.BUTTON_STYLE_CLIENT_PROPERTY);
		if(!b.isEnabled()){
			// Disabled text uses the foreground at 40% opacity in the dark theme and the plain
			// foreground otherwise.
			paintLabelWithColor(g, b, textRect, text, m_darkTheme?ModernColorAdjustment.adjustColor(b.getForeground(), ModernColorAdjustment.OPACITY_40):b.getForeground());
			return;
		}
		// switchTextColorOnHover and textOnly are both true only for TEXT_ONLY, so textOnly()
		// holds throughout this branch: a hovered or pressed button draws in its foreground, and
		// an idle one in ModerngrayText.foreground04.
		if(buttonStyle.switchTextColorOnHover()){
			Color primaryText = getClientColor(b, "ModerngrayText.foreground04");
			ButtonModel model = b.getModel();
			if(model.isRollover()){
				if(!model.isPressed()){
					if(!buttonStyle.textOnly()){
						paintLabelWithColor(g, b, textRect, text, getClientColor(b, "ModernprimaryText.foreground"));
						return;
					}else{
						paintLabelWithColor(g, b, textRect, text, b.getForeground());
						return;
					}
				}else{
					if(!buttonStyle.textOnly()){
						paintLabelWithColor(g, b, textRect, text, ModernColorAdjustment.adjustColor(primaryText, ModernColorAdjustment.DARKEN_20));
						return;
					}else{
						paintLabelWithColor(g, b, textRect, text, b.getForeground());
						return;
					}	
				}
				
			}else{
				if(model.isPressed() && buttonStyle.textOnly()){
					paintLabelWithColor(g, b, textRect, text, b.getForeground());
					return;
				}
			}
			paintLabelWithColor(g, b, textRect, text, primaryText);
		}else{
			paintLabelWithColor(g, b, textRect, text, b.getForeground());
		}
	}
	
	/**
	 * The client property wins over the UIManager default of the same key; the result is null when
	 * neither has it.
	 */
	private static Color getClientColor (JComponent c,String key){
		Color result = (Color) c.getClientProperty(key);
		result = result != null ? result : UIManager.getDefaults().getColor(key);
		return result;
		
	}
	private boolean m_darkTheme;
	
	
	
	
	
	private void paintLabelWithColor(Graphics g,AbstractButton b,Rectangle textRect, String text,Color color){
		FontMetrics fm = b.getFontMetrics(g.getFont());
		int mnemonicIndex = b.getDisplayedMnemonicIndex();
		g.setColor(color);
		// The baseline is the top of textRect plus the font ascent, and the displayed mnemonic
		// index picks the underlined character.
		MnemonicTextRenderer.drawStringUnderlineCharAt(g, text, mnemonicIndex, textRect.x, textRect.y + fm.getAscent());
		
	}
	@Override
	protected void paintButtonPressed(Graphics g, AbstractButton b) {
		ButtonStyle buttonStyle = (ButtonStyle)b.getClientProperty(ModernUIUtils.BUTTON_STYLE_CLIENT_PROPERTY);
		
		// Paints only for highlight styles whose content area is filled, and darkens the
		// component's own background, not a selected-background override.
		if(buttonStyle.hoverOverOrPressedHighlight() && (b.isContentAreaFilled())){
			g.setColor(ModernColorAdjustment.adjustColor(b.getBackground(), ModernColorAdjustment.DARKEN_20));
			((Graphics2D)g).setStroke(new BasicStroke(2f));
			ButtonSize buttonSize = (ButtonSize)b.getClientProperty(ModernUIUtils.BUTTON_SIZE_CLIENT_PROPERTY);
			ModernUIUtils.paintButtonBackground(g, 0, 0,  b.getWidth() - getInset(),b.getHeight() - getInset(), b, buttonSize);
		}
	}
	
	/**
	 * Left empty so MetalButtonUI's focus rectangle is never drawn.
	 */
	@Override
	protected void paintFocus(Graphics g, AbstractButton b, Rectangle viewRect, Rectangle textRect, Rectangle iconRect) {
	}
	/**
	 * ModernUIUtils reads this code to pick which toggle-button edge to extend; components that
	 * are not an InsetProvider give 0.
	 */
	public static int getButtonInset(Component button){
		int inset = button instanceof InsetProvider?((InsetProvider)button).getInset():0;
		return inset;
	}
}
