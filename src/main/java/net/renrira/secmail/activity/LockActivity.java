package net.renrira.secmail.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import net.renrira.secmail.R;
import net.renrira.secmail.Secmail;
import net.renrira.secmail.activity.setup.MailVerifyActivity;
import net.renrira.secmail.crypto.LocalSecurity;
import net.renrira.secmail.view.LockPatternView;
import net.renrira.secmail.view.ToastHelper;
import net.renrira.secmail.view.ValidationState;
import net.renrira.secmail.view.ViewActionCallback;

/**
 * The gesture lock. VerifyPass unlocks the app's local key with the pattern; ClearPass removes
 * the pattern after drawing it; ChangePass asks for the current pattern (when one is set), then
 * the new one twice. A forgotten pattern is reset through the mail password (MailVerifyActivity).
 */
public class LockActivity extends Activity implements View.OnClickListener {
    private static final String EXTRA_ACTION = "action";
    private static final int MIN_CELLS = 4;
    private static final String LOCKED_OUT = "手势密码错误次数过多，请验证邮箱密码";
    private static final int[] PREVIEW_CELLS = {R.id.gesturepwd_setting_preview_0, R.id.gesturepwd_setting_preview_1,
            R.id.gesturepwd_setting_preview_2, R.id.gesturepwd_setting_preview_3, R.id.gesturepwd_setting_preview_4,
            R.id.gesturepwd_setting_preview_5, R.id.gesturepwd_setting_preview_6, R.id.gesturepwd_setting_preview_7,
            R.id.gesturepwd_setting_preview_8};

    final LockHandler handler = new LockHandler(this);
    final LockController lockController = new LockController();
    String currentPassword;
    String newPassword;

    private PasswordAction action;
    private PassStep step;
    private LockPatternView patternView;
    private TextView headerText;
    private TextView hintText;
    private View preview;
    private View forgetButton;

    public static void start(Context context, PasswordAction action) {
        Intent i = new Intent(context, LockActivity.class);
        i.putExtra(EXTRA_ACTION, action.name());
        context.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_setup);
        setTitle(R.string.title_activity_lock);
        String name = getIntent().getStringExtra(EXTRA_ACTION);
        action = name == null ? PasswordAction.VerifyPass : PasswordAction.valueOf(name);
        headerText = (TextView) findViewById(R.id.textHeader);
        hintText = (TextView) findViewById(R.id.textHint);
        preview = findViewById(R.id.gesturepwd_setting_preview);
        forgetButton = findViewById(R.id.btn_forget_password);
        forgetButton.setOnClickListener(this);
        patternView = (LockPatternView) findViewById(R.id.lock_pattern);
        patternView.setOnPatternListener(lockController);
        step = action == PasswordAction.ChangePass && !LocalSecurity.isSymKeyEncrypted() ? PassStep.NewPass
                : PassStep.OldPass;
        showStep();
    }

    private void showStep() {
        switch (step) {
            case OldPass:
                headerText.setText(action == PasswordAction.ClearPass ? R.string.lock_pattern_clear
                        : R.string.lock_pattern_verify);
                break;
            case NewPass:
                headerText.setText(R.string.lock_pattern_setup);
                break;
            case TwicePass:
                headerText.setText("请再次绘制解锁图案");
                break;
        }
        hintText.setText(step == PassStep.OldPass && Secmail.getLockAttemptsLeft() <= 0 ? LOCKED_OUT
                : getString(R.string.lockscreen_access_pattern_start));
        forgetButton.setVisibility(step == PassStep.OldPass ? View.VISIBLE : View.GONE);
        preview.setVisibility(step == PassStep.OldPass ? View.GONE : View.VISIBLE);
        showPreview(step == PassStep.TwicePass ? newPassword : "");
    }

    /**
     * The small 3x3 grid shows the first new pattern while it is repeated.
     */
    private void showPreview(String pattern) {
        for (int i = 0; i < PREVIEW_CELLS.length; i++) {
            ((ImageView) findViewById(PREVIEW_CELLS[i])).setImageResource(pattern.indexOf((char) ('0' + i)) >= 0
                    ? R.drawable.gesture_create_grid_selected : R.drawable.gesture_create_grid_bg);
        }
    }

    /**
     * The pattern is complete.
     */
    private void onPatternDetected(List<LockPatternView.Cell> cells) {
        String pattern = LockPatternView.patternToString(cells);
        if (cells.size() < MIN_CELLS) {
            showWrong(getString(R.string.lockscreen_access_pattern_start));
            return;
        }
        switch (step) {
            case OldPass:
                checkCurrent(pattern);
                break;
            case NewPass:
                newPassword = pattern;
                step = PassStep.TwicePass;
                patternView.clearPattern();
                showStep();
                break;
            case TwicePass:
                if (pattern.equals(newPassword)) {
                    patternView.disableInput();
                    new Thread(new SetGesturePasswordRunnable(this)).start();
                } else {
                    step = PassStep.NewPass;
                    showStep();
                    showWrong("两次绘制的图案不一致，请重新绘制");
                }
                break;
        }
    }

    private void checkCurrent(String pattern) {
        // the tries left are the application's; at 0 only the mail password (MailVerifyActivity) gives them back
        int attemptsLeft = Secmail.getLockAttemptsLeft();
        if (attemptsLeft <= 0) {
            showWrong(LOCKED_OUT);
            MailVerifyActivity.start(this);
            return;
        }
        try {
            LocalSecurity.unlock(pattern);
        } catch (Exception e) {
            ((Secmail) getApplicationContext()).resetLockTimer(--attemptsLeft);
            if (attemptsLeft <= 0) {
                ToastHelper.getInstance(this).showShort(LOCKED_OUT);
                MailVerifyActivity.start(this);
            }
            showWrong("图案错误，还可以尝试" + attemptsLeft + "次");
            return;
        }
        // a right pattern ends the count of slips
        if (attemptsLeft < 5) {
            ((Secmail) getApplicationContext()).resetLockTimer(5);
        }
        switch (action) {
            case VerifyPass:
                setResult(RESULT_OK);
                finish();
                break;
            case ClearPass:
                patternView.disableInput();
                new Thread(new ClearGesturePasswordRunnable(this, pattern)).start();
                finish();
                break;
            case ChangePass:
                currentPassword = pattern;
                step = PassStep.NewPass;
                patternView.clearPattern();
                showStep();
                break;
        }
    }

    /**
     * Shows the wrong pattern for a moment (LockSleepTask), then clears it.
     */
    private void showWrong(String hint) {
        hintText.setText(hint);
        patternView.setDisplayMode(ValidationState.Wrong);
        patternView.disableInput();
        new Thread(new LockSleepTask(this)).start();
    }

    @Override
    public void onClick(View v) {
        MailVerifyActivity.start(this);
    }

    /**
     * The mail password was verified: the forgotten pattern is gone and a new one is being set.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == MailVerifyActivity.REQUEST_VERIFY && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * The locked app cannot be passed by going back.
     */
    @Override
    public void onBackPressed() {
        if (action == PasswordAction.VerifyPass) {
            moveTaskToBack(true);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Follows the pattern view: a finished pattern is checked; after a wrong one the pause ends
     * here (onDelayFinished), the pattern goes and input is taken again.
     */
    final class LockController implements ViewActionCallback {
        @Override
        public void start() {
        }

        @Override
        public void cancel() {
        }

        @Override
        public void setItems(List items) {
        }

        @Override
        public void finish() {
            onPatternDetected(patternView.getPattern());
        }

        void onDelayFinished() {
            patternView.clearPattern();
            patternView.enableInput();
        }
    }
}
