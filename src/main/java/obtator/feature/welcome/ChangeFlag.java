package obtator.feature.welcome;

import obtator.jutils.StringUtils;

class ChangeFlag {

    private boolean state;

    private ChangeFlag() {}

    /**
     * Stores the new state and returns whether it differs from the previous one.
     */
    public synchronized boolean setFlag(boolean paramBoolean)
    {
        boolean previous = state;
        StringUtils[] guards = AdCacheProvider.getGuards();
        state = paramBoolean;
        boolean result = previous;
        if (guards != null)
        {
            // True only on an actual change, e.g. false to true. Setting the same value again
            // yields false.
            result = result != state;
        }
        return result;
    }

    ChangeFlag(SplashLauncher launcher) {
        this();
    }
}
