/*
 * Registers an account by SMS. A password-based message is sent to a fixed service number, and
 * SmsSendResultReceiver learns whether the send worked. On success the receiver posts
 * checkRunnable, and CheckRegResultCallback keeps polling the server every 5 s for up to 35 s,
 * filling checkResult. The helper classes share the package-private fields directly: smsReceiver,
 * checkRequest, randCode, sendTime, checkResult and checkRunnable. stopChecking undoes the
 * receiver and the pending poll.
 */
package com.qihoo360.accounts.request;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.qihoo360.accounts.callbacks.SmsRegisterListener;
import com.qihoo360.accounts.models.UserInfo;
import com.qihoo360.accounts.account.request.AuthConfig;
import com.qihoo360.accounts.account.request.CheckRegResultRequest;
import com.qihoo360.accounts.net.util.NetworkUtils;
import com.qihoo360.accounts.util.Md5Utils;
import com.qihoo360.accounts.util.MultiSimUtils;
import com.qihoo360.accounts.util.SecurityOption;

import java.security.SecureRandom;

public final class UpSmsRegister extends BaseRequest {

    private static final String TAG = "ACCOUNT.UpSmsRegister";

    private static final String SERVICE_NUMBER = "10123456789";

    // 验证最大总时间
    private static final int CHECK_TIMEOUT = 35 * 1000;
    // 验证间隔时间
    private static final int CHECK_DELAY = 5 * 1000;

    // 短信发送广播接收器
    SmsSendResultReceiver smsReceiver = null;


    // 验证请求相关接口
    CheckRegResultRequest checkRequest = null;

    // 随机字符串, MD5(当前时间毫秒+机器码+随机数)
    String randCode = null;

    // 短信发送完毕的时间
    long sendTime = 0;

    /**
     * Set once in the constructor and never changed afterwards.
     */
    private boolean securityEnabled = false;

    /**
     * Written by CheckRegResultCallback on every parseable response with data, and set back to
     * null by stopChecking.
     */
    UserInfo checkResult = null;

    /**
     * buildSmsContent and CheckResultRunnable read mListener from BaseRequest, not this field.
     */
    final SmsRegisterListener listener;

    /**
     * One shared instance, so that removeCallbacks in stopChecking can find and cancel any pending
     * check.
     */
    final Runnable checkRunnable = new CheckResultRunnable(this);

    private UpSmsRegister(Context context, AuthConfig authConfig, SmsRegisterListener listener) {
        super(context, authConfig);

        this.listener = listener;
        
        // Initialized before isMultiSimCard is queried below.
        MultiSimUtils.init(context);
        
        securityEnabled = MultiSimUtils.isMultiSimCard(context);
    }

    /**
     * Only the pending post is removed; a check whose request is already under way still reaches
     * CheckRegResultCallback and can set checkResult again.
     */
    private void stopChecking() {
        if (smsReceiver != null) {
            mContext.unregisterReceiver(smsReceiver);
            smsReceiver = null;
        }

        mHandler.removeCallbacks(checkRunnable);

        checkResult = null;
    }

    private boolean checkSecurity(SecurityOption securityOption) {
        return MultiSimUtils.isSecure(mContext, securityOption);
    }

    /**
     * Joins four parts with "##": password "abc", code "r" and source "app" give
     * md5("abc")##r##app##no, while a null or empty password gives auto##r##app##no.
     */
    private String buildSmsContent(String userPwd, String ramRand){
        // 消息内容： md5(密码)##随机字符串##配置来源##no
        StringBuffer buffer = new StringBuffer();
        if (userPwd == null || "".equals(userPwd)) {
            buffer.append("auto");
        } else {
            buffer.append(Md5Utils.md5(userPwd));
        }
        buffer.append("##").append(ramRand);
        buffer.append("##").append(mListener.mFromApp);
        buffer.append("##").append("no");
        
        return buffer.toString();
    }
    
    private boolean isSecurityEnabled() {
        return securityEnabled;
    }

    private UserInfo getCheckResult() {
        return checkResult;
    }

    /**
     * A null or empty password throws RegisterParamException, and no network returns silently
     * without notifying anyone. Otherwise the method stores the password, makes a new randCode,
     * builds the text and sends it through sendSms.
     */
    private void registerWithPassword(String password) {

        if (password == null) {
            throw new RegisterParamException("Parameter 'Password' not set before call register");
        }
        if (DEBUG_ENABLED)
            Log.d(TAG, "[register]password:******");

        // 检测密码
        if (TextUtils.isEmpty(password)) {
            if (DEBUG_ENABLED)
                Log.d(TAG, "password is empty");

            throw new RegisterParamException("password is empty");
        }
        // 检测网络
        if (!NetworkUtils.isNetworkAvailable(mContext)) {
            if (DEBUG_ENABLED)
                Log.d(TAG, "network not available");

            return;
        }

        this.mPassword = password;

        // 生成随机字符串
        String deviceId = "";
        // Any Throwable from the telephony lookup, such as a missing service or permission, leaves
        // deviceId as "".
        try {
            TelephonyManager telMgr = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
            deviceId = telMgr.getDeviceId();
        } catch (Throwable t) {
            if (DEBUG_ENABLED)
                Log.e(TAG, "exception", t);
        }
        // A new code for each registration, mixing the time, the device id and a SecureRandom
        // long. It goes into the SMS text and is later passed to CheckRegResultRequest by
        // CheckResultRunnable.
        randCode = Md5Utils.md5(Long.toString(System.currentTimeMillis()) + deviceId + new SecureRandom().nextLong());

        // 构建短信内容
        String text = buildSmsContent(mPassword, randCode);
        if (DEBUG_ENABLED) {
            Log.d(TAG, "starting send sms: content=" + text + " len=" + text.length() + " randCode="
                    + randCode);
        }

        // 发送短信
        sendSms(SERVICE_NUMBER, text);
    }

