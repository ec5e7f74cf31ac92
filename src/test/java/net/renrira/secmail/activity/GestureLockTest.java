package net.renrira.secmail.activity;

import static net.renrira.secmail.TestUi.click;
import static net.renrira.secmail.TestUi.follow;
import static net.renrira.secmail.TestUi.started;
import static net.renrira.secmail.TestUi.type;
import static net.renrira.secmail.TestUi.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;

import java.time.Duration;

import net.renrira.secmail.Account;
import net.renrira.secmail.AccountManager;
import net.renrira.secmail.R;
import net.renrira.secmail.Secmail;
import net.renrira.secmail.TestUi;
import net.renrira.secmail.activity.setup.MailVerifyActivity;
import net.renrira.secmail.activity.setup.MailboxGesturelockSetupActivity;
import net.renrira.secmail.activity.setup.MainSetupActivity;
import net.renrira.secmail.crypto.LocalSecurity;
import net.renrira.secmail.fragment.CustomConfirmDialog;
import net.renrira.secmail.view.CheckView;
import net.renrira.secmail.view.LockPatternView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The gesture lock set in the settings, drawn at the app's start, changed and cleared, and a
 * forgotten one reset through the default account's mail password.
 */
@RunWith(RobolectricTestRunner.class)
public class GestureLockTest {
    private static final String PATTERN = "0124";
    private static final String NEW_PATTERN = "3678";
    private static final String MAIL_PASSWORD = "mail-pass";

