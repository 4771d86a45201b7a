/*
 * Builds the launcher's list of internal and third-party jars from LauncherConfig and registers
 * each one with a new JarUpdater. Unless asked only to register, it then queues the missing or
 * modified jars into a DownloadManager. The updater and the manager are kept in one shared static
 * DownloaderState, and getDownloader and getDownloadCache read back whatever the latest run stored
 * there. The configured main jar is first checked against a remote SHA-256 file, and its download
 * is skipped when the check does not pass. Every base URL goes through resolveUrl, and older local
 * copies of modified jars are deleted through OldJarFilter before queuing.
 */
package obtator.download;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import jclient.LauncherConfig;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import obtator.download.util.DownloadManager;
import obtator.download.util.JarUpdater;
import obtator.download.util.DownloadItem;
import obtator.jsetting.AppSettings;
import obtator.jutils.FileUtils;
import obtator.jutils.CheckHbSitesToken;
import obtator.jutils.DialogUtils;
import obtator.jutils.StringUtils;
import obtator.jutils.RemoteFile;
import obtator.ji18n.Translations;
import obtator.trader.common.url.TraderUrl;

public class LauncherJarDownloader {
  private static final Logger log = LogManager.getLogger(LauncherJarDownloader.class);
  private static final String sha256Suffix = ".sha256";
  /**
   * Shared holder for the updater and the manager; downloadJars writes to it and the two static
   * getters read from it.
   */
  private static final DownloaderState downloaderState = new DownloaderState(null);
  /**
   * Seed that OldJarFilter reads through getSeed; it is set to 99 when the class loads, and
   * OldJarFilter's constructor may raise it by one.
   */
  private static int x;

  static {
   setSeed(99);
  }

  /**
   * Returns the updater stored by the latest run that registered at least one jar.
   */
  public static JarUpdater getDownloader() {
   return DownloaderState.getUpdater(downloaderState);
  }

  /**
   * Returns the manager created by the latest run that found jars to update; a run with nothing to
   * update leaves the previous manager in place.
   */
  public static DownloadManager getDownloadCache() {
   return DownloaderState.getDownloadManager(downloaderState);
  }

  private LauncherJarDownloader() {
  }

  public static void downloadDefault() {
   downloadAll(false);
  }

  /**
   * Registers the jars and publishes the updater, but deletes and queues nothing.
   */
  public static void downloadIgnoringDownload() {
   downloadJars(false, true);
  }

  /**
   * Passes ignoreDate to every addJar call, then deletes old copies and queues updates as usual.
   */
  public static void downloadAll(boolean ignoreDate) {
   downloadJars(ignoreDate, false);
  }

