/*
 * Represents one authentication message with the fixed code 775, and carries challenge, token and
 * code strings plus fields whose presence depends on the message type and a protocol version.
 * readBody and writeBody lay out the same sequence: the three strings first, then, depending on a
 * mode flag, the type and the version, the extra data, a signature or an SMS flag.
 * getEffectiveVersion picks the version that writeBody compares against. handle branches on the
 * type to start a challenge dialog or report a result to the listener, then always passes a null
 * reply to the listener's onResponse.
 */
package obtator.jauthentication;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.swing.SwingUtilities;

import obtator.jutils.AppLog;

public class AuthenticationMessage extends AuthMessage {
   private static final int PROTOCOL_VERSION2 = 6;
   public static final int MESSAGE_ID = 775;
   private String challenge;
   private String token;
   private String code;
   private String signature;
   /**
    * Sent on the wire as an int, where any nonzero value reads as true, and only for type 2 from
    * version 6.
    */
   private boolean dsaViaSms;
   private String extraData = null;

   public void setToken(final String token) {
      this.token = token;
   }

   public void setExtraData(final String extraData) {
      this.extraData = extraData;
   }

   public AuthenticationMessage() {
   }

   public AuthenticationMessage(final int type, final String extraData) {
      this(type);
      this.extraData = extraData;
   }

   public AuthenticationMessage(final int type) {
      super(false);
      this.setType(type);
   }

   @Override
   public int getCode() {
      return MESSAGE_ID;
   }

   /**
    * Only the type and the three leading strings are cleared, so extraData, signature and
    * dsaViaSms keep their earlier values.
    */
   @Override
   public void reset() {
      super.reset();
      this.setType(0);
      this.challenge = null;
      this.token = null;
      this.code = null;
   }

   @Override
   public String toString() {
      return super.toString();
   }

   @Override
   protected void readBody(final ByteArrayInputStream stream) throws Exception {
      // Fields are read in a fixed order that writeBody must match, or every later field would be
      // read from the wrong bytes.
      boolean testMode = AuthMessageBase.isTestMode();

      try {
         this.challenge = this.readString(stream);
         this.token = this.readString(stream);
         this.code = this.readString(stream);
         if (testMode) {
            if (this.getType() >= 2) {
               this.extraData = this.readString(stream);
            }
            return;
         }

         // Optional fields depend on the message type and protocol version
         if (this.getType() == 2) {
            if (this.getVersion() >= 5) {
               this.signature = this.readString(stream);
            }

            if (this.getVersion() >= 6) {
               this.dsaViaSms = this.readInt(stream) != 0;
               AppLog.v("dsaViaSms=" + this.dsaViaSms);
            }
            return;
         }
      } catch (Exception e) {
         throw wrapException(e);
      }

      // Reached only outside test mode for types other than 2, because the type 2 branch returns
      // earlier.
      try {
         if (this.getType() != 1) {
            return;
         }

         if (this.getVersion() >= 8) {
            this.extraData = this.readString(stream);
         }
      } catch (Exception e) {
         throw wrapException(e);
      }
   }

   @Override
   protected void writeBody(final ByteArrayOutputStream stream) throws Exception {
      // Writing branches on isProduction where reading branches on isTestMode, and outside
      // production the extraData string follows the code for every type from 2 up.
      boolean production = AuthMessageBase.isProduction();

      try {
         this.writeString(stream, this.challenge);
         this.writeString(stream, this.token);
         this.writeString(stream, this.code);
         if (!production) {
            if (this.getType() >= 2) {
               this.writeString(stream, this.extraData);
            }
            return;
         }

         if (this.getType() == 2) {
            // With the effective version, a message whose own version is 5 is compared as max(5,
            // 20) = 20, so both the signature and the flag are written.
            if (this.getEffectiveVersion() >= 5) {
               this.writeString(stream, this.signature);
            }

            if (this.getEffectiveVersion() >= 6) {
               this.writeInt(stream, this.dsaViaSms ? 1 : 0);
            }
            return;
         }
      } catch (Exception e) {
         throw wrapException(e);
      }

      try {
         if (this.getType() != 1) {
            return;
         }

         if (this.getEffectiveVersion() >= 8) {
            this.writeString(stream, this.extraData);
         }

      } catch (Exception e) {
         throw wrapException(e);
      }
   }

   @Override
   public int getEffectiveVersion() {
      boolean testMode = AuthMessageBase.isTestMode();
      // Begins at 20, so the max with 8 for a type 1 message that carries extraData leaves 20
      // unchanged.
      int version = 20;
      if (!testMode) {
         if (this.getType() == 1) {
            if (this.extraData != null) {
               version = Math.max(version, 8);
            }
         }

         // Integer.MAX_VALUE skips the comparison, so the result is 20 rather than MAX_VALUE,
         // while a version of 30 gives 30 and a version of 5 gives 20.
         if (this.getVersion() == Integer.MAX_VALUE) {
            return version;
         }

         version = Math.max(this.getVersion(), version);
      } else if (this.getType() != 1) {
         version = Math.max(this.getVersion(), version);
      }

      return version;
   }

   @Override
   public void handle(final int requestId, final AuthenticationProtocol protocol, final AuthListener listener, final AuthChannel channel, final AuthClient client) throws Exception {
      boolean testMode = AuthMessageBase.isTestMode();
      AuthMessage reply = null;
      int type = this.getType();

      try {
         // In test mode every type logs the unknown id warning, and type 2 also reports an
         // incorrect code error.
         if (testMode) {
            if (type == 2) {
               AppLog.v("Received Result");
               String status = "PASSED";
               AppLog.v(status);
               listener.onError(requestId, "incorrect security code");
               reply = null;
            }
            AppLog.w("Received unknown msg id " + type);
         } else if (type == 2) {
            AppLog.v("Received CHALLENGE");
            channel.onChallenge();
            ChallengeDialogTask task = new ChallengeDialogTask(this, requestId, protocol, listener, channel, client);
            // The dialog runs later on the Swing event thread, so this method does not wait for it
            // and still reaches onResponse.
            SwingUtilities.invokeLater(task);
         } else if (type == 4) {
            AppLog.v("Received Result");
            // A non-empty token is taken as the error text, so a FAILED code gives the generic
            // message only when the token is null or empty, and other codes with no token report
            // nothing.
            if ("PASSED".equals(this.code)) {
               AppLog.v("Passed token authentication.");
            } else if (this.token != null && this.token.length() > 0) {
               listener.onError(requestId, this.token);
            } else if ("FAILED".equals(this.code)) {
               AppLog.v("Failed token authentication.");
               listener.onError(requestId, "incorrect security code");
            }
            reply = null;
         } else {
            AppLog.w("Received unknown msg id " + type);
         }
      } catch (Exception e) {
         throw wrapException(e);
      }

      // Reached whenever no exception is thrown, with reply still null in every branch.
      listener.onResponse(requestId, reply);
   }

   /**
    * Give package code read access to the challenge and the SMS flag without public getters.
    */
   static String getChallenge(final AuthenticationMessage message) {
      return message.challenge;
   }

   static boolean isDsaViaSms(final AuthenticationMessage message) {
      return message.dsaViaSms;
   }

   /**
    * Returns the exception unchanged, so each catch rethrows the original exception.
    */
   private static Exception wrapException(final Exception e) {
      return e;
   }
}
