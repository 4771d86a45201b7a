package obtator.feature.welcome;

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
            // Acts only when the splash is iconified (state 1, Frame.ICONIFIED).
            if (splash.getExtendedState() != 1) {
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
                if (SplashFrame.getParentFrame(splash).getExtendedState() == 1) {
                    return;
                }
                // State 0 is Frame.NORMAL. Without a parent frame, the splash is restored
                // unconditionally before being brought to front.
                splash.setExtendedState(0);
            }
        } else {
            splash.setExtendedState(0);
        }
        splash.toFront();
    }
}
