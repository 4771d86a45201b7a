package obtator.jtscomponents.plaf;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;

import javax.swing.JButton;
import javax.swing.UIManager;
import javax.swing.plaf.metal.MetalLookAndFeel;

import org.junit.Test;

import obtator.jtscomponents.plaf.modern.DefaultModernComponentStyle;

public class JtsLookAndFeelTest {

    @Test
    public void installsThemedKeysAndSwitchesTheme() throws Exception {
        // As Launcher.setupLookAndFeel does it; a failure there would fall back to the system LAF.
        MetalLookAndFeel.setCurrentTheme(ThemeManager.createTheme("light"));
        UIManager.setLookAndFeel(JtsLookAndFeel.class.getName());
        assertTrue(UIManager.getLookAndFeel() instanceof JtsLookAndFeel);
        Color light = UIManager.getColor("LoginInput.background");
        assertNotNull(light);
        assertNotNull(UIManager.get("ModerninfoIcon"));
        assertFalse(ThemeManager.isDark());

        new ThemeListener().propertyChange(new PropertyChangeEvent(this, "theme", "light", "dark"));
        assertTrue(UIManager.getLookAndFeel() instanceof JtsLookAndFeel);
        assertTrue(ThemeManager.isDark());
        assertNotEquals(light, UIManager.getColor("LoginInput.background"));
        assertEquals(ThemeManager.getInstance().getBackgroundColor(), UIManager.getColor("Panel.background"));
    }

    @Test
    public void paintsModernButtonStyles() throws Exception {
        MetalLookAndFeel.setCurrentTheme(ThemeManager.createTheme("dark"));
        UIManager.setLookAndFeel(new JtsLookAndFeel());
        DefaultModernComponentStyle style = new DefaultModernComponentStyle();
        BufferedImage img = new BufferedImage(120, 40, BufferedImage.TYPE_INT_ARGB);
        for (int i = 0; i < 4; i++) {
            JButton b = new JButton("Log In");
            if (i == 0) style.applyRoundedStyle(b);
            if (i == 1) style.applySmallBorderedStyle(b);
            if (i == 2) style.applyTextOnlyStyle(b);
            if (i == 3) style.applyIconOnlyStyle(b);
            b.setSize(b.getPreferredSize());
            assertTrue(b.getWidth() > 0);
            b.getModel().setRollover(true);
            b.paint(img.getGraphics());
            b.setEnabled(false);
            b.paint(img.getGraphics());
        }
    }
}
