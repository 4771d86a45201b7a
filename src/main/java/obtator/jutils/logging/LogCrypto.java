package obtator.jutils.logging;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.spec.InvalidParameterSpecException;
import java.util.Objects;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import jutils.crypt.CipherOpMode;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Provides methods for the encryption and decryption of streams using AES 
 * with a 128-bit key.
 *
 * @deprecated
 */
@Deprecated
public class LogCrypto {
   
   private static final Logger LOG = LogManager.getLogger(LogCrypto.class);

   
   /* Constants. */
   /**
    * Extension for encrypted Gateway & TWS logs.
    */
   public static final String ENCRYPTED_EXTENSION = ".ibenc";
   
   /**
    * Extension for gzip-ed and encrypted Gateway & TWS logs.
    */
   public static final String GZIP_ENCRYPTED_EXTENSION = ".gz" + ENCRYPTED_EXTENSION;
   
   private static final String CIPHER_TRANSFORMATION  = "AES/CBC/PKCS5Padding";

   private static final String CRYPTO_PROVIDER        = "SunJCE";

   private static final String AES_ALGORITHM          = "AES";

   /**
    * Required length in Bytes of the key to be passed into 
    * {@link #encryptStream(OutputStream, byte[])} and 
    * {@link #decryptStream(InputStream, byte[])}.
    */
   public static final int KEY_LENGTH                 = 16;

   /**
    * Length in Bytes of the header read/written by 
    * {@link #encryptStream(OutputStream, byte[])} and 
    * {@link #decryptStream(InputStream, byte[])}.
    */
   private static final int HEADER_LENGTH             = 64;

   /** 
    * Buffer size for the gzip streams.
    */
   public static final int BUFFER_SIZE                = 16*1024;

   
   /* Members. */
   /** Initialization vector  */
   private static final byte[] INITIALIZATION_VECTOR = {
      1, 9, 2, 60, 15, 45, 88, 22, 4, 2, 70, 48, 1, 1, 7, 1
   };


   
   /* Static methods. */
   /**
    * Wraps the given {@link OutputStream} with two new streams: an encryption stream
    * wrapped in a gzip compression stream. Bytes written to the returned stream are automatically 
    * compressed and encrypted. The returned stream should be closed to ensure that all bytes 
    * are guaranteed to be written and properly flushed. Closing the returned stream also 
    * closes the provided {@link OutputStream}.
    * <p>
    * The given key must have a {@link #KEY_LENGTH}, as provided by {@link #KEY_LENGTH}.
    * 
    * @param os
    *       stream to wrap
    * @param key 
    *       used for encrypting the wrapped stream
    * @return 
    *       the wrapped stream
    * @throws InvalidKeyException 
    *       if the given key is invalid
    * @throws IOException 
    *       if the stream cannot be created
    */
   public static OutputStream encryptStream(OutputStream os, byte[] key) 
            throws InvalidKeyException, IOException {

      
      Objects.requireNonNull(os, "os is null");
      Objects.requireNonNull(key, "key is null");
      
      /* Create initialized cipher. */
      Cipher cipher = createCipher(CipherOpMode.ENCRYPT_MODE, key);

      /* 
       * Write a random header to the given OutputStream. It is discarded by the 
       * decryptStream() method.
       */
      SecureRandom random = new SecureRandom();
      byte[] header = new byte[HEADER_LENGTH];
      random.nextBytes(header);
      os.write(header);
      os.flush();
      
      /* Wrap streams accordingly. */
      return new GZIPOutputStream(new CipherOutputStream(os, cipher), 
            BUFFER_SIZE, true);      
   }

   
   /**
    * Skips the {@link #HEADER_LENGTH}-byte header of the given {@link InputStream} and 
    * wraps the stream with two new streams: a decryption stream wrapped in a gzip 
    * decompression stream. Bytes read from the returned stream are automatically 
    * decrypted and decompressed. Closing the returned stream also closes the provided 
    * {@link InputStream}.
    * <p>
    * The given key must have a {@link #KEY_LENGTH}, as provided by {@link #KEY_LENGTH}.
    * 
    * @param is 
    *       {@link InputStream} to read from
    * @param key 
    *       used for decrypting
    * @return 
    *       the wrapped stream
    * @throws InvalidKeyException 
    *       if the given key is invalid
    * @throws IOException 
    *       if the header cannot be read or the stream cannot be created
    */
   public static InputStream decryptStream(InputStream is, byte[] key)
            throws InvalidKeyException, IOException {

      /* Check arguments. */
      Objects.requireNonNull(is, "is is null");
      Objects.requireNonNull(key, "key is null");
      
      /* Discard header. */
      byte[] header = new byte[HEADER_LENGTH];
      int pos = 0;
      int read;
      while ((read = is.read(header, pos, header.length - pos)) > 0)
         pos += read;
      if (pos != HEADER_LENGTH)
         throw new IOException("Invalid header length: " + pos);
      
      /* Create initialized cipher. */
      Cipher cipher = createCipher(CipherOpMode.DECRYPT_MODE, key);
      
      /* Wrap streams accordingly. */
      return new GZIPInputStream(new CipherInputStream(is, cipher), BUFFER_SIZE);      
   }
   
   
   /**
    * Returns an initialized {@link Cipher} with Cipher Block Chaining.
    * 
    * @param opMode 
    *       Cipher operational mode as specified by the crypto library
    * @param key
    *       secret key of {@link #KEY_LENGTH} bytes
    * @return 
    *       the cipher, or {@code null} if it cannot be obtained; errors are logged
    * @throws InvalidKeyException 
    *       if the given secret key is invalid
    */
   private static Cipher createCipher(CipherOpMode opMode, byte[] key) 
         throws InvalidKeyException {
      
      if (key.length != KEY_LENGTH)
         throw new InvalidKeyException(
               String.format("Invalid key [length: %d, expected length: %d]", 
                     key.length, KEY_LENGTH));
      
      Cipher cipher = null;
      try {
         
         cipher = 
               Cipher.getInstance(CIPHER_TRANSFORMATION, CRYPTO_PROVIDER);
         AlgorithmParameters algoParams = AlgorithmParameters.getInstance(AES_ALGORITHM);
         IvParameterSpec iv = new IvParameterSpec(INITIALIZATION_VECTOR);
         algoParams.init(iv);    
         cipher.init(opMode.value(), 
               new SecretKeySpec(key, AES_ALGORITHM), algoParams);
         
      } catch (NoSuchAlgorithmException|NoSuchPaddingException|InvalidParameterSpecException 
            |InvalidAlgorithmParameterException|NoSuchProviderException e) {
         LOG.catching(e);
      } 
      return cipher;
   }
   
   
   
}
