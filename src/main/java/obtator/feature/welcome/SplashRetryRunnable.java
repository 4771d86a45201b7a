package obtator.feature.welcome;

import obtator.jutils.StringUtils;
import obtator.jutils.thread.ScheduledTask;

final class SplashRetryRunnable implements Runnable
{
    final String source;
    final String fallback;

    SplashRetryRunnable(String source, String fallback)
    {
        this.source = source;
        this.fallback = fallback;
    }

    @Override
    public void run()
    {
        StringUtils[] guards = AdCacheProvider.getGuards();
        String str = source;

        if (guards != null) {
            // A blank source is not applied. The run is rescheduled 500 ms later instead.
            if (StringUtils.isBlank(str)) {
                // try again shortly
                ScheduledTask.submitUrgent(500, new SplashRetryTask(this));
                return;
            }
            str = fallback;
        }

        // Fallback is passed first and source second.
        AdCacheProvider.applySplash(str, source, false);
    }
}
