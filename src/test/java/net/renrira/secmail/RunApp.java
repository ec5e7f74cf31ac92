package net.renrira.secmail;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.icegreen.greenmail.user.GreenMailUser;
import com.velrolor.SecurityEngine;
import com.velrolor.demo.LoginActivity;
import com.velrolor.demo.NiscApp;

import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import jakarta.mail.internet.MailDateFormat;

import net.renrira.secmail.crypto.TestCa;
import net.renrira.secmail.update.UpdateCheckTask;
import net.renrira.stubs.CertificateServer;
import net.renrira.stubs.OaServer;
import net.renrira.stubs.UpdateServer;

import org.apache.commons.io.IOUtils;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts a program under Robolectric, prints its view tree and saves a screenshot (-Dshot=file, default
 * target/&lt;program&gt;.png). Not a test: surefire's patterns skip it; run one program with
 * {@code mvn -q test -Dtest=RunApp#demo}.
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

	public static void main(String[] args) {
		JUnitCore.main(RunApp.class.getName());
	}

	/**
	 * The security engine's demo: NiscApp, its login screen, the engine stand-in's accounts and one P2P peer, and the
	 * intranet OA service at the far side of the engine's tunnel.
	 */
	@Test
	@Config(application = NiscApp.class)
	public void demo() throws Exception {
		String base = RuntimeEnvironment.getApplication().getFilesDir().getParent();
		SecurityEngine.addUser(base, "demo@mail.example", "demo-pass", null);
		SecurityEngine.addUser(base, "13800000000", "mobile-pass", "246810");
		SecurityEngine.addPeer(base, "camera-1", "camera", "demo@mail.example", true);
		OaServer oa = new OaServer(IOUtils.toString(RunApp.class.getResourceAsStream("/oa/MobileOaManage.wsdl"),
				StandardCharsets.UTF_8)).start();
		SecurityEngine.setTunnelTarget(base, oa.address());
		show(Robolectric.buildActivity(LoginActivity.class).setup().get(), "target/demo.png");
		oa.stop();
	}

	/**
	 * The mail app (Secmail, the launcher of the manifest) with the hosts it reaches on loopback: GreenMail holding
	 * alice@secmail.test / secret with a few messages and the app's account for it (-Daccount=none: no account), the
	 * update server publishing this version (and, for the S/MIME edition, the certificate service), the name service
	 * pointing the code's host names at 127.0.0.1. Saves
	 * target/mail.png, then follows the screen the start leads to (the conversation list, or the account setup) and
	 * saves target/mail-&lt;screen&gt;.png.
	 */
	@Test
	@ConscryptMode(ConscryptMode.Mode.OFF)
	public void mail() throws Exception {
		TestMailServer server = new TestMailServer();
		UpdateServer update = new UpdateServer(UpdateCheckTask.DES_KEY).start();
		update.publish(1, "1.0", "", new byte[0], "");
		UpdateCheckTask.primaryUpdateUrl = update.infoUrl();
		UpdateCheckTask.backupUpdateUrl = update.infoUrl();
		// the S/MIME edition applies for its certificates at the certificate service
		CertificateServer certificates = "ibc".equals(Secmail.getCryptoMode()) ? null
				: new CertificateServer(TestCa.store(), TestCa.PASSWORD.toCharArray(), "SIGN_SALT_PLACEHOLDER",
						"smtp." + TestMailServer.DOMAIN, server.greenMail.getSmtps().getPort()).start();
		Application app = RuntimeEnvironment.getApplication();
		if (!"none".equals(System.getProperty("account"))) {
			String alice = "alice@" + TestMailServer.DOMAIN;
			GreenMailUser user = server.greenMail.setUser(alice, alice, TestMailServer.PASSWORD);
			String[][] mail = {{"Carol", "Quarterly report", "The figures are attached.", ""},
					{"Bob", "Lunch on Friday", "Shall we meet at noon?", ""},
					{"Bob", "Re: Lunch on Friday", "Noon is fine.", "In-Reply-To: <lunch@secmail.test>\r\n"}};
			for (int i = 0; i < mail.length; i++) {
				String[] m = mail[i];
				String date = new MailDateFormat().format(new Date(System.currentTimeMillis() - (3 - i) * 3600000L));
				TestMailServer.deliver(user, "From: " + m[0] + " <" + m[0].toLowerCase() + "@" + TestMailServer.DOMAIN
						+ ">\r\nTo: " + alice + "\r\nSubject: " + m[1] + "\r\nMessage-ID: <"
						+ m[1].split(" ")[0].toLowerCase() + "@secmail.test>\r\nDate: " + date + "\r\n" + m[3] + "\r\n"
						+ m[2] + "\r\n");
			}
			server.account(alice);
		}
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity activity = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		show(activity, "target/mail.png");
		// the splash runs, then each screen that hands over to another at once is followed
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		for (Intent next = shadowOf(activity).getNextStartedActivity(); next != null && activity.isFinishing();
				next = shadowOf(activity).getNextStartedActivity()) {
			activity = Robolectric.buildActivity(
					Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
		}
		// the folders and the inbox come from GreenMail on the controller's thread
		for (int i = 0; i < 30; i++) {
			Thread.sleep(100);
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		}
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		save(activity, "target/mail-" + activity.getClass().getSimpleName() + ".png");
		update.stop();
		if (certificates != null) {
			certificates.stop();
		}
		server.stop();
	}

	static void show(Activity activity, String defaultShot) throws Exception {
		save(activity, System.getProperty("shot", defaultShot));
	}

	static void save(Activity activity, String file) throws Exception {
		shadowOf(Looper.getMainLooper()).idle();
		View root = activity.getWindow().getDecorView();
		dump(root, "");
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		try (FileOutputStream out = new FileOutputStream(file)) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: " + file);
	}

	static void dump(View v, String indent) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		System.out.println(indent + v.getClass().getSimpleName()
				+ (v.getId() == View.NO_ID ? "" : String.format(" #0x%08x", v.getId()))
				+ (v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : ""));
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				dump(((ViewGroup) v).getChildAt(i), indent + "  ");
			}
		}
	}
}
