/*
 * Static-only helper that keeps the locales jar current, loads what it holds and chooses the
 * locale the client runs with. initLocales downloads the jar when an update setting exists. On the
 * first call, or after a fresh download, it reads locales.xml into SUPPORTED_LOCALES, flag images
 * into FLAG_ICONS and per-locale dictionaries into LocalizedStrings, then gives Translations a
 * class loader over the jar. applyLocale then tries the ini value, a locale argument, the OS
 * locale and finally the default, and records the winner in the "locale_to_use" system property.
 * getSupportedLocales and getFlagIcon expect initLocales to have run first.
 */
package obtator.feature.configure.language;

import feature.configure.language.SupportedLocale;
import feature.configure.language.SupportedLocaleXmlParser;
import feature.configure.language.SupportedLocales;

import java.awt.Toolkit;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.swing.ImageIcon;

import jclient.LauncherConfig;
import jutils.ArString;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import obtator.jclient.login.SettingsStore;
import obtator.jsetting.AppSettings;
import obtator.jsetting.IniValue;
import obtator.jsetting.IniFile;
import obtator.ji18n.Locales;
import obtator.ji18n.Translations;
import obtator.jutils.AppLog;
import obtator.jutils.CheckHbSitesToken;
import obtator.jutils.FileUtils;
import obtator.jutils.RemoteFile;
import obtator.jutils.StringUtils;
import obtator.trader.common.url.TraderUrl;

public class LocaleLoader {

	private static final Logger LOG = LogManager.getLogger();
	/**
	 * Read once when the class initializes, so a later Locale.setDefault call such as
	 * resetDefaultLocale does not change what applyOsLocale tries.
	 */
	private static final Locale DEFAULT_LOCALE = Locale.getDefault();

	private static final String LOCALE_KEY = "locale";

	public static final String LOCALES_JAR_NAME = "locales.jar";

	protected static final String CONFIRMED_TRANSLATIONS_KEY = "ConfirmedTranslations";
	protected static final String TRANSLATION_SEPARATOR = ";";

	/**
	 * Keyed by SupportedLocale name and kept in locales.xml order, so getSupportedLocales returns
	 * entries in that order; cleared and refilled on each load.
	 */
	private static final Map<String, SupportedLocale> SUPPORTED_LOCALES = new LinkedHashMap<String, SupportedLocale>();
	/**
	 * Keys are upper-cased country codes, matching the upper-casing done in getFlagIcon.
	 */
	private static final Map<String, ImageIcon> FLAG_ICONS = new HashMap<String, ImageIcon>();

	/**
	 * Set on the first initLocales call; after that, resources reload only when a download brings
	 * a new jar.
	 */
	private static boolean LOCALES_LOADED = false;
	
	/**
	 * Null until initLocales runs; while it is null, createLocaleClassLoader hands back the parent
	 * loader unchanged.
	 */
	private static URL LOCALES_URL = null;

	/**
	 * Non-null on the normal path; LanguageConfigDialog reads it.
	 */
	private static String token = "gV0Z5b";

	public static String getToken() {
		return token;
	}

	public static void setToken(String token) {
		LocaleLoader.token = token;
	}

	/**
	 * Prefers the launcher install directory; without one it falls back to the settings data
	 * directory and logs a warning with the resolved path.
	 */
	private static File getJarsDirectory() {
		String installDirProp = LauncherConfig.getInstallDir();
		File jarFile;
		if (StringUtils.isNotEmpty(installDirProp)) {
			jarFile = new File(installDirProp, "jars");
		} else {
			jarFile = new File(AppSettings.getDataDirectory(), "jars");
			LOG.warn("The locales jar directory resolved to '{}' ('installDir' system property is not set).",
					jarFile.getAbsolutePath());
		}
		return jarFile;
	}

	private static File getLocalesJarFile() {
		File jarFile = new File(getJarsDirectory(), LOCALES_JAR_NAME);

		return jarFile;
	}

	protected LocaleLoader() {
		// Always throws, so the class cannot be instantiated, not even through a subclass
		// constructor that reaches this one.
		throw new AssertionError();
	}

	public static void initLocales() {
		// Stays false when no update setting exists, so no download is tried and only the first
		// call loads resources; later calls return early.
		boolean localesFileUpToDate = false;
		
		if (StringUtils.isNotEmpty(IniFile.getUpdateSetting())) {
			localesFileUpToDate = updateLocalesJar(getLocalesJarFile(), getLocalesDownload());
		}
		
		// reload only after a fresh download or on the first call
		if (!localesFileUpToDate && LOCALES_LOADED) {
			return;
		}
		LOCALES_LOADED = true;
		setLocalesUrl(FileUtils.toUrl(getLocalesJarFile()));
		loadLocalesResources();
		// The new loader's parent is Translations' own defining loader, so resources missing from
		// the jar still resolve as before.
		Translations.setClassLoader(createLocaleClassLoader(Translations.class.getClassLoader()));
	}
	
