/*
 * Runs one registration-result poll for an UpSmsRegister: it builds owner.checkRequest on the
 * first run and reuses it afterwards, then executes a new CheckRegResultCallback with it.
 * SmsSendResultReceiver and CheckRegResultCallback post this runnable on owner.mHandler.
 */
package com.qihoo360.accounts.request;

import android.util.Log;

import com.qihoo360.accounts.account.request.CheckRegResultRequest;

/**
 * 验证是否注册成功
 */
final class CheckResultRunnable implements Runnable {

    final UpSmsRegister owner;

    CheckResultRunnable(UpSmsRegister owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        // 验证是否注册成功
        if (BaseRequest.DEBUG_ENABLED)
            Log.d("ACCOUNT.UpSmsRegister", "[mCheckResult]start check...");
        // Built only on the first run and reused by every later poll, so it keeps the randCode
        // that was current at that moment.
        if (owner.checkRequest == null) {
            owner.checkRequest = new CheckRegResultRequest(owner.mContext, owner.mListener,
                    owner.randCode);
        }
        // A fresh callback is made for each poll, and it decides whether the next poll is posted.
        final CheckRegResultCallback callback = new CheckRegResultCallback(owner, owner.checkRequest);
        callback.execute();
    }

}
