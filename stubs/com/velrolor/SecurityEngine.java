package com.velrolor;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.MGF1ParameterSpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PSource;
import javax.crypto.spec.SecretKeySpec;

import net.renrira.stubs.LoopbackHttp;

/**
 * STAND-IN for the velrolor security engine: its native library (the device key store, the NTLS tunnel
 * and local proxy, P2P) and the IBC key server it talks to. Written from the callers in com.velrolor; it is
 * not the maker's code; the only connections it opens are its local proxy's, on this machine.
 * <ul>
 * <li>Everything lives as files under the directory given to {@link #Init}: {@code velrolor/server.properties}
 * is the key server's account table (password digest, pending activation code, each identity's key pair) and
 * {@code velrolor/device.properties} the device (its users in order and their private keys, encrypted under
 * the local password). The accounts are data: {@link #addUser} and {@link #addPeer} write them for the start
 * runner and the tests; {@link #RegisterMailId} adds one with a fresh activation code (read it from
 * server.properties, {@code <id>.code}: the stand-in mails and texts nothing; so do the codes of
 * {@link #StartTwoFactorAuth} and the bound phone of {@link #SetKeyProtection}).</li>
 * <li>A wrong password or an unknown user is refused with the engine's numbers (see
 * {@link SecurityEngineException#errnum2str}): -2002 not on the device, -93 wrong local password, 20 unknown
 * account, 21 account exists, 22 wrong account password, 33 key waiting for activation, 62 wrong code, 34 key
 * expired (keys are valid 365 days from download), -2004 not logged in.</li>
 * <li>Crypto is real (JCA): each identity has an RSA-2048 key pair that the server makes on first use (an
 * identity can be encrypted to before it has fetched its key, as in IBC); envelopes are RSA-OAEP wrapped
 * AES-GCM keys for every recipient and the sender, signatures SHA256withRSA, symmetric calls AES-GCM, so a
 * tampered input fails with -24. The formats are this stand-in's own.</li>
 * <li>Tunnel, proxy and P2P calls keep handles and state. Once an NTLS connection is made
 * ({@link #ConnectNTLSServerEx}) attribute 17 is the port of a local HTTP proxy on loopback that carries
 * each request through the tunnel to its far side: the address that {@code tunnel.target} in
 * server.properties names ({@link #setTunnelTarget}; 502 without it), never the host the request names.
 * Closing the last NTLS connection closes the proxy, so a request sent through it is refused. Attribute 18
 * (a SOCKS port) reads 0.</li>
 * </ul>
 */
public class SecurityEngine {

	public static boolean WITHNTLS = false;

	public int m_proxyHandle;

	private static SecurityEngine mInstance;

	private static final byte[] MAGIC = { 'V', 'S', 'E', '1' };
	private static final long VALIDITY = 365L * 24 * 3600 * 1000;
	private static final SecureRandom RANDOM = new SecureRandom();

	private final File mServerFile;
	private final File mDeviceFile;
	private final File mPeerFile;
	private String mUser;
	private PrivateKey mKey;
	private final Map<Integer, String> mStringAttributes = new HashMap<Integer, String>();
	private final Map<Integer, Integer> mIntegerAttributes = new HashMap<Integer, Integer>();
	/** NTLS connections and P2P tunnels: handle to "host:port" or peer id */
	private final Map<Integer, String> mConnections = new HashMap<Integer, String>();
	private int mNextHandle = 1000;
	private String mIBCServer;
	/** the local HTTP proxy of the NTLS connections (attribute 17) */
	private ServerSocket mProxy;

	private SecurityEngine(String baseDir) throws SecurityEngineException {
		if (baseDir == null || baseDir.length() == 0) {
			throw new SecurityEngineException(-2009);
		}
		File dir = new File(baseDir, "velrolor");
		dir.mkdirs();
		mServerFile = new File(dir, "server.properties");
		mDeviceFile = new File(dir, "device.properties");
		mPeerFile = new File(dir, "peers.properties");
	}

	// ---------------------------------------------------------------- engine

	public static synchronized void Init(String baseDir) throws SecurityEngineException {
		SecurityEngine engine = new SecurityEngine(baseDir);
		Properties device = engine.load(engine.mDeviceFile);
		if (device.getProperty("serial") == null) {
			device.setProperty("serial", hex(random(8)));
			engine.save(device, engine.mDeviceFile);
		}
		mInstance = engine;
	}

	public static synchronized SecurityEngine getInstance() {
		return mInstance;
	}

	public synchronized void exitInstance() throws SecurityEngineException {
		Logout();
		mConnections.clear();
		closeIdleProxy();
		m_proxyHandle = 0;
		synchronized (SecurityEngine.class) {
			if (mInstance == this) {
				mInstance = null;
			}
		}
	}

	public synchronized void ProxyInit() throws SecurityEngineException {
		if (!WITHNTLS) {
			throw new SecurityEngineException(-2014);
		}
		m_proxyHandle = 1;
	}

	public synchronized String GetEngineStringAttribute(int id) {
		if (id == 7) {
			return mUser == null ? "" : mUser;
		}
		String value = mStringAttributes.get(id);
		return value == null ? "" : value;
	}

	public synchronized int GetEngineIntegerAttribute(int id) {
		Integer value = mIntegerAttributes.get(id);
		return value == null ? 0 : value;
	}

	public synchronized void SetEngineStringAttribute(int id, String value) {
		mStringAttributes.put(id, value);
	}

	public synchronized void SetEngineIntegerAttribute(int id, int value) {
		mIntegerAttributes.put(id, value);
	}

	// ---------------------------------------------------------------- device users

	/** mode 0/1; empty user and password only open the device, with nobody logged in */
	public synchronized void LoginLocalDevice(int mode, String user, String password) throws SecurityEngineException {
		if (user == null || user.length() == 0) {
			Logout();
			return;
		}
		login(id(user), password);
	}

	public synchronized void LoginLocalDeviceMulti(int mode, String user, String password) throws SecurityEngineException {
		login(id(user), password);
	}

	/** Tries the password, then the old one; a key opened with the old password is kept under the new one. */
	public synchronized void LoginLocalDeviceMultiEx(int mode, String user, String password, String oldPassword, int active)
			throws SecurityEngineException {
		try {
			login(id(user), password);
		} catch (SecurityEngineException e) {
			if (e.getStatus() != -93 || oldPassword == null || oldPassword.length() == 0) {
				throw e;
			}
			login(id(user), oldPassword);
			storeDeviceKey(mUser, mKey, password, false);
		}
	}

