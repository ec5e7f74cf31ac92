package net.renrira.secmail.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;

import net.renrira.secmail.AccountManager;
import net.renrira.secmail.ProtocolActivity;
import net.renrira.secmail.R;
import net.renrira.secmail.activity.setup.AppAboutActivity;
import net.renrira.secmail.crypto.LocalSecurity;

/**
 * The launcher: the splash fades in with the user agreement, disclaimer and help-improve links; when it has run
 * the settings are saved off the UI thread and the conversation list opens (it hands over to the account setup
 * when there is no account), under the gesture lock when one is set. A link opened meanwhile is read first.
 */
public class AppStart extends Activity {
	private boolean splashFinished;
	private boolean paused;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.start);
		findViewById(R.id.btn_protocol_user).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ProtocolActivity.launch(AppStart.this);
			}
		});
		findViewById(R.id.btn_protocol).setOnClickListener(new DisclaimerClickListener(this));
		findViewById(R.id.checkContainer).setOnClickListener(new HelpImproveClickListener(this));
		// the box shows About's switch (on when never set), since it is stored again on leaving
		((CheckBox) findViewById(R.id.cb_agree)).setChecked(AccountManager.getInstance(this).getPreferences()
				.getBoolean(AppAboutActivity.PREF_USER_EXPERIENCE, true));
		Animation splash = AnimationUtils.loadAnimation(this, R.anim.fade_in);
		splash.setAnimationListener(new SplashAnimationListener(this));
		findViewById(R.id.app_start_view).startAnimation(splash);
	}

	@Override
	protected void onResume() {
		super.onResume();
		paused = false;
		if (splashFinished) {
			openConversationList();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		paused = true;
	}

	void onSplashFinished() {
		splashFinished = true;
		if (!paused) {
			openConversationList();
		}
	}

	private void openConversationList() {
		if (isFinishing()) {
			return;
		}
		new Thread(new PreferenceSaveRunnable(this)).start();
		if (UpgradeDatabases.isNeeded(this)) {
			// an account's database is older than the store's: the upgrade screen goes on to the list
			startActivity(new Intent(this, UpgradeDatabases.class));
			finish();
			return;
		}
		Intent intent = new Intent(this, ConversationListActivity.class);
		intent.putExtra(ConversationListActivity.STARTUP_EXTRA, true);
		startActivity(intent);
		// a gesture lock is drawn before the list shows
		if (LocalSecurity.isSymKeyEncrypted()) {
			LockActivity.start(this, PasswordAction.VerifyPass);
		}
		finish();
	}
}