	/**
	 * Returns true only when the download neither failed nor stayed incomplete and the listener
	 * reports a file was actually fetched. An already-current file, a failure or any exception
	 * yields false, and the jar on disk is left in place.
	 */
	protected static boolean updateLocalesJar(File file, RemoteFile remoteFile) {
		boolean isDownloadSuccessful = false;
		
		try {
			String localPath = file.getAbsolutePath();
			LocaleDownloadListener localeDownloadListener = new LocaleDownloadListener(localPath);

			FileUtils.download(remoteFile, localPath, localeDownloadListener, FileUtils.DOWNLOAD_DEFAULT);

			// Failure is judged both by FileUtils' record for this path and by the listener's
			// completion flag; either one marks the attempt failed.
			boolean downloadFailed = FileUtils.isDownloadFailed(localPath) || !localeDownloadListener.isCompleted();
			
			if (downloadFailed) {
				String errorMsg;
				// The warning differs by whether an older jar exists on disk to keep using.
				if (file.isFile()) {
					errorMsg = String.format("unable to update %s, using existing version", file.getName());
				} else {
					errorMsg = String.format("%s is missing and cannot update", file.getName());
				}
				AppLog.warn("LOCALE: " + errorMsg);
			} else {
				isDownloadSuccessful = localeDownloadListener.isDownloaded();
			}
		} catch (Exception ex) {
			AppLog.error(ex);
		}

		return isDownloadSuccessful;
	}
	
	protected static void setLocalesUrl(URL newLocalesUrl) {
		LOCALES_URL = newLocalesUrl;
	}
	
	
	/**
	 * Returns null when no settings store is available; writeSetting likewise does nothing in that
	 * case.
	 */
	protected static String readSetting(String key) {
		SettingsStore settings = AppSettings.getSettingsStore();
		if (settings != null) {
			return settings.getValue(key);
		}
		return null;
	}
	
	protected static void writeSetting(String key, String value) {
		SettingsStore settings = AppSettings.getSettingsStore();
		if (settings != null) {
			settings.setValue(key, value);
		}
		
	}
	
	/**
	 * A non-empty "Locale" setting is used as a base, so a base "B" gives "B/locales.jar", checked
	 * with CHECK_HB_SITES. Without it, the address comes from TraderUrl's Java classes location
	 * with an empty suffix.
	 */
	public static RemoteFile getLocalesDownload() {
		RemoteFile remoteFile;
		String baseUrl = readSetting("Locale");

		LOG.debug("baseUrl={}", baseUrl);

		if (StringUtils.isNotEmpty(baseUrl)) {
			remoteFile = new RemoteFile(baseUrl + "/" + LOCALES_JAR_NAME, CheckHbSitesToken.CHECK_HB_SITES);
		} else {
			remoteFile = TraderUrl.forJavaClasses(LOCALES_JAR_NAME).fetchWithSuffix("");
		}

		return remoteFile;
	}

	/**
	 * Falls back to the parent itself when LOCALES_URL is null or construction throws, so the
	 * caller always gets a usable loader.
	 */
	public static ClassLoader createLocaleClassLoader(ClassLoader parentClassLoader) {
		ClassLoader localeClassLoader = parentClassLoader;
		try {
			URL localesJarUrl = LOCALES_URL;
			if (localesJarUrl != null) {
				localeClassLoader = new URLClassLoader(new URL[] { localesJarUrl }, parentClassLoader);

				AppLog.info("LOCALE: created classloader " + localeClassLoader + " with " + localesJarUrl + ", parent: " + parentClassLoader);
			}
		} catch (Exception ex) {
			AppLog.error("LOCALE: could not create classloader", ex);
		}

		return localeClassLoader;
	}

	private static String readIniLocale(IniFile iniFile) {
		// Reads key "Locale" in section "Logon", passing an empty string as the default.
		String iniLocale = new IniValue(iniFile, "Logon", "Locale", "").getValue();
		
		return iniLocale;
	}
	