	public synchronized void Logout() throws SecurityEngineException {
		mUser = null;
		mKey = null;
	}

	/** "1;serial;N;user1;...;userN" */
	public synchronized String GetDevicePrivateInfo() throws SecurityEngineException {
		Properties device = load(mDeviceFile);
		List<String> users = users(device);
		StringBuilder info = new StringBuilder("1;" + device.getProperty("serial") + ";" + users.size());
		for (String user : users) {
			info.append(';').append(user);
		}
		return info.toString();
	}

	/** "user:serial" of the user logged in */
	public synchronized String GetPrivateInfo(String flags) throws SecurityEngineException {
		requireLogin();
		return mUser + ":" + load(mDeviceFile).getProperty("serial");
	}

	public synchronized void CheckPrivatePeriod(String user, int[] remainDays) throws SecurityEngineException {
		String id = user == null || user.length() == 0 ? requireLogin() : id(user);
		String issued = load(mDeviceFile).getProperty(id + ".issued");
		if (issued == null) {
			throw new SecurityEngineException(-2002);
		}
		long left = Long.parseLong(issued) + VALIDITY - System.currentTimeMillis();
		if (remainDays != null && remainDays.length > 0) {
			remainDays[0] = (int) (left / (24 * 3600 * 1000L));
		}
		if (left < 0) {
			throw new SecurityEngineException(34);
		}
	}

	/** local password of the user logged in */
	public synchronized void ChangePassword(String oldPassword, String newPassword) throws SecurityEngineException {
		String id = requireLogin();
		checkPasswordLength(newPassword);
		PrivateKey key = openDeviceKey(load(mDeviceFile), id, oldPassword);
		storeDeviceKey(id, key, newPassword, false);
	}

	/** the key server's password of the account appPin */
	public synchronized void ModifyServerPassword(String appPin, String oldPassword, String newPassword)
			throws SecurityEngineException {
		String id = id(appPin);
		Properties server = account(id, oldPassword);
		checkPasswordLength(newPassword);
		server.setProperty(id + ".password", digest(id, newPassword));
		save(server, mServerFile);
	}

	/** New local password for the device's user at userIndex: the old one or the account's password opens it. */
	public synchronized void ResetDevicePin(int userIndex, String oldPassword, String newPassword)
			throws SecurityEngineException {
		Properties device = load(mDeviceFile);
		List<String> users = users(device);
		if (userIndex < 0 || userIndex >= users.size()) {
			throw new SecurityEngineException(-2002);
		}
		String id = users.get(userIndex);
		checkPasswordLength(newPassword);
		PrivateKey key;
		try {
			key = openDeviceKey(device, id, oldPassword);
		} catch (SecurityEngineException e) {
			account(id, oldPassword);
			key = serverKey(id);
		}
		storeDeviceKey(id, key, newPassword, false);
	}

	/** Imports key content (base64 PKCS#8) for ownerId; its local password is empty until changed. */
	public synchronized void PrivateContentToDevice(String content, String ownerId) throws SecurityEngineException {
		if (content == null || ownerId == null) {
			throw new SecurityEngineException(-2009);
		}
		try {
			PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(
					new PKCS8EncodedKeySpec(Base64.getDecoder().decode(content.trim())));
			storeDeviceKey(id(ownerId), key, "", true);
		} catch (GeneralSecurityException | IllegalArgumentException e) {
			throw new SecurityEngineException(-2008);
		}
	}

	// ---------------------------------------------------------------- key server

	public synchronized void SetIBCServer(String address) throws SecurityEngineException {
		if (address == null || address.length() == 0) {
			throw new SecurityEngineException(-2009);
		}
		mIBCServer = address;
	}

	/** A new account waiting for activation with a fresh code. */
	public synchronized void RegisterMailId(String mail, String password) throws SecurityEngineException {
		newAccount(id(mail), password, String.format(Locale.ROOT, "%06d", RANDOM.nextInt(1000000)));
	}

	public synchronized void DownloadMailKey(String mail, String password) throws SecurityEngineException {
		String id = id(mail);
		if (account(id, password).getProperty(id + ".code") != null) {
			throw new SecurityEngineException(33);
		}
		download(id, password);
	}

	/** As DownloadMailKey; the old password and the active flag only matter to the key server's records. */
	public synchronized void DownloadMailKeyEx(String mail, String password, String oldPassword, int active)
			throws SecurityEngineException {
		DownloadMailKey(mail, password);
	}

	/** Sends the account's activation code (a new one if none is waiting). */
	public synchronized void GetVerifyCode(String mobile, String password) throws SecurityEngineException {
		String id = id(mobile);
		Properties server = account(id, password);
		if (server.getProperty(id + ".code") == null) {
			server.setProperty(id + ".code", String.format(Locale.ROOT, "%06d", RANDOM.nextInt(1000000)));
			save(server, mServerFile);
		}
	}

	/** Activates the account with the code it was sent and downloads its key. */
	public synchronized void ActiveMobileIdAndDownloadKey(String mobile, String password, String code)
			throws SecurityEngineException {
		String id = id(mobile);
		Properties server = account(id, password);
		String waiting = server.getProperty(id + ".code");
		if (waiting != null) {
			if (!waiting.equals(code)) {
				throw new SecurityEngineException(62);
			}
			server.remove(id + ".code");
			save(server, mServerFile);
		}
		download(id, password);
	}

	/** The user's signature over the challenge, base64. */
	public synchronized String LoginSystemWithChap(String challenge) throws SecurityEngineException {
		requireLogin();
		if (challenge == null) {
			throw new SecurityEngineException(-2009);
		}
		return Base64.getEncoder().encodeToString(sign(challenge.getBytes(StandardCharsets.UTF_8)));
	}

	// ---------------------------------------------------------------- NTLS, P2P

	/** The probe host is attribute 13; every peer of this stand-in is on this machine, so the type is 0 (open). */
	public synchronized int CheckProbeNatType() throws SecurityEngineException {
		String binder = mStringAttributes.get(13);
		if (binder == null || binder.length() == 0) {
			return -4501;
		}
		return 0;
	}

	public synchronized int ConnectNTLSServer(int id, String host, int port, String user, int local, boolean tcp,
			String server) throws SecurityEngineException {
		return connect(host, port);
	}