    /** Draws the pattern (cells as digits row * 3 + column) with the finger on the lock's view. */
    private static void draw(Activity lock, String pattern) {
        LockPatternView view = (LockPatternView) lock.findViewById(R.id.lock_pattern);
        long down = SystemClock.uptimeMillis();
        float cell = view.getWidth() / 3F;
        for (int i = 0; i < pattern.length(); i++) {
            int n = pattern.charAt(i) - '0';
            view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(),
                    i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE,
                    (n % 3) * cell + cell / 2, (n / 3) * cell + cell / 2, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP,
                0, 0, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** After a wrong pattern the lock takes input again once its pause is over. */
    private static void awaitInput(Activity lock) throws Exception {
        LockPatternView view = (LockPatternView) lock.findViewById(R.id.lock_pattern);
        waitFor("the wrong pattern to go", () -> view.getPattern().isEmpty());
    }

    private static String header(Activity lock) {
        return TestUi.text(lock.getWindow().getDecorView(), R.id.textHeader);
    }

    private static String hint(Activity lock) {
        return TestUi.text(lock.getWindow().getDecorView(), R.id.textHint);
    }

    private static void awaitFinish(Activity lock) throws Exception {
        waitFor("the lock screen to close", () -> lock.isFinishing());
    }

    /** The gesture settings, opened from the settings. */
    private static ActivityController<MailboxGesturelockSetupActivity> gestureSettings() throws Exception {
        MainSetupActivity settings = Robolectric.buildActivity(MainSetupActivity.class).setup().get();
        click(settings.getWindow().getDecorView(), R.id.settings_setup_gesturelock);
        return Robolectric.buildActivity(MailboxGesturelockSetupActivity.class,
                started(settings, MailboxGesturelockSetupActivity.class)).setup();
    }

    /** Switches the lock on with PATTERN, from the gesture settings. */
    private static void setLock() throws Exception {
        MailboxGesturelockSetupActivity gestures = gestureSettings().get();
        click(gestures.getWindow().getDecorView(), R.id.settings_gesturelock_toggle);
        LockActivity lock = follow(gestures, LockActivity.class);
        draw(lock, PATTERN);
        draw(lock, PATTERN);
        awaitFinish(lock);
        waitFor("the pattern stored", () -> LocalSecurity.isSymKeyEncrypted());
    }

    /**
     * Starts the app and lets its splash run: it opens the conversation list and, on top of it, the
     * lock when one is set; this returns the lock or null.
     */
    private static LockActivity startApp() {
        Activity start = Robolectric.buildActivity(AppStart.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(start.isFinishing());
        Intent top = shadowOf(start).getNextStartedActivity();
        if (top.getComponent().getClassName().equals(ConversationListActivity.class.getName())) {
            return null;
        }
        assertEquals(ConversationListActivity.class.getName(),
                shadowOf(start).getNextStartedActivity().getComponent().getClassName());
        assertEquals(LockActivity.class.getName(), top.getComponent().getClassName());
        return Robolectric.buildActivity(LockActivity.class, top).setup().get();
    }

    private static LockActivity lockAtStart() {
        LockActivity lock = startApp();
        assertNotNull("no lock at the start", lock);
        return lock;
    }

    @Test
    public void aPatternSetInTheSettingsIsDrawnTwiceAndThenUnlocksTheAppAtStart() throws Exception {
        ActivityController<MailboxGesturelockSetupActivity> controller = gestureSettings();
        MailboxGesturelockSetupActivity gestures = controller.get();
        CheckBox toggle = (CheckBox) gestures.findViewById(R.id.settings_gesturelock_toggle);
        assertFalse(toggle.isChecked());
        click(gestures.getWindow().getDecorView(), R.id.settings_gesturelock_toggle);
        LockActivity lock = follow(gestures, LockActivity.class);
        assertEquals(gestures.getString(R.string.lock_pattern_setup), header(lock));

        draw(lock, "012"); // too short: asked again
        awaitInput(lock);
        assertEquals(gestures.getString(R.string.lock_pattern_setup), header(lock));
        draw(lock, PATTERN);
        assertEquals("请再次绘制解锁图案", header(lock));
        draw(lock, "0125");
        assertEquals("两次绘制的图案不一致，请重新绘制", hint(lock));
        assertEquals(gestures.getString(R.string.lock_pattern_setup), header(lock));
        awaitInput(lock);
        draw(lock, PATTERN);
        draw(lock, PATTERN);
        awaitFinish(lock);
        waitFor("the pattern stored", () -> LocalSecurity.isSymKeyEncrypted());
        controller.pause().resume();
        assertTrue(toggle.isChecked());
        assertEquals(View.VISIBLE, gestures.findViewById(R.id.setting_gesture_setup).getVisibility());

        LocalSecurity.clearCachedKey();
        LockActivity atStart = lockAtStart();
        assertEquals(gestures.getString(R.string.lock_pattern_verify), header(atStart));
        draw(atStart, "0125");
        assertEquals("图案错误，还可以尝试4次", hint(atStart));
        awaitInput(atStart);
        atStart.onBackPressed();
        assertFalse(atStart.isFinishing());
        draw(atStart, PATTERN);
        assertTrue(atStart.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(atStart).getResultCode());
        assertEquals(5, Secmail.getLockAttemptsLeft()); // the right pattern ends the count
    }

    @Test
    public void thePatternIsChangedAfterTheCurrentOneAndClearedWithIt() throws Exception {
        setLock();
        MailboxGesturelockSetupActivity gestures = gestureSettings().get();
        click(gestures.getWindow().getDecorView(), R.id.setting_gesture_setup);
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        choice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        LockActivity change = follow(gestures, LockActivity.class);
        assertEquals(gestures.getString(R.string.lock_pattern_verify), header(change));
        draw(change, "3456");
        awaitInput(change);
        draw(change, PATTERN);
        assertEquals(gestures.getString(R.string.lock_pattern_setup), header(change));
        draw(change, NEW_PATTERN);
        draw(change, NEW_PATTERN);
        awaitFinish(change);

        LocalSecurity.clearCachedKey();
        LockActivity atStart = lockAtStart();
        draw(atStart, PATTERN);
        assertFalse(atStart.isFinishing());
        awaitInput(atStart);
        draw(atStart, NEW_PATTERN);
        assertTrue(atStart.isFinishing());

        click(gestures.getWindow().getDecorView(), R.id.settings_gesturelock_toggle);
        LockActivity clear = follow(gestures, LockActivity.class);
        assertEquals(gestures.getString(R.string.lock_pattern_clear), header(clear));
        draw(clear, NEW_PATTERN);
        awaitFinish(clear);
        waitFor("the lock off", () -> !LocalSecurity.isSymKeyEncrypted());
        assertNull(startApp());
    }

    @Test
    public void aForgottenPatternIsResetWithTheMailPasswordOfTheDefaultAccount() throws Exception {
        AccountManager accounts = AccountManager.getInstance(org.robolectric.RuntimeEnvironment.getApplication());
        Account account = accounts.newAccount();
        account.setEmail("bob@secmail.test");
        account.setStoreUri("imap+ssl+://bob%40secmail.test:" + MAIL_PASSWORD + "@imap.secmail.test:993");
        account.setTransportUri("smtp+ssl+://bob%40secmail.test:" + MAIL_PASSWORD + "@smtp.secmail.test:465");
        account.save(accounts);
        setLock();

        LocalSecurity.clearCachedKey();
        LockActivity atStart = lockAtStart();
        for (int i = 0; i < 5; i++) {
            awaitInput(atStart);
            draw(atStart, "3456");
        }
        assertEquals("图案错误，还可以尝试0次", hint(atStart));
        Intent asked = shadowOf(atStart).getNextStartedActivityForResult().intent;
        assertEquals(MailVerifyActivity.class.getName(), asked.getComponent().getClassName());
        awaitInput(atStart);
        draw(atStart, PATTERN); // no tries left: the right pattern is refused too
        assertFalse(atStart.isFinishing());
        assertEquals("手势密码错误次数过多，请验证邮箱密码", hint(atStart));
        assertEquals(MailVerifyActivity.class.getName(),
                shadowOf(atStart).getNextStartedActivityForResult().intent.getComponent().getClassName());
        ((Secmail) org.robolectric.RuntimeEnvironment.getApplication()).onCreate(); // the app starts anew
        LockActivity again = lockAtStart();
        assertEquals("手势密码错误次数过多，请验证邮箱密码", hint(again));
        draw(again, PATTERN);
        assertFalse(again.isFinishing());
        click(atStart.getWindow().getDecorView(), R.id.btn_forget_password);
        ShadowActivity.IntentForResult forgotten = shadowOf(atStart).getNextStartedActivityForResult();
        assertEquals(MailVerifyActivity.REQUEST_VERIFY, forgotten.requestCode);
        MailVerifyActivity verify = Robolectric.buildActivity(MailVerifyActivity.class, forgotten.intent).setup().get();
        View form = verify.getWindow().getDecorView();
        assertEquals("bob@secmail.test", TestUi.text(form, R.id.txv_account));

        for (int i = 0; i < 5; i++) {
            type(form, R.id.txv_passwd, "wrong");
            click(form, R.id.btn_veriry);
        }
        assertEquals("邮箱密码输入错误", TestUi.toast());
        assertEquals("", TestUi.text(form, R.id.txv_passwd));
        assertEquals(View.VISIBLE, verify.findViewById(R.id.ll_checkcode).getVisibility());
        type(form, R.id.txv_passwd, MAIL_PASSWORD);
        type(form, R.id.et_checkcode, "wrong");
        click(form, R.id.btn_veriry);
        assertEquals(verify.getString(R.string.setup_account_login_checkcode_input_error), TestUi.toast());
        assertTrue(LocalSecurity.isSymKeyEncrypted());
        // the screen opened again still asks for the code
        MailVerifyActivity reopened = Robolectric.buildActivity(MailVerifyActivity.class, forgotten.intent).setup().get();
        type(reopened.getWindow().getDecorView(), R.id.txv_passwd, MAIL_PASSWORD);
        click(reopened.getWindow().getDecorView(), R.id.btn_veriry);
        assertEquals(verify.getString(R.string.setup_account_login_checkcode_cannotbe_null), TestUi.toast());
        assertTrue(LocalSecurity.isSymKeyEncrypted());

        type(form, R.id.et_checkcode, ((CheckView) verify.findViewById(R.id.checkView)).getCode());
        click(form, R.id.btn_veriry);
        assertFalse(LocalSecurity.isSymKeyEncrypted());
        CustomConfirmDialog confirm = (CustomConfirmDialog) verify.getFragmentManager().findFragmentByTag("dialog1");
        click(confirm.getDialog().getWindow().getDecorView(), R.id.btn_confirm);
        assertTrue(verify.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(verify).getResultCode());
        LockActivity newLock = follow(verify, LockActivity.class);
        shadowOf(atStart).receiveResult(forgotten.intent, Activity.RESULT_OK, null);
        assertTrue(atStart.isFinishing());

        assertEquals(verify.getString(R.string.lock_pattern_setup), header(newLock));
        draw(newLock, NEW_PATTERN);
        draw(newLock, NEW_PATTERN);
        awaitFinish(newLock);
        waitFor("the new pattern stored", () -> LocalSecurity.isSymKeyEncrypted());
        LocalSecurity.unlock(NEW_PATTERN);
        LockActivity unlocked = lockAtStart(); // the mail password gave the 5 tries back
        draw(unlocked, PATTERN);
        assertEquals("图案错误，还可以尝试4次", hint(unlocked));
        awaitInput(unlocked);
        draw(unlocked, NEW_PATTERN);
        assertTrue(unlocked.isFinishing());
    }
}