    /**
     * Registers the sent-status receiver if needed, then sends the text with a PendingIntent that
     * broadcasts SENT_ACTION once the send is done. Failures that throw here produce no broadcast,
     * so the receiver is removed in the catch.
     */
    private void sendSms(String number, String text) {

        if (DEBUG_ENABLED)
            Log.d(TAG, "[sendSMS]receiverNumber:" + number + " msg:" + text);

        // Reusing an existing receiver keeps it from being registered twice for the same
        // broadcast.
        if (smsReceiver == null) {
            smsReceiver = new SmsSendResultReceiver(this);
            mContext.registerReceiver(smsReceiver, SmsSendResultReceiver.createIntentFilter());
        }

        // 发送短信注册功能
        Intent intent = new Intent(SmsSendResultReceiver.SENT_ACTION);
        PendingIntent sentIntent = PendingIntent.getBroadcast(mContext, 0, intent, 0);
        try {
            SmsManager sm = SmsManager.getDefault();
            // No delivery intent is given, so only the sent status is reported, never delivery.
            sm.sendTextMessage(number, null, text, sentIntent, null);
            if (DEBUG_ENABLED)
                Log.d(TAG, "[sendSMS]send sms:" + number + " text:" + text);
        } catch (Exception ex) {
            if (DEBUG_ENABLED)
                Log.e(TAG, "[sendSMS]Cannot send sms - Exception:" + ex.toString());

            // No broadcast will follow a thrown send, so the receiver would otherwise stay
            // registered.
            if (smsReceiver != null) {
                mContext.unregisterReceiver(smsReceiver);
                smsReceiver = null;
            }
        }

    }

    /**
     * Does the same as registerWithPassword, with the send steps written inline and always aimed
     * at SERVICE_NUMBER. A null password here throws with the "password is empty" text, and any
     * change to one method has to be made in the other.
     */
    private void registerWithPasswordUnchecked(String password) {

        if (TextUtils.isEmpty(password)) {
            if (DEBUG_ENABLED)
                Log.d(TAG, "password is empty");
            throw new RegisterParamException("password is empty");
        }

        if (!NetworkUtils.isNetworkAvailable(mContext)) {
            if (DEBUG_ENABLED)
                Log.d(TAG, "network not available");

            return;
        }

        this.mPassword = password;

        //生成随机字符串
        String deviceId = "";
        try {
            TelephonyManager telMgr = (TelephonyManager) mContext
                    .getSystemService(Context.TELEPHONY_SERVICE);
            deviceId = telMgr.getDeviceId();
        } catch (Throwable t) {
            if (DEBUG_ENABLED) Log.e(TAG, "exception", t);
        }
        randCode = Md5Utils.md5(Long.toString(System.currentTimeMillis()) + deviceId + new SecureRandom().nextLong());

        //构建短信内容
        String text = buildSmsContent(mPassword, randCode);
        if (DEBUG_ENABLED) {
            Log.d(TAG, "starting send sms: content=" + text + " len=" + text.length() + " randCode=" + randCode);
        }

        //发送短信
        if (DEBUG_ENABLED)
            Log.d(TAG, "[sendSMS]receiverNumber:" + SERVICE_NUMBER + " msg:" + text);

        // Same reuse rule as in sendSms, so a receiver left from an earlier send is not registered
        // again.
        if (smsReceiver == null) {
            smsReceiver = new SmsSendResultReceiver(this);
            mContext.registerReceiver(smsReceiver, SmsSendResultReceiver.createIntentFilter());
        }

        // 发送短信注册功能
        Intent intent = new Intent(SmsSendResultReceiver.SENT_ACTION);
        PendingIntent sentIntent = PendingIntent.getBroadcast(mContext, 0, intent, 0);
        try {
            SmsManager sm = SmsManager.getDefault();
            sm.sendTextMessage(SERVICE_NUMBER, null, text, sentIntent, null);
            if (DEBUG_ENABLED)
                Log.d(TAG, "[sendSMS]send sms:" + SERVICE_NUMBER + " text:" + text);
        } catch (Exception ex) {
            if (DEBUG_ENABLED)
                Log.e(TAG, "[sendSMS]Cannot send sms - Exception:" + ex.toString());

            // As in sendSms, a failed send brings no broadcast, so the receiver is removed here.
            if (smsReceiver != null) {
                mContext.unregisterReceiver(smsReceiver);
                smsReceiver = null;
            }
        }
    }

}
