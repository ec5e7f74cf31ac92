/*
 * Decrypts a CMS enveloped message for one recipient address, using the private key and
 * certificate that CertStore holds under that address. The certificate picks out which recipient
 * entry in the CMS data belongs to this user. The private key then unwraps that entry's content
 * key, and the decrypted stream is parsed as a MimeMessage.
 */
package net.renrira.secmail.crypto;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.PrivateKey;
import java.security.Security;
import java.security.cert.X509Certificate;

import net.renrira.secmail.store.mime.MimeMessage;

import org.apache.commons.io.IOUtils;
import org.spongycastle.cms.CMSEnvelopedDataParser;
import org.spongycastle.cms.CMSTypedStream;
import org.spongycastle.cms.RecipientInformation;
import org.spongycastle.cms.jcajce.JceKeyTransEnvelopedRecipient;
import org.spongycastle.cms.jcajce.JceKeyTransRecipientId;
import org.spongycastle.jce.provider.BouncyCastleProvider;

public final class CmsDecryptor {
    static {
        Security.insertProviderAt(new BouncyCastleProvider(), 1);
    }

    /**
     * Throws when no private key is stored for the address, when no recipient entry matches the
     * stored certificate, or when parsing or decryption fails. Each exception is printed and then
     * rethrown.
     */
    public static MimeMessage decryptStream(InputStream strInputStream, String toReceiver) throws Exception {
        PrivateKey decryptKey = CertStore.getPrivateKey(toReceiver);
        if (decryptKey == null) {
            throw new Exception("无法获取收件人私钥，解密失败");
        }

        X509Certificate userCert = (X509Certificate) CertStore.getCertificate(toReceiver);
        JceKeyTransRecipientId recipientId = new JceKeyTransRecipientId(userCert);

        InputStream in = null;
        OutputStream out = null;
        try {
            in = new BufferedInputStream(strInputStream);
            CMSEnvelopedDataParser parser = new CMSEnvelopedDataParser(in);
            // Looks up the recipient by the identifier built from the certificate. A message
            // encrypted only for other certificates gives null here.
            RecipientInformation recipientInfo = parser.getRecipientInfos().get(recipientId);

            if (recipientInfo != null) {
                CMSTypedStream recData = recipientInfo.getContentStream(new JceKeyTransEnvelopedRecipient(decryptKey));
                MimeMessage decMessage = new MimeMessage(recData.getContentStream());
                return decMessage;
            } else {
                throw new Exception("证书匹配失败");
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            IOUtils.closeQuietly(out);
            // Closing the buffered stream also closes the caller's input stream. This runs after
            // the MimeMessage has been built.
            IOUtils.closeQuietly(in);
        }
    }
}
