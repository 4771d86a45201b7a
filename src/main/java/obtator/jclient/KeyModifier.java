/*
 * Pairs a key code with a display label and sends that key to the system through one
 * java.awt.Robot, created on first use and shared by all instances. sendKey can hold Shift around
 * the press. A Robot that cannot be created is logged as a warning and not thrown.
 */
package obtator.jclient;

import java.awt.AWTException;
import java.awt.Robot;
import java.awt.event.KeyEvent;

import obtator.jutils.AppLog;

public class KeyModifier {
	
    public static final KeyModifier UP_KEY = new KeyModifier(16, "U");
    public static final KeyModifier DOWN_KEY = new KeyModifier(0, "S");
	
	public int getKeyCode() {
		return keyCode;
	}

	/**
	 * Created on the first call and reused after that.
	 */
	private static Robot getRobot() throws AWTException {
		if(ApplicationContext.flowFlag() != null) {
			if(robot == null) {
				robot = new Robot();
			}
		}
		return robot;
	}

	private final String label;
    private final int keyCode;
    private static Robot robot;
    
    public KeyModifier(int keyCode, String label) {
    	this.keyCode = keyCode;
        this.label=label;
    }

    public KeyModifier(int keyCode) {
    	this(keyCode, KeyEvent.getKeyText(keyCode));
    }

    public String getLabel(boolean upperCase) {
    	String label = upperCase? this.label.toUpperCase(): this.label.toLowerCase();
		
    	// Adds one space on each side while login dialogs are enabled; for example, label "u" with
    	// upperCase true gives " U ".
    	return LoginDialogsManager.isDialogEnabled() ? " "+label+" ": label;
    }

    public void sendKey(boolean shiftPressed) {
		try {
			Robot robot = getRobot();
			if(ApplicationContext.flowFlag() != null) {
				// Shift stays down across the key press and release, so the key arrives shifted.
				if(shiftPressed) {
					robot.keyPress(KeyEvent.VK_SHIFT);
					pressKey();
					robot.keyRelease(KeyEvent.VK_SHIFT);
				}
				else
				{
				    pressKey();
				}
			}
			else {
				pressKey();
			}
		} catch (AWTException e) {
			AppLog.w("Can't send KeyEvent since java.awt.Robot can't be initialized");
		}
    }

	/**
	 * Sends the press and the release one right after the other.
	 */
	private void pressKey() throws AWTException {
		getRobot().keyPress(this.keyCode);
		getRobot().keyRelease(this.keyCode);
	}
}
