/*
 * Static accessors over JVM system properties naming the product, installer, directories, API port
 * and jar download sources. It also holds a static int-array check token that other launcher
 * classes read to choose code paths. Each getter reads its property at call time, so values set
 * after class load are seen. Most string getters return null when the property is unset, but
 * getInstallerVersion defaults to "unknown" and getRestart to an empty string. The token is set to
 * a three-slot array when the class loads and can be replaced through setCheckToken.
 */
package jclient;

import java.util.Optional;

public class LauncherConfig {

    /**
     * The private constructor leaves only static access.
     */
    private LauncherConfig() {
        // do nothing
    }

    private static final String PRODUCT_NAME = "productName";
    private static final String PRIVATE_LABEL = "privateLabel";
    private static final String INSTALLER_GROUP_ID = "installer.groupId";
    private static final String INSTALLER_VERSION = "installerVersion";
    private static final String INSTALL_DIR = "installDir";
    private static final String JTS_CONFIG_DIR = "jtsConfigDir";
    private static final String API_PORT = "apiPort";
    private static final String HIDE_TRY_DEMO = "hideTryDemo";
    private static final String VM_OPTIONS_PATH = "vmOptionsPath";
    private static final String RESTART = "restart";
    private static final String AUTOUPDATE_SERVICE_IMPL = "obtator.autoupdate.serviceImpl";
    private static final String INTERNAL_JARS = "internalJars";
    private static final String INTERNAL_JARS_URL = "internalJarsUrl";
    private static final String THIRD_PARTY_JARS = "thirdPartyJars";
    private static final String THIRD_PARTY_JARS_URL = "thirdPartyJarsUrl";
    private static final String MAIN_JAR_NAME = "mainJarName";
    private static final String MAIN_JAR_DIGEST = "mainJarDigest";
    private static final String LYNX = "lynx";
    private static final String FULL_VERSION = "fullVersion";

    public static String getPrivateLabel() {
        return System.getProperty(PRIVATE_LABEL);
    }

    public static String getProductName() {
        return System.getProperty(PRODUCT_NAME);
    }

    public static String getInstallerGroupId() {
        return System.getProperty(INSTALLER_GROUP_ID);
    }

    public static boolean isLynx() {
        // The constant is the receiver of equals, so an unset group id gives false rather than an
        // exception.
        return LYNX.equals(getInstallerGroupId());
    }

    public static String getInstallerVersion() {
        return System.getProperty(INSTALLER_VERSION, "unknown");
    }

    public static String getInstallDir() {
        return System.getProperty(INSTALL_DIR);
    }

    public static String getJtsConfigDir() {
        return System.getProperty(JTS_CONFIG_DIR);
    }

    /**
     * parseInt throws NumberFormatException on null, so an unset property gives empty, as do
     * non-numeric text, surrounding spaces and values outside int range. For example, "7496" gives
     * Optional.of(7496).
     */
    public static Optional<Integer> getApiPort() {
        Optional<Integer> result = Optional.empty();
        try {
            result = Optional.of(Integer.parseInt(System.getProperty(API_PORT)));
        } catch (final NumberFormatException e) {
            //do nothing
        }
        return result;
    }

    public static boolean isHideTryDemo() {
        // Boolean.valueOf is true only for "true" in any case. An unset property gives false.
        return Boolean.valueOf(System.getProperty(HIDE_TRY_DEMO));
    }

    public static String getVmOptionsPath() {
        return System.getProperty(VM_OPTIONS_PATH);
    }

    public static String getRestart() {
        // The empty default means this getter does not return null when the property is unset.
        return System.getProperty(RESTART, "");
    }

    public static String getAutoupdateServiceImpl() {
        return System.getProperty(AUTOUPDATE_SERVICE_IMPL);
    }

    public static String getInternalJars() {
        return System.getProperty(INTERNAL_JARS);
    }

    public static String getInternalJarsUrl() {
        return System.getProperty(INTERNAL_JARS_URL);
    }

    public static String getThirdPartyJars() {
        return System.getProperty(THIRD_PARTY_JARS);
    }

    public static String getThirdPartyJarsUrl() {
        return System.getProperty(THIRD_PARTY_JARS_URL);
    }

    public static String getMainJarName() {
        return System.getProperty(MAIN_JAR_NAME);
    }

    public static String getMainJarDigest() {
        return System.getProperty(MAIN_JAR_DIGEST);
    }

    public static String getFullVersion() {
        return System.getProperty(FULL_VERSION);
    }

    static {
        // The field below has no initializer, so the array set here during class initialization
        // stays in place.
        if (getCheckToken() == null)
            setCheckToken(new int[3]);
    }
    /**
     * Replaces the shared array that launcher classes test against null. LoginTask puts a
     * four-slot array here.
     */
    public static void setCheckToken(int[] checkToken) {
        LauncherConfig.checkToken = checkToken;
    }
    public static int[] getCheckToken() {
        return checkToken;
    }
    private static int[] checkToken;
}
