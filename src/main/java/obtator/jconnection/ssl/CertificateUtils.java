/*
 * Static helpers for X509 certificates: hex formatting, digests of the encoded form, parsing a
 * distinguished name into a type-to-value lookup, and host name matching. Host matching goes
 * through getSubjectNames, which collects DNS and IP subject alternative names plus subject common
 * names into one set. matchesHost then turns each name into a case-insensitive pattern where '*'
 * and '?' stand for non-dot characters, and tests the whole host name against it. A parse failure
 * in either name source is logged and that source is skipped, so the other can still produce a
 * match.
 */
package obtator.jconnection.ssl;

import java.security.MessageDigest;
import java.security.Principal;
import java.security.cert.Certificate;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import javax.naming.InvalidNameException;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;

import obtator.jutils.AppLog;
import obtator.jutils.StringUtils;

public class CertificateUtils
{
    public static final String COMMON_NAME = "CN";
    public static final String ORGANIZATION = "O";
    public static final String ORGANIZATIONAL_UNIT = "OU";

    // private types and constants
    private static final int DNS_NAME_TYPE = 2;
    private static final int IP_ADDRESS_TYPE = 7;

    private CertificateUtils() {}

    /**
     * Gives two uppercase hex digits per byte, joined by the delimiter, and an empty string for
     * null input; e.g. {0x0A, (byte)0xFF} with ":" gives "0A:FF".
     */
    public static String toHexString(byte[] rawBytes, String delimiter)
    {
        StringBuilder result = new StringBuilder();

        if (rawBytes != null)
        {
            int elementCount = 0;
            for (byte raw: rawBytes)
            {
                // The post-increment puts the delimiter before every byte but the first, so
                // nothing trails at the end.
                if (elementCount++ >= 1)
                    result.append(delimiter);
                result.append(String.format("%02X", raw & 0x000000ff));
            }
        }
        return result.toString();
    }

    /**
     * Digests the DER encoding of the certificate with the named algorithm. A null certificate, an
     * unknown algorithm or an encoding failure returns null after a debug log, so callers must
     * check for null.
     */
    public static byte[] computeHash(X509Certificate cert, String algorithm)
    {
        byte[] digestBytes = null;

        if (cert != null)
        {
            try
            {
                MessageDigest md = MessageDigest.getInstance(algorithm);
                digestBytes = md.digest(cert.getEncoded());
            }
            catch (Exception e)
            {
                AppLog.debug("There was a problem calculating the hash of the certificate: " + e.toString());
            }
        }
        return digestBytes;
    }



    // get a Map with canonical X500 distinguished name name-value pairs
    public static ValueLookup<String, String> parseDistinguishedName(Principal name) throws InvalidNameException
    {
        // A null principal, or one whose getName is null, gives an empty lookup; a malformed name
        // throws InvalidNameException from LdapName.
        Map<String, String> pairs = new HashMap<String, String>();

        String x500name = null;
        if (name != null)
            x500name = name.getName();

        if (x500name != null)
            for (Rdn rdn : new LdapName(x500name).getRdns())
            {
                String value = rdn.getValue().toString();
                String prior = pairs.get(rdn.getType());
                // An attribute type found in several RDNs keeps all its values, joined by commas
                // in getRdns order; getCommonNames splits them apart again.
                pairs.put(rdn.getType(), prior == null ? value : prior + "," + value);
            }

        return new DistinguishedNameMap(pairs);
    }


    /**
     * The certificate is stored, not read here; details are extracted only when get is called.
     */
    public static ValueLookup<CertificateDetailProperties, String> detailsOf(X509Certificate cert)
    {
        return new CertificateDetailLookup(cert);
    }




