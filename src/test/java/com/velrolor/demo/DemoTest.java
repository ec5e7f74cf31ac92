package com.velrolor.demo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.velrolor.SecurityEngine;
import com.velrolor.SecurityEngineForP2P;
import com.velrolor.api.NtlsEvent;
import com.velrolor.api.SecEngineException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Pattern;

import net.renrira.stubs.OaServer;

import org.apache.commons.io.IOUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/** The engine demo's jobs, from its start (NiscApp, LoginActivity) against the engine stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = NiscApp.class)
public class DemoTest {

	@Before
	public void seed() throws Exception {
		// each test is a new process: drop the engine the wrapper keeps in a static field
		SecurityEngineForP2P.getInstance().mSecurityEngine = null;
		String base = RuntimeEnvironment.getApplication().getFilesDir().getParent();
		SecurityEngine.addUser(base, "demo@mail.example", "demo-pass", null);
		SecurityEngine.addUser(base, "13800000000", "mobile-pass", "246810");
		SecurityEngine.addPeer(base, "camera-1", "camera", "demo@mail.example", true);
	}

	private static LoginActivity login(String user, String password) {
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.login_account)).setText(user);
		((EditText) activity.findViewById(R.id.login_pass)).setText(password);
		activity.findViewById(R.id.login_btn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	private static TestActivity testScreen() {
		Intent next = shadowOf(login("demo@mail.example", "demo-pass")).getNextStartedActivity();
		return Robolectric.buildActivity(TestActivity.class, next).setup().get();
	}

	private static String logged(String tag) {
		StringBuilder text = new StringBuilder();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			text.append(item.msg).append('\n');
		}
		return text.toString();
	}

	/** The log of tag once it holds count matches of regex; the tunnel buttons work on threads of their own. */
	private static String awaitLogged(String tag, String regex, int count) throws InterruptedException {
		for (int i = 0; i < 100 && logged(tag).split(regex, -1).length - 1 < count; i++) {
			Thread.sleep(100);
		}
		return logged(tag);
	}

	/** System.out of a click: the demo prints its round trips there. */
	private static String printed(TestActivity activity, int button) {
		PrintStream out = System.out;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		System.setOut(new PrintStream(bytes, true));
		try {
			activity.findViewById(button).performClick();
		} finally {
			System.setOut(out);
		}
		return bytes.toString();
	}

	private static String file(TestActivity activity, String name) throws Exception {
		return new String(Files.readAllBytes(new File(activity.getFilesDir(), name).toPath()), StandardCharsets.UTF_8);
	}

	@Test
	public void engineStartsAndListsItsUsers() throws Exception {
		login("demo@mail.example", "demo-pass");
		SecurityEngineForP2P.getInstance().mSecurityEngine = null;
		ShadowLog.clear();
		Robolectric.buildActivity(LoginActivity.class).setup();

		assertTrue(logged("SecurityEngine_Method").contains("initSecurityEngine..."));
		assertTrue(logged("SecurityEngine_Method").matches("(?s).*getDevicePrivateInfo return \\[1;\\w+;1;demo@mail.example].*"));
		assertArrayEquals(new String[] { "demo@mail.example" }, SecurityEngineForP2P.getInstance().enumUsers());
		// ErrorMsg.xml gives the text of a number the built-in table lacks
		assertEquals("-4501 未设置NAT探测服务器", new SecEngineException(-4501).getMessage());
	}

	@Test
	public void knownUserDownloadsKeyAndOpensTestScreen() throws Exception {
		LoginActivity activity = login("demo@mail.example", "demo-pass");

		assertEquals(TestActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertArrayEquals(new String[] { "demo@mail.example" }, SecurityEngineForP2P.getInstance().enumUsers());
	}

	@Test
	public void wrongPasswordIsRefusedAndLogged() throws Exception {
		LoginActivity activity = login("demo@mail.example", "wrong");

		assertNull(shadowOf(activity).getNextStartedActivity());
		ShadowLog.LogItem refused = null;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SecurityEngine_Method")) {
			if ("loginDevice".equals(item.msg)) {
				refused = item;
			}
		}
		assertEquals(22, ((SecEngineException) refused.throwable).getStatus());
		assertArrayEquals(new String[] { "" }, SecurityEngineForP2P.getInstance().enumUsers());
	}

	@Test
	public void keyWaitingForActivationOpensTestScreenWithTheCode() throws Exception {
		LoginActivity activity = login("13800000000", "mobile-pass");
		assertNull(shadowOf(activity).getNextStartedActivity());

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("请输入验证码", shadowOf(dialog).getTitle().toString());
		((EditText) shadowOf(dialog).getView()).setText("246810");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(TestActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertArrayEquals(new String[] { "13800000000" }, SecurityEngineForP2P.getInstance().enumUsers());
	}

	@Test
	public void testScreenCryptoButtonsGiveTheirInputBack() throws Exception {
		TestActivity activity = testScreen();
		String mail;
		try (InputStream in = activity.getAssets().open("1.eml")) {
			mail = IOUtils.toString(in, StandardCharsets.UTF_8);
		}

		assertTrue(printed(activity, R.id.encrypt_data_btn).contains("CryptImportData() OK, result length : 16"));
		String p7 = printed(activity, R.id.encrypt_data_p7_btn);
		assertEquals(4, p7.split("DECRYPTED : this_is_a_test_data", -1).length - 1);
		assertTrue(p7.contains("signerList : demo@mail.example"));

		assertEquals("demo@mail.example", printed(activity, R.id.encrypt_file_p7));
		assertEquals(mail, file(activity, "old.eml"));

		new File(activity.getFilesDir(), "old.eml").delete();
		activity.findViewById(R.id.sym_encrypt_p7).performClick();
		assertEquals(mail, file(activity, "old.eml"));

		new File(activity.getFilesDir(), "old.eml").delete();
		assertEquals("demo@mail.exampledemo@mail.example", printed(activity, R.id.encrypt_email));
		assertEquals(mail, file(activity, "old.eml"));
		assertTrue(file(activity, "1.zdm.eml").contains("filename=\"zdm.p7m\""));
	}

	@Test
	public void testScreenTunnelButtonsGoThroughTheEngine() throws Exception {
		// the intranet OA service at the tunnel's far side, on loopback
		String wsdl = IOUtils.toString(DemoTest.class.getResourceAsStream("/oa/MobileOaManage.wsdl"), StandardCharsets.UTF_8);
		OaServer oa = new OaServer(wsdl).start();
		SecurityEngine.setTunnelTarget(RuntimeEnvironment.getApplication().getFilesDir().getParent(), oa.address());
		TestActivity activity = testScreen();
		String answer = "response is " + Pattern.quote(wsdl.replace("\n", "").trim());
		try {
			activity.findViewById(R.id.connet_vpn_btn).performClick();
			awaitLogged("test", answer, 1);
			assertTrue(logged("connect handle").matches("handle[1-9]\\d*\n"));
			activity.findViewById(R.id.single_login_btn).performClick();
			assertEquals(2, awaitLogged("test", answer, 2).split(answer, -1).length - 1);

			// the tunnel closed, its proxy refuses the request
			SecurityEngineForP2P.getInstance().disconnectNTLSServer(Integer.parseInt(logged("connect handle").trim().substring(6)), 0);
			PrintStream err = System.err;
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			System.setErr(new PrintStream(bytes, true));
			try {
				activity.findViewById(R.id.single_login_btn).performClick();
				for (int i = 0; i < 100 && !bytes.toString().contains("ConnectException"); i++) {
					Thread.sleep(100);
				}
			} finally {
				System.setErr(err);
			}
			assertTrue(bytes.toString().contains("java.net.ConnectException: Connection refused"));
			assertEquals(2, logged("test").split(answer, -1).length - 1);
		} finally {
			oa.stop();
		}

		activity.findViewById(R.id.cameraTest).performClick();
		AlertDialog peers = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("camera-1", peers.getListView().getAdapter().getItem(0));
		shadowOf(peers).clickOnItem(0);
		assertTrue(logged("tunnel").matches("tunnel id: [1-9]\\d*\n"));
	}

	@Test
	public void brokenTunnelPromptsReconnect() throws Exception {
		testScreen();
		NtlsEvent.ntlsBroken(1001, 2);
		shadowOf(Looper.getMainLooper()).idle();

		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("网络不给力，您要重连吗？", shadowOf(prompt).getMessage().toString());
		prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(logged("connect handle").matches("handle[1-9]\\d*\n"));
	}

	@Test
	public void forgottenPasswordOpensTheBrowser() {
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		activity.findViewById(R.id.forgetPassword).performClick();

		Intent browser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("https://www.accounts.example/account/fetchPWD1.jsp?email=demo%40mail.example", browser.getDataString());
	}
}
