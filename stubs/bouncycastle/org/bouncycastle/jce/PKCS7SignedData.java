// Stand-in for bouncycastle's old PKCS7SignedData: a detached PKCS#7 SignedData (no signed attributes) built and read with bcprov's ASN.1 classes.
package org.bouncycastle.jce;

import java.io.ByteArrayInputStream;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.oiw.OIWObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.ContentInfo;
import org.bouncycastle.asn1.pkcs.IssuerAndSerialNumber;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.SignedData;
import org.bouncycastle.asn1.pkcs.SignerInfo;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;

public class PKCS7SignedData {

    private final Certificate[] certificates;
    private byte[] signature;
    private X509Certificate signingCertificate;
    private MessageDigest digest;

    /** For signing: the signer's chain (signer first) and the digest name ("SHA1"). */
    public PKCS7SignedData(Certificate[] chain, String digestAlgorithm)
            throws InvalidKeyException, NoSuchProviderException, NoSuchAlgorithmException {
        if (chain == null || chain.length == 0 || !(chain[0] instanceof X509Certificate)) {
            throw new InvalidKeyException("no signing certificate");
        }
        if (!"SHA1".equalsIgnoreCase(digestAlgorithm)) {
            throw new NoSuchAlgorithmException(digestAlgorithm);
        }
        certificates = chain;
        signingCertificate = (X509Certificate) chain[0];
    }

    /** For verifying: a DER-encoded PKCS#7 SignedData. */
    public PKCS7SignedData(byte[] pkcs7) throws Exception {
        ContentInfo info = ContentInfo.getInstance(ASN1Primitive.fromByteArray(pkcs7));
        SignedData signedData = SignedData.getInstance(info.getContent());
        CertificateFactory factory = CertificateFactory.getInstance("X.509");
        List<Certificate> certs = new ArrayList<Certificate>();
        if (signedData.getCertificates() != null) {
            for (Enumeration<?> e = signedData.getCertificates().getObjects(); e.hasMoreElements();) {
                byte[] der = ((org.bouncycastle.asn1.ASN1Encodable) e.nextElement()).toASN1Primitive().getEncoded();
                certs.add(factory.generateCertificate(new ByteArrayInputStream(der)));
            }
        }
        certificates = certs.toArray(new Certificate[0]);
        SignerInfo signer = SignerInfo.getInstance(signedData.getSignerInfos().getObjectAt(0));
        signature = signer.getEncryptedDigest().getOctets();
        java.math.BigInteger serial = signer.getIssuerAndSerialNumber().getCertificateSerialNumber().getValue();
        for (Certificate c : certificates) {
            if (c instanceof X509Certificate && ((X509Certificate) c).getSerialNumber().equals(serial)) {
                signingCertificate = (X509Certificate) c;
            }
        }
        digest = MessageDigest.getInstance("SHA-1");
    }

    /** Adds signed content to check with verify(). */
    public void update(byte[] buf, int off, int len) {
        digest.update(buf, off, len);
    }

    /** Whether the signature is the signer's SHA1withRSA signature over the content given to update(). */
    public boolean verify() throws Exception {
        if (signingCertificate == null) {
            return false;
        }
        // the content went through the digest; re-sign check over the DigestInfo the RSA signature holds
        javax.crypto.Cipher rsa = javax.crypto.Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(javax.crypto.Cipher.DECRYPT_MODE, signingCertificate.getPublicKey());
        byte[] digestInfo = rsa.doFinal(signature);
        org.bouncycastle.asn1.x509.DigestInfo info =
                org.bouncycastle.asn1.x509.DigestInfo.getInstance(ASN1Primitive.fromByteArray(digestInfo));
        return MessageDigest.isEqual(info.getDigest(), digest.digest());
    }

    public X509Certificate getSigningCertificate() {
        return signingCertificate;
    }

    /** The DER PKCS#7 SignedData holding the given signature (made elsewhere with the signer's key) and the chain. */
    public byte[] getEncoded(byte[] signature) {
        try {
            return encode(signature);
        } catch (Exception e) {
            throw new SecurityException("cannot encode PKCS#7: " + e);
        }
    }

    private byte[] encode(byte[] signature) throws Exception {
        AlgorithmIdentifier sha1 = new AlgorithmIdentifier(OIWObjectIdentifiers.idSHA1, DERNull.INSTANCE);
        AlgorithmIdentifier rsa = new AlgorithmIdentifier(PKCSObjectIdentifiers.rsaEncryption, DERNull.INSTANCE);
        X509Certificate signer = signingCertificate;
        IssuerAndSerialNumber issuer = new IssuerAndSerialNumber(
                X500Name.getInstance(signer.getIssuerX500Principal().getEncoded()), signer.getSerialNumber());
        SignerInfo signerInfo = new SignerInfo(new ASN1Integer(1), issuer, sha1, (ASN1Set) null, rsa,
                new DEROctetString(signature), (ASN1Set) null);
        ASN1EncodableVector certs = new ASN1EncodableVector();
        for (Certificate c : certificates) {
            certs.add(ASN1Primitive.fromByteArray(c.getEncoded()));
        }
        SignedData signedData = new SignedData(new ASN1Integer(1), new DERSet(sha1),
                new ContentInfo(PKCSObjectIdentifiers.data, null), new DERSet(certs), null, new DERSet(signerInfo));
        return new ContentInfo(PKCSObjectIdentifiers.signedData, signedData).getEncoded("DER");
    }
}
