package net.renrira.secmail.crypto;

import java.security.cert.CertPathBuilder;
import java.security.cert.CollectionCertStoreParameters;
import java.security.cert.PKIXBuilderParameters;
import java.security.cert.PKIXParameters;
import java.security.cert.X509CertSelector;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.spongycastle.asn1.ASN1String;
import org.spongycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.spongycastle.asn1.x500.RDN;
import org.spongycastle.asn1.x500.X500Name;
import org.spongycastle.cert.X509CertificateHolder;
import org.spongycastle.cert.jcajce.JcaX509CertificateConverter;
import org.spongycastle.cert.jcajce.JcaX509CertificateHolder;
import org.spongycastle.cms.CMSSignedDataParser;
import org.spongycastle.cms.CMSSignerDigestMismatchException;
import org.spongycastle.cms.SignerInformation;
import org.spongycastle.cms.SignerInformationStore;
import org.spongycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.spongycastle.util.Store;

/**
 * Verifies the signers of a parsed S/MIME signature: the signature with the signer's certificate, the
 * certificate's path to the trusted roots, and the certificate's address against the sender's.
 * The signed content must have been read through before the signers are asked for.
 */
final class SignedContentVerifier {
    private static final int RFC822_NAME = 1;

    private final CMSSignedDataParser parser;
    private final PKIXParameters trustParameters;
    private final String[] fromAddresses;
    private final Store<X509CertificateHolder> certificates;

    SignedContentVerifier(CMSSignedDataParser parser, PKIXParameters trustParameters, String[] fromAddresses)
            throws SignatureVerificationException {
        this.parser = parser;
        this.trustParameters = trustParameters;
        this.fromAddresses = fromAddresses;
        try {
            this.certificates = parser.getCertificates();
        } catch (Exception e) {
            throw new SignatureVerificationException("签名证书读取失败", e);
        }
    }

    SignerInformationStore getSignerInfos() throws Exception {
        return parser.getSignerInfos();
    }

    /**
     * The certificate that the signer names among those the message carries, or null.
     */
    @SuppressWarnings("unchecked")
    X509Certificate findCertificate(SignerInformation signer) throws Exception {
        Collection<X509CertificateHolder> matches = certificates.getMatches(signer.getSID());
        if (matches.isEmpty()) {
            return null;
        }
        return new JcaX509CertificateConverter().getCertificate(matches.iterator().next());
    }

    SignerVerifyResult verifySigner(SignerInformation signer) throws Exception {
        SignerVerifyResult result = new SignerVerifyResult();
        X509Certificate cert = findCertificate(signer);
        if (cert == null) {
            result.addError("找不到签名证书");
            return result;
        }
        try {
            if (!signer.verify(new JcaSimpleSignerInfoVerifierBuilder().build(cert))) {
                result.addError("签名与邮件内容不符");
            }
        } catch (CMSSignerDigestMismatchException e) {
            result.addError("签名与邮件内容不符");
        } catch (Exception e) {
            result.addError("签名无效：" + e.getMessage());
        }
        try {
            X509CertSelector target = new X509CertSelector();
            target.setCertificate(cert);
            PKIXBuilderParameters params = new PKIXBuilderParameters(trustParameters.getTrustAnchors(), target);
            params.setRevocationEnabled(false);
            params.addCertStore(java.security.cert.CertStore.getInstance("Collection",
                    new CollectionCertStoreParameters(toCertificates(certificates))));
            CertPathBuilder.getInstance("PKIX").build(params);
        } catch (Exception e) {
            result.addError("签名证书不可信：" + e.getMessage());
        }
        boolean fromSigner = false;
        for (String email : getEmailAddresses(cert)) {
            for (String from : fromAddresses) {
                fromSigner |= email.equalsIgnoreCase(from);
            }
        }
        if (!fromSigner) {
            result.addError("签名证书与发件人不符");
        }
        return result;
    }

    /**
     * The addresses a certificate is issued to: its rfc822 alternative names and the subject's e-mail
     * attribute, in lower case.
     */
    static Iterable<String> getEmailAddresses(X509Certificate cert) throws Exception {
        Set<String> addresses = new LinkedHashSet<String>();
        Collection<List<?>> altNames = cert.getSubjectAlternativeNames();
        if (altNames != null) {
            for (List<?> altName : altNames) {
                if (((Integer) altName.get(0)).intValue() == RFC822_NAME) {
                    addresses.add(((String) altName.get(1)).toLowerCase(Locale.US));
                }
            }
        }
        X500Name subject = new JcaX509CertificateHolder(cert).getSubject();
        for (RDN rdn : subject.getRDNs(PKCSObjectIdentifiers.pkcs_9_at_emailAddress)) {
            addresses.add(((ASN1String) rdn.getFirst().getValue()).getString().toLowerCase(Locale.US));
        }
        return addresses;
    }

    @SuppressWarnings("unchecked")
    private static List<X509Certificate> toCertificates(Store<X509CertificateHolder> store) throws Exception {
        List<X509Certificate> result = new ArrayList<X509Certificate>();
        for (X509CertificateHolder holder : store.getMatches(null)) {
            result.add(new JcaX509CertificateConverter().getCertificate(holder));
        }
        return result;
    }
}
