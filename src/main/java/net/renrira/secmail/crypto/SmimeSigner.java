/*
 * Signs outgoing mail as S/MIME multipart/signed and verifies incoming signed mail against a
 * lazily built, shared set of trust anchors. For signing, signMessage wraps the body and its
 * Content-* headers in one part, streams it through a CMS generator built from the sender's key
 * and chain into a smime.p7s file, and sets a two-part multipart as the new body. For verifying,
 * verifyMessage builds a detached or enveloping CMS parser, copies the signed content to a temp
 * file, and checks each signer with SignedContentVerifier. Only when every signer passes does it
 * restore the inner MIME body and headers and store signer certificates by email address. Trust
 * anchors come from a checksummed bundled BKS asset plus the system's accepted issuers, cached in
 * a static field.
 */
package net.renrira.secmail.crypto;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.PKIXParameters;
import java.security.cert.TrustAnchor;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import net.renrira.secmail.store.Address;
import net.renrira.secmail.store.BodyPart;
import net.renrira.secmail.store.MessagingException;
import net.renrira.secmail.store.Part;
import net.renrira.secmail.store.mime.BinaryBody;
import net.renrira.secmail.store.mime.MimeBodyPart;
import net.renrira.secmail.store.mime.MimeMessage;
import net.renrira.secmail.store.mime.MimeMultipart;
import net.renrira.secmail.settings.check.FileBody;
import net.renrira.secmail.settings.check.LocalFolder;
import net.renrira.secmail.settings.check.LocalMessage;

import org.apache.commons.io.IOUtils;
import org.spongycastle.asn1.ASN1EncodableVector;
import org.spongycastle.asn1.cms.AttributeTable;
import org.spongycastle.asn1.cms.IssuerAndSerialNumber;
import org.spongycastle.asn1.smime.SMIMECapabilitiesAttribute;
import org.spongycastle.asn1.smime.SMIMECapability;
import org.spongycastle.asn1.smime.SMIMECapabilityVector;
import org.spongycastle.asn1.smime.SMIMEEncryptionKeyPreferenceAttribute;
import org.spongycastle.asn1.x500.X500Name;
import org.spongycastle.cert.jcajce.JcaCertStore;
import org.spongycastle.cms.CMSSignedDataParser;
import org.spongycastle.cms.CMSSignedDataStreamGenerator;
import org.spongycastle.cms.CMSTypedStream;
import org.spongycastle.cms.SignerInformation;
import org.spongycastle.cms.SignerInformationStore;
import org.spongycastle.cms.jcajce.JcaSimpleSignerInfoGeneratorBuilder;
import org.spongycastle.jce.provider.BouncyCastleProvider;
import org.spongycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.spongycastle.util.Strings;

public final class SmimeSigner {

	/**
	 * S/MIME根证书内置文件名
	 */
	private static final String TRUST_STORE_ASSET = "360mail.bks";
	
	/** 证书内置文件md5 **/
	private static final String TRUST_STORE_MD5 = "3c292a19ebd698fa475fb56bef11394a";

	/**
	 * Content-Type
	 */
	private static final String SIGNATURE_CONTENT_TYPE = "application/x-pkcs7-signature; name=smime.p7s";

	/**
	 * 可信证书
	 */
	private static PKIXParameters trustParameters = null;

	// 加载bc库
	static {
		// Position 1 makes the spongycastle provider the first one consulted for algorithms such
		// as the BKS key store type and SHA1withRSA. This runs once at class load, before any
		// method here is called.
		Security.insertProviderAt(new BouncyCastleProvider(), 1);
	}

