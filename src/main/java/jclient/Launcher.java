/*
 * Entry point of the launcher. main reads LauncherConfig's check token and, when it is present,
 * requires an argument and applies graphics and common setup. It then parses the login parameters,
 * verifies the environment and runs LauncherStartupTask through StringUtils.runAndWait. Next it
 * starts the splash download, picks a jar download mode, authenticates, and hands a LoginTask to a
 * LoginTaskRunner on UrlExecutor. Finally it waits on a lock until the runner reports done. The
 * startup task reaches look-and-feel setup through applyLookAndFeel.
 */
package jclient;

import java.io.InputStream;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.UIManager;
import javax.swing.plaf.metal.MetalLookAndFeel;

import mivalia.DontObfuscate;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import obtator.EnvironmentVerifier;
import obtator.download.LauncherJarDownloader;
import obtator.feature.welcome.SplashScreen;
import obtator.jclient.login.LoginParams;
import obtator.jclient.login.LoginParamsFactory;
import obtator.jclient.login.LoginService;
import obtator.jclient.login.UserCredentials;
import obtator.jsetting.IniFile;
import obtator.jtscomponents.plaf.JtsLookAndFeel;
import obtator.jtscomponents.plaf.ThemeManager;
import obtator.jutils.StringUtils;
import obtator.jutils.logging.config.LogConfigurator;
import obtator.security.GraphicsSettings;
import obtator.trader.common.TraderCommon;
import obtator.trader.common.url.UrlExecutor;

public class Launcher implements DontObfuscate {

    private static final Logger LOG;

    static {
        // Logging is configured before getLogger, so LOG is created under that configuration.
        LogConfigurator.configure();
        LOG = LogManager.getLogger(Launcher.class);
    }

    public static void main(final String[] args) throws InterruptedException {

        // LauncherConfig sets a three-slot array when it loads, so this is non-null unless
        // setCheckToken(null) ran first.
        int[] checkToken = LauncherConfig.getCheckToken();

        if (checkToken != null) {
            //make sure the expected number of arguments are provided
            if (args.length < 1) {
                LOG.info("Usage: java -cp <required jar files> " + Launcher.class.getName() + " <srcDir>");
                // After printing usage, the launcher exits with status 0.
                System.exit(0);
            }
            GraphicsSettings.applyPixelFormatFix();
            GraphicsSettings.allowRestrictedHeaders();
            GraphicsSettings.disableUiScaling();
            TraderCommon.initialize();
        }

        // Login parameters are taken from args here, before the startup task processes the same
        // array.
        LoginParams loginInfo = LoginParamsFactory.fromArgs( args);

        EnvironmentVerifier.verify(EnvironmentVerifier.EntryPoint.TWS_UPDATABLE);

        // The startup task writes this flag when auto-update finds other launchers running. It is
        // read only after runAndWait returns.
        final AtomicBoolean otherLaunchersDetected = new AtomicBoolean( false);
        GraphicsSettings.checkJavaFxVersion();
        StringUtils.runAndWait(new LauncherStartupTask(args, otherLaunchersDetected));
        SplashScreen.startDownload();

        if (checkToken != null) {
            // With a token there are two cases: other launchers seen means
            // downloadIgnoringDownload, and none seen means downloadDefault. Without a token, the
            // branch below hands StringUtils a one-slot array and uses downloadDefault.
            if (otherLaunchersDetected.get()) {
                LOG.warn("Downloading jars is disabled.");
                LauncherJarDownloader.downloadIgnoringDownload();
            } else {
                LauncherJarDownloader.downloadDefault();
            }
        } else {
            StringUtils.setCheckToken(new int[1]);
            LauncherJarDownloader.downloadDefault();
        }

        
        // The factory is marked ready before authentication starts.
        LoginParamsFactory.setReady(true);

        final UserCredentials loginResult =
                LoginService.authenticate(loginInfo.getUserName(), loginInfo.getPassword());

        boolean connectWithSsl = LoginService.isSslRequired(loginInfo.getUserName(),
                loginInfo.getPassword());

        final LoginTask loginTask =
                new LoginTask(loginInfo, loginResult, connectWithSsl);

        // main waits on this lock until the runner has finished and notified it.
        final Object lock = new Object();
        final LoginTaskRunner runner = new LoginTaskRunner( loginTask, lock );
        UrlExecutor.execute(runner);
        // isDone is tested before each wait. A runner that finished before this block starts is
        // not waited for, and a wakeup without completion waits again.
        synchronized (lock) {
            try {
                while (!runner.isDone()) {
                    lock.wait();
                }
            } catch (InterruptedException ex) {
                LOG.error("Failed launcher connection waiting.", ex);
            }
        }
        LOG.info("Launcher created @ " + readBuildTimestamp());
    }

    public static void initSettings () {
        // The theme name comes from the color palette entry in the settings file at IniFile's
        // path.
        ThemeManager.setThemeName(IniFile.getColorPalletName(IniFile.getIniFilePath()));
    }

    private static void setupLookAndFeel() {
        // initSettings runs first so that ThemeManager.getThemeName below returns the name loaded
        // from the settings file.
        initSettings();
        try {
            MetalLookAndFeel.setCurrentTheme(ThemeManager.createTheme(ThemeManager.getThemeName()));
            UIManager.setLookAndFeel(JtsLookAndFeel.class.getName());
        } catch (final Throwable e) {
            try {
                UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
            } catch (final Exception ex) {
                LOG.error("Exception occurred", ex);
            }
        }
    }

    private static String readBuildTimestamp() {
        final int[] checkToken = LauncherConfig.getCheckToken();
        try {
            // The properties are read from a classpath resource, with a message returned in place
            // of a timestamp when it is missing.
            final InputStream propInputStream = Launcher.class.getClassLoader().getResourceAsStream("BUILD-INF/properties");
            if (propInputStream == null) {
                return "Unable to locate launcher properties file";
            }

            final Properties properties = new Properties();
            properties.load(propInputStream);
            final Object result = properties.get("Created-Timestamp");
            propInputStream.close();
            // With a token, a missing Created-Timestamp gives "no-timestamp". Without a token, a
            // missing key throws inside this try, and the catch returns the exception text.
            if (checkToken != null) {
                if (result != null) {
                    return result.toString();
                }
                return "no-timestamp";
            }
            return result.toString();
        } catch (final Exception ex) {
            LOG.error("Error while reading launcher properites = " + ex);
            return ex.toString();
        }
    }

    static void applyLookAndFeel() {
        // Package-level entry used by LauncherStartupTask during startup.
        setupLookAndFeel();
    }

    static Logger getLogger() {
        // Shares this class's logger with LauncherStartupTask.
        return LOG;
    }

}
