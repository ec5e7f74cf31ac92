/*
 * Runs on the looper given to the constructor and turns message codes posted for an email
 * registration into calls on the owner's callback. Code 0 is success with a UserInfo, 1 is
 * failure, 11 is cancel and 12 is timeout.
 */
package com.qihoo360.accounts.request;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.qihoo360.accounts.models.UserInfo;

final class EmailRegisterHandler extends Handler {

    final EmailRegister owner;

    EmailRegisterHandler(EmailRegister owner, Looper loop) {
        super(loop);
        this.owner = owner;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case 0: {
                owner.callback.onSuccess((UserInfo) msg.obj);
                break;
            }
            case 1: {
                // A null or non-String obj reaches onFailure as a null message, while arg1 and
                // arg2 pass through unchanged.
                String message = msg.obj != null && msg.obj instanceof String ? (String) msg.obj : null;
                owner.callback.onFailure(msg.arg1, msg.arg2, message);
                break;
            }
            case 11:
                owner.callback.onCancel();
                break;
            case 12:
                if (msg.obj != null && msg.obj instanceof String) {
                    String message2 = (String) msg.obj;
                }
                owner.callback.onTimeout();
                break;
        }
        super.handleMessage(msg);
    }

}