	/**
	 * 电子签名
	 * 
	 * @param inputMessage原始邮件
	 * @param cacheDir缓存文件
	 * @return 签名后邮件
	 * @throws Exception
	 */
	public static MimeMessage signMessage(MimeMessage inputMessage, File cacheDir) throws Exception {

		try {

			// 必须转换成MimeBody来构建
			MimeBodyPart contentBody = new MimeBodyPart(inputMessage.getBody());
			// 复制邮件内容的主要头部到邮件体
			for (String header : inputMessage.getHeaderNames()) {
				// Only Content-* headers move into the inner part, so it carries its own type and
				// encoding. Other headers stay on the outer message, and only the first value of
				// each header is copied.
				String headerLower = Strings.toLowerCase(header);
				if (headerLower.startsWith("content-")) {
					contentBody.addHeader(header, inputMessage.getHeader(header)[0]);
				}
			}

			// 构建签名带
			MimeBodyPart signatureBody = new MimeBodyPart();

			// 构建签名带信息
			signatureBody.setHeader("Content-Type", SIGNATURE_CONTENT_TYPE);
			signatureBody.setHeader("Content-Disposition", "attachment; filename=\"smime.p7s\"");
			signatureBody.setHeader("Content-Description", "S/MIME Cryptographic Signature");
			signatureBody.setHeader("Content-Transfer-Encoding", "base64");

			// 获取发件人
			String sender = inputMessage.getFrom()[0].getAddress();
			// 获取证书
			Certificate[] certificateChain = CertStore.getCertificateChain(sender);
			// 创建签名流
			CMSSignedDataStreamGenerator controller = createSignedDataGenerator(
					CertStore.getPrivateKey(sender), certificateChain);

			// 构造附件
			File tempFile = new File(cacheDir, "smime.p7s");
			// The single-argument open of CMSSignedDataStreamGenerator yields a detached
			// signature. Bytes written to signingStream are hashed but not stored, so this file
			// ends up holding only the CMS signature structure.
			OutputStream fileStream = new FileOutputStream(tempFile);
			// 生成签名
			OutputStream signingStream = controller.open(fileStream);
			// 写入签名信息
			contentBody.writeTo(signingStream);
			// 关闭流
			signingStream.close();
			// signingStream must be closed first, because that step computes the signature and
			// writes the trailing CMS data into fileStream; closing fileStream afterwards flushes
			// it all to disk.
			fileStream.close();

			// 写入签名内容
			BodyPart bp = new FileBody(tempFile.getPath());
			// The CMS data is binary, so the attachment must be base64 encoded to travel in a text
			// message.
			bp.setEncoding("base64");
			signatureBody.setBody(bp);

			// 构建签名邮件的Content-Type
			String contentType = new StringBuffer("signed; protocol=\"application/x-pkcs7-signature\"")
					.append("; micalg=").append("SHA1").toString();

			// 构建多部件中分组内容,也就是除签名带以外的邮件内容
			MimeMultipart signedMime = new MimeMultipart();
			// micalg names SHA1 to match the SHA1withRSA signer built in
			// createSignedDataGenerator; changing the digest there requires changing this
			// parameter too.
			signedMime.setContentType(contentType);
			// 添加内容
			signedMime.addBodyPart(contentBody);
			// 添加签名带
			signedMime.addBodyPart(signatureBody);

			// 设置传输编码
			signedMime.setTransferEncoding("7bit");

			// 设置签名邮件
			inputMessage.setBody(signedMime);

		} catch (Exception e) {
			e.printStackTrace();
			// Every failure is wrapped here, including the one that occurs when
			// createSignedDataGenerator returns null and open is then called on it.
			throw new Exception("Faild to sign message", e);
		}

		// The caller's own message object is returned, now mutated, with the signed multipart as
		// its body.
		return inputMessage;
	}

	/**
	 * 创建签名数据解析对象
	 * @param message 邮件
	 * @param signedContentFile 签名内容偏移文件
	 * @return CMS签名数据解析类
	 * @throws Exception
	 */
	private static CMSSignedDataParser createSignedDataParser(LocalMessage message, File signedContentFile)
			throws Exception {
		CMSSignedDataParser signedParser = null;
		boolean detachedSignature = false;
		try {
			// multipart/signed means the signature travels as a separate part, so the content must
			// be supplied to the parser alongside it. Any other type is read as one CMS stream
			// with the content inside it.
			detachedSignature = message.isMimeType("multipart/signed");
		} catch (MessagingException e) {
			throw new Exception("邮件类型解析错误", e);
		}

		if (detachedSignature) {
			// 创建JCA内容签名者

			// 从邮件中获取签名
			byte[] signatureData = getSignatureBytes(message);

			if (signatureData == null) {
				throw new Exception("找不到签名块");
			}

			// 提取原始内容,其中不包含签名内容
			CMSTypedStream signedContentTyped = extractSignedContent(message, signedContentFile);

			if (signedContentTyped == null) {
				throw new Exception("找不到邮件内容");
			}
			// In the detached case the parser takes the content stream and the signature bytes
			// separately, and it digests the content as that stream is read.
			signedParser = new CMSSignedDataParser(new JcaDigestCalculatorProviderBuilder().build(), signedContentTyped,
					signatureData);
		} else {
			// 内容和签名在同一个邮件体中

			// 从邮件中获取内容流
			InputStream messageStream = openContentStream(message);
			if (messageStream == null) {
				throw new Exception("密封签名邮件流获取失败");
			}
			// 创建并返回内容签名者
			signedParser = new CMSSignedDataParser(new JcaDigestCalculatorProviderBuilder().build(), messageStream);
		}
		return signedParser;

	}