  private static void downloadJars(boolean ignoreDate, boolean ignoreDownload) {
      String internalJars = LauncherConfig.getInternalJars();
      String internalJarUrl = LauncherConfig.getInternalJarsUrl();
      String thirdPartyJars = LauncherConfig.getThirdPartyJars();
      String thirdPartyJarsUrl = LauncherConfig.getThirdPartyJarsUrl();
      String mainJarName = LauncherConfig.getMainJarName();
      String mainJarDigest = LauncherConfig.getMainJarDigest();
      JarUpdater downloader = new JarUpdater();

      try {
         log.info("Initializing launcher downloader [internalJars={},internalJarsUrl={},thirdPartyJars={},thirdPartyJarsUrl={},mainJarName={},mainJarDigest={},ignoreDate={},ignoreDownload={}]...", internalJars, internalJarUrl, thirdPartyJars, thirdPartyJarsUrl, mainJarName, mainJarDigest, ignoreDate, ignoreDownload);
         // A jar list without its base URL makes the configuration unusable; an empty list needs
         // no URL.
         boolean requiredLauncherPropertiesSet = true;
         if (StringUtils.isNotEmpty(internalJars)) {
            if (StringUtils.isEmpty(internalJarUrl)) {
               requiredLauncherPropertiesSet = false;
            }
         }

         if (StringUtils.isNotEmpty(thirdPartyJars)) {
            if (StringUtils.isEmpty(thirdPartyJarsUrl)) {
               requiredLauncherPropertiesSet = false;
            }
         }

         // Returns before anything is registered, so the shared state keeps its previous contents.
         if (!requiredLauncherPropertiesSet) {
            log.error("Required launcher properties are not set.");
            DialogUtils.showError(null, Translations.translate("Obtator_invalid_config"));
            return;
         }

         // The digest check runs only when both the main jar name and its expected digest are
         // configured.
         boolean verifyMainJarDigest = StringUtils.isNotEmpty(mainJarName) && StringUtils.isNotEmpty(mainJarDigest);
         if (StringUtils.isNotEmpty(internalJars)) {
            // Names are separated by ':', so 'a.jar:b.jar' registers two jars under the same base
            // URL.
            String[] internalJarNames = internalJars.split(":");
            int internalJarCount = internalJarNames.length;

            for(int i = 0; i < internalJarCount; ++i) {
               String jar = internalJarNames[i];
               // A main jar whose remote digest differs (or cannot be checked) is registered but not downloaded.
               boolean skipDownload = false;

               if (verifyMainJarDigest && mainJarName.equals(jar)) {
                  // The digest file sits beside the jar: base URL, then '/', then the jar name,
                  // then '.sha256'.
                  URL u = resolveUrl(internalJarUrl + '/' + mainJarName + sha256Suffix);
                  RemoteFile digestUrl = new RemoteFile(u.toExternalForm(), 60000, 30000, CheckHbSitesToken.DO_NOT_CHECK_HB_SITES);
                  Path tempFile = null;
                  log.info("Verifying SHA-256 digest [digestUrl={},expectedDigest={}]...", digestUrl, mainJarDigest);

                  try {
                     // The temp file holds the downloaded digest and is removed in the finally
                     // block whether the check passes or fails.
                     tempFile = Files.createTempFile("digest", (String)null);
                     FileUtils.download(digestUrl, tempFile);
                     String actualDigest = new String(Files.readAllBytes(tempFile), StandardCharsets.US_ASCII);
                     // The whole file content, read as US-ASCII, must equal the expected digest
                     // ignoring case; nothing is trimmed, so extra characters such as a trailing
                     // newline count as a mismatch.
                     if (actualDigest.equalsIgnoreCase(mainJarDigest)) {
                        log.info("Remote '{}' is compatible with this launcher.", jar);
                     } else {
                        log.warn("'{}' will not be downloaded (not compatible with this launcher) [actualDigest={},expectedDigest={}].", mainJarName, actualDigest, mainJarDigest);
                        skipDownload = true;
                     }
                  } catch (IOException e) {
                     // A failed download or read is handled like a mismatch: the jar is still
                     // registered, with its download skipped.
                     log.error(String.format("'%s' will not be downloaded (unable to verify digest).", mainJarName), e);
                     skipDownload = true;
                  } finally {
                     FileUtils.deleteQuietly(tempFile);
                  }
               }

               // Each jar is registered against the resolved base URL, and its name is passed
               // separately.
               URL u = resolveUrl(internalJarUrl);
               downloader.addJar(u, jar, ignoreDate, skipDownload);
            }
         }

         if (StringUtils.isNotEmpty(thirdPartyJars)) {
            String[] thirdPartyJarNames = thirdPartyJars.split(":");
            int thirdPartyJarCount = thirdPartyJarNames.length;

            for(int i = 0; i < thirdPartyJarCount; ++i) {
               String jar = thirdPartyJarNames[i];

               URL u = resolveUrl(thirdPartyJarsUrl);
               // Third-party jars are never digest-checked, so skipDownload is always false for
               // them.
               downloader.addJar(u, jar, ignoreDate, false);
            }
         }
      } catch (MalformedURLException e) {
         // A malformed URL aborts the whole run, so jars already added to the local updater are
         // dropped and the shared state stays as it was.
         log.catching(e);
         DialogUtils.showError(null, Translations.translate("Obtator_invalid_config"));
         return;
      }

      // When no jars are registered, the previously stored updater is kept.
      if (downloader.getFiles().isEmpty()) {
         return;
      } else {
         // The updater is stored before the ignoreDownload check, so downloadIgnoringDownload
         // still publishes it.
         DownloaderState.setUpdater(downloaderState, downloader);
         if (ignoreDownload) {
            return;
         }

         Iterator files = downloader.getFiles().iterator();

         while(files.hasNext()) {
            DownloadItem file = (DownloadItem)files.next();
            // Old copies are removed for each modified jar before the update list is read.
            if (file.isModified()) {
               deleteOldJars(file);
            }
         }

         List filesToUpdate = downloader.getFilesToUpdate();
         if (filesToUpdate != null && filesToUpdate.size() > 0) {
            log.info("Launcher will download the following missing/modified jars:");
            Iterator logged = filesToUpdate.iterator();

            while(logged.hasNext()) {
               DownloadItem f = (DownloadItem)logged.next();
               log.info("   " + f.getLocalFile() + " from: " + f.getRemoteUrl() + ", size: " + f.getRemoteSize() + ", modified: " + new Date(f.getRemoteModified()));
            }
         }

         if (filesToUpdate.size() > 0) {
            // A fresh manager replaces any previous one, and each missing or modified item is
            // added to it.
            DownloaderState.setDownloadManager(downloaderState, new DownloadManager());
            Iterator queued = filesToUpdate.iterator();

            while(queued.hasNext()) {
               DownloadItem f = (DownloadItem)queued.next();
               DownloaderState.getDownloadManager(downloaderState).add(f);
            }
         }
      }
   }

/**
 * Parses the URL and, when TraderUrl.isChinesePeer accepts the host from the server settings,
 * rebuilds it on a fixed mirror host keeping only the protocol and path, so any port, query or
 * fragment is dropped; unparsable input throws MalformedURLException.
 */
private static URL resolveUrl(String url) throws MalformedURLException {
      URL u = new URL(url);
      String brokerUrl = AppSettings.getInstance().getServerConfig().getHost();
      if (TraderUrl.isChinesePeer(brokerUrl)) {
         u = new URL(u.getProtocol(), "download.cn-mirror.example", u.getPath());
         log.info("Chinese peer detected ('{}') - URL '{}' switched to '{}'.", brokerUrl, url, u);
      }

      return u;
   }