	public synchronized int ConnectNTLSServerEx(int proxyHandle, String host, int port, String socksAddr, int alg,
			boolean auth, String user, int flags) throws SecurityEngineException {
		if (!WITHNTLS) {
			throw new SecurityEngineException(-2014);
		}
		if (proxyHandle != 0 && proxyHandle != m_proxyHandle) {
			throw new SecurityEngineException(-1234);
		}
		int handle = connect(host, port);
		openProxy();
		return handle;
	}

	public synchronized int ReconnectNTLSServer(int handle, int state, String server, int tcp)
			throws SecurityEngineException {
		String target = mConnections.get(handle);
		if (target == null) {
			throw new SecurityEngineException(-1234);
		}
		if (server != null && server.length() > 0) {
			mConnections.put(handle, server + target.substring(target.lastIndexOf(':')));
		}
		return handle;
	}

	/** Closes the first argument if it is a connection, else the second (the Chap wrapper passes it there). */
	public synchronized void DisconnectNTLSServer(int handle, int flags) throws SecurityEngineException {
		if (mConnections.remove(handle) == null && mConnections.remove(flags) == null) {
			throw new SecurityEngineException(-1234);
		}
		closeIdleProxy();
	}

	/** type 1 online peers, 2 offline, 3 all: "id:alias:ip1:ip2:ip3:status:nat:public:ownerId:ownerAlias;..." */
	public synchronized void FindFriendListEx2(int type, String filter, byte[] buf, int[] len)
			throws SecurityEngineException {
		requireLogin();
		Properties peers = load(mPeerFile);
		StringBuilder list = new StringBuilder();
		for (String id : new java.util.TreeSet<String>(peers.stringPropertyNames())) {
			String record = peers.getProperty(id);
			boolean online = "1".equals(record.split(":")[4]);
			if (type == 3 || (type == 1) == online) {
				list.append(id).append(':').append(record).append(';');
			}
		}
		put(list.toString().getBytes(StandardCharsets.UTF_8), buf, len);
	}

	public synchronized int CreateTunnel(String peerId) throws SecurityEngineException {
		requireLogin();
		String record = peerId == null ? null : load(mPeerFile).getProperty(peerId);
		if (record == null) {
			throw new SecurityEngineException(-2002);
		}
		if (!"1".equals(record.split(":")[4])) {
			throw new SecurityEngineException(107);
		}
		mConnections.put(++mNextHandle, peerId);
		return mNextHandle;
	}

	public synchronized void CloseTunnel(int handle) throws SecurityEngineException {
		if (mConnections.remove(handle) == null) {
			throw new SecurityEngineException(-1234);
		}
		closeIdleProxy();
	}

	private void openProxy() throws SecurityEngineException {
		if (mProxy == null) {
			try {
				mProxy = LoopbackHttp.listen();
			} catch (IOException e) {
				throw new SecurityEngineException(-24);
			}
			LoopbackHttp.accept(mProxy, "NTLS proxy", this::relay);
			mIntegerAttributes.put(17, mProxy.getLocalPort());
		}
	}

	/** Closes the proxy when no NTLS connection ("host:port"; P2P tunnels are peer ids) is left. */
	private void closeIdleProxy() {
		for (String target : mConnections.values()) {
			if (target.indexOf(':') >= 0) {
				return;
			}
		}
		if (mProxy != null) {
			try {
				mProxy.close();
			} catch (IOException e) {
				// closed already
			}
			mProxy = null;
			mIntegerAttributes.remove(17);
		}
	}

	private synchronized String tunnelTarget() {
		try {
			return load(mServerFile).getProperty("tunnel.target");
		} catch (SecurityEngineException e) {
			return null;
		}
	}

