/*
 * Keeps an INI settings file in memory as a table of sections, loads it under a shared file lock
 * and writes it back whole under an exclusive lock, with both steps serialized on the
 * IniFile.class monitor. Most static helpers build a fresh instance, load jts.ini, read one value
 * and fall back to a default when the file or key is missing, while most setters hand a task
 * object to runAsync. A lookup falls back to property defaults installed by setProperties and
 * gated by isKeyEnabled, then passes through the QA filter. Static state (SAVE_DISABLED, FLAGS,
 * the two property sets and the remembered original path) is shared by all instances, and
 * SAVE_DISABLED picks one of two branches in many methods.
 */
package obtator.jsetting;

import java.awt.Dimension;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLockInterruptionException;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import obtator.autoupdate.AutoUpdateRunner;
import obtator.feature.configupload.ConfigUpload;
import obtator.jauthentication.CipherUtil;
import obtator.jauthentication.TokenProtocolVersion;
import obtator.jclient.DocumentChangeListener;
import obtator.jclient.login.LoginRecord;
import obtator.jconnection.ConnectionHelper;
import obtator.jconnection.ConnectionInfo;
import obtator.jconnection.ConnectionRegistry;
import obtator.jconnection.SecurityOption;
import obtator.jconnection.ServerConnection;
import obtator.jutils.CollectionUtils;
import obtator.jutils.IniEntry;
import obtator.jutils.IniSection;
import obtator.jutils.NamedThread;
import obtator.jutils.StringUtils;
import obtator.trader.common.url.UrlConfig;
import obtator.trader.common.url.WebRegionMgr;

/**
 * Section names are lower-cased on the way in (put) and out (getSection), so lookups ignore case.
 * The Hashtable methods lock the instance, while file reads and writes lock IniFile.class instead.
 */
public class IniFile extends Hashtable<String, IniSection> {
    private static final Logger LOG = LogManager.getLogger(IniFile.class);
    /**
     * Matched inside an IOException message. java.io puts it in parentheses after the path (the
     * fallback's stream); writeFile's channel gives the bare text, so writeFile matches that.
     */
    private static final String FILE_MAPPED_ERROR_MESSAGE = "(The requested operation cannot be performed on a file with a user-mapped section open)";

    /**
     * Resolved to a full path by getIniFilePath through AppSettings.getPath; nearly every static
     * reader and writer below uses that path.
     */
    public static final String INI_FILE_NAME = "jts.ini";
    public static final String MAIN_WINDOW_WIDTH = "MainWindow.Width";
    public static final String MAIN_WINDOW_HEIGHT = "MainWindow.Height";
    /**
     * Section where saveSettingsValue stores each named key with the value "1".
     */
    private static final String SETTINGS_SECTION = "settings";
    private static final String VERSION_PREFIX = "v_";
    public static final String LOGON_SECTION = "Logon";

    public static final String RESTART = "Restart",
            STATUS_OK = "OK",
            STATUS_FAILED = "FAILED";
    public static final String USE_REMOTE_SETTINGS = "useRemoteSettings";
    public static final String S3_STORE = "s3store";
    private static final String COLOR_PALLET_NAME = "colorPalletName";
    private static final String TRADING_MODE = "tradingMode";
    public static final String USE_SSL = "UseSSL";
    public static final String LOCALE = "Locale";
    private static final String OS_TITLEBAR = "os_titlebar",
            NO_BLADE_ACCOUNT = "no_blade_account";
    public static final String HTTP_PROXY_HOST = "HttpProxyHost",
            HTTP_PROXY_PORT = "HttpProxyPort",
            NO_INTERNET = "NoInternet";
    private static final String DISPLAYED_PROXY_MSG = "displayedproxymsg";
    public static final String MENU_FONT = "menuFont",
            TIME_ZONE = "TimeZone",
            LAST_DEMO_LOGON = "LastDemoLogon",
            INTERNAL_ACK = "internalAck",
            LAST_WARNING = "LastWarning",
            INDIVIDUAL = "Individual",
            REJECTED_TIME_ZONES = "RejectedTimeZones",
            TEST_SECURE_CONNECT = "TestSecureConnect",
            CTCI_AUTO_ENCRYPT = "ctciAutoEncrypt";
    public static final String LIVE_TV = "liveTV",
            FAKE_AUTO_RESTART = "fakeAutoRestart";
    public static final String BEE_ENABLED = "beeEnabled";
    public static final String BEE_ENTRIES = "beeEntries";
    private static final String IBKR_BRANDING = "ibkrBranding",
            PRO = "pro",
            LITE = "lite";
    private static final String NO_JXBROWSER = "no_jxbrowser";
    public static final String SCREEN_HEIGHT = "screenHeight";
    private static final String PHYS_DEL_DEBUG = "PhysDelDebug",
            ADS_DEBUG = "AdsDebug";
    public static final String DSA_AD_INFO = "dsaAdInfo";
    public static final String COMMUNICATION_SECTION = "Communication";
    public static final String REGION = "Region",
            PEER = "Peer",
            SECOND_FACTOR = "2ndFactor";
    public static final String UI_SECTION = "UI";
    public static final String LOCAL_PORT = "LocalPort";
    public static final String INTERNAL_SECTION = "Internal";

    public static final String MOCK_CQE = "mockcqe", ENABLE_POSITION_LOGGING = "enablePositionLogging";
    public static final String DEBUG = "Debug";
    public static final String NS_MSG_DEBUG = "NsMsgDebug";
    public static final String SERVICE_DEBUG = "ServiceDebug";
    public static final String OUT_OF_BAND_DEBUG = "OutOfBandDebug";
    public static final String SSO_DEBUG = "ssoDebug";
    public static final String BETA = "beta";

    public static final String QA = "qa";
    public static final String QA_PREFIX = QA + '_';

    public static final String UI_BINDING = "uibinding";
    public static final String ON_DEMAND_SSL = "OnDemandSSL";
    public static final String SETTINGS_DIR = "SettingsDir";
    public static final String COLOR_PALLET_NAME_SETTING = "ColorPalletName";
    public static final String CHECK_VERSION = "CheckVersion";
    public static final String SUPPRESS_UPGRADE = "suppress_upgrade";
    public static final String STEPS = "Steps";
    public static final String LANGUAGE = "language";
    public static final String CHECK_DESTROYED_EC = "checkDestroyedEC";
    public static final String AUTH_TIMEOUT = "auth_timeout";
    public static final String DISABLE_SSL_CUSTOM_TRUST_MANAGER = "disableSSLCustomTrustManager";
    public static final String DEBUG_CLOUD = "debugCloud";
    public static final String FONT_SIZE = "FontSize";
    public static final String MAX_USER = "maxUser";
    public static final String DEMO = "demo";
    public static final String GDPR_QUESTION = "GDPRQuestion";
    public static final String PASS_RESET = "passReset";
    public static final String USE_COOKBOOK = "useCookbook";
    public static final String COOKBOOK = "cookbook";
    public static final String LAN = "lan";
    public static final String IB_GATEWAY = "IBGateway";
    public static final String REMOTE_HOST_ORDER_ROUTING = "RemoteHostOrderRouting";
    public static final String REMOTE_PORT_ORDER_ROUTING = "RemotePortOrderRouting";
    public static final String LOCAL_SERVER_PORT = "LocalServerPort";
    public static final String LOCAL_API_PORT = "LocalApiPort";
    public static final String WRITE_DEBUG = "WriteDebug";
    public static final String TRUSTED_IPS = "TrustedIPs";
    public static final String API_ONLY = "ApiOnly";
    public static final String SINGLE_LOGIN_FRAME = "singleLoginFrame";
    public static final String SSO_INTERNAL_URL = "SsoInternalUrl";
    public static final String SSO_REGION_DAM_HOST = "SsoRegionDamHost";
    public static final String QA_WEB_API_URL = "QaWebApiUrl";
    public static final String JX_DISABLE_SECURITY = "JxDisableSecurity";
    public static final String ADV_SEARCH_OVERRIDE = "AdvSearchOverride";
    public static final String PAPER_SUBSCRIPTION_MANAGEMENT = "paperSubscriptionManagement";
    public static final String UI_LOCK_CHECK_DELAY = "uiLockCheckDelay";
    public static final String UI_LOCK_START_GRACE = "uiLockStartGrace";
    public static final String UI_LOCK_WINDOW_GRACE = "uiLockWindowGrace";
    public static final String IGNORE_USER_BOOK = "ignoreUserBook";
    public static final String UI_KEEP_ALIVE_TIMEOUT = "uiKeepAliveTimeout";
    @Deprecated
    private static final String SUPPORTS_SSL = "SupportsSSL";
    public static final String LINUX_BROWSER = "linux_browser";
    public static final String WIN_BROWSER = "win_browser";
    public static final String MAC_BROWSER = "mac_browser";
    private static final String AUTO_RESTART = "AutoRestart";
    public static final String PACING = "Pacing";
    public static final String ROUTING = "Routing";
    public static final String BROWSER = "browser";
    private static final String NS_SECTION = "ns";

    /**
     * getBooleanOr accepts this value as true, as well as "true" in any case.
     */
    private static final String TRUE_STRING = "1";
    /**
     * getTradingMode writes the same letters as literals: "p" for the applicant channel, "l"
     * otherwise.
     */
    public static final String LITE_CODE = "l", PRO_CODE = "p";
    public static final String MUTUAL_FUND_TESTING = "mutualFundTesting";
    private static final String USER_NAME_TO_DIRECTORY = "UserNameToDirectory";

