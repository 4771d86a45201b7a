/*
 * A Runnable that main runs once at launcher start. It processes the arguments, makes sure the
 * settings file exists and records its original state, loads the locale and applies the look and
 * feel. Then, when a check token is present and the installer type is updatable, it runs the
 * auto-update check. It reports other running launchers back to main through the shared
 * AtomicBoolean.
 */
package jclient;

import java.util.concurrent.atomic.AtomicBoolean;

import obtator.ArgumentProcessor;
import obtator.autoupdate.AutoUpdateRunner;
import obtator.autoupdate.InstalledLaunchersRunningException;
import obtator.autoupdate.InstallerType;
import obtator.feature.configure.language.LocaleLoader;
import obtator.jsetting.IniFile;

final class LauncherStartupTask implements Runnable {

    /**
     * These are the same array that main passed in and also gave to LoginParamsFactory.
     */
    final String[] args;
    final AtomicBoolean otherLaunchersDetected;

    LauncherStartupTask(String[] args, AtomicBoolean otherLaunchersDetected) {
        this.args = args;
        this.otherLaunchersDetected = otherLaunchersDetected;
    }

    @Override
    public void run() {
        // The token is read once at the start of run and decides the auto-update branch below.
        final int[] checkToken = LauncherConfig.getCheckToken();
        ArgumentProcessor.process(args);
        // The settings file is made when missing, so that the settings can be saved to it.
        new IniFile().touchFile(IniFile.getIniFilePath());
        // This runs after touchFile, so the file it records exists at that point.
        IniFile.rememberOriginalFile();
        LocaleLoader.initAtStart(args);
        // The look and feel is applied after the settings file is in place, because initSettings
        // reads the theme name from it.
        Launcher.applyLookAndFeel();
        // Manage running of the installer, also called auto-update
        if (checkToken != null) {
            if (InstallerType.getInstance().isInstall4jUpdatable()) {
                try {
                    AutoUpdateRunner.checkForUpdateOrExit();
                } catch (final InstalledLaunchersRunningException ex) {
                    // Only InstalledLaunchersRunningException is caught here. Setting the flag
                    // makes main use downloadIgnoringDownload.
                    Launcher.getLogger().error("Auto-update was not performed (other launchers were detected).");
                    this.otherLaunchersDetected.set(true);
                }
            }
        }
    }
}
