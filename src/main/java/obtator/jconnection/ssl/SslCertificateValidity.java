/*
 * Classifies a certificate against the current time as OK, EXPIRED or NOT_YET_VALID, mapping the
 * two exceptions of checkValidity to those states.
 */
package obtator.jconnection.ssl;

import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;

public enum SslCertificateValidity
{
    OK,
    NOT_YET_VALID,
    EXPIRED;

    public static SslCertificateValidity evaluateValidity(X509Certificate reference)
    {
        SslCertificateValidity result = OK;

        try
        {
            // a missing certificate counts as not yet valid
            if (reference == null)
                throw new CertificateNotYetValidException();

            // A normal return leaves the result at OK.
            reference.checkValidity();
        }
        catch (CertificateExpiredException e)
        {
            result = EXPIRED;
        }
        catch (CertificateNotYetValidException e)
        {
            result = NOT_YET_VALID;
        }
        return result;
    }
}