    /**
     * Read only by isKeyEnabled. When true, they stop property defaults for their group:
     * ROUTING_FLAG for keys under "ROUTING." and NON_ROUTING_ENABLED for every other key.
     */
    private static boolean NON_ROUTING_ENABLED, ROUTING_FLAG;
    /**
     * Installed by setProperties. Keys are upper-cased "SECTION.KEY" strings, such as
     * "LOGON.USESSL", and getDefaultValue builds the same form for its lookup.
     */
    private static Properties USER_PROPERTIES, ROUTING_PROPERTIES;
    private static final boolean FALSE_FLAG = false;
    /**
     * Set by rememberOriginalFile only when jts.ini exists at that moment; otherwise the earlier
     * value stays.
     */
    private static String ORIGINAL_FILE_NAME = null;
    /**
     * Entry keys seen in the last successful writes, collected without their section name. Shown
     * code only adds keys, so a key removed from the file keeps its flag.
     */
    private static final Map<String, Boolean> FLAGS = new HashMap<>();

    private static final int ZERO_INT = 0;
    private static final int ONE_INT = 1;
    private static final String EMPTY = "";

    /**
     * ASCII control character 30 (record separator); readSecondFactors splits the fields of a
     * multi-entry record on it.
     */
    public static final String RECORD_SEPARATOR = new String(new char[]{30});
    /**
     * ASCII control character 29 (group separator); readSecondFactors splits multi-entry data into
     * groups on it.
     */
    public static final String GROUP_SEPARATOR = new String(new char[]{29});

    /**
     * Global switch read by many methods to pick a branch. It is static, so setting it changes
     * behaviour for every instance and thread at once.
     */
    private static boolean SAVE_DISABLED;
    private static final String COMMA = ",";
    private static final String SEMICOLON = ";";

    static {
        // Starts false, so the save-enabled branches are the default path.
        setSaveDisabled(false);
    }


	/**
	 * The method is static synchronized, so it locks IniFile.class, the same monitor readFile and
	 * writeFile hold. It therefore waits behind any file I/O in progress. refreshFlags only ever
	 * stores true, so in both branches the result is the presence of the key.
	 */
	public static synchronized boolean isFlagSet(String flagName) {
		
		boolean retVal = false;
		if(isSaveEnabled()) {
			retVal = FLAGS.containsKey(flagName);
			if (retVal) {
				retVal = FLAGS.get(flagName);
			}
		}
		else {
			retVal = FLAGS.containsKey(flagName);
		}
		return retVal;
	}

	/**
	 * Called only from writeFile, inside its IniFile.class lock, which keeps FLAGS consistent with
	 * isFlagSet. Keys are stored without their section, so "Logon/x" and "UI/x" share one flag.
	 * With saving disabled, only the first entry of each section is recorded, and a section with
	 * no entries ends the scan.
	 */
	private void refreshFlags() {
		Iterator i = this.values().iterator();

		boolean saveEnabled = isSaveEnabled();
		
		while(i.hasNext()) {
			Enumeration j = ((IniSection) i.next()).elements();

			while(true) {
				if (j.hasMoreElements()) {
					IniEntry e = (IniEntry) j.nextElement();
					FLAGS.put(e.getKey(), true);
					if (!saveEnabled) {
						break;
					}
					continue;
				}

				if (!saveEnabled) {
					return;
				}
				break;
			}
		}
	}

    public static String getIniFilePath() {
		return AppSettings.getPath(INI_FILE_NAME);
	}

	/**
	 * With saving enabled, gives true only when a path was remembered and it differs from the
	 * current jts.ini path. For example, original "/a/jts.ini" and current "/b/jts.ini" give true.
	 * With saving disabled, any remembered path gives true.
	 */
	public static boolean hasOriginalFile() {
		
		boolean saveEnabled = isSaveEnabled();
		String originalFile = getOriginalFile();
		boolean retVal = StringUtils.isNotEmpty(originalFile);
		
		if (saveEnabled) {
			if (!retVal) {
				return false;
			}
			retVal = StringUtils.areEqual(getIniFilePath(), originalFile);
		}
		
		if(!saveEnabled) {
			return retVal;
		}
		
		return !retVal;
	}

	/**
	 * Call this before the settings directory changes; afterwards hasOriginalFile can tell whether
	 * the path moved. Failures are logged and leave the earlier value in place.
	 */
	public static void rememberOriginalFile() {

		try {
			String ie = getIniFilePath();

			if (new File(ie).exists()) {
				ORIGINAL_FILE_NAME = ie;
			}
		} catch (Exception e) {
			LOG.error("Error storing original file name.", e);
		}
	}

	public static String getOriginalFile() {
		return ORIGINAL_FILE_NAME;
	}

	/**
	 * The update check setting (Logon/CheckVersion); empty when none is set.
	 */
	public static String getUpdateSetting() {
		// Loads a new copy of jts.ini on every call, so the result reflects the file on disk, not
		// any instance in memory.
		return getSingleString(LOGON_SECTION, CHECK_VERSION, EMPTY);
	}

	/**
	 * Every async setter in this class passes through here, so its write runs later on another
	 * thread, and callers cannot assume the file already holds it on return.
	 */
	private static void runAsync(Runnable runnable) {
		StringUtils.runAsync(runnable);
	}

	/**
	 * An existing file is left untouched, including its timestamps. A missing file is created
	 * empty only while saving is enabled, and a failure to create it is only logged.
	 */
	public void touchFile(String fileName) {
		
		boolean saveDisabled = isSaveDisabled();

		try {
			boolean ce = obtator.jutils.FileUtils.exists(fileName);
			if(ce) {
				return;
			}
			
			if(saveDisabled) {
				return;
			}

			new File(fileName).createNewFile();
			
		} catch (IOException e) {
			LOG.error("Touch file {} failed.", fileName, e);
		}
	}

	/**
	 * Same as readFile with logging on, so a missing file is reported unless
	 * StringUtils.isSilent().
	 */
	public boolean loadFile(String fileName) {
		return this.readFile(fileName, true);
	}

	/**
	 * Loads the file before settings in it are changed and saved. False when the file exists but
	 * could not be read, as saving would then overwrite it with the little that was loaded; a
	 * missing file gives true, as saving creates it.
	 */
	public boolean loadForUpdate(String fileName) {
		// exists is checked only when the load fails. A readable file gives true, and a missing
		// file also gives true.
		return this.loadFile(fileName) || !obtator.jutils.FileUtils.exists(fileName);
	}
	
    /**
     * Gives false without touching the file while a ServerSession is active, and false when the
     * file is missing. On success the previous contents of this instance are replaced, not merged.
     * The IniFile.class monitor serializes this with writeFile in this process, and the shared
     * lock coordinates with exclusive locks taken by other processes.
     */
    public boolean readFile(String fileName, boolean log) {

		if (obtator.iserver.ServerSession.getInstance().isActive()) {
		    return false;
		}

		if (!obtator.jutils.FileUtils.exists(fileName)) {
		    if (log && !StringUtils.isSilent()) {
		        LOG.error("The file {} does not exist.", fileName);
		    }
		    return false;
		}

		synchronized (IniFile.class) {
		    // Clears the interrupt status so the lock call below is not cut short by an interrupt
		    // already pending; the finally block sets it again.
		    boolean interrupted = Thread.interrupted();
		    try {
		        // The nested try/finally blocks close the reader, then the channel, then the
		        // stream, as try-with-resources would. A close failure is added as suppressed to
		        // the exception that is already propagating.
		        FileInputStream is = new FileInputStream(fileName);
		        Throwable streamException = null;

		        try {
		            FileChannel fileChannel = is.getChannel();
		            Throwable channelException = null;

		            try {
		                BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		                Throwable readerException = null;

		                try {
		                    // Shared lock over the whole file, held until the channel closes in
		                    // the finally below. Other readers may hold it at the same time, but
		                    // not a writer's exclusive lock.
		                    fileChannel.lock(0L, Long.MAX_VALUE, true);

		                    // Old contents are dropped only after the lock is held, so a failure
		                    // to open or lock leaves this instance as it was. A failure later in
		                    // the read leaves it partly filled.
		                    this.clear();
		                    IniSection section = null;

		                    String line;
		                    while(true) {
		                        line = reader.readLine();
		                        if (line == null) {
		                            break;
		                        }

		                        if (line.length() != 0) {
		                            if (line.charAt(0) == '[') {
		                                // Drops the first and last characters and trims, so "[
		                                // Logon ]" becomes "Logon". put lower-cases it, and a
		                                // repeated header replaces the earlier section with a new
		                                // empty one, losing the entries read so far.
		                                String sectionName = line.substring(1, line.length() - 1).trim();
		                                section = new IniSection(sectionName);
		                                this.put(sectionName, section);
		                            } else if (section != null) {
		                                // The line splits at the first '=', so "a=b=c"
		                                // gives key "a" and value "b=c". Lines without '=' are
		                                // dropped.
		                                int equalsIndex = line.indexOf('=');
		                                if (equalsIndex != -1) {
		                                    section.setValue(line.substring(0, equalsIndex).trim(), line.substring(equalsIndex + 1).trim());
		                                }
		                            } else {
		                                // Lines that appear before the first header belong to no
		                                // section, so they are logged and skipped.
		                                LOG.error("Data not in section ignored.");
		                            }
		                        }
		                    }
		                } catch (Throwable e) {
		                    readerException = e;
		                    throw e;
		                } finally {
		                    if (reader != null) {
		                        if (readerException != null) {
		                            try {
		                                reader.close();
		                            } catch (Throwable closeException) {
		                                readerException.addSuppressed(closeException);
		                            }
		                        } else {
		                            reader.close();
		                        }
		                    }

		                }
		            } catch (Throwable e) {
		                channelException = e;
		                throw e;
		            } finally {
		                if (fileChannel != null) {
		                    if (channelException != null) {
		                        try {
		                            fileChannel.close();
		                        } catch (Throwable closeException) {
		                            channelException.addSuppressed(closeException);
		                        }
		                    } else {
		                        fileChannel.close();
		                    }
		                }

		            }
		        } catch (Throwable e) {
		            streamException = e;
		            throw e;
		        } finally {
		            if (is != null) {
		                if (streamException != null) {
		                    try {
		                        is.close();
		                    } catch (Throwable closeException) {
		                        streamException.addSuppressed(closeException);
		                    }
		                } else {
		                    is.close();
		                }
		            }

		        }
		    } catch (FileLockInterruptionException e) {
		        // Thrown when the thread is interrupted while waiting for the lock; the file
		        // counts as not loaded.
		        LOG.warn("Interrupted while acquiring a shared lock on \'{}\'.", fileName);
		        return false;
		    } catch (IOException e) {
		        LOG.error("Read file {} failed.", fileName, e);
		        return false;
		    } finally {
		        // Restores the interrupt cleared on entry so the caller still sees it.
		        if (interrupted) {
		            Thread.currentThread().interrupt();
		        }

		    }

		    // Reached only when the read and every close succeeded.
		    return true;
		}
    }