   /**
    * Deletes the files in the item's local directory that OldJarFilter accepts. listFiles returns
    * null when the directory cannot be read, and then nothing is removed; a failed delete is not
    * reported.
    */
   private static void deleteOldJars(DownloadItem f) {
      String jarName = FileUtils.getJarName(f.getFileName());
      File jarFile = f.getLocalFile();
     File[] oldJars = f.getLocalDir().listFiles(new OldJarFilter(f.getBaseName(), jarName, jarFile));
      if (oldJars != null) {
         File[] candidates = oldJars;
         int count = oldJars.length;

         for(int i = 0; i < count; ++i) {
            File oldJar = candidates[i];
            log.info("Removing old jar: " + oldJar.getPath());
            oldJar.delete();
         }
      }

   }

   /**
    * Returns the file name up to its first underscore: 'core_1.2' gives 'core', a name without '_'
    * is returned whole, and an empty name gives ''.
    */
   private static String extractJarName(File file) {
      String fileName = FileUtils.getFileName(file);
      if (!StringUtils.isNotEmpty(fileName)) {
         return "";
      } else {
         int us = fileName.indexOf('_');
         return us >= 0 ? fileName.substring(0, us) : fileName;
      }
   }

   /**
    * Package-level access so that OldJarFilter can compare jar-name prefixes.
    */
   static String getJarName(File file) {
      return extractJarName(file);
   }

   public static void setSeed(int x) {
      LauncherJarDownloader.x = x;
   }

   public static int getSeed() {
      return x;
   }

   /**
    * Returns 43 when the seed is 0, and 0 otherwise.
    */
   public static int getSeedOffset() {
      return getSeed() == 0 ? 43 : 0;
   }
}
