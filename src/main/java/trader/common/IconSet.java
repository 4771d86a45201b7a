package trader.common;

import javax.swing.Icon;

/**
 * The icons of a button in its normal, rollover and pressed states.
 */
public class IconSet {

    private final IconSource normal;
    private final IconSource rollover;
    private final IconSource pressed;

    public IconSet(IconSource normal, IconSource rollover, IconSource pressed) {
        this.normal = normal;
        this.rollover = rollover;
        this.pressed = pressed;
    }

    public Icon getIcon() {
        return normal.getDimmedIcon();
    }

    public Icon getRolloverIcon() {
        return rollover.getDimmedIcon();
    }

    public Icon getPressedIcon() {
        return pressed.getDimmedIcon();
    }
}
