/*
 * Declares what authentication code needs from its client: a cipher for a given version, the
 * read-only launch controller, cipher status and readiness, and the locale.
 */
package obtator.jauthentication;

import java.util.Locale;

import obtator.jauthentication.crypt.CipherEngine;
import obtator.jauthentication.crypt.CipherStatus;
import obtator.jclient.readonly.ReadOnlyLaunchController;

public interface AuthClient {
    public CipherEngine createCipher(final int version, final boolean i);
    public ReadOnlyLaunchController getReadOnlyClient();
    public CipherStatus getCipherStatus();
    public boolean isCipherReady();
    public Locale getLocale();
}
