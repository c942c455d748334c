package cn.org.bjca.client.security;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1String;
import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.IETFUtils;

/**
 * Stand-in for the BJCA SVS client (the CA's signature-verification server): no server is asked, the Base64
 * X.509 certificate given is read and checked here with the JDK.
 */
public class SecurityEngineDeal {

    private static final Map<String, SecurityEngineDeal> INSTANCES = new ConcurrentHashMap<>();

    /**
     * The engine of an SVS profile, e.g. "SVSDefault".
     */
    public static SecurityEngineDeal getInstance(String profile) {
        return INSTANCES.computeIfAbsent(profile, p -> new SecurityEngineDeal());
    }

    /**
     * 1 valid, -2 outside its validity dates, 0 when the certificate can't be read. The answers that need the
     * CA's own records (-1 untrusted root, -3 revoked, -4 frozen) are not given here.
     */
    public int validateCert(String base64Cert) {
        try {
            parse(base64Cert).checkValidity();
            return 1;
        } catch (CertificateExpiredException | CertificateNotYetValidException e) {
            return -2;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * The value of the certificate's extension with this OID (its ASN.1 string, else its bytes as UTF-8), else of
     * the subject's attribute with this OID; null when the certificate has neither.
     */
    public String getCertInfoByOid(String base64Cert, String oid) throws CertificateException, IOException {
        X509Certificate cert = parse(base64Cert);
        byte[] extension = cert.getExtensionValue(oid);
        if (extension != null) {
            byte[] octets = ASN1OctetString.getInstance(extension).getOctets();
            ASN1Primitive value = ASN1Primitive.fromByteArray(octets);
            return value instanceof ASN1String ? ((ASN1String) value).getString() : new String(octets, StandardCharsets.UTF_8);
        }
        RDN[] rdns = X500Name.getInstance(cert.getSubjectX500Principal().getEncoded()).getRDNs(new ASN1ObjectIdentifier(oid));
        return rdns.length == 0 ? null : IETFUtils.valueToString(rdns[0].getFirst().getValue());
    }

    private static X509Certificate parse(String base64Cert) throws CertificateException {
        byte[] der = Base64.getMimeDecoder().decode(base64Cert.replaceAll("-----[A-Z ]+-----", ""));
        return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(der));
    }
}
