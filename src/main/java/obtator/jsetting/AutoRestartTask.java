package obtator.jsetting;

/**
 * Stores AutoRestart in the user's own "u:name" section, where isAutoRestartFor reads it.
 */
final class AutoRestartTask implements Runnable {
    final String user;
    final boolean autoRestart;

    AutoRestartTask(String user, boolean autoRestart) {
        this.user = user;
        this.autoRestart = autoRestart;
    }

    @Override
    public void run() {
        IniFile.setSingleValue(IniFile.userSectionFor(user), "AutoRestart", Boolean.toString(autoRestart));
    }
}
