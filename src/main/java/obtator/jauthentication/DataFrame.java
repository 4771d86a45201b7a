/*
 * Parses a received kind-2 frame from a byte array with this layout: a declared message length at
 * bytes 4–7, a sequence number at offset+12, a payload length at offset+16, and the payload
 * starting at offset+20. parseFrame stores the sequence through setSequence and wraps the payload
 * in a PrefixedBytes, which getPayload later unwraps.
 */
package obtator.jauthentication;

/**
 * Response frame carrying a sequence number and a length-prefixed payload.
 */
public class DataFrame extends Packet {
   PrefixedBytes payload;

   public DataFrame() {
      super(2, 0);
   }

   /**
    * Returns false only when size is smaller than 8 plus the declared length. If size does not
    * equal the payload length + 20 + offset, it returns before storing a payload. For example,
    * with offset 0 and a 5-byte payload, size must be 25.
    */
   public boolean parseFrame(int size, byte[] data, int offset) {
      boolean production = ObfuscationFlags.isProduction();
      boolean valid = true;
      byte[] field = new byte[4];
      int i = 0;
      int index;
      while (true) {
         // The declared length is read at fixed indices 4–7, which are not shifted by offset.
         header: {
            if (i < 4) {
               field[i] = data[4 + i];
               i++;
               if (!production) {
                  break header;
               }
               if (production) {
                  continue;
               }
            }
            index = size;
            if (!production) {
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
            field[j] = data[12 + offset + j];
            j++;
            if (!production) {
               break;
            }
            if (production) {
               continue;
            }
         }
         this.setSequence(ByteFrame.bytesToInt(field));
         break;
      }

      int payloadLength = 0;
      while (true) {
         if (payloadLength < 4) {
            field[payloadLength] = data[16 + offset + payloadLength];
            payloadLength++;
            if (!production) {
               break;
            }
            if (production) {
               continue;
            }
         }
         payloadLength = ByteFrame.bytesToInt(field);
         break;
      }

      int bufferLength = size;
      if (production) {
         if (bufferLength != payloadLength + 20 + offset) {
            return valid;
         }
         bufferLength = payloadLength;
      }

      byte[] payloadBytes = new byte[bufferLength];
      int k = 0;
      while (k < payloadLength) {
         payloadBytes[k] = data[20 + offset + k];
         k++;
         if (!production) {
            return valid;
         }
         if (!production) {
            break;
         }
      }

      this.payload = new PrefixedBytes(payloadBytes);
      return valid;
   }

   /**
    * Throws NullPointerException if parseFrame has not stored a payload.
    */
   public byte[] getPayload() {
      return this.payload.getData();
   }
}
