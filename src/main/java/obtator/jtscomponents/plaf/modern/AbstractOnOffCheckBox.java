/*
 * Turns a Swing check box into a sliding on/off switch: the constructor installs one SwitchIcon
 * per button state, each built from this box, a State and a Schema of colours. Settings groups the
 * schemas used for normal, pressed, rollover and disabled display. State supplies the knob
 * position code and picks the on or off background colours. The static helpers paint pill halves,
 * centre a label and hand out shared gradient arrays for icon painting. Subclasses decide the
 * label font and whether text is shown.
 */
package obtator.jtscomponents.plaf.modern;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;

import javax.swing.Icon;
import javax.swing.JCheckBox;

import obtator.trader.common.tag.TagKeys;

/**
 * Custom JCheckBox used to draw switch button
 * 
 */
public abstract class AbstractOnOffCheckBox extends JCheckBox
{
    
    public final static float ICON_SIZE = 13;
    
    /**
     * These getters hand out the shared arrays themselves rather than copies, so changing an
     * element changes the gradients of every switch.
     */
    private static final float[] KNOB_GRADIENT_FRACTIONS = { 0f, 0.4f, 0.6f, 1f };
    private static final float[] TRACK_GRADIENT_FRACTIONS = { 0f, 1f };
    private static final float[] SHINE_GRADIENT_FRACTIONS = { 0.0f, 0.7f, 0.9f, 1f };
    private static final Color[] SHADOW_GRADIENT_COLORS = { Color.BLACK, new Color(0, 0, 0, 64) };
    /**
     * Labels come from the translated tag keys once per instance and are upper-cased; the setters
     * below replace them with the given text unchanged.
     */
    protected String onText = TagKeys.ON_.getTranslated().toUpperCase();
    protected String offText = TagKeys.OFF_.getTranslated().toUpperCase();
    protected Font font;
    protected final Settings settings;
    
    public void setOnText(final String _onText)
    {
        this.onText = _onText;
    }
    
    public void setOffText(final String _offText)
    {
        this.offText = _offText;
    }
    
    /**
     * Settings is stored before installIcons runs, and setOpaque(false) lets the parent's
     * background show around the rounded switch.
     */
    public AbstractOnOffCheckBox(final String text, final Settings _settings, final Font _font)
    {
        super(text);
        this.settings = _settings;
        this.font = _font;
        this.setOpaque(false);
        this.setForeground(Color.WHITE);
        this.installIcons(settings);
    }
    
    /**
     * Rollover icons use the light schema and disabled icons use the disabled schema, while
     * selected and unselected icons share the default schema. A pressed icon is installed only
     * when the settings define a pressed schema; FLAT_SSL has none, so its pressed icon stays
     * unset.
     */
    public void installIcons(final Settings settings)
    {
        this.setIcon(new SwitchIcon(this, State.UNSELECTED, settings.defaultSchema()));
        if (settings.pressedSchema() != null)
        {
            this.setPressedIcon(new SwitchIcon(this, State.PRESSED, settings.pressedSchema()));
        }
        this.setSelectedIcon(new SwitchIcon(this, State.SELECTED, settings.defaultSchema()));
        this.setRolloverIcon(new SwitchIcon(this, State.UNSELECTED, settings.lightSchema()));
        this.setRolloverSelectedIcon(new SwitchIcon(this, State.SELECTED, settings.lightSchema()));
        this.setDisabledIcon(new SwitchIcon(this, State.UNSELECTED, settings.disabledSchema()));
        this.setDisabledSelectedIcon(new SwitchIcon(this, State.SELECTED, settings.disabledSchema()));
    }
    
    /**
     * Builds an icon exactly as installIcons does, for callers that need one state and schema
     * outside the installed set.
     */
    public Icon createIcon(final State state, final Schema schema)
    {
        return new SwitchIcon(this, state, schema);
    }
    
    protected int scaleByThree(final int value)
    {
        return value * 3;
    }
    
    public abstract Font createTextFont();
    
    protected boolean hasNoFont()
    {
        return this.font == null;
    }
    
    /**
     * Without a font the size falls back to 12.
     */
    protected int getFontSizeOrDefault()
    {
        
        return (this.font == null ? 12 : this.font.getSize());
    }
    
    /**
     * Fills the upper half of a pill from two quarter circles of diameter height plus a rectangle
     * between them. With x=0, y=0, width 50 and height 20: the left arc sits at 0 and covers 90 to
     * 180 degrees, the right arc sits at 29 and covers 0 to 90 degrees, and the rectangle spans x
     * 10 to 40 and is 10 high.
     */
    public static void paintTopHalfPill(Graphics2D g, int x, int y, int width, int height)
    {
        g.fillArc(x, y, height, height, 90, 90);
        g.fillArc(width - height - 1, y, height, height, 0, 90);
        g.fillRect(height / 2, y , width - height, height/2);
    }

    /**
     * Mirror of paintTopHalfPill. The arcs cover 180 to 270 and 270 to 360 degrees, and the
     * rectangle starts half a height down.
     */
    public static void paintBottomHalfPill(Graphics2D g, int x, int y, int width, int height)
    {
        g.fillArc(x, y, height, height, 180, 90);
        g.fillArc(width - height - 1, y, height, height, 270, 90);
        g.fillRect(height / 2, y + height/2, width - height, height/2);
    }