	/**
	 * Returns null when the ini file fails to load or reading it throws.
	 */
	public static String getIniLocale() {
		try {
			IniFile iniFile = new IniFile();
			if(iniFile.loadFile(IniFile.getIniFilePath())) {
				return readIniLocale(iniFile);
			}
			 
		} catch (Exception ex) {
			AppLog.error(ex);
		}
		
		return null;
	}

	public static void resetDefaultLocale() {
		// Changes only the JVM default locale; the "locale_to_use" property is left as it is.
		Locale.setDefault(Locale.US);
	}

	/**
	 * Each source is tried only if the one before it applied nothing. The ini is tried only when
	 * applySettingsLocale is true. Because applyIniLocale falls back to the default on its own, a
	 * non-empty ini value always ends the chain there.
	 */
	public static void applyLocale(boolean applySettingsLocale, IniFile iniFile, Properties clientProperties) {
		boolean localeApplied = false;

		if (applySettingsLocale) {
			localeApplied = applyIniLocale(iniFile);
		}

		if (!localeApplied) {
			localeApplied = applyArgumentLocale(clientProperties);
		}

		if (!localeApplied) {
			localeApplied = applyOsLocale();
		}

		if (!localeApplied) {
			setLocale(Locales.DEFAULT_LOCALE);
		}
	}

	/**
	 * At start: loads the locale pack, then applies the locale from the ini, a locale=xx argument
	 * or the OS.
	 */
	public static void initAtStart(String[] args) {
		initLocales();
		Properties clientProperties = new Properties();
		for (String arg : args) {
			// Only arguments of the form locale=value are taken, e.g. "locale=de_DE" stores
			// "de_DE" after skipping the 7 characters of "locale="; when the argument is repeated,
			// the last one wins.
			if (arg.startsWith(LOCALE_KEY + "=")) {
				clientProperties.setProperty(LOCALE_KEY, arg.substring(LOCALE_KEY.length() + 1));
			}
		}
		IniFile iniFile = new IniFile();
		// The load result is ignored; applyLocale then reads whatever this IniFile holds.
		iniFile.loadFile(IniFile.getIniFilePath());
		applyLocale(true, iniFile, clientProperties);
	}

	private static boolean applyIniLocale(IniFile iniFile) {
		boolean localeApplied = false;
		String iniLocale = readIniLocale(iniFile);
		if(StringUtils.isNotEmpty(iniLocale)) {
			AppLog.info("Locale from ini: "+ iniLocale);
			localeApplied = trySetLocale(iniLocale, false);
			// An unsupported ini value still counts as applied, by forcing the default locale, so
			// the argument and the OS locale are not consulted.
			if (!localeApplied) {
				setLocale(Locales.DEFAULT_LOCALE);
				localeApplied = true;
			}
		}

		return localeApplied;
	}

	private static boolean applyArgumentLocale(Properties clientProperties) {
		boolean localeApplied = false;
		if (clientProperties.containsKey(LOCALE_KEY)) {
			String argLocale = clientProperties.getProperty(LOCALE_KEY);
			AppLog.info("LOCALE: from argument: " + argLocale);

			localeApplied = trySetLocale(argLocale, false);
		}
		return localeApplied;
	}

	private static boolean applyOsLocale() {
		AppLog.info("LOCALE: from OS: " + DEFAULT_LOCALE);

		// Passing true means the OS locale must also be marked verified; e.g. a supported but
		// unverified "fr_FR" is rejected and applyLocale falls through to the default.
		boolean localeApplied = trySetLocale(Locales.languageKey(DEFAULT_LOCALE), true);
		return localeApplied;
	}

	/**
	 * Accepts a locale when it equals the default locale's key, or when it is in SUPPORTED_LOCALES
	 * and, if defaultLocale is true, also verified. A null or empty value finds no supported
	 * locale and returns false.
	 */
	private static boolean trySetLocale(String locale, boolean defaultLocale) {
		boolean localeApplied = false;
		
		// the default locale is accepted even when it is not in the supported list
		if(locale != null && locale.equals(Locales.languageKey(Locales.DEFAULT_LOCALE))) {
			setSystemLocale(locale);
			localeApplied = true;
			
		} else {
			SupportedLocale supportedLocale = findSupportedLocale(locale);
	
			if (supportedLocale != null) {
				if (!defaultLocale || supportedLocale.isVerified()) {
					setSystemLocale(locale);
					localeApplied = true;
				} else {
					AppLog.info("LOCALE: " + locale + ": not verified");
				}
			} else {
				AppLog.info("LOCALE: " + locale + ": not translated");
			}
		}
		
		return localeApplied;
	}

