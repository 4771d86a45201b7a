/*
 * Holds launch settings in static fields. configure stores the account code, login URL and welcome
 * text. It then uses the account and the state array to set test mode and remote settings. When no
 * state is set, it also starts a welcome task on the current splash frame. The static initializer
 * clears the state, so configure takes its detection branch unless setState first receives a
 * non-null array.
 */
package obtator.jfix;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import obtator.feature.welcome.AdCacheProvider;
import obtator.feature.welcome.SplashFrame;
import obtator.feature.welcome.WelcomeTask;
import obtator.jclient.login.UserCredentials;
import obtator.jsetting.IniFile;
import obtator.jutils.StringUtils;

public class LaunchState
{
    private static final Logger log = LogManager.getLogger(LaunchState.class);
    private static String       loginUrl;
    private static String       accountCode;
    private static String       welcomeText;
    private static final String TEST_PREFIX = "9999";
    private static int[]        state;
    
    static {
        setState(null);
    }
    
    public static String getLoginUrl()
    {
        return loginUrl;
    }

    public static String getWelcomeText()
    {
        return welcomeText;
    }

    public static String getAccountCode()
    {
        return accountCode;
    }
    
    /**
     * Returns false until configure stores an account. After that it is true for any code starting
     * with 9999, including 9999 alone.
     */
    public static boolean isTestAccount()
    {
        int[] s = getState();
        String account = accountCode;
        if (account == null)
            return false;

        //  test accounts start with 9999
        return account.startsWith(TEST_PREFIX);
    }
    
    public static void configure(String account, String url, String welcome)
    {
        accountCode = account;

        loginUrl = url;

        int[] s = getState();

        welcomeText = welcome;

        // With no state, only a code longer than the prefix, such as 99991234, turns off remote
        // settings and sets test mode false; the bare code 9999 changes neither. With a state,
        // test mode simply follows the prefix check.
        if (s == null)
        {
            //  auto detection of test mode according to account
            if (accountCode != null && accountCode.startsWith(TEST_PREFIX)
                    && accountCode.length() > TEST_PREFIX.length())
            {
                IniFile.setRemoteEnabled(false);
                UserCredentials.setTestMode(false);
            }
        } else
        {
            UserCredentials.setTestMode(accountCode != null && accountCode.startsWith(TEST_PREFIX));
        }

        SplashFrame splashFrame = AdCacheProvider.currentSplash();

        if (s == null)
        {
            if (splashFrame != null)
                StringUtils.dispatch(new WelcomeTask(splashFrame));

            log.info(url);
        }
    }
    
    public static void setState(int[] s)
    {
        state = s;
    }

    public static int[] getState()
    {
        return state;
    }
}
