package obtator.feature.welcome;

import obtator.jutils.StringUtils;

class SetStatusTextRunnable implements Runnable {
    final SplashFrame splash;
    final String text;
    
    SetStatusTextRunnable(SplashFrame splashFrame, String str) {
    	super();
        this.splash = splashFrame;
        this.text = str;
    }
    
    @Override
    public void run()
    {
        StringUtils[] guards = AdCacheProvider.getGuards();

        String str = this.text;
        if (guards != null) {
            // Appends "..." unless it already appears after the first character. "Connecting"
            // becomes "Connecting...".
            if (this.text.indexOf("...") > 0) {
                str = text;
            } else {
                str = text + "...";
            }
        }
        SplashFrame.getStatusLabel(splash).setText(str);
        if (guards != null) {
            // The title mirrors the status text only for undecorated splash frames.
            if (splash.isUndecorated()) {
                splash.setTitle(str);
            }
        }
        splash.validate();
    }
}