	/**
	 * 创建签名发送者CMS支持生成者
	 * 
	 * @param senderPrivateKey
	 *            签名者私钥
	 * @param certChain
	 *            发件人提供的证书链
	 */
	private static CMSSignedDataStreamGenerator createSignedDataGenerator(PrivateKey senderPrivateKey,
			Certificate[] certChain) {

		try {

			// The capabilities vector lists the symmetric ciphers the sender accepts, in order of
			// preference: triple DES, then RC2 with a 128-bit key, then DES.
			SMIMECapabilityVector capabilities = new SMIMECapabilityVector();
			capabilities.addCapability(SMIMECapability.dES_EDE3_CBC);
			capabilities.addCapability(SMIMECapability.rC2_CBC, 128);
			capabilities.addCapability(SMIMECapability.dES_CBC);

			ASN1EncodableVector attributes = new ASN1EncodableVector();
			// The encryption key preference attribute names the signing certificate by issuer and
			// serial number. certChain[0] must therefore be the signer's own X.509 certificate,
			// and not an issuer's.
			attributes.add(new SMIMEEncryptionKeyPreferenceAttribute(new IssuerAndSerialNumber(new X500Name(
					((X509Certificate) certChain[0]).getIssuerDN().getName()), ((X509Certificate) certChain[0])
					.getSerialNumber())));
			attributes.add(new SMIMECapabilitiesAttribute(capabilities));

			// Create the generator and load it with the sender certificate
			CMSSignedDataStreamGenerator controller = new CMSSignedDataStreamGenerator();

			// Both attributes are signed, and the SHA1withRSA signer needs senderPrivateKey to be
			// an RSA key that matches certChain[0].
			controller.addSignerInfoGenerator(new JcaSimpleSignerInfoGeneratorBuilder()
					.setSignedAttributeGenerator(new AttributeTable(attributes))
					.build("SHA1withRSA", senderPrivateKey, (X509Certificate) certChain[0]));

			List<Object> x509CertList = new ArrayList<Object>();
			x509CertList.addAll(Arrays.asList(certChain));
			// The whole chain is embedded in the signature so that a receiver can build a path to
			// its own trust anchor.
			controller.addCertificates(new JcaCertStore(x509CertList));

			return controller;

		} catch (Exception e) {
			e.printStackTrace();
		}

		// On any failure the stack trace is printed and null is returned, so callers must cope
		// with a null generator.
		return null;

	}