    /**
     * Centres horizontally by half the spare width and puts the baseline at the ascent plus half
     * the spare height. With height 20, ascent 11 and descent 3, textHeight is 14 and the baseline
     * lands at y+14. Subtracting textHeight%2 changes the result only when the text is taller than
     * the box.
     */
    public static void drawCenteredText(Graphics2D g,int x, int y, int width, int height, String text, Font font) 
    {
        FontMetrics metrics = g.getFontMetrics(font);
        int textWidth = metrics.stringWidth(text);
        int textHeight = metrics.getAscent()+metrics.getDescent();
        g.drawString(text, x+(width - textWidth)/2, y+metrics.getAscent()+(height - textHeight - textHeight%2)/2);
    }

    static float[] getKnobGradientFractions()
    {
        return KNOB_GRADIENT_FRACTIONS;
    }

    static float[] getTrackGradientFractions()
    {
        return TRACK_GRADIENT_FRACTIONS;
    }

    static Color[] getShadowGradientColors()
    {
        return SHADOW_GRADIENT_COLORS;
    }

    static float[] getShineGradientFractions()
    {
        return SHINE_GRADIENT_FRACTIONS;
    }

    public abstract boolean isTextShown();

    /**
     * Position codes: 2 knob left, 4 knob right, 0 centred.
     */
    public enum State {
        UNSELECTED(2),
        SELECTED(4),
        PRESSED(0);
        private final int position;

        State(int position) {
            this.position = position;
        }

        int switchPosition() {
            return position;
        }

        /**
         * Only SELECTED draws the on label and only UNSELECTED draws the off label, so PRESSED
         * shows neither.
         */
        boolean drawOn() {
            return this == SELECTED;
        }

        boolean drawOff() {
            return this == UNSELECTED;
        }

        Color colorSelectorBorder(Schema schema) {
            return schema.selectorBorder;
        }

        /**
         * Only UNSELECTED uses the off colours; SELECTED and PRESSED both use the on colours.
         */
        Color colorBgUpper(Schema schema) {
            return this == UNSELECTED ? schema.offUpper : schema.onUpper;
        }

        Color colorBgLower(Schema schema) {
            return this == UNSELECTED ? schema.offLower : schema.onLower;
        }
    }

    /**
     * Immutable set of switch colours plus a flag for drawing a shadow under the knob.
     */
    public static class Schema {
        private static int guard = 0;
        private static int toggle = 1;
        private final Color selector;
        private final Color selectorBorder;
        private final Color onUpper;
        private final Color onLower;
        private final Color offUpper;
        private final Color offLower;
        private final Color text;
        private final boolean pointerShadow;

        public Schema(Color selector, Color selectorBorder, Color onUpper, Color onLower, Color offUpper,
            Color offLower, Color text, boolean pointerShadow) {
            this.selector = selector;
            this.selectorBorder = selectorBorder;
            this.onUpper = onUpper;
            this.onLower = onLower;
            this.offUpper = offUpper;
            this.offLower = offLower;
            this.text = text;
            this.pointerShadow = pointerShadow;
        }

        Color colorSelector() {
            return selector;
        }

        Color colorText() {
            return text;
        }

        boolean drawPointershadow() {
            return pointerShadow;
        }

        public static int getGuard() {
            return guard;
        }

        public static int getToggle() {
            return toggle;
        }

        public static void setToggle(int value) {
            toggle = value;
        }
    }

    /**
     * Bundles the four schemas with a reverse flag for the on/off positions. The pressed schema
     * may be null, and installIcons then skips the pressed icon.
     */
    public static class Settings {
        public static final Settings FLAT_SSL = new Settings(
            new Schema(Color.WHITE, new Color(0xD0D0D0), new Color(0x2E8B3A), new Color(0x3FA34D),
                new Color(0x8A8A8A), new Color(0x9E9E9E), Color.WHITE, false),
            null,
            new Schema(Color.WHITE, new Color(0xE0E0E0), new Color(0x3FA34D), new Color(0x52B860),
                new Color(0x9E9E9E), new Color(0xB0B0B0), Color.WHITE, false),
            new Schema(new Color(0xE0E0E0), new Color(0xC0C0C0), new Color(0x7FA884), new Color(0x8DB592),
                new Color(0xB8B8B8), new Color(0xC4C4C4), new Color(0xF0F0F0), false),
            false);
        private final Schema defaultSchema;
        private final Schema pressedSchema;
        private final Schema lightSchema;
        private final Schema disabledSchema;
        private final boolean reverse;

        public Settings(Schema defaultSchema, Schema pressedSchema, Schema lightSchema, Schema disabledSchema,
            boolean reverse) {
            this.defaultSchema = defaultSchema;
            this.pressedSchema = pressedSchema;
            this.lightSchema = lightSchema;
            this.disabledSchema = disabledSchema;
            this.reverse = reverse;
        }

        Schema defaultSchema() {
            return defaultSchema;
        }

        Schema pressedSchema() {
            return pressedSchema;
        }

        Schema lightSchema() {
            return lightSchema;
        }

        Schema disabledSchema() {
            return disabledSchema;
        }

        boolean reverseOnOffPosition() {
            return reverse;
        }
    }
}
