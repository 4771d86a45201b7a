/*
 * Icon that paints an on/off switch for an AbstractOnOffCheckBox. It draws a pill-shaped gradient
 * track, optional on or off text, and a round knob whose position comes from its State. The
 * constructor fixes the size from the owner's font size and the colors from the State and Schema,
 * and it may store a toggle through Schema.setToggle. paintIcon and paintKnob read that toggle
 * later to decide whether to draw text, where to put the knob and how to draw its shadow.
 * paintIcon saves and restores every Graphics setting it changes.
 */
package obtator.jtscomponents.plaf.modern;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.LinearGradientPaint;
import java.awt.RadialGradientPaint;
import java.awt.RenderingHints;

import javax.swing.Icon;

import obtator.jtscomponents.plaf.modern.AbstractOnOffCheckBox.Schema;
import obtator.jtscomponents.plaf.modern.AbstractOnOffCheckBox.State;
import obtator.jutils.StringUtils;

class SwitchIcon implements Icon {

    final AbstractOnOffCheckBox owner;

    private final State state;
    private final Color textColor;
    private final Color[] backgroundGradientColors;
    private final Color[] onGradientColors;
    private final int width;
    private final int height;
    private final int gap;
    private final boolean drawPointerShadow;
    private Font font;

    public SwitchIcon(AbstractOnOffCheckBox owner, State state, Schema schema) {
        this.owner = owner;
        int guard = Schema.getGuard();
        height = owner.getFontSizeOrDefault();
        // With a zero guard and no owner font, the text font is scaled from createTextFont() by
        // 0.9 × 0.7647059: a 17-point font becomes about 11.7 points.
        font = guard == 0 && owner.font == null
            ? owner.createTextFont().deriveFont(owner.createTextFont().getSize() * 0.9f * 0.7647059f)
            : owner.font;
        width = owner.scaleByThree(height);
        // Integer division sets the gap: a height of 14 gives 2.
        this.gap = (height / 7);
        this.state = state;

        Color selectorBorder = state.colorSelectorBorder(schema);

        // The four colors must pair with a fractions array of the same length, because gradient
        // paints reject arrays of different lengths. Repeating each color gives flat bands of
        // selector color and border color.
        onGradientColors = new Color[]{schema.colorSelector(), schema.colorSelector(), selectorBorder, selectorBorder};

        backgroundGradientColors = new Color[]{state.colorBgUpper(schema), state.colorBgUpper(schema),
            state.colorBgLower(schema), state.colorBgLower(schema)};

        drawPointerShadow = schema.drawPointershadow();
        textColor = schema.colorText();
        // The incremented guard is published as the toggle only when StringUtils.getState() is
        // non-null.
        if (StringUtils.getState() != null) {
            guard++;
            Schema.setToggle(guard);
        }
    }

    @Override
    public void paintIcon(Component c, Graphics grResult, int x, int y) {
        Graphics2D g2d = (Graphics2D) grResult;
        // Translating the context lets all painting below use icon-local coordinates from 0,0. The
        // matching translate back comes last.
        g2d.translate(x, y);
        Object aaValue = g2d.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
        Object aaTextValue = g2d.getRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING);
        Color originalColor = g2d.getColor();
        Font originalFont = g2d.getFont();
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_LCD_VRGB);
        // The toggle is read once per paint and decides whether text is drawn and whether the knob
        // position is remapped.
        int guard = Schema.getToggle();

        paintBackground(g2d);

        grResult.setColor(textColor);
        g2d.setFont(font);

        boolean paintOnIcon = state.drawOn();
        boolean paintOffIcon = false;
        if (guard != 0) {
            if (paintOnIcon && owner.isTextShown()) {
                // The on text is centered in a box starting at x = height. With height 14 and
                // width 42, that box is 14 wide-offset and 42 − 14 − 4 = 24 pixels wide.
                AbstractOnOffCheckBox.drawCenteredText(g2d, height, 0, width - height - height / 3, height,
                    owner.onText, font);
            }
            paintOffIcon = state.drawOff();
        }

        if (guard != 0 && paintOffIcon && owner.isTextShown()) {
            AbstractOnOffCheckBox.drawCenteredText(g2d, 0, 0, width - height, height, owner.offText, font);
        }
        // With width 42, height 14 and gap 2, the right knob position is 26.
        int secondIconX = width - height - gap;

        int knobPosition = getKnobPosition();
        if (guard != 0) {
            // With a non-zero toggle, position 4 maps to 26 in that example, 0 maps to the middle
            // at 13, and any other value maps to 0.
            if (knobPosition == 4) { // knob at the right end
                knobPosition = secondIconX;
            } else {
                // centered knob, otherwise at the left end
                knobPosition = getKnobPosition() == 0 ? secondIconX / 2 : 0;
            }
        }

        paintKnob(g2d, knobPosition);

        g2d.setFont(originalFont);
        g2d.setColor(originalColor);
        g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, aaTextValue);
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, aaValue);
        g2d.translate(-x, -y);
        if (guard == 0) {
            StringUtils.reset(new int[4]);
        }
    }

    private int getKnobPosition() {
        int guard = Schema.getGuard();
        // A zero guard keeps the state's position and only swaps 4 and 2 when the settings reverse
        // on and off. Position 0 is unchanged.
        int result = state.switchPosition();
        boolean reverse = owner.settings.reverseOnOffPosition();
        if (guard != 0) {
            return reverse ? 1 : 0;
        }
        if (reverse) {
            // swap the right (4) and left (2) positions
            if (result == 4) {
                result = 2;
            } else if (result == 2) {
                result = 4;
            }
        }
        return result;
    }

    private void paintBackground(Graphics2D g2d) {
        // The gradient runs vertically from the top edge to height, so the upper and lower state
        // colors split the track top to bottom.
        g2d.setPaint(new LinearGradientPaint(0, 0, 0, height, AbstractOnOffCheckBox.getKnobGradientFractions(),
            backgroundGradientColors));
        AbstractOnOffCheckBox.paintTopHalfPill(g2d, 0, 0, width, height);
        AbstractOnOffCheckBox.paintBottomHalfPill(g2d, 0, 0, width, height);
    }

    private void paintKnob(Graphics2D g2d, int xpos) {

        int arc = height / 2;

        // The shadow gradient is centered gap pixels right of the knob's center, with a radius of
        // half the height.
        RadialGradientPaint shadowGradient
            = new RadialGradientPaint(xpos + gap + height / 2, height / 2, arc,
                AbstractOnOffCheckBox.getTrackGradientFractions(), AbstractOnOffCheckBox.getShadowGradientColors());

        // With a non-zero toggle the shadow is filled only if the schema asks for it. Otherwise
        // the oval is filled with whatever paint is current, which is the track gradient set in
        // paintBackground.
        if (Schema.getToggle() != 0) {

            g2d.setPaint(shadowGradient);

            if (drawPointerShadow) {
                g2d.fillOval(xpos + gap, 0, height, height);
            }
        } else {
            g2d.fillOval(xpos + gap, 0, height, height);
        }

        RadialGradientPaint r = new RadialGradientPaint(xpos + height / 2, height / 2, height / 2,
            AbstractOnOffCheckBox.getShineGradientFractions(), onGradientColors);

        g2d.setPaint(r);
        // The knob is filled last, over the shadow, so the shadow shows offset gap pixels to the
        // right.
        g2d.fillOval(xpos, 0, height, height);
    }

    @Override
    public int getIconWidth() {
        // Width and height are fixed at construction and do not follow later font changes on the
        // owner.
        return width;
    }

    @Override
    public int getIconHeight() {
        return height;
    }
}
