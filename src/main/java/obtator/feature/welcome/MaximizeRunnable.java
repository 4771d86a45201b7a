package obtator.feature.welcome;

import obtator.jutils.StringUtils;

class MaximizeRunnable implements Runnable {

    final SplashFrame bungieBuggy;

    MaximizeRunnable(SplashFrame splash) {
        super();
        this.bungieBuggy = splash;
    }
    
	@Override
	public void run() {
		StringUtils[] guards = AdCacheProvider.getGuards();
		
		if (guards != null) {
			// Does nothing when the state is already 1 (Frame.ICONIFIED). Otherwise it sets that
			// state before SplashFrame.maximize runs.
			if (bungieBuggy.getExtendedState() == 1) {
				return;
			}
			bungieBuggy.setExtendedState(1);
		}
		
		SplashFrame.maximize(bungieBuggy);
	}

}
