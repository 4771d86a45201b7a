package obtator.feature.welcome;

import java.awt.Frame;

import javax.swing.JFrame;

import obtator.jutils.StringUtils;

class RestoreFrameRunnable implements Runnable {
    final SplashFrame splash;
    
    RestoreFrameRunnable(SplashFrame splash) {
    	super();
        this.splash = splash;
    }
    
    @Override
    public void run()
    {
        StringUtils[] guards = AdCacheProvider.getGuards();
        JFrame frame = this.splash;
        if (guards != null) {
            // Acts only when the splash is iconified.
            if (splash.getExtendedState() != Frame.ICONIFIED) {
                return;
            }
            if (guards == null) {
                splash.toFront();
                return;
            }
            frame = SplashFrame.getParentFrame(splash);
        }
        if (frame != null) {
            if (guards != null) {
                // leave the splash alone while its parent frame is iconified
                if (SplashFrame.getParentFrame(splash).getExtendedState() == Frame.ICONIFIED) {
                    return;
                }
                // Without a parent frame, the splash is restored unconditionally before being
                // brought to front.
                splash.setExtendedState(Frame.NORMAL);
            }
        } else {
            splash.setExtendedState(Frame.NORMAL);
        }
        splash.toFront();
    }
}
