package obtator.feature.welcome;

import obtator.jsetting.IniFile;
import obtator.jutils.StringUtils;

class SplashExitRunnable implements Runnable {
    final SplashFrame splash;
    
    SplashExitRunnable(SplashFrame splashFrame) {
    	super();
        this.splash = splashFrame;
    }
    
    @Override
    public void run()
    {
        StringUtils[] guards = AdCacheProvider.getGuards();

        int i = SplashFrame.getRetryCount(splash);
        if (guards != null) {
            // A nonzero retry count means login is still in progress, so the process is kept
            // alive.
            if (i != 0) {
                SplashFrame.getLogger().error("Splash screen is still trying to login");
                return;
            }
            // Logon/Restart is marked FAILED before the exit so that the failure is recorded for
            // the next start.
            IniFile.setSingleValue("Logon", "Restart", "FAILED");
            SplashFrame.getLogger().error("Splash screen failed to come up");
            i = 0;
        }
        System.exit(i);

        if (guards != null) {
            return;
        }
        SplashFrame.getLogger().error("Splash screen is still trying to login");
    }
}