    /**
     * With saving enabled, a null or empty name gives false without writing. With saving disabled,
     * nothing is written and the result is just whether the name is empty. Returns true only after
     * every section was written and the channel closed.
     */
    private boolean writeFile(String fileName) {

        boolean retval = false;
        boolean saveEnabled = isSaveEnabled();
        if (saveEnabled) {
            if((fileName == null) || fileName.isEmpty()) {
                return retval;
            }
        } else {
            return fileName.isEmpty();
        }

        synchronized (IniFile.class) {
            // Same handling as in readFile: a pending interrupt is cleared so it cannot abort the
            // lock, and it is restored in the finally.
            boolean interrupted = Thread.interrupted();
            OutputStream oStream = null;
            try {
                // Opened without TRUNCATE_EXISTING, so the old content survives until the
                // exclusive lock is held and the file is truncated.
                FileChannel fileChannel = FileChannel.open(Paths.get(fileName), StandardOpenOption.WRITE, StandardOpenOption.CREATE);
                Throwable channelException = null;

                try {
                    // Exclusive lock; it waits until readers in other processes release their
                    // shared locks.
                    fileChannel.lock();
                    // The whole file is rewritten, so old content is dropped once the lock is held.
                    fileChannel.truncate(0L);
                    oStream = Channels.newOutputStream(fileChannel);
                    // Sections come out in Hashtable order, not the order they were read, and
                    // their names are the lower-cased keys.
                    Iterator iter = this.values().iterator();

                    while(iter.hasNext()) {
                        ((IniSection) iter.next()).write(oStream);
                    }

                    // Updated only after every section was written, so a failed write leaves FLAGS
                    // unchanged.
                    this.refreshFlags();
                } catch (Throwable e) {
                    channelException = e;
                    throw e;
                } finally {
                    if (fileChannel != null) {
                        if (channelException != null) {
                            try {
                                fileChannel.close();
                            } catch (Throwable closeException) {
                                channelException.addSuppressed(closeException);
                            }
                        } else {
                            fileChannel.close();
                        }
                    }

                }

                // The channel closed without error, so the data is counted as written.
                retval = true;
            } catch (FileLockInterruptionException e) {
                LOG.warn("Interrupted while acquiring an exclusive lock on \'{}\'.", fileName);
                return false;
            } catch (IOException e) {
                String msg = e.getMessage();
                // A user-mapped section blocks the locked write; retry with a plain stream.
                if (StringUtils.isNotEmpty(msg) && msg.contains(FILE_MAPPED_ERROR_MESSAGE.substring(1, FILE_MAPPED_ERROR_MESSAGE.length() - 1))) {
                    // The fallback runs while this thread still holds the IniFile.class monitor,
                    // and its result becomes this method's result.
                    retval = this.writeFileWithFallback(fileName);
                } else {
                    LOG.error("Writing file {} failed.", fileName, e);
                }
            } finally {
                // oStream wraps the channel that is already closed above; this close only releases
                // the wrapper, and its failure is logged without changing retval.
                if (oStream != null) {
                    try {
                        oStream.close();
                    } catch (IOException e) {
                        LOG.catching(e);
                    }
                }

                if (interrupted) {
                    Thread.currentThread().interrupt();
                }

            }

            return retval;
        }
    }

    /**
     * Called only from writeFile, on a user-mapped-section failure. FileOutputStream truncates on
     * open and takes no lock. System.gc() only requests a collection, which lets unreferenced
     * mapped buffers be unmapped before the retry.
     */
    private boolean writeFileWithFallback(String fileName) {

        boolean saveDisabled = isSaveDisabled();
        
        System.gc();
        
        // try-with-resources closes the stream on every return below.
        try (FileOutputStream out = new FileOutputStream(fileName)) {
			Iterator sections = this.values().iterator();
			
			while(sections.hasNext()) {
				((IniSection) sections.next()).write(out);
				if (saveDisabled) {
					// With saving disabled, stops after the first section and reports success.
					return true;
				}
			}

			return true;
		} catch (IOException e) {
			String msg = e.getMessage();
			boolean b = StringUtils.isNotEmpty(msg);

			if (saveDisabled) {
				// With saving disabled, the result is just whether the exception had a message.
				return b;
			}

			// The stream's message contains the path followed by the parenthesised text, so the
			// full constant is matched here, unlike the bare match in writeFile.
			if (b && msg.indexOf(FILE_MAPPED_ERROR_MESSAGE) >= 0) {
				LOG.error("Could not release the memory-map associated to the file.");
			}

			LOG.error("Writing file {} failed.", fileName, e);
			return false;
		}
    }

    /**
     * Lower-cases the name to match the keys put stores, so "LOGON" and "Logon" find the same
     * section.
     */
    public IniSection getSection(String name) {
        return super.get(name.toLowerCase());
    }

    /**
     * Every insertion, from readFile, getOrCreateSection or outside callers, goes through here, so
     * all keys are lower-case. A plain get with mixed case finds nothing.
     */
    @Override
    public synchronized IniSection put(String name, IniSection element) {
        return super.put(name.toLowerCase(), element);
    }

    /**
     * The value includes property defaults and the QA filter. Any value that is not an int, such
     * as "12x" or "", gives def. In the disabled branch a null still ends as def, because parseInt
     * throws NumberFormatException for null and the catch returns def.
     */
    public int getIntOr(String section, String item, int def) {

		String value;
		boolean saveDisabled = isSaveDisabled();
		
		try {
			value = this.getRawValue(section, item);
			
			if (!saveDisabled) {
				if (value == null) {
					return def;
				}
			}
			
			return Integer.parseInt(value);
		} catch (Exception e) {
			return def;
		}
    }

    /**
     * "42" gives 42, while null, "" and "4.2" give def. A null reaches the same def in both
     * branches, either directly or through the exception parseInt throws.
     */
    public static int parseIntOr(String value, int def) {
		
		boolean saveEnabled = isSaveEnabled();
		
		try {
			if(saveEnabled) {
				if (value == null) {
					return def;
				}
			}
			
			return Integer.parseInt(value);
		} catch (Exception e) {
			return def;
		}
    }
    
    public boolean getBoolean(String section, String item) {
		return this.getBooleanOr(section, item, false);
    }

    /**
     * "1" and "true" in any case give true, and any other stored value, such as "yes" or "0",
     * gives false. The default b is used only when no stored or default value exists, or the QA
     * filter hides it.
     */
    public boolean getBooleanOr(String section, String item, boolean b) {
		
    	String s = this.getRawValue(section, item);
		
		boolean retval = b;
		if(s != null) {
			retval = "1".equals(s) || Boolean.TRUE.toString().equalsIgnoreCase(s);
		}
		
		return retval;
    }

    /**
     * With saving disabled, an absent value comes back as null and default_ is ignored.
     */
    public String getStringOr(String section, String key, String default_) {

		String retval = this.getRawValue(section, key);
		boolean saveDisabled = isSaveDisabled();
		
		if (!saveDisabled) {
			if (retval == null) {
				retval = default_;
			}
		}
		
		return retval;
    }

    /**
     * Order of lookup: the stored entry, then the property default, then the QA filter. Because
     * the filter runs last, a qa default is hidden outside QA mode too.
     */
    public String getRawValue(String section, String key) {
		String v = null;
		
		IniSection s = this.getSection(section);
		if (s != null) {
			v = s.getValue(key);
		}
		
		if(v == null) {
			v = getDefaultValue(section,key);
		}
		
		return this.filterQaValue(section, key, v);
	}

    /**
     * Same as getStringOr but with the branches reversed: default_ applies only while saving is
     * enabled.
     */
    public String getRawValueOr(String section, String key, String default_) {
		String v = this.getRawValue(section, key);
		boolean saveEnabled = isSaveEnabled();
		
		if (saveEnabled) {
			if (v == null) {
				v = default_;
			}
		}
		
		return v;
    }

    /**
     * Builds an upper-cased index, such as "Routing"/"Host" becoming "ROUTING.HOST". Keys
     * beginning "ROUTING" come only from ROUTING_PROPERTIES, and all others only from
     * USER_PROPERTIES. Either set may still be null if setProperties never installed it.
     */
    public String getDefaultValue(String section, String key) {
		String value = null;
		String index = (section + "." + key).toUpperCase();
		if(isKeyEnabled(index)){
			if(ROUTING_PROPERTIES != null && index.startsWith(ROUTING.toUpperCase())) {
				value = ROUTING_PROPERTIES.getProperty(index);
			} else if(USER_PROPERTIES != null && !index.startsWith(ROUTING.toUpperCase())){
				value = USER_PROPERTIES.getProperty(index);
			}
		}
		return value;
	}

    /**
     * While saving is enabled, joins the stored and default values with '|'. For example, stored
     * "a" with no default gives "a|", and no stored value with default "b" gives "|b". When both
     * are absent the result stays null. With saving disabled, only the stored value is returned.
     */
    public String getCombinedValue(String section, String key) {
		boolean saveDisabled = isSaveDisabled();
		
		IniSection s = this.getSection(section);
		String v;
		if (!saveDisabled) {
			v = s == null ? null : s.getValue(key);
		} else {
			v = s.getValue(key);
		}
		
		String v2 = this.getDefaultValue(section, key);
		
		// Joins the stored and the default value as "stored|default".
		if (!saveDisabled && (v != null || v2 != null)) {
			v = StringUtils.nullToEmpty(v) + "|" + StringUtils.nullToEmpty(v2);
		}
		
		return this.filterQaValue(section, key, v);
    }

