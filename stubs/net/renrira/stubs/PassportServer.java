package net.renrira.stubs;

import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the 360 account server (https://passport.example/api.php), which cannot be had: a
 * plain sign-in server on loopback for the com.qihoo360.accounts SDK. The SDK reaches it through
 * its own switch: LogConfig.testMode = true, TestServer.scheme = "http", TestServer.host = host().
 * Every request is a form POST of "parad" (the DES/CBC encrypted parameters, key = IV = the first eight bytes of the crypt
 * key) and "from"; the stand-in decrypts it, checks "sig" (md5 of the sorted "k=v" strings and the
 * sign key) and answers the SDK's methods from an in-memory user table that the caller fills. SMS
 * codes it sends go out, half a second after the reply, through the caller's SmsHook, meant to
 * become an SMS_RECEIVED broadcast (deliverPdu builds the PDU). After CAPTCHA_AFTER wrong passwords a login needs a captcha
 * (errno 5010; a wrong one gives 5011); a wrong password gives 5009 with data.restTimes.
 */
public final class PassportServer {

	/** The number the SMS codes come from (the SDK only reads codes from it). */
	public static final String SMS_SENDER = "5550100000";
	/** Wrong passwords after which a login needs a captcha. */
	public static final int CAPTCHA_AFTER = 3;
	private static final int MAX_TRIES = 5;
	private static final long SMS_DELAY_MS = 500;

	private static final int ERR_SIG = 1002;
	private static final int ERR_METHOD = 1003;
	private static final int ERR_NO_USER = 1036;
	private static final int ERR_SESSION = 1042;
	private static final int ERR_MOBILE = 1105;
	private static final int ERR_EXISTS = 1106;
	private static final int ERR_SMS_CODE = 1352;
	private static final int ERR_NOT_REGISTERED = 1660;
	private static final int ERR_PASSWORD = 5009;
	private static final int ERR_NEED_CAPTCHA = 5010;
	private static final int ERR_CAPTCHA = 5011;
	private static final int ERR_EMAIL_NOT_ACTIVE = 20000;
	private static final int REG_PENDING = 1020302;

	/** Hands an SMS to the device; the caller turns it into an SMS_RECEIVED broadcast. */
	public interface SmsHook {
		void deliver(String sender, String text);
	}

	/** One account of the table. */
	public static final class User {
		public final String name;
		public String mobile;
		public String email;
		public boolean emailActive = true;
		public String nickname;
		final String qid;
		String passwordMd5;
		int failures;

		User(String name, String passwordMd5, String qid) {
			this.name = name;
			this.passwordMd5 = passwordMd5;
			this.qid = qid;
			this.nickname = name;
		}
	}

	private final String signKey;
	private final String cryptKey;
	private final SmsHook sms;
	private final SecureRandom random = new SecureRandom();
	private final List<User> users = new ArrayList<User>();
	private final Map<String, String> captchas = new HashMap<String, String>();
	private String lastCaptcha;
	private final Map<String, String> smsCodes = new HashMap<String, String>();
	private final Map<String, User> sessions = new HashMap<String, User>();
	private ServerSocket socket;

	/** signKey and cryptKey are the SDK's own keys (AuthConfig); sms may be null. */
	public PassportServer(String signKey, String cryptKey, SmsHook sms) {
		this.signKey = signKey;
		this.cryptKey = cryptKey;
		this.sms = sms;
	}

	public synchronized User addUser(String name, String password) {
		return newUser(name, md5(password));
	}

	/** The code shown on the captcha image handed out last (what the user reads off it), or null. */
	public synchronized String lastCaptcha() {
		return lastCaptcha;
	}

	/** The code shown on the captcha image handed out with this "sc" token, or null. */
	public synchronized String captchaFor(String sc) {
		return captchas.get(sc);
	}

	public PassportServer start() throws IOException {
		socket = LoopbackHttp.listen();
		LoopbackHttp.accept(socket, "PassportServer", this::serve);
		return this;
	}

	/** host[:port] for TestServer.host. */
	public String host() {
		return "127.0.0.1:" + socket.getLocalPort();
	}

	public void stop() throws IOException {
		socket.close();
	}

	// ==================== HTTP ====================

	private static final class Reply {
		int status = 200;
		String type = "application/json; charset=utf-8";
		byte[] body;
		final List<String> headers = new ArrayList<String>();

		Reply json(JSONObject json) {
			body = json.toString().getBytes(StandardCharsets.UTF_8);
			return this;
		}
	}

	private void serve(Socket s) throws IOException {
		try {
			InputStream in = new BufferedInputStream(s.getInputStream());
			OutputStream out = s.getOutputStream();
			String requestLine = LoopbackHttp.readLine(in);
			Map<String, String> headers = LoopbackHttp.readHeaders(in);
			if ("100-continue".equalsIgnoreCase(headers.get("expect"))) {
				out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
				out.flush();
			}
			byte[] body = LoopbackHttp.readBody(in, headers);
			Reply reply;
			if (!requestLine.startsWith("POST /api.php")) {
				reply = new Reply();
				reply.status = 404;
				reply.body = new byte[0];
			} else {
				synchronized (this) {
					reply = handle(new String(body, StandardCharsets.US_ASCII), headers.get("cookie"));
				}
			}
			StringBuilder head = new StringBuilder("Content-Type: ").append(reply.type).append("\r\n");
			for (String h : reply.headers) {
				head.append(h).append("\r\n");
			}
			LoopbackHttp.reply(out, reply.status, reply.status == 200 ? "OK" : "Error", head.toString(), reply.body);
		} finally {
			s.close();
		}
	}

	private static String get(List<String[]> pairs, String name) {
		for (String[] p : pairs) {
			if (p[0].equals(name)) {
				return p[1];
			}
		}
		return null;
	}

	// ==================== the API ====================

	private Reply handle(String form, String cookie) throws IOException {
		Reply reply = new Reply();
		List<String[]> params;
		try {
			byte[] key = cryptKey.getBytes(StandardCharsets.UTF_8);
			Cipher des = Cipher.getInstance("DES/CBC/PKCS5Padding");
			des.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, 0, 8, "DES"), new IvParameterSpec(key, 0, 8));
			byte[] plain = des.doFinal(Base64.getDecoder().decode(get(LoopbackHttp.parseForm(form), "parad")));
			params = LoopbackHttp.parseForm(new String(plain, StandardCharsets.UTF_8));
		} catch (Exception e) {
			return reply.json(error(ERR_SIG, "bad parad"));
		}
		List<String> signed = new ArrayList<String>();
		for (String[] p : params) {
			if (!p[0].equals("sig")) {
				signed.add(p[1] == null ? p[0] : p[0] + "=" + p[1]);
			}
		}
		Collections.sort(signed);
		StringBuilder base = new StringBuilder();
		for (String s : signed) {
			base.append(s);
		}
		if (!md5(base.append(signKey).toString()).equals(get(params, "sig"))) {
			return reply.json(error(ERR_SIG, "bad sig"));
		}
		Map<String, String> p = new LinkedHashMap<String, String>();
		for (String[] pair : params) {
			p.put(pair[0], pair[1] == null ? "" : pair[1]);
		}
		String method = p.get("method");
		if ("UserIntf.login".equals(method)) {
			return login(p, reply);
		} else if ("UserIntf.getCaptcha".equals(method)) {
			return captcha(reply);
		} else if ("CommonAccount.sendSmsCode".equals(method)) {
			return reply.json(sendSmsCode(p.get("account"), p.get("condition")));
		} else if ("CommonAccount.register".equals(method)) {
			return register(p, reply);
		} else if ("CommonAccount.checkMobileSmsReg".equals(method)) {
			return reply.json(checkMobileSmsReg());
		} else if ("CommonAccount.getUserInfo".equals(method)) {
			User u = session(cookie);
			return reply.json(u == null ? error(ERR_SESSION, "请重新登录") : ok("data", userJson(u)));
		} else if ("CommonAccount.findAccountPwd".equals(method)) {
			return reply.json(findAccountPwd(p.get("account"), p.get("smscode"), p.get("newpwd")));
		}
		return reply.json(error(ERR_METHOD, "unknown method " + method));
	}

	private Reply login(Map<String, String> p, Reply reply) {
		String name = p.get("username");
		User u = findUser(name);
		if (u == null) {
			return reply.json(error(ERR_NO_USER, "帐号不存在"));
		}
		if (u.failures >= CAPTCHA_AFTER) {
			String sc = p.get("sc");
			if (sc == null || sc.length() == 0) {
				return reply.json(error(ERR_NEED_CAPTCHA, "请输入验证码"));
			}
			String code = captchas.remove(sc);
			if (code == null || !code.equalsIgnoreCase(p.get("uc"))) {
				return reply.json(error(ERR_CAPTCHA, "验证码错误"));
			}
		}
		if (!u.passwordMd5.equals(p.get("password"))) {
			u.failures++;
			JSONObject err = error(ERR_PASSWORD, "密码错误");
			put(err, "data", put(new JSONObject(), "restTimes", Math.max(0, MAX_TRIES - u.failures)));
			return reply.json(err);
		}
		u.failures = 0;
		if (name.equals(u.email) && !u.emailActive) {
			JSONObject err = error(ERR_EMAIL_NOT_ACTIVE, "邮箱未激活");
			put(err, "data", put(put(new JSONObject(), "loginEmail", u.email), "mailHostUrl", ""));
			return reply.json(err);
		}
		return signIn(u, reply).json(ok("user", userJson(u)));
	}

	private Reply captcha(Reply reply) throws IOException {
		String code = String.format(Locale.ROOT, "%04d", random.nextInt(10000));
		String sc = token(16);
		captchas.put(sc, code);
		lastCaptcha = code;
		reply.type = "image/png";
		reply.body = captchaImage(code);
		reply.headers.add("sc: " + sc);
		return reply;
	}

	/** condition 2: a code for registering a new mobile; 1: for resetting a registered one's password. */
	private JSONObject sendSmsCode(String account, String condition) {
		if (account == null || !account.matches("1\\d{10}")) {
			return error(ERR_MOBILE, "手机号码格式不正确");
		}
		boolean known = findUser(account) != null;
		if ("2".equals(condition) && known) {
			return error(ERR_EXISTS, "该手机号已注册");
		}
		if ("1".equals(condition) && !known) {
			return error(ERR_NOT_REGISTERED, "该手机号未注册");
		}
		String code = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
		smsCodes.put(condition + ":" + account, code);
		if (sms != null) {
			final String text = "Your verification code is " + code;
			// like a real SMS it arrives a moment after the reply
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Thread.sleep(SMS_DELAY_MS);
					} catch (InterruptedException e) {
						return;
					}
					sms.deliver(SMS_SENDER, text);
				}
			}, "PassportServer-sms").start();
		}
		return ok("data", Boolean.TRUE);
	}

	/** type 2: mobile + SMS code; 1: e-mail (is_need_active leaves it inactive); 4: plain name. */
	private Reply register(Map<String, String> p, Reply reply) {
		String account = p.get("account");
		String type = p.get("type");
		if (findUser(account) != null) {
			return reply.json(error(ERR_EXISTS, "帐号已存在"));
		}
		if ("2".equals(type)) {
			String code = smsCodes.get("2:" + account);
			if (code == null || !code.equals(p.get("smscode"))) {
				return reply.json(error(ERR_SMS_CODE, "短信验证码错误"));
			}
			smsCodes.remove("2:" + account);
		}
		String userName = p.get("userName");
		User u = newUser("1".equals(type) && userName != null && userName.length() > 0 ? userName : account, p.get("password"));
		if ("2".equals(type)) {
			u.mobile = account;
		} else if ("1".equals(type)) {
			u.email = account;
			u.emailActive = !"1".equals(p.get("is_need_active"));
		}
		return signIn(u, reply).json(ok("data", userJson(u)));
	}

	private JSONObject checkMobileSmsReg() {
		JSONObject data = new JSONObject();
		put(put(data, "errno", REG_PENDING), "isregsucc", "no");
		return ok("data", data);
	}

	private JSONObject findAccountPwd(String account, String smsCode, String newPwdMd5) {
		User u = findUser(account);
		String code = smsCodes.get("1:" + account);
		if (u == null) {
			return error(ERR_NOT_REGISTERED, "该手机号未注册");
		}
		if (code == null || !code.equals(smsCode)) {
			return error(ERR_SMS_CODE, "短信验证码错误");
		}
		smsCodes.remove("1:" + account);
		u.passwordMd5 = newPwdMd5;
		u.failures = 0;
		return ok("data", Boolean.TRUE);
	}

	// ==================== table and sessions ====================

	private User findUser(String account) {
		for (User u : users) {
			if (u.name.equals(account) || account.equals(u.mobile) || account.equals(u.email)) {
				return u;
			}
		}
		return null;
	}

	private User newUser(String name, String passwordMd5) {
		User u = new User(name, passwordMd5, String.valueOf(100000 + users.size()));
		users.add(u);
		return u;
	}

	private String[] newSession(User u) {
		String[] qt = {token(16), token(32)};
		sessions.put(qt[0] + "\n" + qt[1], u);
		return qt;
	}

	/** Q and T go out as cookies. */
	private Reply signIn(User u, Reply reply) {
		String[] qt = newSession(u);
		reply.headers.add("Set-Cookie: Q=" + qt[0] + "; path=/");
		reply.headers.add("Set-Cookie: T=" + qt[1] + "; path=/");
		return reply;
	}

	private User session(String cookie) {
		String q = null;
		String t = null;
		for (String c : (cookie == null ? "" : cookie).split(";")) {
			String[] kv = c.trim().split("=", 2);
			if (kv.length == 2 && kv[0].equals("Q")) {
				q = kv[1];
			} else if (kv.length == 2 && kv[0].equals("T")) {
				t = kv[1];
			}
		}
		return sessions.get(q + "\n" + t);
	}

	private static JSONObject userJson(User u) {
		JSONObject mobile = put(put(new JSONObject(), "zone", "86"), "number", u.mobile == null ? "" : u.mobile);
		JSONObject j = put(put(put(new JSONObject(), "qid", u.qid), "username", u.name), "nickname", u.nickname);
		put(put(put(j, "loginemail", u.email == null ? "" : u.email), "head_pic", ""), "head_flag", 0);
		put(put(put(j, "secmobile", mobile), "secemail", u.email == null ? "" : u.email), "email_status", u.emailActive ? "1" : "0");
		return j;
	}

	// ==================== helpers ====================

	private static JSONObject ok(String field, Object value) {
		return put(put(put(new JSONObject(), "errno", 0), "errmsg", ""), field, value);
	}

	private static JSONObject error(int errno, String errmsg) {
		return put(put(new JSONObject(), "errno", errno), "errmsg", errmsg);
	}

	private static JSONObject put(JSONObject j, String name, Object value) {
		try {
			return j.put(name, value);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	private String token(int bytes) {
		byte[] b = new byte[bytes];
		random.nextBytes(b);
		return LoopbackHttp.hex(b);
	}

	static String md5(String s) {
		return LoopbackHttp.md5Hex(s.getBytes(StandardCharsets.UTF_8));
	}

	/** Digits 0-9 in a 3x5 dot font, row by row. */
	private static final String[] DIGITS = {"111101101101111", "010110010010111", "111001111100111", "111001111001111",
			"101101111001001", "111100111001111", "111100111101111", "111001001001001", "111101111101111", "111101111001111"};

	/** The code drawn as dark dots on a light field, each dot 6x6 pixels. */
	private static byte[] captchaImage(String code) throws IOException {
		int dot = 6;
		BufferedImage img = new BufferedImage((code.length() * 4 + 1) * dot, 7 * dot, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < img.getWidth(); x++) {
			for (int y = 0; y < img.getHeight(); y++) {
				int col = x / dot - 1;
				int row = y / dot - 1;
				boolean on = col >= 0 && col % 4 < 3 && col / 4 < code.length() && row >= 0 && row < 5
						&& DIGITS[code.charAt(col / 4) - '0'].charAt(row * 3 + col % 4) == '1';
				img.setRGB(x, y, on ? 0x202060 : 0xF0F0E0);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	/**
	 * A GSM SMS-DELIVER PDU from sender with text in the 7-bit alphabet (letters, digits, space and
	 * ".,:" only), for the "pdus" extra of an SMS_RECEIVED intent (format "3gpp").
	 */
	public static byte[] deliverPdu(String sender, String text) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(0x00); // no service centre address
		out.write(0x04); // SMS-DELIVER, no more messages
		out.write(sender.length());
		out.write(0x81);
		for (int i = 0; i < sender.length(); i += 2) {
			int lo = sender.charAt(i) - '0';
			int hi = i + 1 < sender.length() ? sender.charAt(i + 1) - '0' : 0xF;
			out.write(hi << 4 | lo);
		}
		out.write(0x00); // protocol identifier
		out.write(0x00); // GSM 7-bit default alphabet
		byte[] stamp = {0x42, 0x10, 0x10, 0x00, 0x00, 0x00, 0x00}; // 24-01-01 00:00:00 +0
		out.write(stamp, 0, stamp.length);
		out.write(text.length());
		int acc = 0;
		int bits = 0;
		for (int i = 0; i < text.length(); i++) {
			acc |= (text.charAt(i) & 0x7F) << bits;
			bits += 7;
			while (bits >= 8) {
				out.write(acc & 0xFF);
				acc >>>= 8;
				bits -= 8;
			}
		}
		if (bits > 0) {
			out.write(acc & 0xFF);
		}
		return out.toByteArray();
	}
}
