/*
 * Receives the sent-status broadcast for the SMS that UpSmsRegister sends. On RESULT_OK it records
 * the send time and posts the first registration check 5 s later, which opens the 35 s polling
 * window. Whatever the result, it then unregisters the owner's receiver and clears the field, so
 * the next send registers a new one.
 */
package com.qihoo360.accounts.request;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

final class SmsSendResultReceiver extends BroadcastReceiver {

    /**
     * Must match the action of the Intent that UpSmsRegister wraps in its sent PendingIntent, or
     * this receiver never fires.
     */
    public static final String SENT_ACTION = "SENT_SMS_ACTION";

    public static IntentFilter createIntentFilter() {
        return new IntentFilter(SENT_ACTION);
    }

    final UpSmsRegister owner;

    SmsSendResultReceiver(UpSmsRegister owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (BaseRequest.DEBUG_ENABLED)
            Log.d("ACCOUNT.UpSmsRegister", "[SMSSendResultReceiver|onReceive]ResultCode:" + getResultCode()
                    + " action:" + intent.getAction());

        switch (getResultCode()) {
            case Activity.RESULT_OK:
                if (BaseRequest.DEBUG_ENABLED) {
                    Log.d("ACCOUNT.UpSmsRegister", "[SMSSendReceiver|onReceive]" +
                            "send success, will check result after 5s!");
                }
                // CheckRegResultCallback.scheduleRetry measures its 35 s limit from this value.
                owner.sendTime = System.currentTimeMillis();
                owner.mHandler.postDelayed(owner.checkRunnable, 5000L);
                break;
            // Send failures start no polling; the registration simply gets no result.
            default:
                break;
        }

        // The null check skips the unregister call when the owner has already dropped the
        // receiver.
        if (owner.smsReceiver != null) {
            context.unregisterReceiver(owner.smsReceiver);
            owner.smsReceiver = null;
        }
    }

}
