/*
 * A Runnable that builds the demo login form from the login settings and the authentication
 * result, adds a theme listener and sets whether SSL is required. When StringUtils holds a check
 * token, it then replaces LauncherConfig's token with a four-slot array.
 */
package jclient;

import obtator.jclient.DemoLoginForm;
import obtator.jclient.login.LoginParams;
import obtator.jclient.login.UserCredentials;
import obtator.jtscomponents.plaf.ThemeListener;
import obtator.jutils.StringUtils;

final class LoginTask implements Runnable {

    final LoginParams loginInfo;
    final UserCredentials loginResult;
    /**
     * Worked out by main through LoginService.isSslRequired before this task is created.
     */
    final boolean connectWithSsl;

    LoginTask(final LoginParams loginInfo, final UserCredentials loginResult, final boolean connectWithSsl) {
        this.loginInfo = loginInfo;
        this.loginResult = loginResult;
        this.connectWithSsl = connectWithSsl;
    }

    @Override
    public void run() {
        DemoLoginForm loginForm = new DemoLoginForm(loginInfo.getSettings(), loginResult);
        loginForm.addThemeListener(new ThemeListener());
        loginForm.setSslRequired(connectWithSsl);

        // This tests StringUtils' token, which is separate from LauncherConfig's. main sets it
        // only on the path where LauncherConfig had no token.
        if (StringUtils.getCheckToken() != null) {
            LauncherConfig.setCheckToken(new int[4]);
        }
    }
}
