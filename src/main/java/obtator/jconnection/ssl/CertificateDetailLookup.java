/*
 * Wraps one X509 certificate so its details can be read through the ValueLookup interface, each
 * CertificateDetailProperties key extracting its own value.
 */
package obtator.jconnection.ssl;

import java.security.cert.X509Certificate;

final class CertificateDetailLookup implements ValueLookup<CertificateDetailProperties, String>
{
    final X509Certificate certificate;

    CertificateDetailLookup(X509Certificate certificate)
    {
        this.certificate = certificate;
    }

    @Override
    public String get(Object id)
    {
        String result = null;

        // A key of any other type, or null, gives null instead of an exception.
        if (id instanceof CertificateDetailProperties)
            result = ((CertificateDetailProperties)id).getFrom(certificate);

        return result;
    }
}
