package net.renrira.secmail.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.qihoo360.accounts.QihooAccount;

import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.renrira.secmail.Account;
import net.renrira.secmail.AccountManager;
import net.renrira.secmail.activity.ConversationListActivity;
import net.renrira.secmail.activity.setup.AccountSetupLogin;
import net.renrira.secmail.activity.setup.LoginAccountStore;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * An SMS carrying the wipe payload for this phone removes the accounts and the 360 login and
 * opens the account setup; the app hears it through the SmsObserver it registers on the SMS
 * inbox.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteWipeTest {
    private static final String PHONE = "13900000000";

    private final Application app = RuntimeEnvironment.getApplication();
    private AccountManager accounts;

    /** The device's SMS inbox (content://sms/inbox): a table of messages that tells its observers of a new one. */
    public static class SmsInbox extends ContentProvider {
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            db.execSQL("create table sms (_id integer primary key, address text, body text, read integer, date integer)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return db.query("sms", projection, selection, args, null, null, order);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            Uri row = ContentUris.withAppendedId(uri, db.insert("sms", null, values));
            getContext().getContentResolver().notifyChange(row, null);
            return row;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void phoneWithAccounts() throws Exception {
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
        shadowOf(tm).setLine1Number("+86" + PHONE);
        Robolectric.setupContentProvider(SmsInbox.class, "sms");
        accounts = AccountManager.getInstance(app);
        for (String user : new String[] {"bob", "carol"}) {
            Account account = accounts.newAccount();
            account.setEmail(user + "@secmail.test");
            account.setStoreUri("imap+ssl+://" + user + "%40secmail.test:pw@imap.secmail.test:993");
            account.setTransportUri("smtp+ssl+://" + user + "%40secmail.test:pw@smtp.secmail.test:465");
            account.save(accounts);
        }
        LoginAccountStore.saveLoginAccount(app, new QihooAccount("13800000000", "100001", "q", "t", new Bundle()));
        LoginAccountStore.saveBoundState(app, true);
    }

    /** An unread SMS arrives in the inbox. */
    private void receive(String body) {
        ContentValues sms = new ContentValues();
        sms.put("address", "10690000");
        sms.put("body", body);
        sms.put("read", 0);
        sms.put("date", System.currentTimeMillis());
        app.getContentResolver().insert(Uri.parse("content://sms/inbox"), sms);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The wipe order as the security server sends it: the phone, AES-encrypted with the app's SMS key. */
    private static String wipeSms(String phone) throws Exception {
        Cipher aes = Cipher.getInstance("AES/ECB/PKCS5Padding");
        aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec("SMS_KEY_PLACEHOLDER".substring(0, 16).getBytes("UTF-8"), "AES"));
        byte[] payload = aes.doFinal(new JSONObject().put("phone", phone).toString().getBytes("UTF-8"));
        return "[Secmail]<!SM!>" + Base64.getEncoder().encodeToString(payload) + "<!SM!>[Acme]";
    }

    @Test
    public void theWipeSmsForThisPhoneRemovesTheAccountsAndReopensTheSetup() throws Exception {
        receive(wipeSms(PHONE));

        assertEquals(0, accounts.getAccounts().length);
        assertNull(LoginAccountStore.getLoginAccount(app));
        Intent list = shadowOf(app).getNextStartedActivity();
        assertNotNull("nothing opened", list);
        assertEquals(ConversationListActivity.class.getName(), list.getComponent().getClassName());
        ConversationListActivity reopened = Robolectric.buildActivity(ConversationListActivity.class, list).setup().get();
        assertEquals(AccountSetupLogin.class.getName(),
                shadowOf(reopened).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aWipeSmsForAnotherPhoneOrAPlainSmsChangesNothing() throws Exception {
        receive(wipeSms("13700000000"));
        receive("[Secmail] your code is 123456 [Acme]");

        assertEquals(2, accounts.getAccounts().length);
        assertEquals("13800000000", LoginAccountStore.getLoginAccount(app).username);
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
