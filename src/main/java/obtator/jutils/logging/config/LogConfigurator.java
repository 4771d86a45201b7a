package obtator.jutils.logging.config;

import java.io.File;

import obtator.jsetting.AppSettings;
import obtator.jutils.AppLog;
import obtator.jutils.DiagnosticsUploader;
import obtator.jutils.logging.LogFileType;

/**
 * Sets up logging before anything else runs (Launcher's static block): the console and a daily
 * rolling file launcher.log in the data directory (AppSettings.getDataDirectory), rolled to
 * launcher.yyyyMMdd.log with 6 kept; and the diagnostics sink (AppLog.getDiagnostics) for logged throwables.
 */
public class LogConfigurator {

    private LogConfigurator() {
    }

    public static void configure() {
        LogConfig.reinitialize();
        LogConfig.addRollingFileAppender(new File(AppSettings.getDataDirectory(),
            LogFileType.TWS.logPrefix() + LogFileType.TWS.logExtension()));
        AppLog.setDiagnostics(new DiagnosticsUploader());
        LogConfig.addDiagnosticsAppender(AppLog.getDiagnostics());
    }
}
