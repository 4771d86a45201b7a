/*
 * Turns an X509Certificate into display strings, one enum constant per detail, each overriding
 * getFrom. Dates use Date.toString, alternative names are joined with commas, and binary values
 * are colon-separated hex from CertificateUtils.toHexString. Every constant shown overrides the
 * null-returning base method.
 */
package obtator.jconnection.ssl;

import java.math.BigInteger;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;

import obtator.jutils.AppLog;
import obtator.jutils.StringUtils;

public enum CertificateDetailProperties
{
    ISSUED_ON_KEY
    {
        public String getFrom(X509Certificate cert)
        {
            // validity
            return cert.getNotBefore().toString();
        }
    },
    EXPIRES_ON_KEY
    {
        public String getFrom(X509Certificate cert)
        {
            // validity
            return cert.getNotAfter().toString();
        }
    },
    SAN_KEY
    {
        public String getFrom(X509Certificate cert)
        {
            String result;

            try
            {
                result = StringUtils.join(", ", CertificateUtils.listAlternativeNames(cert));
            }
            catch (CertificateParsingException e)
            {
                // A parsing failure still yields text for the caller: the exception message
                // becomes the value and the exception is logged.
                result = e.getMessage();
                AppLog.warn(e);
            }
            return result;
        }
    },
    SERIAL_NUMBER_KEY
    {
        public String getFrom(X509Certificate cert)
        {
            // bitLength below 32 means the value fits a signed int, so serial 4096 (bitLength 13)
            // prints as "4096".
            BigInteger serial = cert.getSerialNumber();

            // serial numbers that fit in an int are shown in decimal
            if (serial.bitLength() < Integer.SIZE)
                return Integer.toString(serial.intValue());

            // toByteArray is two's complement, so a positive serial whose top bit is set gains a
            // leading zero byte in the hex.
            return CertificateUtils.toHexString(serial.toByteArray(), ":");
        }
    },
    FINGER_PRINT_SHA1_KEY
    {
        public String getFrom(X509Certificate cert)
        {
            return CertificateUtils.toHexString(CertificateUtils.computeHash(cert, "SHA-1"), ":");
        }
    },
    FINGER_PRINT_MD5_KEY
    {
        public String getFrom(X509Certificate cert)
        {
            return CertificateUtils.toHexString(CertificateUtils.computeHash(cert, "MD5"), ":");
        }
    },
    SIGNATURE_KEY
    {
        public String getFrom(X509Certificate cert)
        {
            return CertificateUtils.toHexString(cert.getSignature(), ":");
        }
    };



    /**
     * Base result for a constant without its own override.
     */
    public String getFrom(X509Certificate cert) { return null; }
}