	/**
	 * 验证签名
	 * @param context 上下文
	 * @param message 待验证邮件
	 * @param cacheDir 临时文件存放目录
	 * @throws Exception
	 */
	public static void verifyMessage(Context context, LocalMessage message, File cacheDir) throws Exception {

		// 定义可信任证书
		PKIXParameters params = null;

		// 用于验证签名邮件的解析器
		CMSSignedDataParser signedParser = null;

		// 邮件偏移文件,从邮件中取出
		File signedMimeMessageFile = null;

		// 隐藏保存文件，保存已签名邮件隐藏内容
		File hiddenMimeFile = null;

		// 流,提取后的隐藏邮件内容
		BufferedInputStream hiddenMimeStream = null;

		// 输出文件流
		OutputStream outStream = null;
		// Holds one string per signer that fails, which is used to build the exception message
		// further down.
		List<String> certErrors = new LinkedList<String>();

		Address[] from = message.getFrom();
		// 没发件人直接退出
		if (from.length == 0) {
			throw new Exception("未找到发件人");
		}

		// 验证签名
		try {
			SignedContentVerifier verifier;
			try {
				// 获取可信签名 (全局单例)
				params = getTrustParameters(context);
				// 创建一个解析器CMSSignedDataParser,这时原始邮件的内容给临时文件
				signedMimeMessageFile = File.createTempFile("temp_for_signed_content", "", cacheDir);
				// 从文件流创建签名数据解析
				signedParser = createSignedDataParser(message, signedMimeMessageFile);
				// 获取发件人邮箱地址
				String[] fromAddress = new String[from.length];
				for (int i = 0; i < from.length; i++) {
					fromAddress[i] = from[i].getAddress();
				}

				hiddenMimeFile = File.createTempFile("temp_signed_content", "", cacheDir);
				outStream = new BufferedOutputStream(new FileOutputStream(hiddenMimeFile));
				// Draining the signed content completes the parser's digests and also saves the
				// inner MIME bytes, which are used to restore the message after verification
				// passes.
				IOUtils.copy(signedParser.getSignedContent().getContentStream(), outStream);
				outStream.flush();

				// 创建签名验证类
				verifier = new SignedContentVerifier(signedParser, params, fromAddress);
			} catch (SignatureVerificationException e) {
				throw new Exception("验证器初始化错误", e);
			}

			// 获取所有签名者信息
			SignerInformationStore signers = verifier.getSignerInfos();

			// Each signer is checked on its own, and its errors are joined with ", "; errors
			// "expired" and "untrusted" give "expired, untrusted".
			for (SignerInformation signer : (Collection<SignerInformation>) signers.getSigners()) {
				// 按单个签名者验证签名
				SignerVerifyResult verifyResult = verifier.verifySigner(signer);
				if (verifyResult.isValid() == false) {
					List<String> signingCertErrors = verifyResult.getErrors();

					// Count number of errors displayed
					StringBuffer errorListString = new StringBuffer(256);
					int errorCount = 0;

					for (String certError : signingCertErrors) {
						if (errorCount++ > 0) {
							errorListString.append(", ");
						}
						errorListString.append(certError);
					}

					certErrors.add(errorListString.toString());
				}
			}
			// 如果错误集合大小不为0，则为签名验证不通过
			if (certErrors.size() != 0) {
				StringBuffer errorListString = new StringBuffer(256);
				int errorCount = 0;
				for (String certError : certErrors) {
					if (errorCount++ > 0) {
						errorListString.append(";");
					}
					errorListString.append(certError);
				}
				throw new Exception(errorListString.toString());
			}

			// 重新获取并恢复原始邮件
			try {
				// The saved inner content is parsed as a MIME message, and its body plus three
				// Content-* headers replace those of the multipart/signed wrapper.
				if (hiddenMimeFile.exists()) {
					hiddenMimeStream = new BufferedInputStream(new FileInputStream(hiddenMimeFile));
					MimeMessage hiddenMimeMessage = new MimeMessage(hiddenMimeStream);
					message.setBody(hiddenMimeMessage.getBody());

					// 保存邮件头
					if (hiddenMimeMessage.getHeader("Content-Type") != null) {
						message.setHeader("Content-Type", hiddenMimeMessage.getHeader("Content-Type")[0]);
					}

					if (hiddenMimeMessage.getHeader("Content-Transfer-Encoding") != null) {
						message.setHeader("Content-Transfer-Encoding",
								hiddenMimeMessage.getHeader("Content-Transfer-Encoding")[0]);
					}

					if (hiddenMimeMessage.getHeader("Content-Disposition") != null) {
						message.setHeader("Content-Disposition", hiddenMimeMessage.getHeader("Content-Disposition")[0]);
					}
				}
			} catch (Exception e) {
				// Any failure while parsing or restoring is reported with this fixed text, without
				// the underlying exception.
				throw new Exception("恢复原始邮件失败");

			}

			// 获取签名证书
			@SuppressWarnings("unchecked")
			Collection<SignerInformation> infoCollection = signers.getSigners();
			Iterator<?> iter = infoCollection.iterator();
			// 证书集合邮箱地址与对应的证书
			Map<String, X509Certificate> addressCertificates = new HashMap<String, X509Certificate>();
			// 遍历所有签名
			while (iter.hasNext()) {
				// findCertificate may return null, and such a signer is skipped. Each email in a
				// certificate maps to it, so a later signer with the same address overwrites an
				// earlier one.
				X509Certificate cert = verifier.findCertificate((SignerInformation) iter.next());
				// 获取签名的邮箱地址存入集合
				if (cert != null) {
					for (String email : SignedContentVerifier.getEmailAddresses(cert)) {
						addressCertificates.put(email, cert);
					}
				}
			}
			// 获取本地证书库
			KeyStore localCertStore = CertStore.getKeyStore();
			// Certificates are saved only when a local key store is available.
			if (null != localCertStore) {
				// 把当前签名添加到本地证书钥匙串中
				CertStore.saveCertificates(localCertStore, addressCertificates);
			}

		} finally {
			// The finally block runs on success and on every exception path: it deletes both temp
			// files and closes the streams that are still open.
			if (signedMimeMessageFile != null) {
				signedMimeMessageFile.delete();
			}
			IOUtils.closeQuietly(outStream);
			if (hiddenMimeStream != null) {
				IOUtils.closeQuietly(hiddenMimeStream);
			}
			if (hiddenMimeFile != null) {
				hiddenMimeFile.delete();
			}
			if (signedParser != null && signedParser.getSignedContent() != null) {
				InputStream signedContentStream = signedParser.getSignedContent().getContentStream();
				IOUtils.closeQuietly(signedContentStream);
			}
		}

	}

