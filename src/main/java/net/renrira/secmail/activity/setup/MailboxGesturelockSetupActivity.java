package net.renrira.secmail.activity.setup;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import net.renrira.secmail.R;
import net.renrira.secmail.activity.K9Activity;
import net.renrira.secmail.activity.LockActivity;
import net.renrira.secmail.activity.PasswordAction;
import net.renrira.secmail.crypto.LocalSecurity;

/**
 * The gesture lock: switched on by drawing a pattern, off by drawing the current one; the pattern
 * can be changed, or reset through the mail password when it is forgotten.
 */
public class MailboxGesturelockSetupActivity extends K9Activity {
    private CheckBox toggle;
    private View changeRow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mailbox_gesturelock_setup);
        setActionBarTitle(getString(R.string.setup_title_gesture));
        toggle = (CheckBox) findViewById(R.id.settings_gesturelock_toggle);
        changeRow = findViewById(R.id.setting_gesture_setup);
        toggle.setOnClickListener(new GesturelockButtonListener(this));
        changeRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(MailboxGesturelockSetupActivity.this)
                        .setTitle(R.string.main_stup_gesture_passwd)
                        .setPositiveButton("修改手势密码", new GesturelockConfirmListener(MailboxGesturelockSetupActivity.this))
                        .setNeutralButton(R.string.lock_pattern_forgot_password,
                                new GesturelockResetListener(MailboxGesturelockSetupActivity.this))
                        .setNegativeButton(R.string.cancel_action, new GesturelockNoopListener(MailboxGesturelockSetupActivity.this))
                        .show();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        boolean locked = LocalSecurity.isSymKeyEncrypted();
        toggle.setChecked(locked);
        changeRow.setVisibility(locked ? View.VISIBLE : View.GONE);
    }

    /**
     * The switch: a new pattern turns the lock on, the current one turns it off.
     */
    void onToggleClicked() {
        LockActivity.start(this, LocalSecurity.isSymKeyEncrypted() ? PasswordAction.ClearPass : PasswordAction.ChangePass);
    }

    void changeGesture() {
        LockActivity.start(this, PasswordAction.ChangePass);
    }

    void resetGesture() {
        MailVerifyActivity.start(this);
    }
}