	/**
	 * Writes the language key to the active ini file, and also to the original file when one
	 * exists.
	 */
	public static void saveLocale(Locale newLocale) {
		String iniValue = Locales.languageKey(newLocale);
		IniFile.setLocale(IniFile.getIniFilePath(), iniValue);
		
		if (IniFile.hasOriginalFile()) {
			// keep original ini file updated as well
			IniFile.setLocale(IniFile.getOriginalFile(), iniValue);
		}
	}

	private static String getLocalesJarPath() {
		File jarFile = new File(getJarsDirectory(), LOCALES_JAR_NAME);

		String jarPath = jarFile.getAbsolutePath();
		return jarPath;
	}

	private static URL getLocalesJarUrl() {
		URL jarUrl = null;
		try {
			File jarFile = new File(getJarsDirectory(), LOCALES_JAR_NAME);
			jarUrl = jarFile.toURI().toURL();
		} catch (MalformedURLException ex) {
			
		}

		return jarUrl;
	}

	/**
	 * Records the language key only in the "locale_to_use" system property; Locale.getDefault is
	 * not changed.
	 */
	public static void setLocale(Locale locale) {
		setSystemLocale(Locales.languageKey(locale));
	}

	private static void setSystemLocale(String locale) {
		System.setProperty("locale_to_use", locale);
	}

	public static SupportedLocale[] getSupportedLocales() {
		AppLog.check(LOCALES_LOADED, "LOCALE: should have checked locales.jar before looking for supported locales");
		// Returns a new array on every call; AppLog.check flags calls made before initLocales has
		// loaded the jar.
		return SUPPORTED_LOCALES.values().toArray(new SupportedLocale[0]);
	}

	public static ImageIcon getFlagIcon(String country) {
		AppLog.check(LOCALES_LOADED, "LOCALE: should have checked locales.jar before looking for country flag");
		return FLAG_ICONS.get(country.toUpperCase());
	}

	/**
	 * An empty or null key returns null without a lookup; otherwise the name must match a loaded
	 * locale exactly.
	 */
	public static SupportedLocale findSupportedLocale(String localeToSet) {
		SupportedLocale l = StringUtils.isEmpty(localeToSet) ? null
				: SUPPORTED_LOCALES.get(localeToSet);
		
		return l;
	}

	/**
	 * Reads only a non-empty regular file. Supported locales load first, because both the flag and
	 * the dictionary steps iterate SUPPORTED_LOCALES. The short-lived class loader is closed once
	 * the bundles are read, and the zip is closed in the finally block whatever happens.
	 */
	private static void loadLocalesResources() {
		ZipFile localesJar = null;
		try {
			File jarFile = new File(getLocalesJarPath());
			if (jarFile.isFile() && jarFile.length() > 0) {
				localesJar = new ZipFile(jarFile);
				loadSupportedLocales(localesJar);
				loadFlagImages(localesJar);

				URL jarUrl = getLocalesJarUrl();
				if (jarUrl != null) {
					// This loader uses the system class loader as its parent and serves only for
					// reading bundles here; the loader Translations gets is made separately by
					// createLocaleClassLoader.
					URLClassLoader localeClassLoader = new URLClassLoader(new URL[] { jarUrl });
					try {
						loadLocaleDictionaries(localeClassLoader);
					} finally {
						localeClassLoader.close();
					}
				}
			}
		} catch (Exception ex) {
			AppLog.error("LOCALE: error loading resources from " + LOCALES_JAR_NAME, ex);
		} finally {
			FileUtils.closeQuietly(localesJar);
		}
	}

	private static void loadSupportedLocales(ZipFile localesJar) {
		// Cleared before parsing, so a failed parse leaves the map empty rather than holding the
		// previous jar's locales.
		SUPPORTED_LOCALES.clear();
		try {
			Iterable<SupportedLocale> locales = parseLocalesXml(localesJar);

			for (SupportedLocale supportedLocale : locales) {
				SUPPORTED_LOCALES.put(supportedLocale.getName(), supportedLocale);
			}

			AppLog.info("LOCALE: " + String.format("loaded %s supported locales", SUPPORTED_LOCALES.size()));

		} catch (Exception ex) {
			AppLog.error("LOCALE: error loading supported locales", ex);
		}
	}

	private static SupportedLocales parseLocalesXml(ZipFile jarFile) throws Exception  {
		SupportedLocales supportedLocales = new SupportedLocales();

		InputStream is = null;
		try {
			// locales.xml is expected at the root of the jar.
			ZipEntry localesXmlEntry = jarFile.getEntry("locales.xml");
			is = jarFile.getInputStream(localesXmlEntry);

			SupportedLocaleXmlParser.parse(supportedLocales, is);  
		} finally {
			FileUtils.closeQuietly(is);
		}
		
		return supportedLocales;
	}