	/** One request of the proxy, carried to the tunnel's far side (its absolute URL made a path) and answered from there. */
	private void relay(Socket client) throws IOException {
		try {
			InputStream in = new BufferedInputStream(client.getInputStream());
			String[] request = LoopbackHttp.readLine(in).split(" ");
			Map<String, String> headers = LoopbackHttp.readHeaders(in);
			byte[] body = LoopbackHttp.readBody(in, headers);
			String target = tunnelTarget();
			if (target == null) {
				LoopbackHttp.reply(client.getOutputStream(), 502, "Bad Gateway", "", new byte[0]);
				return;
			}
			StringBuilder head = new StringBuilder(request[0] + " " + new URL(request[1]).getFile() + " HTTP/1.1\r\n");
			for (Map.Entry<String, String> header : headers.entrySet()) {
				if (!header.getKey().matches("connection|proxy-connection")) {
					head.append(header.getKey()).append(": ").append(header.getValue()).append("\r\n");
				}
			}
			int colon = target.lastIndexOf(':');
			try (Socket far = new Socket(target.substring(0, colon), Integer.parseInt(target.substring(colon + 1)))) {
				far.getOutputStream().write((head + "Connection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
				far.getOutputStream().write(body);
				far.getInputStream().transferTo(client.getOutputStream());
			}
		} finally {
			client.close();
		}
	}

	// ---------------------------------------------------------------- IBC data

	public synchronized void CryptExportData(String cert, byte[] data, int len, byte[] out, int[] outLen)
			throws SecurityEngineException {
		put(seal(recipients(cert), bytes(data, len)), out, outLen);
	}

	public synchronized void CryptImportData(byte[] data, int len, byte[] out, int[] outLen)
			throws SecurityEngineException {
		put(unseal(bytes(data, len)), out, outLen);
	}

	public synchronized void CryptSignData(byte[] data, int len, byte[] out, int[] outLen)
			throws SecurityEngineException {
		put(sign(bytes(data, len)), out, outLen);
	}

	public synchronized void CryptVerifySignData(byte[] data, int len, byte[] sig, int sigLen, String cert)
			throws SecurityEngineException {
		verify(id(cert), bytes(data, len), bytes(sig, sigLen));
	}

	public synchronized void CryptPBEncrypt(byte[] localId, int localIdLen, byte[] peerId, int peerIdLen,
			int agreement, int alg, byte[] password, int passwordLen, byte[] out, int[] outLen, byte[] in, int inLen)
			throws SecurityEngineException {
		put(passwordCrypt(true, agreed(localId, localIdLen, peerId, peerIdLen, password, passwordLen), alg,
				bytes(in, inLen)), out, outLen);
	}

	public synchronized void CryptPBDecrypt(byte[] localId, int localIdLen, byte[] peerId, int peerIdLen,
			int agreement, int alg, byte[] password, int passwordLen, byte[] out, int[] outLen, byte[] in, int inLen)
			throws SecurityEngineException {
		put(passwordCrypt(false, agreed(localId, localIdLen, peerId, peerIdLen, password, passwordLen), alg,
				bytes(in, inLen)), out, outLen);
	}

	// ---------------------------------------------------------------- PKCS#7 style data and files

	public synchronized void EncryptP7Data(String recipient, byte[] data, int len, byte[] out, int[] outLen)
			throws SecurityEngineException {
		put(seal(recipients(recipient), bytes(data, len)), out, outLen);
	}

	public synchronized void DecryptP7Data(byte[] data, int len, byte[] out, int[] outLen)
			throws SecurityEngineException {
		put(unseal(bytes(data, len)), out, outLen);
	}

	/** attached 1 keeps the data inside the signature, 0 leaves it out */
	public synchronized void SignData(byte[] data, int len, int attached, byte[] out, int[] outLen)
			throws SecurityEngineException {
		put(signed(bytes(data, len), attached != 0), out, outLen);
	}

	/** Checks the signature (over data when it is detached) and gives back the signed data. */
	public synchronized void VerifySignData(byte[] data, int len, byte[] sig, int sigLen, byte[] out, int[] outLen)
			throws SecurityEngineException {
		put(opened(bytes(sig, sigLen), data == null ? null : bytes(data, len), new ArrayList<String>()), out, outLen);
	}

	public synchronized void EncryptSignData(String recipient, byte[] data, int len, byte[] out, int[] outLen)
			throws SecurityEngineException {
		put(seal(recipients(recipient), signed(bytes(data, len), true)), out, outLen);
	}

	/** @return the signers, ';' between them */
	public synchronized String DecryptVerifyData(byte[] data, int len, byte[] out, int[] outLen)
			throws SecurityEngineException {
		List<String> signers = new ArrayList<String>();
		put(opened(unseal(bytes(data, len)), null, signers), out, outLen);
		return join(signers);
	}

	public synchronized void EncryptP7File(String recipient, String src, String dst) throws SecurityEngineException {
		write(dst, seal(recipients(recipient), read(src)));
	}

	public synchronized void DecryptP7File(String src, String dst) throws SecurityEngineException {
		write(dst, unseal(read(src)));
	}

	public synchronized void EncryptSignFile(String recipient, String src, String dst) throws SecurityEngineException {
		write(dst, seal(recipients(recipient), signed(read(src), true)));
	}

	public synchronized String DecryptVerifyFile(String src, String dst) throws SecurityEngineException {
		List<String> signers = new ArrayList<String>();
		write(dst, opened(unseal(read(src)), null, signers));
		return join(signers);
	}

	/** Fails unless the file is an envelope or a signature of this engine. */
	public synchronized void P7CheckFile(String path) throws SecurityEngineException {
		container(read(path));
	}

	// ---------------------------------------------------------------- symmetric

	public synchronized void SMRand(byte[] buf, int len) throws SecurityEngineException {
		if (buf == null || len < 0 || len > buf.length) {
			throw new SecurityEngineException(-2009);
		}
		System.arraycopy(random(len), 0, buf, 0, len);
	}

	public synchronized void CryptEncrypt(int alg, byte[] key, int keyLen, byte[] out, int[] outLen, byte[] in,
			int inLen) throws SecurityEngineException {
		put(gcm(true, aes(key, keyLen), alg, bytes(in, inLen)), out, outLen);
	}

	public synchronized void CryptDecrypt(int alg, byte[] key, int keyLen, byte[] out, int[] outLen, byte[] in,
			int inLen) throws SecurityEngineException {
		put(gcm(false, aes(key, keyLen), alg, bytes(in, inLen)), out, outLen);
	}

	public synchronized void P7CryptEncrypt(int alg, byte[] key, int keyLen, byte[] out, int[] outLen, byte[] in,
			int inLen) throws SecurityEngineException {
		put(symSeal(alg, key, keyLen, bytes(in, inLen)), out, outLen);
	}

	public synchronized void P7CryptDecrypt(byte[] key, int keyLen, byte[] out, int[] outLen, byte[] in, int inLen)
			throws SecurityEngineException {
		put(symOpen(key, keyLen, bytes(in, inLen)), out, outLen);
	}

	public synchronized void P7CryptEncryptFile(int alg, byte[] key, int keyLen, String src, String dst)
			throws SecurityEngineException {
		write(dst, symSeal(alg, key, keyLen, read(src)));
	}

	public synchronized void P7CryptDecryptFile(byte[] key, int keyLen, String src, String dst)
			throws SecurityEngineException {
		write(dst, symOpen(key, keyLen, read(src)));
	}

	public synchronized void EncryptSMS(String key, byte[] data, int len, byte[] out, int[] outLen)
			throws SecurityEngineException {
		put(passwordCrypt(true, key, 0, bytes(data, len)), out, outLen);
	}

	public synchronized void DecryptSMS(String key, byte[] data, int len, byte[] out, int[] outLen)
			throws SecurityEngineException {
		put(passwordCrypt(false, key, 0, bytes(data, len)), out, outLen);
	}

	// ---------------------------------------------------------------- mail

	/**
	 * Protects a whole mail for its To/Cc/Bcc addresses and the sender. type &amp; 0xffff: 1 sign, 2 encrypt,
	 * 3 sign then encrypt, 4 encrypt then sign. With 0x10000000 the result is a ZDM mail made from
	 * resDir/zdm.template (with resDir/body.html and resDir/evp.jpg), else an application/pkcs7-mime mail.
	 */
	public synchronized void EncryptSignMailFile(String src, int type, String dst, String resDir)
			throws SecurityEngineException {
		byte[] mail = read(src);
		String text = new String(mail, StandardCharsets.ISO_8859_1);
		int end = text.indexOf("\r\n\r\n") >= 0 ? text.indexOf("\r\n\r\n") : text.indexOf("\n\n");
		String head = (end < 0 ? text : text.substring(0, end)).replaceAll("\r?\n[ \t]+", " ");
		StringBuilder headers = new StringBuilder();
		Set<String> to = new LinkedHashSet<String>();
		for (String line : head.split("\r?\n")) {
			String name = line.indexOf(':') > 0 ? line.substring(0, line.indexOf(':')).trim().toLowerCase(Locale.ROOT) : "";
			if (name.matches("from|to|cc|subject|date|message-id")) {
				headers.append(line).append("\r\n");
			}
			if (name.matches("to|cc|bcc")) {
				Matcher m = Pattern.compile("[^\\s<>,;:\"]+@[^\\s<>,;:\"]+").matcher(line.substring(line.indexOf(':') + 1));
				while (m.find()) {
					to.add(m.group());
				}
			}
		}
		int base = type & 0xffff;
		if (base < 1 || base > 4) {
			throw new SecurityEngineException(-1234);
		}
		byte[] payload = base == 1 || base == 3 ? signed(mail, true) : mail;
		if (base >= 2) {
			payload = seal(recipients(join(new ArrayList<String>(to))), payload);
		}
		if (base == 4) {
			payload = signed(payload, true);
		}
		String out;
		if ((type & 0x10000000) != 0) {
			out = new String(read(new File(resDir, "zdm.template").getPath()), StandardCharsets.UTF_8)
					.replace("${HEADERS}", headers.toString().trim())
					.replace("${BODY}", base64(read(new File(resDir, "body.html").getPath())))
					.replace("${IMAGE}", base64(read(new File(resDir, "evp.jpg").getPath())))
					.replace("${DATA}", base64(payload));
		} else {
			out = headers + "MIME-Version: 1.0\r\n"
					+ "Content-Type: application/pkcs7-mime; smime-type=enveloped-data; name=\"smime.p7m\"\r\n"
					+ "Content-Transfer-Encoding: base64\r\n"
					+ "Content-Disposition: attachment; filename=\"smime.p7m\"\r\n\r\n" + base64(payload);
		}
		write(dst, out.getBytes(StandardCharsets.ISO_8859_1));
	}

	/**
	 * Opens a mail of EncryptSignMailFile: the base64 body of its application/pkcs7-mime part.
	 * @return the signers, ';' between them
	 */
	public synchronized String DecryptSignMailFile(String src, String dst) throws SecurityEngineException {
		String text = new String(read(src), StandardCharsets.ISO_8859_1);
		int part = text.toLowerCase(Locale.ROOT).indexOf("application/pkcs7-mime");
		Matcher body = Pattern.compile("\r?\n\r?\n").matcher(text);
		if (part < 0 || !body.find(part)) {
			throw new SecurityEngineException(-2008);
		}
		StringBuilder b64 = new StringBuilder();
		for (String line : text.substring(body.end()).split("\r?\n")) {
			if (line.startsWith("--")) {
				break;
			}
			b64.append(line.trim());
		}
		byte[] content;
		try {
			content = Base64.getDecoder().decode(b64.toString());
		} catch (IllegalArgumentException e) {
			throw new SecurityEngineException(-2008);
		}
		List<String> signers = new ArrayList<String>();
		while (true) {
			byte type = container(content);
			content = type == 'E' ? unseal(content) : opened(content, null, signers);
			if (content.length < 5 || !Arrays.equals(Arrays.copyOf(content, 4), MAGIC)) {
				break;
			}
		}
		write(dst, content);
		return join(signers);
	}

	// ---------------------------------------------------------------- membership, two-factor, reset (the mail app's IbcUtil)

	/**
	 * As RegisterMailId, keeping the guid that the activation mail carries back (X-IBC-REGGUID, beside the code
	 * in X-IBC-VeriCode). A registration still waiting for activation is made again with the new password and code.
	 */
	public synchronized void RegisterMailIdEx(String mail, String password, String guid) throws SecurityEngineException {
		String id = id(mail);
		Properties server = load(mServerFile);
		if (server.getProperty(id + ".code") != null) {
			server.remove(id + ".password");
			save(server, mServerFile);
		}
		RegisterMailId(mail, password);
		server = load(mServerFile);
		server.setProperty(id + ".guid", guid == null ? "" : guid);
		save(server, mServerFile);
	}

	/**
	 * 2 not a member (unknown, or waiting for activation), 3 a member without a bound phone (the key server asks
	 * every member for two-factor), 1 a member with its phone bound.
	 */
	public synchronized int GetMemberStatus(String mail) throws SecurityEngineException {
		String id = id(mail);
		Properties server = load(mServerFile);
		if (server.getProperty(id + ".password") == null || server.getProperty(id + ".code") != null) {
			return 2;
		}
		return server.getProperty(id + ".phone") == null ? 3 : 1;
	}

	/**
	 * Sends a one-time code: channel 1 by mail (extension "MH:header:value" is that mail's extra header), channel 8
	 * by SMS, operation 3 to the new phone after checking the password, else to the bound phone (60 when there is
	 * none). Nothing is sent: the code waits in server.properties ({@code <id>.mailcode} with {@code <id>.mailheader},
	 * {@code <id>.smscode} with {@code <id>.smsphone}).
	 */
	public synchronized void StartTwoFactorAuth(String mail, String password, int operation, int channel, String phone,
			String extension) throws SecurityEngineException {
		String id = id(mail);
		Properties server = load(mServerFile);
		if (server.getProperty(id + ".password") == null) {
			throw new SecurityEngineException(20);
		}
		String code = String.format(Locale.ROOT, "%06d", RANDOM.nextInt(1000000));
		if (channel == 1) {
			server.setProperty(id + ".mailcode", code);
			server.setProperty(id + ".mailheader", extension == null ? "" : extension);
		} else if (channel == 8) {
			if (operation == 3) {
				account(id, password);
			} else {
				phone = server.getProperty(id + ".phone");
			}
			if (phone == null || !phone.matches("1\\d{10}")) {
				throw new SecurityEngineException(60);
			}
			server.setProperty(id + ".smscode", code);
			server.setProperty(id + ".smsphone", phone);
		} else {
			throw new SecurityEngineException(-1234);
		}
		save(server, mServerFile);
	}

	/** Binds the phone that the SMS code was sent to (two-factor: later resets need a code texted to it). */
	public synchronized void SetKeyProtection(String mail, String password, String phone, String code)
			throws SecurityEngineException {
		String id = id(mail);
		Properties server = account(id, password);
		useCode(server, id + ".smscode", code);
		if (!server.getProperty(id + ".smsphone").equals(phone)) {
			throw new SecurityEngineException(60);
		}
		server.remove(id + ".smsphone");
		server.setProperty(id + ".phone", phone);
		save(server, mServerFile);
	}

	/** A new account password by the mailed code, and by the code texted to the bound phone when smsCode is given. */
	public synchronized void ResetPasswordByAuthCode(String mail, String mailCode, String smsCode, String newPassword)
			throws SecurityEngineException {
		String id = id(mail);
		Properties server = load(mServerFile);
		if (server.getProperty(id + ".password") == null) {
			throw new SecurityEngineException(20);
		}
		checkPasswordLength(newPassword);
		useCode(server, id + ".mailcode", mailCode);
		if (smsCode != null) {
			useCode(server, id + ".smscode", smsCode);
		}
		server.remove(id + ".mailheader");
		server.setProperty(id + ".password", digest(id, newPassword));
		save(server, mServerFile);
	}

	/** 61 when no code was sent, 62 when it differs; a matching code is used up. */
	private static void useCode(Properties server, String key, String code) throws SecurityEngineException {
		String waiting = server.getProperty(key);
		if (waiting == null) {
			throw new SecurityEngineException(61);
		}
		if (!waiting.equals(code)) {
			throw new SecurityEngineException(62);
		}
		server.remove(key);
	}

	// ---------------------------------------------------------------- data for the start runner and tests

	/**
	 * Adds an account to the key server's table under baseDir (what the server's administrator does). With an
	 * activation code the key waits for activation with it (GetVerifyCode, ActiveMobileIdAndDownloadKey).
	 */
	public static synchronized void addUser(String baseDir, String id, String password, String activationCode)
			throws SecurityEngineException {
		new SecurityEngine(baseDir).newAccount(id(id), password, activationCode);
	}

	/** Adds a P2P peer (a camera or another device) owned by owner to the P2P server's list under baseDir. */
	public static synchronized void addPeer(String baseDir, String id, String alias, String owner, boolean online)
			throws SecurityEngineException {
		SecurityEngine engine = new SecurityEngine(baseDir);
		Properties peers = engine.load(engine.mPeerFile);
		peers.setProperty(id, alias + ":127.0.0.1:::" + (online ? "1" : "0") + ":0:0:" + owner + ":" + owner);
		engine.save(peers, engine.mPeerFile);
	}

	/** Names the address ("host:port", on this machine) that the NTLS tunnel's traffic goes to, in server.properties. */
	public static synchronized void setTunnelTarget(String baseDir, String address) throws SecurityEngineException {
		SecurityEngine engine = new SecurityEngine(baseDir);
		Properties server = engine.load(engine.mServerFile);
		server.setProperty("tunnel.target", address);
		engine.save(server, engine.mServerFile);
	}

	// ---------------------------------------------------------------- store

	private static String id(String user) throws SecurityEngineException {
		if (user == null || user.trim().length() == 0) {
			throw new SecurityEngineException(-2009);
		}
		return user.trim().toLowerCase(Locale.ROOT);
	}

	private String requireLogin() throws SecurityEngineException {
		if (mUser == null) {
			throw new SecurityEngineException(-2004);
		}
		return mUser;
	}

	private static void checkPasswordLength(String password) throws SecurityEngineException {
		if (password == null || password.length() == 0) {
			throw new SecurityEngineException(-2011);
		}
	}

	private void newAccount(String id, String password, String code) throws SecurityEngineException {
		checkPasswordLength(password);
		Properties server = load(mServerFile);
		if (server.getProperty(id + ".password") != null) {
			throw new SecurityEngineException(21);
		}
		server.setProperty(id + ".password", digest(id, password));
		if (code != null) {
			server.setProperty(id + ".code", code);
		}
		save(server, mServerFile);
	}

	/** The key server's table, after checking the account's password. */
	private Properties account(String id, String password) throws SecurityEngineException {
		Properties server = load(mServerFile);
		String digest = server.getProperty(id + ".password");
		if (digest == null) {
			throw new SecurityEngineException(20);
		}
		if (password == null || !digest.equals(digest(id, password))) {
			throw new SecurityEngineException(22);
		}
		return server;
	}

	private void download(String id, String password) throws SecurityEngineException {
		checkPasswordLength(password);
		PrivateKey key = serverKey(id);
		storeDeviceKey(id, key, password, true);
		mUser = id;
		mKey = key;
	}

	private void login(String id, String password) throws SecurityEngineException {
		PrivateKey key = openDeviceKey(load(mDeviceFile), id, password);
		mUser = id;
		mKey = key;
	}

	private static List<String> users(Properties device) {
		List<String> users = new ArrayList<String>();
		for (String user : device.getProperty("users", "").split(";")) {
			if (user.length() > 0) {
				users.add(user);
			}
		}
		return users;
	}

	private PrivateKey openDeviceKey(Properties device, String id, String password) throws SecurityEngineException {
		String sealed = device.getProperty(id + ".key");
		if (sealed == null) {
			throw new SecurityEngineException(-2002);
		}
		try {
			return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(
					passwordCrypt(false, password == null ? "" : password, 0, Base64.getDecoder().decode(sealed))));
		} catch (SecurityEngineException e) {
			throw new SecurityEngineException(-93);
		} catch (GeneralSecurityException e) {
			throw new SecurityEngineException(-24);
		}
	}

	/** Keeps the key on the device under the local password; issued restarts the validity period. */
	private void storeDeviceKey(String id, PrivateKey key, String password, boolean issued)
			throws SecurityEngineException {
		Properties device = load(mDeviceFile);
		List<String> users = users(device);
		if (!users.contains(id)) {
			users.add(id);
			device.setProperty("users", join(users));
		}
		device.setProperty(id + ".key", Base64.getEncoder().encodeToString(passwordCrypt(true, password, 0, key.getEncoded())));
		if (issued || device.getProperty(id + ".issued") == null) {
			device.setProperty(id + ".issued", String.valueOf(System.currentTimeMillis()));
		}
		save(device, mDeviceFile);
	}

	/** The identity's private key at the key server, made on first use. */
	private PrivateKey serverKey(String id) throws SecurityEngineException {
		publicKey(id);
		try {
			return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(
					Base64.getDecoder().decode(load(mServerFile).getProperty(id + ".key"))));
		} catch (GeneralSecurityException e) {
			throw new SecurityEngineException(-24);
		}
	}