	// QA sections and qa_ keys are only visible in QA mode.
	private String filterQaValue(String section, String key, String v) {
		
		String retval = v;
		boolean qaMode = StringUtils.getContext().isQaMode();
		
		if ((v != null) && (((key != null && key.toLowerCase().startsWith(QA_PREFIX))
				|| (section != null && (QA.equals(section.toLowerCase()))))
				&& !qaMode)) {
			
			retval = null;
		}
		
		return retval;
	}

    /**
     * The new section keeps the caller's casing as its own name but is stored under the
     * lower-cased key. With saving disabled, nothing is created and the result may be null.
     */
    public IniSection getOrCreateSection(String section) {
		IniSection s = this.getSection(section);
		boolean saveDisabled = isSaveDisabled();
		
		if (!saveDisabled) {
			if (s == null) {
				s = new IniSection(section);
				this.put(section, s);
			}
		}
		
		return s;
    }

    /**
     * Stored as "true" or "false", both of which getBooleanOr reads back correctly.
     */
    public void setBoolean(String section, String key, boolean b) {
        this.setString(section, key, Boolean.toString(b));
    }

    public void setInt(String section, String key, int n) {
        this.setString(section, key, Integer.toString(n));
    }

    /**
     * Creates the section if needed. The change stays in memory until writeFile runs.
     */
    public void setString(String section, String key, String value) {
        this.getOrCreateSection(section).setValue(key, value);
    }

    /**
     * While saving is enabled, a value equal to class_value (the default) is removed rather than
     * written, so the file holds only non-default settings. For example, value false with default
     * false removes the key. With saving disabled, the value is always written.
     */
    private void updateBoolean(String section, String key, boolean value,boolean class_value) {

		boolean saveEnabled = isSaveEnabled();
		
		if (saveEnabled){
			if (value != class_value) {
	            this.setBoolean(section, key, value);
	            return;
	        }
			this.removeValue(section, key);
		}
		
		if (!saveEnabled) {
			this.setBoolean(section, key, value);
		}
    }

    /**
     * Same rule as updateBoolean: for example, value 5 with default 5 removes the key, and 6
     * writes "6". With saving disabled, the value is always written.
     */
    private void updateInt(String section, String key, int value, int class_value) {

		boolean saveDisabled = isSaveDisabled();
		
		if (!saveDisabled) {
			if (value != class_value) {
				this.setInt(section, key, value);
				return;
			}
			this.removeValue(section, key);
		}
		
		if (saveDisabled) {
			this.setInt(section, key, value);
		}
    }

    /**
     * Compares with StringUtils.areEqual, so two nulls count as equal and remove the key. A
     * differing value is written; with saving disabled, the value is always written.
     */
    private void updateString(String section, String key, String value,String class_value) {

    	boolean saveDisabled = isSaveDisabled();
		
		if (!saveDisabled ) {
			if (!StringUtils.areEqual(value, class_value)) {
	            this.setString(section, key, value);
	            return;
	        }
	        this.removeValue(section, key);
		}
		
		if (saveDisabled) {
			this.setString(section, key, value);
		}
    }

    /**
     * Does nothing when saving is disabled or the section is absent. Removing the last key leaves
     * an empty section, which is still written.
     */
    private void removeValue(String section, String key) {
        IniSection is = this.getSection(section);
        if (isSaveEnabled() && (is != null)) {
            is.removeValue(key);
        }
    }

    /**
     * The result of loadFile is ignored, so an unreadable file acts as an empty one and gives a
     * property default or default_. Exceptions are logged and also give default_.
     */
    public static int getSingleInt(String section, String key, int default_) {
		String iniFile;
		Exception re;
		try {
			IniFile e = new IniFile();
			iniFile = IniFile.getIniFilePath();
			e.loadFile(iniFile);
			return e.getIntOr(section, key, default_);
		} catch (Exception e) {
			re = e;
		}
		
		LOG.error("Error getting single int value [sectionName={},key={}].", section, key, re);
		return default_;
    }
    
    public static String getSingleString(String section, String key, String default_) {
		String iniFile;
		Exception re;
		try {
			IniFile e = new IniFile();
			iniFile = IniFile.getIniFilePath();
			e.loadFile(iniFile);
			return e.getStringOr(section, key, default_);
		} catch (Exception e) {
			re = e;
		}
		
		LOG.error("Error getting single value [sectionName={},key={}].", section, key, re);
		return default_;
    }

    /**
     * A missing or non-numeric value makes parseLong throw, and the catch returns def without
     * logging.
     */
    public static long getSingleLong(String section, String name, long def) {
		try {
			IniFile e1 = new IniFile();
			e1.loadFile(IniFile.getIniFilePath());
			return Long.parseLong(e1.getRawValue(section, name));
		} catch (Exception e) {
			return def;
		}
	}

