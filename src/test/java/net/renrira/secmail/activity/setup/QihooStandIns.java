package net.renrira.secmail.activity.setup;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;

import com.qihoo360.accounts.account.TestServer;
import com.qihoo360.accounts.util.log.LogConfig;

import java.io.IOException;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.renrira.secmail.TestUi;
import net.renrira.secmail.request.LoginParams;
import net.renrira.stubs.PassportServer;
import net.renrira.stubs.SecurityApiServer;

import org.robolectric.RuntimeEnvironment;

/**
 * The hosts of the 360 screens: the account server stand-in reached through the SDK's test switch
 * (its SMS codes reach the phone as SMS_RECEIVED broadcasts), the security API stand-in reached
 * through LoginParams.serverUrl, and a phone whose SIM is ready.
 */
final class QihooStandIns {
    /** This phone's number, as the SIM gives it. */
    static final String PHONE = "13900000000";

    final PassportServer passport;
    final SecurityApiServer api;
    private final Application app = RuntimeEnvironment.getApplication();
    private int smsRead;

    QihooStandIns() throws IOException {
        // the keys the screens' AuthConfig is made with
        passport = new PassportServer("YOUR_SIGN_KEY", "YOUR_CRYPT_KEY", new PassportServer.SmsHook() {
            @Override
            public void deliver(final String sender, final String text) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
                        sms.putExtra("pdus", new Object[] {PassportServer.deliverPdu(sender, text)});
                        sms.putExtra("format", "3gpp");
                        app.sendBroadcast(sms);
                    }
                });
            }
        }).start();
        LogConfig.testMode = true;
        TestServer.scheme = "http";
        TestServer.host = passport.host();
        api = new SecurityApiServer().start();
        LoginParams.serverUrl = api.url();
        simNumber("+86" + PHONE);
    }

    void simNumber(String number) {
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
        shadowOf(tm).setLine1Number(number);
    }

    /** A 360 account known to both servers. */
    void addUser(String name, String password) {
        passport.addUser(name, password);
        api.addUser(name, password);
    }

    /**
     * The code of the newest SMS from the account server (waiting for one not read yet), read off
     * the received SMS as the user does.
     */
    String smsCode() throws Exception {
        TestUi.waitFor("an SMS", () -> smsCount() > smsRead);
        smsRead = smsCount();
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Intent last = null;
        for (Intent intent : sent) {
            if ("android.provider.Telephony.SMS_RECEIVED".equals(intent.getAction())) {
                last = intent;
            }
        }
        SmsMessage sms = SmsMessage.createFromPdu((byte[]) ((Object[]) last.getExtras().get("pdus"))[0], "3gpp");
        Matcher code = Pattern.compile("\\d{6}").matcher(sms.getMessageBody());
        assertNotNull(code.find() ? code : null);
        return code.group();
    }

    private int smsCount() {
        int n = 0;
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if ("android.provider.Telephony.SMS_RECEIVED".equals(intent.getAction())) {
                n++;
            }
        }
        return n;
    }

    void stop() throws IOException {
        passport.stop();
        api.stop();
    }
}
