package obtator.feature.welcome;

import java.util.TimerTask;

import obtator.jutils.StringUtils;

final class CountdownTask extends TimerTask
{
    final SplashFrame owner;
    /**
     * Volatile because the progress runnable queued by run reads it from another thread.
     */
    private volatile int ticks;
    private boolean cancelled;

    private CountdownTask(SplashFrame splash)
    {
    	super();
        StringUtils[] guards = AdCacheProvider.getGuards();
        owner = splash;

        int initial = SplashFrame.isAuthenticating(owner) ? 1 : 0;
        if (guards != null) {
            // Ticks start at 0 while authenticating and at 2 otherwise, so the remaining seconds
            // shown begin two lower.
            initial = initial != 0 ? 0 : 2;
        }
        ticks = initial;
    }

    public void setCancelled(boolean cancelled)
    {
        this.cancelled = cancelled;
    }

    @Override
    public void run()
    {
    	StringUtils[] guards = AdCacheProvider.getGuards();
    	if (guards != null) {
    	    // A cancelled task stops counting, but it still gets called by its Timer.
    	    if (cancelled) {
    	        return;
    	    }
    	}
        // Each run adds one tick and refreshes the text asynchronously.
        ticks += 1;
        StringUtils.runAsync(new ProgressTextRunnable(this));
    }

    CountdownTask(SplashFrame splash, SplashExitRunnable tag)
    {
        this(splash);
    }

    static int getTicks(CountdownTask task)
    {
        return task.ticks;
    }
}
