package obtator.feature.welcome;

import java.awt.Frame;

import obtator.jutils.StringUtils;

class MaximizeRunnable implements Runnable {

    final SplashFrame splash;

    MaximizeRunnable(SplashFrame splash) {
        super();
        this.splash = splash;
    }
    
	@Override
	public void run() {
		StringUtils[] guards = AdCacheProvider.getGuards();
		
		if (guards != null) {
			// Does nothing when the state is already Frame.ICONIFIED. Otherwise it sets that state
			// before SplashFrame.maximize runs.
			if (splash.getExtendedState() == Frame.ICONIFIED) {
				return;
			}
			splash.setExtendedState(Frame.ICONIFIED);
		}
		
		SplashFrame.maximize(splash);
	}

}
