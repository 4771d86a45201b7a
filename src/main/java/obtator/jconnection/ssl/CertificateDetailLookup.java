package obtator.jconnection.ssl;

import java.security.cert.X509Certificate;

final class CertificateDetailLookup implements ValueLookup<SslCertificateParserUtility$CertificateDetailProperties, String>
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

        if (id instanceof SslCertificateParserUtility$CertificateDetailProperties)
            result = ((SslCertificateParserUtility$CertificateDetailProperties)id).getFrom(certificate);

        return result;
    }
}
