package net.renrira.secmail;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velrolor.SecurityEngine;
import com.velrolor.demo.LoginActivity;
import com.velrolor.demo.NiscApp;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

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

	/** The security engine's demo: NiscApp, its login screen, the engine stand-in's accounts and one P2P peer. */
	@Test
	@Config(application = NiscApp.class)
	public void demo() throws Exception {
		String base = RuntimeEnvironment.getApplication().getFilesDir().getParent();
		SecurityEngine.addUser(base, "demo@mail.example", "demo-pass", null);
		SecurityEngine.addUser(base, "13800000000", "mobile-pass", "246810");
		SecurityEngine.addPeer(base, "camera-1", "camera", "demo@mail.example", true);
		show(Robolectric.buildActivity(LoginActivity.class).setup().get(), "target/demo.png");
	}

	static void show(Activity activity, String defaultShot) throws Exception {
		shadowOf(Looper.getMainLooper()).idle();
		View root = activity.getWindow().getDecorView();
		dump(root, "");
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		String file = System.getProperty("shot", defaultShot);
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
