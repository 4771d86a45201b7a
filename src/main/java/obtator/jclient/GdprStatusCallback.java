/*
 * Runnable that reads the GDPR consent flag from the checker's login model and applies it to the
 * checker's window.
 */
package obtator.jclient;

/**
 * Callback that applies the GDPR consent status from the login model.
 * 
 */
class GdprStatusCallback implements Runnable {
	
	final GdprStatusChecker parent;
	
	GdprStatusCallback(final GdprStatusChecker parent) {
		this.parent = parent;
	}
	
    public void run() {
        final String controlKey = ApplicationContext.getControlKey();
        Boolean gdprConsent;
        // Reading under the model's monitor matches the lock the checker takes for the same value.
        synchronized (parent.loginModel) {
			gdprConsent = parent.loginModel.getGdprConsent();
		}
        final boolean consent;
        if (controlKey != null) {
            // A null flag, meaning no answer is known yet, counts as no consent.
            consent = gdprConsent != null && gdprConsent.booleanValue();
        }
        else {
            consent = gdprConsent.booleanValue();
        }
        LoginWindow.applyGdprConsent(parent.owner, consent);
    }

}
