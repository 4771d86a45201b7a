/*
 * Creates session cipher engines and wraps them as crypt keys. newCheckedSession picks the
 * engine's flag from the session keys, the caller's flag and an ini setting. Without keys, that
 * ini setting is read at most once.
 */
package obtator.jauthentication.crypt;

import java.util.concurrent.atomic.AtomicBoolean;

import obtator.jsetting.IniFile;
import obtator.jutils.StringUtils;

public class CryptFactory
{
    /**
     * Only one compare-and-set from false to true can succeed, so only that one checked call
     * without session keys reads the ini file.
     */
    private static final AtomicBoolean sessionFactory = new AtomicBoolean();
    private static boolean loaded = false;
    
    public static CipherEngine newSession(final int n) {
        return new SessionCipherEngine(n);
    }
    
    public static CipherEngine newCheckedSession(final int n, boolean b) {
        final StringUtils[] sessionKeys = AuthResult.getSessionKeys();
        // Example: with no keys, two calls pass b true. The first wins the compare-and-set and
        // stores the ini flag in loaded. The second gets false, skips both branches and reuses the
        // stored value.
        if (sessionKeys == null && b) {
            b = CryptFactory.sessionFactory.compareAndSet(false, true);
        }
        if (sessionKeys == null && b) {
            CryptFactory.loaded = new IniFile().isTestSecureConnect();
        }
        else if (sessionKeys != null) {
            // With session keys set, the caller's flag replaces the stored value for this and
            // later calls.
            CryptFactory.loaded = b;
        }
        return new SessionCipherEngine(n, CryptFactory.loaded);
    }
    
    public static CryptKey wrapSession(final CipherEngine cipherEngine, final boolean b) {
        return new EngineCryptKey(cipherEngine, b);
    }
}
