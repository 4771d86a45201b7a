package obtator.jconnection.ssl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

public class CertificateUtilsTest {

    private static X509Certificate cert;

    @BeforeClass
    public static void makeCertificate() throws Exception {
        File store = File.createTempFile("cert", ".p12");
        store.delete();
        store.deleteOnExit();
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "t",
                "-keyalg", "RSA", "-keysize", "2048", "-storetype", "PKCS12", "-keystore", store.getPath(), "-storepass",
                "secret", "-dname", "CN=gw?.example.org, O=Test", "-ext", "SAN=dns:login.example.com,dns:*.example.com,ip:127.0.0.1")
                .redirectErrorStream(true).start();
        assertEquals(0, keytool.waitFor());
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(store)) {
            ks.load(in, "secret".toCharArray());
        }
        cert = (X509Certificate) ks.getCertificate("t");
    }

    @Test
    public void hostsMatchNamesAndWildcards() {
        assertTrue(Arrays.asList(CertificateUtils.getSubjectNames(cert)).containsAll(
                Arrays.asList("login.example.com", "*.example.com", "gw?.example.org", "127.0.0.1")));
        assertTrue(CertificateUtils.matchesHost(cert, "LOGIN.example.com"));
        assertTrue(CertificateUtils.matchesHost(cert, "gw1.example.com"));
        assertTrue(CertificateUtils.matchesHost(cert, "gw7.example.org"));
        assertTrue(CertificateUtils.matchesHost(cert, "127.0.0.1"));
        assertFalse(CertificateUtils.matchesHost(cert, "a.gw1.example.com"));
        assertFalse(CertificateUtils.matchesHost(cert, "gw12.example.org"));
        assertFalse(CertificateUtils.matchesHost(cert, "example.com"));
    }

    @Test
    public void detailsShowTheCertificate() {
        ValueLookup<CertificateDetailProperties, String> details = CertificateUtils.detailsOf(cert);
        assertEquals(CertificateUtils.toHexString(CertificateUtils.computeHash(cert, "SHA-1"), ":"),
                details.get(CertificateDetailProperties.FINGER_PRINT_SHA1_KEY));
        assertEquals(59, details.get(CertificateDetailProperties.FINGER_PRINT_SHA1_KEY).length());
        assertEquals(cert.getNotAfter().toString(), details.get(CertificateDetailProperties.EXPIRES_ON_KEY));
        assertTrue(details.get(CertificateDetailProperties.SAN_KEY).contains("*.example.com"));
        assertEquals(SslCertificateValidity.OK, SslCertificateValidity.evaluateValidity(cert));
    }
}