	/**
	 * 将一个部件(可以是部件本身,也可以是以部件为代表的多部件)写入到一个流中
	 * 
	 * @param out
	 *            输出流
	 * @param partToOutput
	 *            待输出部件
	 * @throws IOException
	 */
	private static void writeMimePart(OutputStream out, Part partToOutput) throws IOException {

		// Each header line is followed by CRLF, and the extra CRLF after the loop marks the end of
		// the headers, so the bytes being digested match the signed form of the part.
		for (byte[] header : partToOutput.getHeaderLines()) {
			out.write(header);
			out.write('\r');
			out.write('\n');
		}

		out.write('\r');
		out.write('\n');

		if (partToOutput.getBody() instanceof MimeMultipart) {

			MimeMultipart multipart = (MimeMultipart) partToOutput.getBody();
			if (multipart.getPreamble() != null) {
				out.write(multipart.getPreamble().getBytes(Charset.forName("UTF-8")));
				out.write('\r');
				out.write('\n');
			}
			int count = multipart.getCount();

			// An empty multipart still gets one opening boundary before the closing one.
			if (count == 0) {
				out.write(("--" + multipart.boundary).getBytes(Charset.forName("UTF-8")));
				out.write('\r');
				out.write('\n');
			} else {
				for (int i = 0; i < count; i++) {
					out.write(("--" + multipart.boundary).getBytes(Charset.forName("UTF-8")));
					out.write('\r');
					out.write('\n');
					// Nested parts are written by recursion. With two parts and boundary "b" the
					// output is "--b", part 1, CRLF, "--b", part 2, CRLF, then "--b--".
					writeMimePart(out, (MimeBodyPart) multipart.getBodyPart(i));
					out.write('\r');
					out.write('\n');
				}
			}

			out.write(("--" + multipart.boundary + "--").getBytes(Charset.forName("UTF-8")));
			out.write('\r');
			out.write('\n');
		}

		else if (partToOutput.getBody() instanceof BinaryBody) {
			BinaryBody body = (BinaryBody) partToOutput.getBody();
			body.writeTo(out);
		}
	}

	/**
	 * 从源邮件中拷贝ContentInfo
	 * 
	 * @param destinationBody目标主体
	 * @param source源邮件
	 */
	private static void copyContentHeaders(MimeBodyPart destinationBody, MimeMessage source) {

		// Copies only the first value of each Content-* header, in the same way as the loop in
		// signMessage.
		for (String header : source.getHeaderNames()) {
			String headerLower = Strings.toLowerCase(header);
			if (headerLower.startsWith("content-")) {
				destinationBody.addHeader(header, source.getHeader(header)[0]);
			}
		}

	}

	/**
	 * 关闭从邮件消息创建的流
	 */
	private static void closeMessageStreams(MimeMessage message) {

		// Only multipart bodies are walked; any other body type is left open.
		BodyPart body = message.getBody();
		if (body instanceof MimeMultipart) {
			closeMultipartStreams((MimeMultipart) body);
		}

	}

	private static void closeMultipartStreams(MimeMultipart multi) {

		int count = multi.getCount();
		for (int i = 0; i < count; i++) {
			BodyPart body = multi.getBodyPart(i).getBody();
			if (body instanceof BinaryBody) {

				BinaryBody binaryBody = (BinaryBody) body;

				try {
					// A failure to close one stream is ignored so that the remaining parts are
					// still closed.
					binaryBody.getInputStream().close();
				} catch (Exception e) {
				}

			} else if (body instanceof MimeMultipart) {

				closeMultipartStreams((MimeMultipart) body);

			}
		}

	}

