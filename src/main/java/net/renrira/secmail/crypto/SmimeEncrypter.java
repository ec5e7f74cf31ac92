/*
 * Encrypts a MimeMessage in place as S/MIME enveloped data. encrypt copies the message body and
 * its content-* headers into a new body part and gathers the To, Cc, Bcc and From addresses. It
 * looks up a certificate for each address through CertStore and builds a CMS generator with one
 * key-transport recipient per certificate. It writes the encrypted stream to smime.p7m under the
 * given directory, makes that file the base64 message body and rewrites the outer headers.
 * Failures are printed and rethrown unchecked through sneakyThrow.
 */
package net.renrira.secmail.crypto;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.security.Security;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import net.renrira.secmail.store.Address;
import net.renrira.secmail.store.BodyPart;
import net.renrira.secmail.store.RecipientType;
import net.renrira.secmail.store.mime.MimeBodyPart;
import net.renrira.secmail.store.mime.MimeMessage;
import net.renrira.secmail.settings.check.FileBody;

import org.spongycastle.cms.CMSAlgorithm;
import org.spongycastle.cms.CMSEnvelopedDataStreamGenerator;
import org.spongycastle.cms.jcajce.JceCMSContentEncryptorBuilder;
import org.spongycastle.cms.jcajce.JceKeyTransRecipientInfoGenerator;
import org.spongycastle.jce.provider.BouncyCastleProvider;
import org.spongycastle.operator.OutputEncryptor;
import org.spongycastle.util.Strings;

public final class SmimeEncrypter {
	
	private static final String CONTENT_TYPE = "application/pkcs7-mime; name=\"smime.p7m\"; smime-type=enveloped-data";
	static {
		// Inserting at position 1 makes this provider preferred for JCA lookups; it runs once,
		// when the class loads.
		Security.insertProviderAt(new BouncyCastleProvider(), 1);
	}
	
	/**
	 * Collects To, then Cc, then Bcc, skipping null arrays and keeping duplicates; on an exception
	 * it returns whatever was gathered so far.
	 */
	private static  List getRecipients(MimeMessage message) {
		List results = new ArrayList();
		try{
			Address[] toRecipients = message.getRecipients(RecipientType.TO);
			Address[] ccRecipients = message.getRecipients(RecipientType.CC);
			Address[] bccRecipients = message.getRecipients(RecipientType.BCC);
			if (toRecipients != null)
				results.addAll(Arrays.asList(toRecipients));
			if (ccRecipients != null)
				results.addAll(Arrays.asList(ccRecipients));
			if (bccRecipients != null)
				results.addAll(Arrays.asList(bccRecipients));
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return results;
	}

	public static MimeMessage encrypt(MimeMessage message,File tempFile)
			
			 {
		try {
			// The new part carries the original content and its headers, so the encrypted payload
			// is a complete MIME entity.
			MimeBodyPart mp = new MimeBodyPart(message.getBody());
			// Copy the content-related headers onto the new body part.

			for (String header : (Set<String>) message.getHeaderNames()) {
				if (Strings.toLowerCase(header).startsWith("content-")) {
					// Only the first value of each content header is copied.
					mp.setHeader(header, message.getHeader(header)[0]);
				}

			}
			List jmr = getRecipients(message);
			// The senders are added too, so they can read the message as well.
			jmr.addAll(Arrays.asList(message.getFrom()));

			List certList = new ArrayList();
			for (Address rec : (List<Address>)jmr) {
				//add certificate to list of recipients
				String recMail=rec.getAddress();
				// Each address yields one entry, so a repeated address adds its certificate twice.
				certList.add((java.security.cert.X509Certificate)CertStore.getCertificate(recMail));
			}


			// Each certificate becomes a recipient that can unwrap the content key.
			CMSEnvelopedDataStreamGenerator generator = createGenerator(certList);
			OutputEncryptor encryptor = new JceCMSContentEncryptorBuilder(
					CMSAlgorithm.DES_EDE3_CBC).build();
			
			// tempFile is treated as a directory, and the fixed name means each call reuses the
			// same file.
			File fp=new File(tempFile,"smime.p7m");
			OutputStream os3 = new FileOutputStream(fp);
			OutputStream out = generator.open(os3, encryptor);
			
			mp.writeTo(out);
			
			// Closing the generator stream first finishes the CMS structure before the file stream
			// is closed.
			out.close();
			os3.close();
			
			// The body now refers to the file on disk, so the file must stay until the message is
			// written.
			BodyPart b=new FileBody(fp.getPath());
			b.setEncoding("base64");
			
			message.setBody(b);

			// The outer headers now describe the encrypted attachment instead of the original
			// content.
			message.setHeader("Content-Type", CONTENT_TYPE);
			message.setHeader("Content-Disposition",
					"attachment; filename=\"smime.p7m\"");
			message.setHeader("Content-Description", "S/MIME Encrypted Message");
			message.setHeader("Content-Transfer-Encoding", "base64");
			
			

		} catch (Exception ioex) {
			ioex.printStackTrace();
			throw SmimeEncrypter.<RuntimeException>sneakyThrow(new Exception("Failed to encrpt message", ioex));
			
		}
		return message;
	}

	
	private static CMSEnvelopedDataStreamGenerator createGenerator(List certList) {

		CMSEnvelopedDataStreamGenerator generator = null;
		try {
			generator = new CMSEnvelopedDataStreamGenerator();
			for (X509Certificate cert : (List<X509Certificate>)certList) {

				JceKeyTransRecipientInfoGenerator gen = new JceKeyTransRecipientInfoGenerator(
						cert);
				generator.addRecipientInfoGenerator(gen);
			}

		} catch (Exception ex) {
			ex.printStackTrace();
			// sneakyThrow lets checked exceptions escape without a throws clause.
			throw SmimeEncrypter.<RuntimeException>sneakyThrow(ex);
		}

		return generator;
	}
	
	
	
	private static void copyContentHeaders(MimeBodyPart mp, MimeMessage message){
		for (String header : (Set<String>) message.getHeaderNames()) {
			if (Strings.toLowerCase(header).startsWith("content-")) {
				mp.setHeader(header, message.getHeader(header)[0]);
			}

		}
	}

	// Rethrows a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// T is erased, so the cast never fails and the throwable propagates unchanged; the method
		// never returns.
		throw (T) thrown;
	}

}