    // Generates a list of strings to be used for certificate hostname verification
    // from subject alternative names and common names.
    public static String[] getSubjectNames(final Certificate cert)
    {
        // The set drops a name present both as a SAN and as a CN; the order of the returned array
        // is unspecified.
        Set<String> result = new HashSet<String>();

        // A null or non-X509 certificate gives an empty array.
        if (cert instanceof X509Certificate)
        {
            X509Certificate x509 = (X509Certificate)cert;

            try
            {
                result.addAll(getSubjectAlternativeNames(x509));
            }
            catch(CertificateParsingException e)
            {
                AppLog.warn("Certificate has an invalid SAN", e);
            }

            // A separate try block, so a bad distinguished name still leaves the SAN names already
            // added.
            try
            {
                result.addAll(getCommonNames(x509));
            }
            catch (InvalidNameException e)
            {
                AppLog.warn("Certificate has an invalid distinguished name", e);
            }
        }
        return result.toArray(new String[result.size()]);
    }



    // Returns a list of subject alternative names from a X509 certificate
    // Only the following types are returned
    //     DNS Name,
    //     IP Address
    private static List<String> getSubjectAlternativeNames(X509Certificate cert) throws CertificateParsingException
    {
        List<String> result = new ArrayList<String>();

        Collection<List<?>> subjectAlts = cert.getSubjectAlternativeNames();
        if (subjectAlts != null)
        {
            for (List<?> entry : subjectAlts)
            {
                // Entries shorter than two elements are skipped, as are entries whose value is not
                // a String.
                if (entry.size() >= 2)
                {
                    Object type = entry.get(0);
                    Object altName = entry.get(1);

                    if (type instanceof Integer && altName instanceof String)
                    {
                        int typeId = (Integer)type;
                        // Other name types, such as email or URI, are ignored.
                        if (typeId == DNS_NAME_TYPE || typeId == IP_ADDRESS_TYPE)
                            result.add(altName.toString());
                    }
                }
            }
        }

        return result;
    }


    // Returns a list of common names from a X509 certificate
    private static List<String> getCommonNames(X509Certificate cert) throws InvalidNameException
    {
        List<String> result = new ArrayList<String>();

        ValueLookup<String, String> dnMap = parseDistinguishedName(cert.getSubjectX500Principal());
        String commonName = dnMap.get(CertificateUtils.COMMON_NAME);

        // With no CN attribute the list stays empty; each comma-separated part is trimmed.
        if (commonName != null)
            for (String cn : commonName.split(","))
                result.add(cn.trim());

        return result;
    }


    public static boolean matchesHost(Certificate cert, String hostName)
    {
        if (cert != null && hostName != null)
        {
            for (String altName : getSubjectNames(cert))
            {
                if (matchesPattern(altName, hostName))
                    return true;
            }
        }

        return false;
    }

    public static boolean isAlwaysTrusted(final Certificate cert)
    {
        return true;
    }



    private static boolean matchesPattern(String altNamePattern, final String hostName)
    {
        boolean match = false;

        // An empty pattern or host never matches.
        if (StringUtils.isNotEmpty(altNamePattern) && StringUtils.isNotEmpty(hostName))
        {
            Pattern pattern = toHostPattern(altNamePattern);
            match = pattern.matcher(hostName).matches();
        }

        return match;
    }

    /**
     * '*' becomes any run of non-dot characters, possibly empty, and '?' exactly one non-dot
     * character. Every other character is quoted through StringPatternBuilder, so dots and regex
     * metacharacters match only themselves.
     */
    private static Pattern toHostPattern(String pattern)
    {
        StringPatternBuilder result = new StringPatternBuilder();

        for (char ch : pattern.toCharArray())
        {
            switch (ch)
            {
            case '*':
                result.appendLiteral("[^.]*");
                break;
            case '?':
                result.appendLiteral("[^.]");
                break;
            default:
                result.appendChar(ch);
                break;
            }
        }
        return Pattern.compile(result.toString(), Pattern.CASE_INSENSITIVE);
    }



    static List listAlternativeNames(X509Certificate cert) throws CertificateParsingException
    {
        return getSubjectAlternativeNames(cert);
    }
}
