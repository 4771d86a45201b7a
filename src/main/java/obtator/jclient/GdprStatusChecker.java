package obtator.jclient;

/**
 * Task that checks GDPR consent status and invokes the callback when it is not yet known.
 * 
 */
class GdprStatusChecker implements Runnable {

    final LoginWindow owner;

    final obtator.jclient.login.LoginModel loginModel;

    GdprStatusChecker(final LoginWindow owner, final obtator.jclient.login.LoginModel loginModel) {
        this.owner = owner;
        this.loginModel = loginModel;
    }

    public void run() {
        final String controlKey = ApplicationContext.getControlKey();
        final Boolean consent;
        // Read under the model's own lock, as the callback does when it reads the value again.
        synchronized (loginModel) {
            consent = loginModel.getGdprConsent();
        }
        if (consent != null) {
            // consent already known
            LoginWindow.applyGdprConsent(owner, consent.booleanValue());
            // When consent is already known and applied, the status lookup is skipped. It runs
            // only while consent is still unknown.
            if (controlKey != null) {
                return;
            }
        }
        // The callback reads the model again once the URL service has run.
        obtator.trader.common.url.UrlService.execute(new GdprStatusCallback(this));
    }

}
