package obtator.jauthentication.crypt;

import obtator.jconnection.ssl.SslCertificateValidity;

/**
 * A failed result carrying why a server certificate was not accepted.
 */
class ValidityAuthResult extends AuthResult {

    private final SslCertificateValidity validity;

    ValidityAuthResult(SslCertificateValidity validity) {
        this.validity = validity;
    }

    @Override
    public SslCertificateValidity getValidity() {
        return this.validity;
    }
}
