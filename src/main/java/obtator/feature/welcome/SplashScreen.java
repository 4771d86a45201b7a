package obtator.feature.welcome;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import jclient.LauncherConfig;
import obtator.autoupdate.InstallerType;
import obtator.ibgconnect.BridgeRegistry;
import obtator.jclient.LoginDialogsManager;
import obtator.jsetting.IniFile;
import obtator.jutils.FileDownloader;
import obtator.jutils.FileUtils;
import obtator.jutils.NamedThread;
import obtator.jutils.StringUtils;
import obtator.trader.common.ErrorIcons;

/**
 * Handles the optional private splash image: downloading it into the user's directory, removing
 * it, and falling back to the built-in images.
 */
public class SplashScreen {
    private static final Logger LOG = LogManager.getLogger(SplashScreen.class);
    private static final String SPLASH_URL_SYSPROP = "jnlp.splashUrl";
    private static final String SPLASH_FILE = "splash_screen_image";
    /**
     * A private image must be taller and wider than this, so at least 100 by 100 pixels, to be
     * used.
     */
    private static final int SPLASH_SIZE_LIMIT = 99;

    private static String overrideUrl;
    
   
    /**
     * Used only when the jnlp.splashUrl system property is blank.
     */
    public static void setOverrideUrl(String overrideUrl)
    {
        SplashScreen.overrideUrl = overrideUrl;
    }
    
    /**
     * Downloads the private splash image into the user's directory, or removes it when no splash URL is set.
     */
    public static void startDownload()
    {
        StringUtils[] guards = AdCacheProvider.getGuards();
        // Runs only when there is no bridge. With a bridge, the cached image is neither downloaded
        // nor removed.
        if (!BridgeRegistry.hasNoBridge()) {
        	return;
        }
        final String splashUrl = getSplashUrl();
        if (guards != null) {
            // A blank URL deletes any earlier download so that a stale image is not shown on the
            // next start.
            if (StringUtils.isBlank(splashUrl)) {
                deletePrivateSplash();
                return;
            }
        }
        // Downloads on a separate named thread so that the caller never waits on the network.
        new NamedThread(new DownloadTask(splashUrl), SplashScreen.class.getSimpleName() + "-Download").start();
    }
    
    /**
     * Reads the private splash image from the user's directory. If it is missing or too small,
     * the product default image is used.
     * 
     * @return splash image
     */
    public static Image getSplashImage(boolean desktopManager)
    {
        StringUtils[] guards = AdCacheProvider.getGuards();
        Image image = null;
        boolean dialogEnabled = LoginDialogsManager.isDialogEnabled();
        // The private image is skipped when the login dialog is enabled or a bridge exists.
        if ((guards == null || !dialogEnabled) && BridgeRegistry.hasNoBridge()) {
            File read = new File(getSplashFilePath());
            if (guards == null || read.exists()) {
                try {
                    // ImageIO.read returns null when no reader recognises the file, hence the null
                    // check below.
                    BufferedImage loaded = ImageIO.read(read);
                    if (guards == null) {
                        if (loaded.getHeight() > SPLASH_SIZE_LIMIT) {
                            image = loaded;
                        }
                    } else if (loaded != null && loaded.getHeight() > SPLASH_SIZE_LIMIT
                            && loaded.getWidth() > SPLASH_SIZE_LIMIT) {
                        image = loaded;
                    }
                } catch (Exception e) {
                    // A read failure is only logged, and the default image is used instead.
                    LOG.error("Cannot read Private Splash Image: " + e.getMessage());
                }
            }
        }
        if (guards == null) {
            return image;
        }
        if (image == null) {
            image = getDefaultImage(desktopManager);
        }
        return image;
    }
    
    private static Image getDefaultImage(boolean paramBoolean)
    {
        StringUtils[] guards = AdCacheProvider.getGuards();
        boolean bool = LoginDialogsManager.isDialogEnabled();
        if (guards != null) {
            // Precedence is dialog, then Lynx, then unrestricted (unless for the desktop manager),
            // then white-label or default.
            if (bool) {
                return ErrorIcons.DIALOG_SPLASH.getImage();
            }
            if (LauncherConfig.isLynx()) {
                return ErrorIcons.LYNX_SPLASH.getImage();
            }
            if (IniFile.isUnrestricted() && !paramBoolean) {
                return InstallerType.getInstance().isInstall4jWhiteLabeled() ? ErrorIcons.UNRESTRICTED_WHITE_LABEL_SPLASH.getImage()
                        : ErrorIcons.UNRESTRICTED_SPLASH.getImage();
            }
            bool = InstallerType.getInstance().isInstall4jWhiteLabeled();
        }
        return bool ? ErrorIcons.WHITE_LABEL_SPLASH.getImage() : ErrorIcons.DEFAULT_SPLASH.getImage();
    }

    private static String getSplashUrl()
    {
        String url = getJnlpSplashUrl();
        StringUtils[] guards = AdCacheProvider.getGuards();
        String result = url;
        if (guards != null) {
            // The override URL applies only when the system property is blank.
            result = StringUtils.isBlank(result) ? overrideUrl : url;
        }
        return result;
    }
    
    private static String getJnlpSplashUrl()
    {
        return System.getProperty("jnlp.splashUrl");
    }
    
    private static String getSplashFilePath()
    {
        // Plain concatenation with no separator added, so the user directory value must already
        // end with one.
        return AdCacheProvider.getUserDir() + "splash_screen_image";
    }

    private static boolean deletePrivateSplash()
    {
        StringUtils[] guards = AdCacheProvider.getGuards();
        File file = new File(getSplashFilePath());
        boolean isFile = file.isFile();
        if (guards != null) {
            if (isFile) {
                LOG.info("Removing splash_screen_image file from user's directory");
                // Returns false when there was no file to delete.
                return file.delete();
            }
            isFile = false;
        }
        return isFile;
    }

    private static boolean downloadSplash(String url)
    {
        StringUtils[] guards = AdCacheProvider.getGuards();
        boolean result = false;
        try {
            String path = getSplashFilePath();
            FileDownloader downloader = new PrivateSplashDownloadListener(path);
            FileUtils.download(url, path, downloader);
            boolean succeeded = downloader.isSuccessful();
            if (guards != null) {
                // On failure, any existing file is kept, and the message says whether one exists.
                if (!succeeded) {
                    String message = new File(path).isFile()
                            ? String.format("Unable to update %s, using existing file", path)
                            : String.format("%s is missing, unable to update", path);
                    LOG.info("Private Splash: " + message);
                    return result;
                }
                // After success, the result is whether the file was actually downloaded, not
                // success alone.
                succeeded = downloader.isDownloaded();
            }
            result = succeeded;
        } catch (Exception e) {
            // Exceptions are logged and reported as false.
            LOG.catching(e);
        }
        return result;
    }

    static boolean downloadSplashFor(String url)
    {
        return downloadSplash(url);
    }

    static Logger getLogger()
    {
        return LOG;
    }
}