	private static boolean verifyRootCertificateChecksum(InputStream inputStream) throws Exception {
		boolean rootCertValid = false;
		MessageDigest digest = MessageDigest.getInstance("MD5");
		byte[] bytes = new byte[1024 * 8];
		try {
			int count;
			while (true) {
				// The stream is read until read returns 0 or -1, and the caller is left to close
				// it.
				count = inputStream.read(bytes);
				if (count > 0) {
					digest.update(bytes, 0, count);
				} else {
					break;
				}
			}
			// 计算MD5
			byte[] digestBytes = digest.digest();
			// The signum of 1 keeps the value positive, but toString(16) drops leading zeros: a
			// digest starting with byte 0x0a gives text starting with "a". The comparison below
			// therefore depends on this exact text form.
			String checkResult = new BigInteger(1, digestBytes).toString(16);
			// 与预设Md5比较
			if (TRUST_STORE_MD5.equals(checkResult)) {
				rootCertValid = true;
			} 
		} catch (IOException e) {
			throw new Exception("验证根证书IO错误", e);
		}
		return rootCertValid;
	}

	// 获取签名块
	private static byte[] getSignatureBytes(LocalMessage message) {
		byte[] bytes = message.getSignature();
		return bytes;
	}

	private static X509Certificate[] getDefaultTrustedIssuers() throws KeyStoreException, NoSuchAlgorithmException {

		X509Certificate[] issuers = null;
		TrustManagerFactory tmf = null;

		// Get the default KeyStore for trusted issuers, which is maintained by
		// the system.
		tmf = TrustManagerFactory.getInstance("X509");
		// Passing a null KeyStore makes the factory use the platform's default system trust store.
		tmf.init((KeyStore) null);
		TrustManager[] tms = tmf.getTrustManagers();
		if (tms != null && tms.length != 0) {
			// The first trust manager is cast to X509TrustManager; when there are no managers,
			// null is returned.
			issuers = ((X509TrustManager) tms[0]).getAcceptedIssuers();
		}
		return issuers;
	}

    private static X509Certificate[] loadBuiltinRootCertificates(Context context) throws Exception {
		
		AssetManager assets = context.getAssets();
		
		// 初步校验证书文件完整性和可用性
		InputStream inputStream = null;
		try {
			inputStream = assets.open(TRUST_STORE_ASSET);
		} catch (IOException e1) {
			throw new Exception("内置根证书流打开错误", e1);
		}
		// The checksum pass reads the first stream to its end, which is why the asset is opened a
		// second time before the key store is loaded.
		boolean isValid = verifyRootCertificateChecksum(inputStream);
		// 如果根证书校验不通过则不信任任何证书
		if (!isValid) {
			throw new Exception("内置根证书完整性校验失败，请检查客户端完整性");

		}
		if (null != inputStream) {
			try {
				inputStream.close();
			} catch (IOException e) {
				// 忽略异常
			}
		}

		// 构建一个KeyStore
		KeyStore keyStore = null;

		// 获取证书存储
		String bcksName = "BKS";
		String bcksPass = "<truststore-password>";

		// 单独创建一个流来读取证书库
		InputStream signCaStream = null;
		try {
			// 创建一个集合用于保存所有证书
			ArrayList<X509Certificate> signCaList = new ArrayList<X509Certificate>();

			signCaStream = assets.open(TRUST_STORE_ASSET);
			// 取证书的Java库
			keyStore = KeyStore.getInstance(bcksName);
			// The key store is loaded from the same asset with a fixed password; a wrong password
			// or a corrupt file surfaces as one of the exceptions caught below.
			keyStore.load(signCaStream, bcksPass.toCharArray());
			Enumeration<String> aliases = keyStore.aliases();

			while (aliases.hasMoreElements()) {
				String alias = (String) aliases.nextElement();
				// 过滤掉无证书的部分
				if (keyStore.isCertificateEntry(alias)) {
					Certificate cert = keyStore.getCertificate(alias);
					if (cert instanceof X509Certificate) {
						signCaList.add((X509Certificate) cert);
					}
				}

			}

			// 返回全部证书
			return (X509Certificate[]) signCaList.toArray(new X509Certificate[] {});

		} catch (IOException e) {
			throw new Exception("读取内置根证书错误", e);

		} catch (KeyStoreException e) {
			throw new Exception("建立内置证书库错误", e);

		} catch (NoSuchAlgorithmException e) {
			throw new Exception("内置证书库算法不支持", e);

		} catch (CertificateException e) {
			throw new Exception("内置根证书加载错误", e);

		} finally {
			// 如果以及建立了证书流则需关闭
			if (signCaStream != null) {

				try {
					signCaStream.close();
					signCaStream = null;
				} catch (IOException ex) {

				}

			}
		}
	}
	// 打开邮件内容流
	private static InputStream openContentStream(LocalMessage message) {
		InputStream inputStream = message.getContentStream();
		return inputStream != null ? new BufferedInputStream(inputStream) : null;
	}

