package net.renrira.secmail.sms;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

import net.renrira.secmail.Account;
import net.renrira.secmail.AccountManager;
import net.renrira.secmail.Secmail;
import net.renrira.secmail.activity.ConversationListActivity;
import net.renrira.secmail.activity.setup.LoginAccountStore;
import net.renrira.secmail.crypto.LocalSecurity;
import net.renrira.secmail.helper.NetworkHelper;
import net.renrira.secmail.helper.StringUtils;

import org.json.JSONObject;
import org.spongycastle.util.encoders.Base64;

public final class SmsObserver extends ContentObserver {
    private static final String SMS_INBOX_URI = "content://sms/inbox";
    private static final String SECMAIL_TAG = "[Secmail]";
    private static final String VENDOR_TAG = "[Acme]";
    private static final String PAYLOAD_MARKER = "<!SM!>";

    private Context context = null;

    private SmsObserver(Handler handler) {
        super(handler);
    }

    public SmsObserver(Context context) {
        super(new Handler());
        this.context = context;
    }

    private static String extractPayload(String content, String tag) {
        String payload = null;

        if (!StringUtils.isEmpty(content) && !StringUtils.isEmpty(tag)) {
            int first = content.indexOf(PAYLOAD_MARKER);
            if (first != -1) {
                int last = content.lastIndexOf(PAYLOAD_MARKER);
                if (last != -1 && last > first) {
                    payload = content.substring(first + PAYLOAD_MARKER.length(), last);
                }
            }
        }

        return payload;
    }

    /**
     * 清空本地数据，返回登录界面，重新进入流程
     */
    private static void deleteAndRefresh(Context context) {
        try {

            /* 删除之前的账户 */
            Account[] accounts = AccountManager.getInstance(Secmail.appContext).getAccounts();
            if (accounts.length > 0) {
                for (int i = 0; i < accounts.length; i++) {
                    Account account ;
                    account = accounts[i];
                    account.getLocalStore().delete();
                    AccountManager.getInstance(Secmail.appContext).deleteAccount(account);
                }
                ConversationListActivity.startWithSetup(context, null, null);
            }

            /* 退出个人中心 */
            LoginAccountStore.clearLoginState(context);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = contentResolver.query(Uri.parse(SMS_INBOX_URI), new String[]{"body", "read", "date"},
                "body like ? and read=?", new String[]{"%" + SECMAIL_TAG + "%", "0"}, "date desc");

        if (cursor != null) {
            cursor.moveToFirst();
            if (cursor.moveToFirst()) {
                String body = cursor.getString(cursor.getColumnIndex("body"));
                if (!StringUtils.isEmpty(body)) {
                    if (body.startsWith(VENDOR_TAG + SECMAIL_TAG)
                            || (body.startsWith(SECMAIL_TAG) && body.endsWith(VENDOR_TAG))) {
                        String payload = extractPayload(body, PAYLOAD_MARKER);
                        if (payload != null) {
                            try {
                                byte[] data = Base64.decode(payload);
                                // AES takes a 16-byte key: the first 16 bytes of the key string.
                                String result = LocalSecurity.decryptWithKeyString(data, "SMS_KEY_PLACEHOLDER".substring(0, 16));
                                if (!StringUtils.isEmpty(result)) {
                                    JSONObject jsonObject = new JSONObject(result);
                                    String phone = jsonObject.getString("phone");
                                    if (!StringUtils.isEmpty(phone)) {
                                        String simPhoneNumber = NetworkHelper.getPhoneNumber(context);

                                        if (NetworkHelper.hasSimCard(context)) {
                                            if (StringUtils.isEmpty(simPhoneNumber)) {
                                                simPhoneNumber = LoginAccountStore.getMulPhoneNumber(context);
                                            } else if (simPhoneNumber.contains("+86") && simPhoneNumber.startsWith("+86"))
                                                simPhoneNumber = simPhoneNumber.replace("+86", "");

                                            if (phone.equalsIgnoreCase(simPhoneNumber)) {
                                                deleteAndRefresh(context);
                                            }
                                        }
                                    }

                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }
    }
}
