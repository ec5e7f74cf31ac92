/*
 * Receives the three message kinds that RefreshUserCallback posts, on the looper passed in. Each
 * branch reads owner.mListener; the failure branch also takes the message text from obj. Every
 * message then goes on to Handler.handleMessage.
 */
package com.qihoo360.accounts.request;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.qihoo360.accounts.callbacks.AccountListener;

final class RefreshUserHandler extends Handler {

    /**
     * These what codes must match the ones RefreshUserCallback uses when it obtains messages.
     */
    static final int ISUCCESS = 0;
    static final int IFAILURE = 1;
    static final int INOTICE = 2;

    final UserRefresher owner;

    RefreshUserHandler(UserRefresher owner, Looper looper) {
        super(looper);

        this.owner = owner;
    }

    @Override
    public final void handleMessage(Message msg) {
        AccountListener l;
        switch (msg.what) {
            case ISUCCESS:
                l = owner.mListener;
                break;
            case IFAILURE:
                String tips = null;
                // obj is a String only when the server sent a non-empty errmsg; transport failures
                // post null.
                if (msg.obj != null && msg.obj instanceof String) {
                    tips = (String)msg.obj;
                }
                l = owner.mListener;
                break;
            case INOTICE:
                l = owner.mListener;
                break;
        }

        super.handleMessage(msg);
    }

}