	/**
	 * 获取全局唯一的证书验证类
	 * 
	 * @return
	 * @throws Exception
	 */
    private static synchronized PKIXParameters getTrustParameters(Context context) throws Exception {
		// The method is synchronized, so the parameters are built once and shared by all callers.
		// If building throws, the field stays null and the next call tries again.
		if (trustParameters == null) {
			X509Certificate[] rootCa = loadBuiltinRootCertificates(context);
			X509Certificate[] issuersCa = getDefaultTrustedIssuers();
			// 创建PKIX证书验证
			Set<TrustAnchor> trustAnchors = new HashSet<TrustAnchor>();
			if (rootCa != null && rootCa.length > 0) {
				for (X509Certificate rootCert : rootCa) {
					trustAnchors.add(new TrustAnchor(rootCert, null));
				}
			}
			if (issuersCa != null && issuersCa.length > 0) {
				for (X509Certificate issuerCert : issuersCa) {
					trustAnchors.add(new TrustAnchor(issuerCert, null));
				}
			}
			// PKIXParameters rejects an empty anchor set, so having no bundled or system roots is
			// reported here with a clearer message.
			if (trustAnchors.size() == 0) {
				throw new Exception("无可信任根证书");
			}
			trustParameters = new PKIXParameters(trustAnchors);

		}
		return trustParameters;

	}

	/**
	 * 获取原始的邮件内容用于签名验证 
	 * 
	 * @param message
	 *            就是用来验证的邮件
	 * @param signedMimeMessageFile
	 *            提取的原内容偏移，不包含签名
	 * @return
	 * @throws Exception
	 */
	private static CMSTypedStream extractSignedContent(LocalMessage message, File signedMimeMessageFile)
			throws Exception {
		MimeMessage signedMimeMessage = null;
		// 签名之前的文件流
		BufferedInputStream midInput = null;

		// The stored message file is read again through LocalFolder by uid, and its first body
		// part is written out from that new parse.
		String filePath = ((LocalFolder) message.getFolder()).getMessageFilePath(message.getUid());
		
		try {
			midInput = new BufferedInputStream(new FileInputStream(filePath));
			// 重新构建邮件,恢复签名过的文件
			signedMimeMessage = new MimeMessage(midInput);
		} finally {
			IOUtils.closeQuietly(midInput);
		}
		BodyPart body = signedMimeMessage.getBody();

		if (!(body instanceof MimeMultipart)) {
			closeMessageStreams(signedMimeMessage);
			throw new Exception("邮件结构不符");
		}
		// 签名邮件为多部件消息
		MimeMultipart mp = (MimeMultipart) body;
		// A signed multipart needs at least the content part and the signature part.
		if (mp.getCount() < 2) {
			closeMessageStreams(signedMimeMessage);
			throw new Exception("邮件结构不符");
		}
		BufferedOutputStream outputStream = null;
		CMSTypedStream signedContent;
		try {

			// First Part是原始的消息文件内容
			outputStream = new BufferedOutputStream(new FileOutputStream(signedMimeMessageFile));
			writeMimePart(outputStream, mp.getBodyPart(0));
			outputStream.flush();
			// The returned CMSTypedStream reads the temp file; verifyMessage closes that stream
			// and deletes the file in its finally block.
			signedContent = new CMSTypedStream(new BufferedInputStream(new FileInputStream(signedMimeMessageFile)));

		} catch (Throwable e) {
			// The parsed message's streams and the output file are closed before the original
			// error is rethrown.
			closeMessageStreams(signedMimeMessage);
			if (outputStream != null) {
				IOUtils.closeQuietly(outputStream);
			}
			throw e;
		}
		// 关闭流
		closeMessageStreams(signedMimeMessage);
		IOUtils.closeQuietly(outputStream);
		return signedContent;

	}

}
