/*
 * Keeps one CipherEngine and returns it while its id equals the requested type. A new engine is
 * created through CryptFactory.newCheckedSession only when keyChanged is true. createCipher
 * delegates to getKey, and isCipherReady reports whether any engine is cached.
 */
package obtator.jauthentication;

import obtator.jauthentication.crypt.CipherEngine;
import obtator.jauthentication.crypt.CryptFactory;
import obtator.jclient.readonly.ReadOnlyLaunchController;

/**
 * Caches the last key and reuses it while its id matches the requested type.
 */
public abstract class KeyCache implements AuthMessenger {
   private CipherEngine cachedKey;

   @Override
   public CipherEngine getKey(int type, boolean keyChanged) {
      CipherEngine cipherEngine = this.cachedKey;
      boolean production = ObfuscationFlags.isProduction();
      CipherEngine created = null;
      CipherEngine current = this.cachedKey;
      int value;
      check: {
         if (production) {
            if (current == null) {
               value = keyChanged ? 1 : 0;
               break check;
            }
            current = this.cachedKey;
         }
         value = current.getId();
         if (production) {
            if (value == type) {
               return cipherEngine;
            }
            value = keyChanged ? 1 : 0;
         }
      }

      if (production) {
         if (value == 0) {
            return created;
         }
         value = type;
      }

      created = CryptFactory.newCheckedSession(value, true);
      this.cachedKey = created;
      return created;
   }

   @Override
   public CipherEngine createCipher(int version, boolean keyChanged) {
      return getKey(version, keyChanged);
   }

   @Override
   public ReadOnlyLaunchController getReadOnlyClient() {
      return getReadOnlyController();
   }

   @Override
   public boolean isCipherReady() {
      return this.cachedKey != null;
   }
}
