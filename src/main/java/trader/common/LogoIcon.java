package trader.common;

import java.awt.Image;

import javax.swing.ImageIcon;

/**
 * The product logo shown at the top of the login window (UIManager key "ModernIBLogo").
 */
public class LogoIcon extends ImageIcon {

    public LogoIcon(Image image) {
        super(image);
    }
}