	private static void loadFlagImages(ZipFile localesJar) {
		// Old icons' images are flushed before the map is cleared, releasing their image resources
		// before a reload.
		for (ImageIcon icon : FLAG_ICONS.values()) {
			icon.getImage().flush();
		}
		FLAG_ICONS.clear();

		try {
			if (!SUPPORTED_LOCALES.isEmpty()) {
				for (SupportedLocale locale : SUPPORTED_LOCALES.values()) {
					ArString countries = locale.getCountries();

					if (countries != null && !countries.isEmpty()) {
						for (String country : countries) {
							InputStream is = null;
							try {
								ZipEntry flagEntry = localesJar
										.getEntry("images/mnTempFlag_" + country.toUpperCase() + ".gif");
								if (flagEntry != null) {
									is = localesJar.getInputStream(flagEntry);
									byte[] imageBytes = FileUtils.readFully(is);

									FLAG_ICONS.put(country.toUpperCase(), new ImageIcon(
											Toolkit.getDefaultToolkit().createImage(imageBytes)));
								} else {
									AppLog.info("LOCALE: missing flag image " + country.toUpperCase());
								}
							} catch (IOException ex) {
								AppLog.error("LOCALE: error reading flag image " + country.toUpperCase(), ex);
							} finally {
								FileUtils.closeQuietly(is);
							}
						}
					}
				}

				AppLog.info("LOCALE: " + String.format("loaded %s countries", FLAG_ICONS.size()));
			}
		} catch (Exception ex) {
			AppLog.error("LOCALE: error loading flag images", ex);
		}
	}

	private static void loadLocaleDictionaries(ClassLoader classLoader) {
		for (SupportedLocale locale : SUPPORTED_LOCALES.values()) {
			// Each supported locale's "text.LocaleRes" bundle is looked up through the given
			// loader and stored in LocalizedStrings under its language key; a failure is logged
			// and the remaining locales still load.
			Locale javaLocale = Locales.localeFor(locale.getName());

			try {
				ResourceBundle localeTranslations = ResourceBundle.getBundle("text.LocaleRes", javaLocale, classLoader);
				LocalizedStrings.putBundle(javaLocale, localeTranslations);
			} catch (Exception ex) {
				AppLog.error("LOCALE: error loading locale selection dictionary for " + javaLocale, ex);
			}
		}
	}

	public static Locale getCurrentLocale() {

		// prefer the locale stored in the INI file, otherwise use the current locale
		IniFile iniFile = new IniFile();
		// The ini value wins when the file loads and the value is non-empty; otherwise the result
		// comes from Locales.getCurrentLocale.
		if(iniFile.loadFile(IniFile.getIniFilePath())) {
			String iniLocale = readIniLocale(iniFile);
			if(StringUtils.isNotEmpty(iniLocale)) {
				return Locales.localeFor(iniLocale);
			}
		}

		return Locales.getCurrentLocale();
	}
	
	/**
	 * Prepends the new key to the stored list without checking for duplicates, e.g. existing
	 * "de/U;" plus confirming "fr" as default gives "fr/V;de/U;". Nothing is stored when no
	 * settings store exists.
	 */
	public static void confirmTranslation(String localeKey, boolean isDefaultLocale) {
		SettingsStore settings = AppSettings.getSettingsStore();
		if (settings != null) {
			String existingTranslations = settings.getValue(CONFIRMED_TRANSLATIONS_KEY);
			String newKey = buildTranslationKey(localeKey, isDefaultLocale);
			
			String newTranslations = String.format("%s%s%s", newKey, TRANSLATION_SEPARATOR,
					StringUtils.nullToEmpty(existingTranslations));
			settings.setValue(CONFIRMED_TRANSLATIONS_KEY, newTranslations);
		}
	}

	public static String buildTranslationKey(String localeKey, boolean isDefaultLocale) {
		// For example, ("fr", true) gives "fr/V" and ("fr", false) gives "fr/U".
		String translationKey = localeKey + "/" + (isDefaultLocale ? "V" : "U");
		return translationKey;
	}

	protected static boolean isTranslationVerified(String localeKey) {
		// Unknown locales count as unverified; otherwise the result is the SupportedLocale's
		// verified flag.
		SupportedLocale l = findSupportedLocale(localeKey);
		if (l == null) {
			return false;
		}
		
		return l.isVerified()? true : false;
	}

}