	/**
	 * Any exception, including one from loading, gives false.
	 */
	public static boolean getSingleBoolean(String section, String name) {
		try {
			IniFile e1 = new IniFile();
			e1.loadFile(IniFile.getIniFilePath());
			return e1.getBoolean(section, name);
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Uses getRawValueOr, so the result is the plain value or default_, not the joined form of
	 * getCombinedValue.
	 */
	public static String getSingleCombined(String section, String key, String default_) {
		String iniFile;
		Exception re;
		
		try {
			IniFile e = new IniFile();
			iniFile = IniFile.getIniFilePath();
			e.loadFile(iniFile);
			return e.getRawValueOr(section, key, default_);
		} catch (Exception e) {
			re = e;
		}
		
		LOG.error("Error getting single value combined [sectionName={},key={}].", section, key, re);
		return default_;
    }

	/**
	 * Reads, changes and writes the whole file synchronously on the caller's thread. Nothing is
	 * written when saving is disabled or loadFile fails, so this never creates a missing jts.ini.
	 */
	public static void setSingleValue(String section, String key, String value) {

		boolean saveDisabled = isSaveDisabled();
		String iniFile = IniFile.getIniFilePath();
		
		IniFile file = new IniFile();
		boolean loaded = file.loadFile(iniFile);
		if(!saveDisabled && loaded) {
			file.setString(section, key, value);
			file.writeFile(iniFile);
		}
	}

	/** Stores the display choices (UI/displayOptions). */
	public static void saveDisplayOptions(obtator.jclient.DisplayOptions options) {
		// Whatever DisplayOptions.toString() returns is stored as the value.
		setSingleValue(UI_SECTION, "displayOptions", options.toString());
	}

	/**
	 * Like setSingleValue: a synchronous read and rewrite, skipped when saving is disabled or the
	 * file cannot be loaded.
	 */
	public static void removeSingleValue(String section, String key) {

		boolean saveEnabled = isSaveEnabled();
		String iniFile = IniFile.getIniFilePath();
		
		IniFile file = new IniFile();
		boolean loaded = file.loadFile(iniFile);
		if(saveEnabled && loaded) {
			file.removeValue(section, key);
			file.writeFile(iniFile);
		}
	}

	public static void setCookbookMode(WebRegionMgr.CookbookMode value) {
		runAsync(new CookbookSetter(value));
	}

	public static void setLanguage(String value) {
		runAsync(new LanguageTask(value));
	}

	/**
	 * Skipped in read-only mode. The thread name carries the connection id when a connection is
	 * given, and the thread itself may queue a further async update.
	 */
	public static void saveIniAsync(final ConnectionInfo connectionInfo, final ServerConnection connection) {
		if (!StringUtils.isReadOnly()) {
			(new NamedThread(() -> {
				IniFile.updateConnectionHostNow(connectionInfo, connection);
			}, "OnSaveIni-S" + (connection != null ? Integer.valueOf(connection.getId()) : ""))).start();
		}
	}

	/**
	 * While saving is enabled, an update is queued only when the app is not read-only,
	 * UrlConfig.hostUpdateEnabled is set, the peer is not loopback, a stored IPv4 host exists, the
	 * resolved host name matches connectionInfo's name ignoring case, and the stored address
	 * differs from the resolved one.
	 */
	public static void updateConnectionHost(ConnectionInfo connectionInfo, ServerConnection connection) {
		boolean saveEnabled = isSaveEnabled();
		boolean update = StringUtils.isReadOnly();

		if (saveEnabled) {
			if (update) {
				return;
			}
			update = UrlConfig.hostUpdateEnabled;
		}

		if (!update) {
			return;
		}

		String hostName, ipAddress;

		try {
			InetAddress e = connection.getSocket().getInetAddress();
			if (saveEnabled && e.isLoopbackAddress()) {
				return;
			}

			// getHostName may do a reverse name lookup, so this call can block.
			hostName = e.getHostName();
			ipAddress = e.getHostAddress();
		} catch (Exception e) {
			LOG.error("Unable to resolve: {}.", e);
			return;
		}

		// Compared with the address resolved from the socket; equal addresses, ignoring case, mean
		// nothing needs saving.
		String currentHost = connectionInfo.getHost(WebRegionMgr.CookbookMode.IPV4);
		boolean unchanged = StringUtils.isEmpty(currentHost);
		if (saveEnabled) {
			if (unchanged) {
				return;
			}
			if (!connectionInfo.getHostName().equalsIgnoreCase(hostName)) {
				return;
			}
			unchanged = currentHost.equalsIgnoreCase(ipAddress);
		}

		if (!unchanged) {
			runAsync(new LanSupportUpdater(connectionInfo, ipAddress));
		}
	}

	public static void clearSettingsFile() {
		runAsync(new LanSettingClearer());
	}

	public void setBooleanSetting(final String fileName, final boolean value) {
		runAsync(new BooleanSettingTask(this, fileName, value));
	}

	/**
	 * Turns the remote settings (Logon/useRemoteSettings) on or off in jts.ini.
	 */
	public static void setRemoteEnabled(boolean enabled) {
		new IniFile().setBooleanSetting(getIniFilePath(), enabled);
	}

	/**
	 * Gives null when the key is absent or empty, so callers can tell "unset" apart from "false";
	 * otherwise the value is read as a boolean.
	 */
	public Boolean isRemoteSettingsEnabled() {
		boolean saveEnabled = isSaveEnabled();
		IniValue eval = new IniValue(this, "Logon", getKeyName("useRemoteSettings"), (String) null);
		boolean ret = StringUtils.isNotEmpty(eval.getString());

		if (saveEnabled) {
			if (!ret) {
				return null;
			}
			ret = eval.getBoolean();
		}

		return ret;
	}

	public static void setS3Store(final boolean value) {
		runAsync(new S3StoreSetter(value));
	}

	/**
	 * Same tri-state read as isRemoteSettingsEnabled, for its own Logon key.
	 */
	public Boolean isS3Store() {
		boolean saveEnabled = isSaveEnabled();
		IniValue eval = new IniValue(this, "Logon", "s3store", (String) null);
		boolean ret = StringUtils.isNotEmpty(eval.getString());

		if (saveEnabled) {
			if (!ret) {
				return null;
			}
			ret = eval.getBoolean();
		}

		return ret;
	}

	public static void setDemoEntries(final String fileName, final String user) {
		runAsync(new DemoEntriesTask(fileName, user));
	}

	public static void setEntryI(final String fileName, final String user) {
		runAsync(new EntryTask(fileName, user));
	}

	public static void setTitlebar(final String fileName, final boolean user) {
		runAsync(new TitlebarSetter(fileName, user));
	}
    
	public static void setLocale(final String fileName, final String user) {
		runAsync(new LocaleSetter(fileName, user));
	}
	
	public static void setBrowser(final String fileName, final String user) {
		runAsync(new BrowserSetter(fileName, user));
	}
    
	public static void setIndividualLogon(final boolean value) {
		runAsync(new IndividualLogonSetter(value));
	}
    
	public void setMainWindowSize(final String keyW, final Dimension dimension) {
		runAsync(new MainWindowSizeSetter(this, keyW, dimension));
	}

	public void setApiSettings(final String keyP, final boolean keyA, final int one, final boolean two, final String i) {
		runAsync(new ApiSettingsSetter(this, keyP, keyA, one, two, i));
	}

	public void setLocalApiPort(final String fileName) {
		runAsync(new LocalApiPortSetter(this, fileName));
	}

	/**
	 * Callers rely on the fixed order of the three entries: 0 is the proxy host (default ""), 1
	 * the port (default 0) and 2 NoInternet (default false).
	 */
	public IniValue[] getProxyEntries() {
		IniValue[] entries = new IniValue[3];
		entries[0] = new IniValue(this, "Communication", "HttpProxyHost", "");
		entries[1] = new IniValue(this, "Communication", "HttpProxyPort", 0);
		entries[2] = new IniValue(this, "Communication", "NoInternet", false);
		return entries;
	}

	public static IniValue[] getProxyEntriesFor(String file) {
		IniFile f = new IniFile();
		// A load failure is ignored, so the entries fall back to their defaults.
		f.loadFile(file);
		return f.getProxyEntries();
	}

	public static void saveLoginRecord(final String file, final LoginRecord record) {
		runAsync(new DemoEntriesSetter(file, record));
	}

	public static void setHttpProxy(final String file, final String proxyHost, final int proxyPort,
			final boolean useProxy) {
		// The task receives the negation of useProxy, so useProxy true passes false.
		runAsync(new HttpProxySetter(file, proxyHost, proxyPort, !useProxy));
	}

	/**
	 * While saving is enabled, a task is queued only when the listener reports changes and is both
	 * saveable and valid. With saving disabled, changes alone are enough.
	 */
	public static void applyDocumentChange(final DocumentChangeListener listener) {

		boolean saveDisabled = isSaveDisabled();
		
		if (listener.hasChanges()) {
			if (saveDisabled || listener.isSaveable()) {
				if (saveDisabled || listener.isValid()) {
					runAsync(new DocumentChangeTask(listener));
				}
			}
		}
	}

	/**
	 * Reads the file synchronously to skip queuing a write when the stored value already matches.
	 */
	public static void setBeeEnabled(boolean bee) {

		if(!isSaveEnabled()) {
			return;
		}

		if (isBeeEnabled() == bee) {
			return;
		}

		runAsync(new BeeEnabledTask(bee));
	}

	public static boolean isBeeEnabled() {

		IniFile file = new IniFile();
		file.loadFile(IniFile.getIniFilePath());
		IniValue beeEnabledL = new IniValue(file, "Logon", "beeEnabled", false);
		return beeEnabledL.getBoolean();
	}

	/**
	 * Reads the file twice, once in isBeeEnabled and once here. While saving is enabled, the
	 * stored text is decoded with CipherUtil.decodeWithKey, and an absent value stays null.
	 */
	public static final String getBeeEntries() {

		boolean saveDisabled = isSaveDisabled();
		
		if (!isBeeEnabled()) {
			return null;
		}

		IniFile file = new IniFile();
		file.loadFile(IniFile.getIniFilePath());
		IniValue beeEntriesL = new IniValue(file, "Logon", "beeEntries", (String) null);
		String beeEntries = beeEntriesL.getString();
		
		if (!saveDisabled) {
			beeEntries = beeEntries != null ? CipherUtil.decodeWithKey(beeEntries) : null;
		}
		
		return beeEntries;
	}

	public static final void setBeeEntries(final String beeEntries) {
		runAsync(new BeeEntriesSetter(beeEntries));
	}

	public void setStringValue(final String fileName) {
		runAsync(new StringValueTask(this, fileName));
	}

	/**
	 * The parameter is used as a file path. When no mode is stored, "p" is chosen for the
	 * applicant channel and "l" otherwise. The choice is returned at once and written later
	 * through setEntryI, so the file may not hold it yet.
	 */
	public static String getTradingMode(String tradingMode) {
		boolean saveDisabled = isSaveDisabled();
		
		IniFile file = new IniFile();
		file.loadFile(tradingMode);
		
		String ret = file.getRawValue("Logon", "tradingMode");
		
		if(!saveDisabled) {
			if(ret == null) {
				String applicantChannel = AutoUpdateRunner.isApplicantChannel() ? "p" : "l";
				setEntryI(tradingMode, applicantChannel);
				ret = applicantChannel;
			}
		}
		
		return ret;
	}

	public static String getColorPalletName(String file) {
		IniFile ini = new IniFile();
		ini.loadFile(file);
		// Uses "dark" when the key is absent or the file can't be loaded.
		IniValue palletName = new IniValue(ini, "Logon", getKeyName("colorPalletName"), "dark");
		return palletName.getString();
	}

	public static boolean isOsTitlebar(String file) {
		IniFile ini = new IniFile();
		ini.loadFile(file);
		IniValue osTitlebarL = new IniValue(ini, "Logon", getKeyName("os_titlebar"), false);
		return osTitlebarL.getBoolean();
	}

	public static boolean isNoBladeAccount() {
		IniFile file = new IniFile();
		file.loadFile(IniFile.getIniFilePath());
		IniValue noBladeAccountL = new IniValue(file, "Logon", "no_blade_account", false);
		return noBladeAccountL.getBoolean();
	}

	public static String getPeer() {
		IniFile file = new IniFile();
		file.loadFile(IniFile.getIniFilePath());
		IniValue l = new IniValue(file, "Communication", "Peer", "");
		return l.getString();
	}

	public void setLongSetting(final String key, final long value) {
		runAsync(new LongSettingTask(this, key, value));
	}

	/**
	 * The path is captured now, not when the task runs. The task stores the key named by value as
	 * "1" in the settings section.
	 */
	public void saveSettingsValueLater(String value) {
		String iniFile = IniFile.getIniFilePath();
		IniFile.runAsync(() -> {
			this.saveSettingsValue(iniFile, value);
		});
	}

	/**
	 * Reloads this instance from jts.ini, replacing what it held. While saving is enabled, an
	 * absent, empty, non-numeric or non-positive value gives -1: "42" gives 42 and "0" gives -1. A
	 * load failure also gives -1.
	 */
	public long getLongValue(String value) {

		boolean saveEnabled = isSaveEnabled();
		
		String iniFile = IniFile.getIniFilePath();
		
		if (this.loadFile(iniFile)) {
			
			IniValue l = new IniValue(this, "settings", value, (String) null);
			String s = l.getString();

			if (saveEnabled) {
				if (!StringUtils.isNotEmpty(s)) {
					return -1L;
				}
			}

			try {
				if (saveEnabled) {
					s = l.getString();
				}

				long parsed = Long.parseLong(s);
				if (!saveEnabled) {
					return parsed;
				}

				return parsed > 0L ? parsed : -1L;
			} catch (Exception e) {
				return -1L;
			}
		}

		return -1L;
    }

    public void setOptionalFlag(final String value, final boolean name) {
		runAsync(new OptionalFlagTask(this, value, name));
    }
    
	/**
	 * Reloads this instance. When the load succeeds, the result is ns/value as a boolean, false
	 * when absent. When the load fails, the result is true.
	 */
	public boolean isNsEnabled(String value) {

		boolean saveEnabled = isSaveEnabled();
		
		String iniFile = IniFile.getIniFilePath();
		boolean b = this.loadFile(iniFile);

		if (saveEnabled) {
			if (b) {
				return new IniValue(this, "ns", value, (String) null).getBoolean();
			}
			
			b = true;
		}
		
		return b;
    }

	/**
	 * Reloads this instance; any load failure gives false, as does an absent key.
	 */
	public boolean isTestSecureConnect() {

		boolean saveDisabled = isSaveDisabled();
		
		String iniFile = IniFile.getIniFilePath();
		boolean b = this.loadFile(iniFile);

		if (!saveDisabled) {
			if (b) {
				return new IniValue(this, "Communication", "TestSecureConnect", (String) null).getBoolean();
			}
			b = false;
		}
		
		return b;
    }
	
	/**
	 * An absent key counts as true because the default is true, but a load failure gives false.
	 */
	public boolean isCtciAutoEncrypt() {

		boolean saveEnabled = isSaveEnabled();
		
		String iniFile = getIniFilePath();
		boolean loadFileSuccess = this.loadFile(iniFile);

		if (saveEnabled) {
			if (loadFileSuccess) {
				IniValue ctciAutoEncryptL = new IniValue(this, "Communication", "ctciAutoEncrypt", true);
				return ctciAutoEncryptL.getBoolean();
			}
			loadFileSuccess = false;
		}
		
		return loadFileSuccess;
	}
	
	public static void setCtciAutoEncrypt(boolean ctciAutoEncrypt) {
		runAsync(new CtciAutoEncryptSetter(ctciAutoEncrypt));
	}
	
	/**
	 * Writes the enabled state to jts.ini and, when an original file was remembered, to that file
	 * too; both writes are async. With saving disabled, or a restricted upload, the upload is
	 * switched off and nothing is written.
	 */
	public static void saveConfigUpload(ConfigUpload configUpload, boolean value) {
		
		boolean saveDisabled = isSaveDisabled();

		if (!saveDisabled && !configUpload.isRestricted()) {
			configUpload.setEnabled(value);
			new IniFile().setBooleanSetting(IniFile.getIniFilePath(), configUpload.isEnabled());

			if (!StringUtils.isNotEmpty(getOriginalFile())) {
				return;
			}

			new IniFile().setBooleanSetting(IniFile.getOriginalFile(), configUpload.isEnabled());
			return;
		}

		configUpload.setEnabled(false);
	}

	/**
	 * The argument is a file path. While saving is enabled, a load failure gives null, and
	 * otherwise the result is Logon/UseSSL with defaults and the QA filter applied.
	 */
	public static String getUseSsl(String value){
		
		boolean saveDisabled = isSaveDisabled();

		IniFile file = new IniFile();
		String section = value;
		
		if(!saveDisabled) {
			if(!file.loadFile(value)) {
				return null;
			}
			section = "Logon";
		}

		return (file.getRawValue(section, "UseSSL"));
	}

	public static void setRegion(String value, final String name){
		runAsync(new RegionSetter(value, name));
	}

	/**
	 * Reads from the given ini, not from this instance.
	 */
	public String getRegion(IniFile ini){
		IniValue region = new IniValue(ini, "Communication", "Region", "");
		return region.getString();
	}

	/**
	 * Like the flag readers that follow, gives false when the file cannot be loaded and otherwise
	 * the stored boolean, false when absent.
	 */
	public static boolean isNoJxBrowser() {
		
		IniFile ini = new IniFile();
		boolean saveDisabled = isSaveDisabled();
		boolean noJxBrowser = false;

		boolean loaded = ini.loadFile(getIniFilePath());
		
		if(!saveDisabled) {
			if(loaded){
				noJxBrowser = ini.getBoolean("Logon", NO_JXBROWSER);
			}
			loaded = noJxBrowser;
		}

		return loaded;
	}

	/**
	 * Gives "" when the file can't be loaded or the key is absent.
	 */
	public static String getMockCqe() {
		String mockCqe = "";
		IniFile ini = new IniFile();
		if(ini.loadFile(getIniFilePath())){
			IniValue mockCqeL = new IniValue(ini, "Communication", "mockcqe", "");
			mockCqe = mockCqeL.getString();
		}
		return mockCqe;
	}

	public static boolean isPhysDelDebug() {
		
		boolean saveDisabled = isSaveDisabled();
		IniFile ini = new IniFile();
		boolean physDelDebug = false;

		boolean loaded = ini.loadFile(getIniFilePath());
		
		if(!saveDisabled) {
			if(loaded) {
				physDelDebug = ini.getBoolean(LOGON_SECTION, PHYS_DEL_DEBUG);
			}
			loaded = physDelDebug;
		}

		return loaded;
	}

	public static boolean isAdsDebug() {
		
		IniFile ini = new IniFile();
		boolean saveDisabled = isSaveDisabled();
		boolean adsDebug = false;

		boolean loaded = ini.loadFile(getIniFilePath());
		
		if(!saveDisabled) {
			if(loaded){
				adsDebug = ini.getBoolean(LOGON_SECTION, ADS_DEBUG);
			}
			loaded = adsDebug;
		}
		
		return loaded;
	}

	public static boolean isSingleLoginFrame() {
		boolean singleLoginFrame = false;
		IniFile ini = new IniFile();
		if(ini.loadFile(getIniFilePath())){
			singleLoginFrame = ini.getBoolean("Logon", "singleLoginFrame");
		}
		return singleLoginFrame;
	}

	/**
	 * Compares the branding value with "pro" ignoring case, so "Pro" counts. An absent value or a
	 * load failure gives false.
	 */
	public static boolean isIbkrPro() {
		IniFile ini = new IniFile();
		boolean saveEnabled = isSaveEnabled();
		boolean isIbkrPro = false;

		boolean loaded = ini.loadFile(getIniFilePath());
		
		if(saveEnabled) {
			if(loaded){
				String ibkrBranding = ini.getRawValue("Logon", IBKR_BRANDING);
				isIbkrPro = StringUtils.equalsIgnoreCase(ibkrBranding, PRO);
			}
			loaded = isIbkrPro;
		}
		
		return loaded;
	}

	/**
	 * Same check as isIbkrPro, against "lite".
	 */
	public static boolean isIbkrLite() {
		
		boolean saveDisabled = isSaveDisabled();
		IniFile ini = new IniFile();
		boolean isIbkrLite = false;

		boolean loaded = ini.loadFile(getIniFilePath());
		
		if(!saveDisabled) {
			if(loaded) {
				String ibkrBranding = ini.getRawValue("Logon", IBKR_BRANDING);
				isIbkrLite = StringUtils.equalsIgnoreCase(ibkrBranding, LITE);
			}
			loaded = isIbkrLite;
		}

		return loaded;
	}

	public static void setIbkrBrandingAsync(boolean isLite){
		// setIbkrBranding loads and rewrites jts.ini on the async thread.
		runAsync(() -> setIbkrBranding(isLite));
	}

	public static void clearIbkrBrandingAsync(){
		IniFile.runAsync(IniFile::clearIbkrBranding);
	}

	public static void setProxyMessageShown(String fileName) {
		IniFile.runAsync(new ProxyMessageShownSetter(fileName));
	}

	/**
	 * The file is given by the caller, not taken from getIniFilePath.
	 */
	public static boolean isProxyMessageShown(String file) {
		boolean saveDisabled = isSaveDisabled();
		IniFile ini = new IniFile();
		boolean shown = false;

		boolean loaded = ini.loadFile(file);
		
		if(!saveDisabled) {
			if(loaded){
				shown = ini.getBoolean(LOGON_SECTION, DISPLAYED_PROXY_MSG);
			}
			loaded = shown;
		}

		return loaded;
	}

	public static boolean isMutualFundTesting() {

		boolean saveEnabled = isSaveEnabled();
		IniFile ini = new IniFile();
		boolean isMutualFundTesting = false;
		
		boolean isFileLoad = ini.loadFile(getIniFilePath());
		
		if(saveEnabled) {
			if(isFileLoad) {
				isMutualFundTesting = ini.getBoolean(COMMUNICATION_SECTION, MUTUAL_FUND_TESTING);
			}
			isFileLoad = isMutualFundTesting;
		}

		return isFileLoad;
	}

	public static void setUseSsl(boolean checked){
		runAsync(new UseSslSetter(checked));
	}

	public static void saveGatewayFixEndPoint(final String gatewayLevel2Host, final int gatewayLevel2Port) {

		LOG.info("BaseIniFile.saveGatewayFixEndPoint() [host={},port={}]...", gatewayLevel2Host, Integer.valueOf(gatewayLevel2Port));
		
		runAsync(new OrderRoutingHostSetter(gatewayLevel2Host, gatewayLevel2Port));
	}

    /**
     * Resolves the info through ConnectionRegistry before queuing, so the task sees the registered
     * instance.
     */
    public static void updateSslSupport(ConnectionInfo connectionInfo){
        ConnectionInfo ci = ConnectionRegistry.resolve(connectionInfo);
        runAsync(new SslSupportUpdater(ci));
    }

    /**
     * The peer save is queued first. While saving is enabled and the connection is secure, the
     * copy then takes the security option that ConnectionRegistry holds for its endpoint before
     * the SSL support update is queued.
     */
    public static void savePeer(ConnectionInfo connectionInfo, final String address) {
        boolean saveEnabled = isSaveEnabled();
        runAsync(new PeerSaver(connectionInfo, address));
        ConnectionInfo info = ConnectionHelper.copyOf(connectionInfo);
        if (saveEnabled) {
            if(info.isSecure()) {
                info = connectionInfo.copy();
                SecurityOption option = ConnectionRegistry.findSecurityOption(info.getEndpoint(), info.isSecure());
                if(option != null) {
                    info.setSecurityOption(option.getValue());
                }
            }
        }
        updateSslSupport(info);
    }

    /**
     * While saving is enabled, an empty trigger writes nothing.
     */
    public static void writeSettingsIfEnabled(final String triggered) {

        boolean saveDisabled = isSaveDisabled();
       
        if(!saveDisabled) {
        	if(!StringUtils.isNotEmpty(triggered)) {
        		return;
        	}
        }
        
        writeSettings(triggered, getIniFilePath());
    }

    public static void writeSettings(final String triggered, final String name) {
        runAsync(new SettingsWriter(name, triggered));
    }

	public static void clearFlagS(String keyTOC){
		runAsync(new ClearFlagTask(keyTOC));
	}
	
	public static void setFlag(boolean flag) {
		runAsync(new FlagTask(flag));
	}

	/**
	 * getBooleanOr with a false default; a load failure also gives false.
	 */
	public static boolean isLastDemoLogon(){
		boolean saveEnabled = isSaveEnabled();
		IniFile ini = new IniFile();
		boolean isLastDemoLogon = false;

		boolean loaded = ini.loadFile(getIniFilePath());
		
		if(saveEnabled) {
			if(loaded) {
				isLastDemoLogon = ini.getBooleanOr(LOGON_SECTION, LAST_DEMO_LOGON, false);
			}
			loaded = isLastDemoLogon;
		}
		
		return loaded;
	}

	/**
	 * The stored list is read synchronously, and a zone already listed is skipped. Examples: ""
	 * plus "A" stores "A", "A" plus "B" stores "A,B", and "A,B" plus "A" queues nothing.
	 */
	public static void addRejectedTimeZone(String timeZone){
		String zones = getSingleString(LOGON_SECTION, REJECTED_TIME_ZONES, EMPTY);

		boolean saveDisabled = isSaveDisabled();
		boolean contains = Arrays.asList(zones.split(COMMA)).contains(timeZone);
		
		if(!saveDisabled) {
			if(contains){
				return;
			}
			contains = StringUtils.isEmpty(zones);
		}

		final String newZones = contains ? timeZone : zones + COMMA + timeZone;

		runAsync(new RejectedTimeZonesTask(newZones));
	}
	
	/**
	 * While saving is enabled, a null or empty set clears the stored list. Otherwise the zones are
	 * joined with commas in the set's iteration order, such as {"A","B"} giving "A,B", and saved
	 * async.
	 */
	public static void setRejectedTimeZones(Set<String> timeZones) {
		boolean saveDisabled = isSaveDisabled();
		
		if(!saveDisabled) {
			if (timeZones == null) {
				runAsync(IniFile::clearRejectedTimeZones);
				return;
			}
		}

		if (timeZones.size() > 0) {
			final StringBuilder zones = new StringBuilder();
			
			Iterator i = timeZones.iterator();
			
			while (i.hasNext()) {
				zones.append((String) i.next());
				
				if(saveDisabled) {
					break;
				}
				
				if (i.hasNext()) {
					zones.append(",");
				}
			}

			if (!saveDisabled) {
				runAsync(() -> saveRejectedTimeZones(zones));
				return;
			}
		}

		runAsync(IniFile::clearRejectedTimeZones);
	}

	/**
	 * An empty stored value gives a set holding one empty string, since "".split(",") returns
	 * [""].
	 */
	public static Set<String> getRejectedTimeZones(){
		String strZones = getSingleString(LOGON_SECTION, REJECTED_TIME_ZONES, EMPTY);
		String[] zones = strZones.split(COMMA);
		Set<String> users = new HashSet<>(Arrays.asList(zones));
		
		return users;
	}
	
	public static String getDirectoryForUser(String user) {
		return findUserDirectory(user, (AtomicBoolean) null);
	}

	/**
	 * Reads Logon/UserNameToDirectory, a list such as "u1,dir1;u2,dir2", and returns the first
	 * directory whose name matches. A name is first compared in its encodeUserName form; if that
	 * fails and existsEncoded is given, the CipherUtil.encodeWithKey form is tried and
	 * existsEncoded is set when it matches.
	 */
	public static String findUserDirectory(String user, AtomicBoolean existsEncoded) {

		String retVal = null;
		IniFile ini = new IniFile();
		boolean saveEnabled = isSaveEnabled();
		String section = getIniFilePath();

		if(saveEnabled) {
			if(!ini.loadFile(section)) {
				return retVal;
			}
			section = "Logon";
		}
		
		String usernameToDirectory = ini.getRawValue(section, USER_NAME_TO_DIRECTORY);
		
		if(saveEnabled) {
			if(usernameToDirectory == null) {
				return retVal;
			}
		}

		for (String pair : StringUtils.split(usernameToDirectory, ";")) {
			List nameAndDirectory = StringUtils.split(pair, ",");
			if (CollectionUtils.isEmpty((Collection) nameAndDirectory)) {
				continue;
			}

			String encodedName = obtator.jclient.login.LoginParamsFactory.encodeUserName(user);
			boolean match = StringUtils.areEqual((String) nameAndDirectory.get(0), encodedName);

			if (!saveEnabled) {
				return null;
			}

			if (!match && existsEncoded != null) {
				String altEncodedName = CipherUtil.encodeWithKey(user);
				match = StringUtils.areEqual((String) nameAndDirectory.get(0), altEncodedName);
				if (match) {
					existsEncoded.set(true);
				}
			}

			if (!match) {
				continue;
			}

			// A matching pair without a directory, such as "u1," or "u1", is logged and gives
			// null, and the search stops there.
			retVal = nameAndDirectory.size() > 1 ? (String) nameAndDirectory.get(1) : null;
			if (StringUtils.isBlank(retVal)) {
				LOG.warn("Wrong format of username to directory pair: {}.", pair);
				retVal = null;
			}
			break;
		}

		return retVal;
	}

	/**
	 * While saving is enabled, nothing is queued when the same directory is already stored under
	 * the encodeUserName form. A match found only in the alternate encoding is saved again so the
	 * entry can be rewritten. hasExistingDirectory tells the task whether any directory was
	 * already stored.
	 */
	public static void saveUserDirectory(String user, String dir) {
		boolean saveDisabled = isSaveDisabled();
		
		AtomicBoolean existsEncoded = new AtomicBoolean(false);
		String existingDirectory = findUserDirectory(user, existsEncoded);
		boolean hasExistingDirectory = StringUtils.areEqual(existingDirectory, dir);

		if(!saveDisabled) {
			if (hasExistingDirectory && !existsEncoded.get()) {
				return;
			}

			hasExistingDirectory = !StringUtils.isBlank(existingDirectory);
		}

		final String encodedUser = obtator.jclient.login.LoginParamsFactory.encodeUserName(user);
		IniFile.runAsync(new UserDirectorySaver(hasExistingDirectory, encodedUser, existsEncoded, user, dir));
	}

	@SuppressWarnings("SameReturnValue")
	public static boolean isUnrestricted() {
		return true;
	}

	/**
	 * Keeps only keys that start with one of the seven listed section prefixes, ignoring case, and
	 * stores them upper-cased. For example, "logon.UseSSL" becomes "LOGON.USESSL", and "ROUTING."
	 * keys go to their own set. A set is replaced only when it is non-empty, so earlier defaults
	 * survive input with no matching keys.
	 */
	public static void setProperties(Properties props) {
		boolean saveEnabled = isSaveEnabled();
		
		if(props == null) {
			return;
		}

		Set<String> sections = new HashSet<>(Arrays
				.asList(new String[] { "Logon".toUpperCase() + ".", "Communication".toUpperCase() + ".",
						"IBGateway".toUpperCase() + ".", "qa".toUpperCase() + ".", "Pacing".toUpperCase() + ".",
						"Routing".toUpperCase() + ".", "UI".toUpperCase() + "." }));

		Properties userProperties = new Properties();
		Properties routingProperties = new Properties();
		Iterator i = props.keySet().iterator();

		String property, propertyUpper;

		while (i.hasNext()) {
			property = i.next().toString();
			propertyUpper = property.toUpperCase();

			if (!saveEnabled) {
				break;
			}

			for (String section : sections) {
				if (propertyUpper.startsWith(section)) {
					if (section.startsWith(ROUTING.toUpperCase() + ".")) {
						routingProperties.setProperty(propertyUpper, props.getProperty(property));
					} else {
						userProperties.setProperty(propertyUpper, props.getProperty(property));
					}
				}
			}
		}

		if(saveEnabled) {
			if (!userProperties.isEmpty()) {
				USER_PROPERTIES = userProperties;
			}

			if (!routingProperties.isEmpty()) {
				ROUTING_PROPERTIES = routingProperties;
			}
		}
	}

	public static void setRoutingFlag(boolean b) {
		ROUTING_FLAG = b;
	}

	public static void setNonRoutingEnabled(boolean b) {
		NON_ROUTING_ENABLED = b;
	}

	/**
	 * "ROUTING.X" is enabled unless ROUTING_FLAG is set, and any other key is enabled unless
	 * NON_ROUTING_ENABLED is set. A null key is never enabled.
	 */
	public static boolean isKeyEnabled(String key) {
        return (key != null)? key.startsWith(ROUTING.toUpperCase() + ".")? !ROUTING_FLAG : !NON_ROUTING_ENABLED : false;
	}

	private static String getKeyName(String keyName) {
		return keyName;
	}

	/**
	 * Writes "name,code;" for each entry with a non-empty name and a non-null version into
	 * Communication/2ndFactor. An empty map writes an empty value.
	 */
	private static void saveSecondFactors(Map<String, TokenProtocolVersion> secondFactors){
		boolean saveDisabled = isSaveDisabled();
		
		StringBuilder builder = new StringBuilder();
		String section;

		Iterator i = secondFactors.keySet().iterator();
		
		while (true) {
			if (i.hasNext()) {
				String key = (String) i.next();
				TokenProtocolVersion v = secondFactors.get(key);
				section = key;
				if(saveDisabled) {
					break;
				}

				if (StringUtils.isNotEmpty(section) && v != null) {
					builder.append(key).append(",");
					builder.append(v.getVersionString());
					builder.append(";");
				}
				continue;
			}

			// The section becomes Communication only once every key has been visited. With saving
			// disabled, the loop stops at the first key and that key is used as the section.
			section = COMMUNICATION_SECTION;
			break;
		}
		
		// Goes through setSingleValue, so the whole file is rewritten synchronously, and nothing
		// is written if it cannot be loaded.
		setSingleValue(section, SECOND_FACTOR, builder.toString());
	}

	/**
	 * Reads Communication/2ndFactor. When RECORD_SEPARATOR appears after the first character,
	 * groups are split on GROUP_SEPARATOR and fields on RECORD_SEPARATOR. Otherwise the text is
	 * split on ";" and ",", so "u1,X;u2,Y;" gives two entries, because split drops trailing empty
	 * strings. A blank value gives an empty map.
	 */
	private static Map<String, TokenProtocolVersion> readSecondFactors(){
		Map<String, TokenProtocolVersion> secondFactors = new HashMap<>();
		boolean saveDisabled = isSaveDisabled();
		
		String secondFactorData = getSingleString(COMMUNICATION_SECTION, SECOND_FACTOR,null);

		boolean multiEntry = StringUtils.isBlank(secondFactorData);
		
		if(!saveDisabled) {
			if (multiEntry) {
				return secondFactors;
			}
			multiEntry = secondFactorData.indexOf(RECORD_SEPARATOR) > 0;
		}
		
		String[] secondFactorGroups = multiEntry ? secondFactorData.split(GROUP_SEPARATOR) : secondFactorData.split(SEMICOLON);
		
		for (String entry : secondFactorGroups) {
			String[] g = multiEntry ? entry.split(RECORD_SEPARATOR) : entry.split(COMMA);
			
			// The length checks guard the indexing, so "u1" with no comma gives a null token and
			// the entry is logged and skipped.
			String userName = saveDisabled || g.length > 0 ? g[0] : null;
			String token = saveDisabled || g.length > 1 ? g[1] : null;

			if (StringUtils.isNotEmpty(userName) && (saveDisabled || StringUtils.isNotEmpty(token))) {
				TokenProtocolVersion v;
				try {
					// An unparsable token is logged and that entry is skipped; the other entries
					// are still read.
					v = TokenProtocolVersion.parse(token);
				} catch (Exception e) {
					LOG.error("Error parsing auth token.", e);
					if (saveDisabled) {
						break;
					}
					continue;
				}

				if (saveDisabled) {
					LOG.error("AuthenticationHandler.readUserTokensFromConfig: ignoring empty token \'{}({})\'", v, entry);
					LOG.error("AuthenticationHandler.readUserTokensFromConfig : failed to read from \'{}\'", entry);
				} else if (StringUtils.areEqual(TokenProtocolVersion.NONE, v)) {
					LOG.error("AuthenticationHandler.readUserTokensFromConfig: ignoring empty token \'{}({})\'", v, entry);
				} else {
					secondFactors.put(userName, v);
				}
			} else {
				LOG.error("AuthenticationHandler.readUserTokensFromConfig : failed to read from \'{}\'", entry);
			}
			
			if(saveDisabled) {
				break;
			}
		}

		return secondFactors;
	}

	/**
	 * Keys are stored in encodeUserName form, so the name is encoded before the lookup. The file
	 * is rewritten only when an entry was actually removed.
	 */
	public static void removeAuthToken(String userName){
		boolean saveDisabled = isSaveDisabled();
		
		if (StringUtils.isBlank(userName)) {
			return;
		}
		Map<String, TokenProtocolVersion> secondFactors = readSecondFactors();
		boolean touched = false;
		userName = obtator.jclient.login.LoginParamsFactory.encodeUserName(userName);
		boolean containsKey = secondFactors.containsKey(userName);

		if(!saveDisabled) {
			if (containsKey) {
				secondFactors.remove(userName);
				touched = true;
			}
			containsKey = touched;
		}

		if (containsKey) {
			saveSecondFactors(secondFactors);
		}
	}

	/**
	 * Returns null for a blank name or an unknown user; the lookup uses the encodeUserName form,
	 * like the stored keys.
	 */
	public static final TokenProtocolVersion getAuthToken(String userName){
		boolean saveEnabled = isSaveEnabled();
		
		Map<String, TokenProtocolVersion> secondFactors = readSecondFactors();
		Object token = userName;
		
		if (saveEnabled) {
			if (StringUtils.isBlank(userName)) {
				return null;
			}
		
			token = secondFactors.get(obtator.jclient.login.LoginParamsFactory.encodeUserName(userName));
		}
		
		return (TokenProtocolVersion) token;
	}

	/**
	 * Reads every stored entry, puts this one and writes them all back. A null protocolVersion is
	 * left out by saveSecondFactors, so it removes the user's entry from the file.
	 */
	public static final void setAuthToken(String userName, TokenProtocolVersion protocolVersion){
		
		boolean saveDisabled = isSaveDisabled();
		String userNameVal = userName;
		
		if(!saveDisabled) {
			if (StringUtils.isBlank(userNameVal)) {
				return;
			}
		
			userNameVal = obtator.jclient.login.LoginParamsFactory.encodeUserName(userName);
		}

		Map<String, TokenProtocolVersion> secondFactors = readSecondFactors();

		secondFactors.put(userNameVal, protocolVersion);
		saveSecondFactors(secondFactors);
	}


	/**
	 * Reloads this instance and reads AutoRestart from the user's own section. A load failure
	 * gives true, not false.
	 */
	public boolean isAutoRestartFor(String userName){
		
		boolean saveEnabled = isSaveEnabled();
		boolean iniLoadSuc = this.loadFile(getIniFilePath());
		
		if (saveEnabled) {
			if(iniLoadSuc) {
				String uSection = userSection(userName);
				return new IniValue(this, uSection, "AutoRestart", false).getBoolean();
			}
			iniLoadSuc = true;
		}
		return iniLoadSuc;
	}

	public static void setAutoRestartFor(final String line, final boolean autoRestart) {
		runAsync(new AutoRestartTask(line, autoRestart));
	}

	/**
	 * Builds a section name such as "u:Name". Sections are lower-cased when stored, so user names
	 * that differ only in case share one section.
	 */
	private static String userSection(String user) {
		return "u:" + user;
	}

	/**
	 * Reloads this instance; a load failure or an absent key gives false.
	 */
	public boolean isFakeAutoRestart() {
		
		boolean retVal = false;
		boolean saveDisabled = isSaveDisabled();
		boolean iniLoadSuc = this.loadFile(getIniFilePath());
		
		if (!saveDisabled) {
			if (iniLoadSuc) {
				retVal = new IniValue(this, "Logon", IniFile.FAKE_AUTO_RESTART, false).getBoolean();
			}
			iniLoadSuc = retVal;
		}
		return iniLoadSuc;
	}

	private static void clearRejectedTimeZones(){
		IniFile.removeSingleValue(LOGON_SECTION, REJECTED_TIME_ZONES);
	}

	private static void saveRejectedTimeZones(StringBuilder zones){
		IniFile.setSingleValue(LOGON_SECTION, REJECTED_TIME_ZONES, zones.toString());
	}

	private static void clearIbkrBranding(){
		IniFile.removeSingleValue(LOGON_SECTION, IBKR_BRANDING);
	}

	/**
	 * Runs on the async thread from setIbkrBrandingAsync and stores "lite" or "pro". A load
	 * failure leaves the file unchanged.
	 */
	private static void setIbkrBranding(boolean isLite){
		boolean saveEnabled = isSaveEnabled();
		String fileName = IniFile.getIniFilePath();

		IniFile ini = new IniFile();
		String section = fileName;
		
		if(saveEnabled) {
			if(!ini.loadFile(fileName)){
				return;
			}
			section = "Logon";
		}

		ini.setString(section, IBKR_BRANDING, isLite ? LITE : PRO);
		ini.writeFile(fileName);
	}

	/**
	 * Reloads this instance from iniFile, sets the named key to "1" in the settings section and
	 * rewrites the whole file. A load failure writes nothing.
	 */
	private void saveSettingsValue(String iniFile, String version) {
		
		boolean saveEnabled = isSaveEnabled();
		String section = iniFile;
		
		if(saveEnabled) {
			if(!this.loadFile(iniFile)) {
				return;
			}
			section = SETTINGS_SECTION;
		}

		IniSection keys = this.getOrCreateSection(section);
		keys.setValue(version, TRUE_STRING);
		this.writeFile(iniFile);
	}

	private static void updateConnectionHostNow(ConnectionInfo connectionInfo, ServerConnection connection) {
		updateConnectionHost(connectionInfo, connection);
	}
	
	/**
	 * Package-level access to the private writeFile, with the same return rules.
	 */
	static boolean saveIni(IniFile iniFile, String line) {
		return iniFile.writeFile(line);
    }

	static Logger getLogger() {
        return LOG;
    }

	static String getSectionName(String keyName) {
        return getKeyName(keyName);
    }

	/**
	 * These three bridges expose the private update methods, so their rule of dropping default
	 * values applies to callers in this package too.
	 */
	static void saveString(IniFile iniFile, String section, String key, String value, String classValue) {
        iniFile.updateString(section, key, value, classValue);
    }

	static void saveInt(IniFile iniFile, String section, String key, int value, int classValue) {
        iniFile.updateInt(section, key, value, classValue);
    }

	static void saveBoolean(IniFile iniFile, String section, String key, boolean value, boolean classValue) {
        iniFile.updateBoolean(section, key, value, classValue);
    }

	/**
	 * Same "u:" prefix as userSection, for use elsewhere in the package.
	 */
	static String userSectionFor(String user) {
        return userSection(user);
    }

	public static void setSaveDisabled(boolean saveDisabled) {
		SAVE_DISABLED = saveDisabled;
	}

	public static boolean isSaveDisabled(){
		return SAVE_DISABLED;
	}

	/**
	 * The inverse of isSaveDisabled; the methods above use both forms interchangeably.
	 */
	public static boolean isSaveEnabled() {
		return !isSaveDisabled();
	}

	/**
	 * Field positions in a Logon/SupportsSSL record "serverId,true,date,isSsl".
	 */
	public enum SupportsSslToken {
		/**
		 * The values are 0-based comma positions, so position 0 holds the server id and getValue()
		 * of SSL_RECORD_AVAILABILITY is 1.
		 */
		SSL_RECORD_AVAILABILITY(1), SSL_RECORD_LAST_CHECKED(2), SSL_RECORD_LAST_USED(3);

		private final int value;

		SupportsSslToken(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}

	/**
	 * Field positions in a Communication/lan record "host,address,date,".
	 */
	public enum SupportsLANToken {
		/**
		 * The values are 0-based comma positions, so position 0 holds the host and PEER_IPV4 is 1.
		 */
		PEER_IPV4(1), LAST_SEEN(2);

		private final int value;

		SupportsLANToken(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}

}
