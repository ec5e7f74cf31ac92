/*
 * Handles the two message codes that SendActiveEmailAction and SendActiveEmailCallback post, on
 * the looper given at construction. Both branches read owner.listener, and the failure branch also
 * takes the server text from obj before the message goes on to Handler.handleMessage.
 */
package com.qihoo360.accounts.request;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.qihoo360.accounts.callbacks.ActiveEmailListener;

/**
 * 消息線程|請求結果返回處理
 */
final class SendActiveEmailHandler extends Handler {

    final SendActiveEmailAction owner;

    SendActiveEmailHandler(SendActiveEmailAction owner, Looper looper) {
        super(looper);
        this.owner = owner;
    }

    @Override
    public final void handleMessage(Message msg) {
        String tips;
        switch (msg.what) {
            // 0 is success and 1 is failure, the same values as MSG_SUCCESS and MSG_FAILURE in
            // SendActiveEmailAction.
            case 0:
                ActiveEmailListener listener = owner.listener;
                break;
            case 1:
                tips = null;
                if (msg.obj != null && msg.obj instanceof String) {
                    tips = (String) msg.obj;
                }
                listener = owner.listener;
                break;
        }

        super.handleMessage(msg);
    }
}
