package obtator.feature.welcome;

import obtator.ji18n.Translations;
import obtator.jutils.StringUtils;

class ProgressTextRunnable implements Runnable {
    final CountdownTask task;

    ProgressTextRunnable(CountdownTask countdownTask) {
    	super();
        this.task = countdownTask;
    }
    
    @Override
    public void run()
    {
        StringUtils[] guards = AdCacheProvider.getGuards();
        String statusText = SplashFrame.getStatusText(task.owner);
        String remaining = statusText;
        if (guards != null) {
            // Nothing is updated when there is no status text.
            if (remaining == null) {
                return;
            }
            // seconds left before the timeout
            remaining = String.valueOf(Math.max(SplashFrame.getTimeoutSeconds(task.owner) - CountdownTask.getTicks(task), 0));
        }
        boolean bool = "0".equals(remaining);
        if (guards != null) {
            // Once the countdown reaches zero, the text is left as is.
            if (bool) {
                return;
            }
            bool = statusText.contains("$sec");
        }
        if (bool) {
            // A "$sec" placeholder is filled in place. Otherwise, the translated progress suffix
            // is appended with its own "$sec" filled.
            statusText = statusText.replace("$sec", remaining);
            if (guards != null) {
                SplashFrame.setStatusText(task.owner, statusText, true);
                return;
            }
        }
        statusText = statusText + " " + Translations.translate("Authentication_progress_bar").replace("$sec", remaining);
        SplashFrame.setStatusText(task.owner, statusText, true);
    }
}
