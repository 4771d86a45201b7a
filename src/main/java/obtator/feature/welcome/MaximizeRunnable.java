package obtator.feature.welcome;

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
			// Does nothing when the state is already 1 (Frame.ICONIFIED). Otherwise it sets that
			// state before SplashFrame.maximize runs.
			if (splash.getExtendedState() == 1) {
				return;
			}
			splash.setExtendedState(1);
		}
		
		SplashFrame.maximize(splash);
	}

}
