/*
 * Wraps an existing connection and takes over its incoming data until an authentication handshake
 * completes. While output is enabled and the handshake is not done, process decodes
 * length-prefixed auth messages from the input buffer and dispatches them to a
 * SecureMessageHandler built from the three Runnables. Otherwise it hands processing to the
 * wrapped connection. The static package-level helpers give other classes in the package write
 * access to the state, the encrypt and decrypt keys, and the output flag.
 */
package obtator.jauthentication;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import obtator.jauthentication.crypt.CipherEngine;
import obtator.jauthentication.crypt.CryptFactory;
import obtator.jauthentication.crypt.CryptKey;
import obtator.jconnection.BaseConnection;
import obtator.jconnection.InputBuffer;

public class AuthenticatedConnection extends BaseConnection {
   private static final Logger logger = LogManager.getLogger(AuthenticatedConnection.class);
   private final BaseConnection connection;
   private final AuthMessageDecoder responseDecoder;
   private final AuthCallbacks callbacks;
   private boolean inputEnabled = true;
   private boolean outputEnabled = true;
   private boolean handshakeDone;
   private CryptKey encryptKey;
   private CryptKey decryptKey;
   private final CipherEngine cipher;
   /**
    * Starts at -1 and changes only through updateState; volatile so getState on another thread
    * sees the latest write.
    */
   private volatile int state = -1;

   public CryptKey getEncryptKey() {
      return this.encryptKey;
   }

   public CryptKey getDecryptKey() {
      return this.decryptKey;
   }

   public CipherEngine getCipher() {
      return this.cipher;
   }

   public boolean isOutputEnabled() {
      return this.outputEnabled;
   }

   public boolean isInputEnabled() {
      return this.inputEnabled;
   }

   public BaseConnection getConnection() {
      return this.connection;
   }

   public int getState() {
      return this.state;
   }

   public AuthenticatedConnection(
      BaseConnection connection, InputBuffer responseBuffer, Runnable onSuccessAction, Runnable onFailureAction, Runnable onProceedAction, boolean rawAuth, ThreadGroup threadGroup
   ) {
      super(connection.getPort(), connection.getName(), responseBuffer, connection.getInputBuffer(), threadGroup);
      this.connection = connection;
      this.responseDecoder = new AuthMessageDecoder(rawAuth);
      this.cipher = CryptFactory.newCheckedSession(this.getPort(), true);
      // The handler gets this connection while it is still being constructed, so it must not
      // assume later fields are set yet.
      this.callbacks = new SecureMessageHandler(this, onSuccessAction, onFailureAction, onProceedAction);
   }

   /**
    * Turning both flags off also stops process from decoding auth messages, so all processing then
    * goes to the wrapped connection.
    */
   public void setEnabled(boolean enabled) {
      this.outputEnabled = enabled;
      this.inputEnabled = enabled;
   }

   @Override
   public void process() {
      var enabled = ObfuscationFlags.isEnabled();
      BaseConnection target = this;
      if (!enabled) {
         if (this.outputEnabled && !this.handshakeDone) {
            // Auth messages are decoded here until the handshake completes
            InputBuffer buffer = this.getInputBuffer();
            // The length cannot be read until HEADER_LENGTH bytes are buffered; with fewer,
            // nothing is consumed and the call just returns.
            if (buffer.getBufferedCount() >= AuthConfig.HEADER_LENGTH) {
               byte[] data = buffer.getBytes();
               int length = this.responseDecoder.readLength(data);
               // The length is compared with the whole buffered count and is also what gets
               // consumed, so it covers the full message. If it says 40 while 25 bytes are
               // buffered, everything stays for a later call.
               if (buffer.getBufferedCount() >= length) {
                  this.responseDecoder.dispatchNsMessage(data, length, true, this.callbacks);
                  // Exactly one message is consumed per call; any bytes after it wait for the next
                  // process call.
                  buffer.consume(length);
               }
            }

            // While the handshake is pending, the wrapped connection is not processed at all.
            return;
         }

         target = this.connection;
      }

      target.process();
   }

   static Logger getLogger() {
      return logger;
   }

   /**
    * Returns the value it assigns, so a caller can set and use it in one expression; the other
    * update helpers below work the same way.
    */
   static int updateState(AuthenticatedConnection connection, int state) {
      connection.state = state;
      return state;
   }

   static CipherEngine cipherOf(AuthenticatedConnection connection) {
      return connection.cipher;
   }

   static CryptKey updateEncryptKey(AuthenticatedConnection connection, CryptKey encryptKey) {
      connection.encryptKey = encryptKey;
      return encryptKey;
   }

   static CryptKey updateDecryptKey(AuthenticatedConnection connection, CryptKey decryptKey) {
      connection.decryptKey = decryptKey;
      return decryptKey;
   }

   static CryptKey encryptKeyOf(AuthenticatedConnection connection) {
      return connection.encryptKey;
   }

   static CryptKey decryptKeyOf(AuthenticatedConnection connection) {
      return connection.decryptKey;
   }

   static boolean updateOutputEnabled(AuthenticatedConnection connection, boolean outputEnabled) {
      connection.outputEnabled = outputEnabled;
      return outputEnabled;
   }
}
