/*
 * Parses a received kind-2 response with this layout: a declared message length at bytes 4–7,
 * three ints from offset+16 stored in code, length and status, a payload length at offset+28, and
 * the payload starting at offset+32. isFlagSet reports a flag derived from code. The payload is
 * kept in a PrefixedBytes.
 */
package obtator.jauthentication;

/**
 * Response frame carrying three int fields and a length-prefixed payload.
 */
public class ResponseFrame extends Packet {
   /**
    * Starts at 1, so isFlagSet is false before any parse when isProduction() is true.
    */
   int code = 1;
   int length;
   int status;
   PrefixedBytes payload;

   public ResponseFrame() {
      super(2, 0);
   }

   /**
    * When isProduction() is true, the flag is set exactly when code is 0. Code 0 maps to 1 and
    * gives true; any other code maps to 0 and gives false.
    */
   public boolean isFlagSet() {
      boolean production = ObfuscationFlags.isProduction();
      int value = this.code;
      if (production) {
         if (value == 0) {
            value = 1;
         } else {
            value = 0;
         }
      }

      return (value & 1) != 0;
   }

   /**
    * Returns false only when size is below 8 plus the declared length. Unlike DataFrame, the total
    * check uses data.length rather than size. When isTestMode() is false and data.length does not
    * equal the payload length + 32 + offset, it returns with no payload stored, although code,
    * length and status are already set.
    */
   public boolean parseFrame(int size, byte[] data, int offset) {
      boolean testMode = ObfuscationFlags.isTestMode();
      boolean valid = true;
      byte[] field = new byte[4];
      int i = 0;
      int index;
      while (true) {
         header: {
            if (i < 4) {
               field[i] = data[4 + i];
               i++;
               if (testMode) {
                  break header;
               }
               if (!testMode) {
                  continue;
               }
            }
            index = size;
            if (testMode) {
               break;
            }
            // the received size must cover the declared message length
            if (index < 8 + ByteFrame.bytesToInt(field)) {
               valid = false;
            }
         }
         index = 0;
         break;
      }

      int j = index;
      while (true) {
         if (j < 4) {
            // These fields are read at positions shifted by offset, unlike the declared length,
            // which sits at fixed indices 4–7.
            field[j] = data[16 + offset + j];
            j++;
            if (testMode) {
               break;
            }
            if (!testMode) {
               continue;
            }
         }
         this.code = ByteFrame.bytesToInt(field);
         break;
      }

      int k = 0;
      while (true) {
         if (k < 4) {
            field[k] = data[20 + offset + k];
            k++;
            if (testMode) {
               break;
            }
            if (!testMode) {
               continue;
            }
         }
         this.length = ByteFrame.bytesToInt(field);
         break;
      }

      int m = 0;
      while (true) {
         if (m < 4) {
            field[m] = data[24 + offset + m];
            m++;
            if (testMode) {
               break;
            }
            if (!testMode) {
               continue;
            }
         }
         this.status = ByteFrame.bytesToInt(field);
         break;
      }

      int payloadLength = 0;
      while (true) {
         if (payloadLength < 4) {
            field[payloadLength] = data[28 + offset + payloadLength];
            payloadLength++;
            if (testMode) {
               break;
            }
            if (!testMode) {
               continue;
            }
         }
         payloadLength = ByteFrame.bytesToInt(field);
         break;
      }

      int bufferLength = data.length;
      if (!testMode) {
         if (bufferLength != payloadLength + 32 + offset) {
            return valid;
         }
         bufferLength = payloadLength;
      }

      byte[] payloadBytes = new byte[bufferLength];
      int p = 0;
      // For example, with offset 0 and a 10-byte payload, the array must be 42 bytes, and bytes
      // 32–41 are copied.
      while (p < payloadLength) {
         payloadBytes[p] = data[32 + offset + p];
         p++;
         if (testMode) {
            return valid;
         }
         if (testMode) {
            break;
         }
      }

      this.payload = new PrefixedBytes(payloadBytes);
      return valid;
   }
}