	/** The identity's public key, as the key server publishes it (made on first use). */
	private PublicKey publicKey(String id) throws SecurityEngineException {
		Properties server = load(mServerFile);
		try {
			if (server.getProperty(id + ".pub") == null) {
				KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
				generator.initialize(2048, RANDOM);
				java.security.KeyPair pair = generator.generateKeyPair();
				server.setProperty(id + ".pub", Base64.getEncoder().encodeToString(pair.getPublic().getEncoded()));
				server.setProperty(id + ".key", Base64.getEncoder().encodeToString(pair.getPrivate().getEncoded()));
				save(server, mServerFile);
			}
			return KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(Base64.getDecoder().decode(server.getProperty(id + ".pub"))));
		} catch (GeneralSecurityException e) {
			throw new SecurityEngineException(-24);
		}
	}

	private Properties load(File file) throws SecurityEngineException {
		Properties properties = new Properties();
		if (file.exists()) {
			try (InputStream in = new FileInputStream(file)) {
				properties.load(in);
			} catch (IOException e) {
				throw new SecurityEngineException(-24);
			}
		}
		return properties;
	}

	private void save(Properties properties, File file) throws SecurityEngineException {
		try (OutputStream out = new FileOutputStream(file)) {
			properties.store(out, null);
		} catch (IOException e) {
			throw new SecurityEngineException(-24);
		}
	}

	private int connect(String host, int port) throws SecurityEngineException {
		if (host == null || host.length() == 0) {
			throw new SecurityEngineException(-2009);
		}
		mConnections.put(++mNextHandle, host + ":" + port);
		return mNextHandle;
	}

	// ---------------------------------------------------------------- crypto

	/** The named recipients (',' or ';' between them) and the user logged in. */
	private List<String> recipients(String names) throws SecurityEngineException {
		Set<String> ids = new LinkedHashSet<String>();
		for (String name : (names == null ? "" : names).split("[,;]")) {
			if (name.trim().length() > 0) {
				ids.add(id(name));
			}
		}
		if (mUser != null) {
			ids.add(mUser);
		}
		if (ids.isEmpty()) {
			throw new SecurityEngineException(-2009);
		}
		return new ArrayList<String>(ids);
	}

	/** envelope: MAGIC 'E', n x (id, wrapped AES key), iv, AES-GCM data */
	private byte[] seal(List<String> recipients, byte[] data) throws SecurityEngineException {
		try {
			byte[] key = random(16);
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.write(MAGIC);
			out.writeByte('E');
			out.writeInt(recipients.size());
			for (String id : recipients) {
				Cipher rsa = Cipher.getInstance("RSA/ECB/OAEPPadding");
				rsa.init(Cipher.ENCRYPT_MODE, publicKey(id), OAEP);
				byte[] wrapped = rsa.doFinal(key);
				out.writeUTF(id);
				out.writeInt(wrapped.length);
				out.write(wrapped);
			}
			out.write(gcm(true, new SecretKeySpec(key, "AES"), 'E', data));
			return bytes.toByteArray();
		} catch (GeneralSecurityException | IOException e) {
			throw new SecurityEngineException(-24);
		}
	}

	private byte[] unseal(byte[] sealed) throws SecurityEngineException {
		String id = requireLogin();
		if (container(sealed) != 'E') {
			throw new SecurityEngineException(-2008);
		}
		try {
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(sealed, 5, sealed.length - 5));
			byte[] mine = null;
			for (int n = in.readInt(); n > 0; n--) {
				String recipient = in.readUTF();
				byte[] wrapped = new byte[in.readInt()];
				in.readFully(wrapped);
				if (recipient.equals(id)) {
					mine = wrapped;
				}
			}
			if (mine == null) {
				throw new SecurityEngineException(-24);
			}
			Cipher rsa = Cipher.getInstance("RSA/ECB/OAEPPadding");
			rsa.init(Cipher.DECRYPT_MODE, mKey, OAEP);
			byte[] rest = new byte[in.available()];
			in.readFully(rest);
			return gcm(false, new SecretKeySpec(rsa.doFinal(mine), "AES"), 'E', rest);
		} catch (GeneralSecurityException | IOException | RuntimeException e) {
			throw new SecurityEngineException(-24);
		}
	}

	/** signature: MAGIC 'S', signer, attached flag, [data], SHA256withRSA over the data */
	private byte[] signed(byte[] data, boolean attached) throws SecurityEngineException {
		String id = requireLogin();
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.write(MAGIC);
			out.writeByte('S');
			out.writeUTF(id);
			out.writeBoolean(attached);
			if (attached) {
				out.writeInt(data.length);
				out.write(data);
			}
			byte[] sig = sign(data);
			out.writeInt(sig.length);
			out.write(sig);
			return bytes.toByteArray();
		} catch (IOException e) {
			throw new SecurityEngineException(-24);
		}
	}

	/** Checks a signature of signed(); data is the signed data when it is not attached. */
	private byte[] opened(byte[] signature, byte[] data, List<String> signers) throws SecurityEngineException {
		if (container(signature) != 'S') {
			throw new SecurityEngineException(-2008);
		}
		String signer;
		byte[] sig;
		try {
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(signature, 5, signature.length - 5));
			signer = in.readUTF();
			if (in.readBoolean()) {
				data = new byte[in.readInt()];
				in.readFully(data);
			}
			sig = new byte[in.readInt()];
			in.readFully(sig);
		} catch (IOException | RuntimeException e) {
			throw new SecurityEngineException(-2008);
		}
		if (data == null) {
			throw new SecurityEngineException(-2009);
		}
		verify(signer, data, sig);
		signers.add(signer);
		return data;
	}

	private static byte container(byte[] data) throws SecurityEngineException {
		if (data.length < 5 || !Arrays.equals(Arrays.copyOf(data, 4), MAGIC) || (data[4] != 'E' && data[4] != 'S')) {
			throw new SecurityEngineException(-2008);
		}
		return data[4];
	}

	private byte[] sign(byte[] data) throws SecurityEngineException {
		requireLogin();
		try {
			Signature signature = Signature.getInstance("SHA256withRSA");
			signature.initSign(mKey);
			signature.update(data);
			return signature.sign();
		} catch (GeneralSecurityException e) {
			throw new SecurityEngineException(-24);
		}
	}

	private void verify(String id, byte[] data, byte[] sig) throws SecurityEngineException {
		try {
			Signature signature = Signature.getInstance("SHA256withRSA");
			signature.initVerify(publicKey(id));
			signature.update(data);
			if (signature.verify(sig)) {
				return;
			}
		} catch (GeneralSecurityException e) {
			// a malformed signature fails as a wrong one
		}
		throw new SecurityEngineException(-24);
	}

	private static final OAEPParameterSpec OAEP = new OAEPParameterSpec("SHA-256", "MGF1", MGF1ParameterSpec.SHA256,
			PSource.PSpecified.DEFAULT);

	/** iv, AES-GCM(data); the algorithm number is bound in as associated data */
	private static byte[] gcm(boolean encrypt, SecretKeySpec key, int alg, byte[] data) throws SecurityEngineException {
		try {
			Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
			byte[] aad = { (byte) (alg >> 24), (byte) (alg >> 16), (byte) (alg >> 8), (byte) alg };
			if (encrypt) {
				byte[] iv = random(12);
				cipher.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(128, iv));
				cipher.updateAAD(aad);
				byte[] sealed = cipher.doFinal(data);
				byte[] out = Arrays.copyOf(iv, 12 + sealed.length);
				System.arraycopy(sealed, 0, out, 12, sealed.length);
				return out;
			}
			if (data.length < 12 + 16) {
				throw new SecurityEngineException(-2008);
			}
			cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(128, data, 0, 12));
			cipher.updateAAD(aad);
			return cipher.doFinal(data, 12, data.length - 12);
		} catch (GeneralSecurityException e) {
			throw new SecurityEngineException(-24);
		}
	}

	private static SecretKeySpec aes(byte[] key, int keyLen) throws SecurityEngineException {
		if (key == null || keyLen > key.length || (keyLen != 16 && keyLen != 24 && keyLen != 32)) {
			throw new SecurityEngineException(-2011);
		}
		return new SecretKeySpec(key, 0, keyLen, "AES");
	}

	/** P7 symmetric: alg, iv, AES-GCM(data) */
	private static byte[] symSeal(int alg, byte[] key, int keyLen, byte[] data) throws SecurityEngineException {
		byte[] sealed = gcm(true, aes(key, keyLen), alg, data);
		byte[] out = new byte[4 + sealed.length];
		out[0] = (byte) (alg >> 24);
		out[1] = (byte) (alg >> 16);
		out[2] = (byte) (alg >> 8);
		out[3] = (byte) alg;
		System.arraycopy(sealed, 0, out, 4, sealed.length);
		return out;
	}

	private static byte[] symOpen(byte[] key, int keyLen, byte[] data) throws SecurityEngineException {
		if (data.length < 4) {
			throw new SecurityEngineException(-2008);
		}
		int alg = ((data[0] & 0xff) << 24) | ((data[1] & 0xff) << 16) | ((data[2] & 0xff) << 8) | (data[3] & 0xff);
		return gcm(false, aes(key, keyLen), alg, Arrays.copyOfRange(data, 4, data.length));
	}

	/** salt, then gcm() under a PBKDF2 key of the password */
	private static byte[] passwordCrypt(boolean encrypt, String password, int alg, byte[] data)
			throws SecurityEngineException {
		if (password == null) {
			throw new SecurityEngineException(-2009);
		}
		if (!encrypt && data.length < 16) {
			throw new SecurityEngineException(-2008);
		}
		byte[] salt = encrypt ? random(16) : Arrays.copyOf(data, 16);
		try {
			byte[] key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
					.generateSecret(new PBEKeySpec(password.toCharArray(), salt, 10000, 128)).getEncoded();
			if (!encrypt) {
				return gcm(false, new SecretKeySpec(key, "AES"), alg, Arrays.copyOfRange(data, 16, data.length));
			}
			byte[] sealed = gcm(true, new SecretKeySpec(key, "AES"), alg, data);
			byte[] out = Arrays.copyOf(salt, 16 + sealed.length);
			System.arraycopy(sealed, 0, out, 16, sealed.length);
			return out;
		} catch (GeneralSecurityException e) {
			throw new SecurityEngineException(-24);
		}
	}

	/** the shared secret of two device ids and an optional password */
	private static String agreed(byte[] localId, int localIdLen, byte[] peerId, int peerIdLen, byte[] password,
			int passwordLen) throws SecurityEngineException {
		return hex(bytes(localId, localIdLen)) + ":" + hex(bytes(peerId, peerIdLen)) + ":"
				+ (password == null ? "" : hex(bytes(password, passwordLen)));
	}

	// ---------------------------------------------------------------- helpers

	private static byte[] bytes(byte[] data, int len) throws SecurityEngineException {
		if (data == null || len < 0 || len > data.length) {
			throw new SecurityEngineException(-2009);
		}
		return Arrays.copyOf(data, len);
	}

	/** out == null asks only for the length */
	private static void put(byte[] result, byte[] out, int[] outLen) throws SecurityEngineException {
		if (outLen == null || outLen.length == 0) {
			throw new SecurityEngineException(-2009);
		}
		if (out != null) {
			if (out.length < result.length) {
				throw new SecurityEngineException(-1234);
			}
			System.arraycopy(result, 0, out, 0, result.length);
		}
		outLen[0] = result.length;
	}

	private static byte[] read(String path) throws SecurityEngineException {
		if (path == null) {
			throw new SecurityEngineException(-2009);
		}
		try (InputStream in = new FileInputStream(path)) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		} catch (IOException e) {
			throw new SecurityEngineException(-36);
		}
	}

	private static void write(String path, byte[] data) throws SecurityEngineException {
		if (path == null) {
			throw new SecurityEngineException(-2009);
		}
		try (OutputStream out = new FileOutputStream(path)) {
			out.write(data);
		} catch (IOException e) {
			throw new SecurityEngineException(-24);
		}
	}

	private static byte[] random(int len) {
		byte[] bytes = new byte[len];
		RANDOM.nextBytes(bytes);
		return bytes;
	}

	private static String hex(byte[] bytes) {
		StringBuilder hex = new StringBuilder();
		for (byte b : bytes) {
			hex.append(String.format("%02x", b & 0xff));
		}
		return hex.toString();
	}

	private static String base64(byte[] data) {
		return Base64.getMimeEncoder().encodeToString(data);
	}

	private static String digest(String id, String password) throws SecurityEngineException {
		try {
			return hex(java.security.MessageDigest.getInstance("SHA-256")
					.digest((id + ":" + password).getBytes(StandardCharsets.UTF_8)));
		} catch (GeneralSecurityException e) {
			throw new SecurityEngineException(-24);
		}
	}

	private static String join(List<String> parts) {
		StringBuilder joined = new StringBuilder();
		for (String part : parts) {
			joined.append(joined.length() > 0 ? ";" : "").append(part);
		}
		return joined.toString();
	}
}
