/*
 * Receives, on the given looper, the success and failure messages posted for a nickname change.
 */
package com.qihoo360.accounts.request;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class ModifyNicknameHandler extends Handler {

    final ModifyNickname owner;

    ModifyNicknameHandler(ModifyNickname owner, Looper loop) {
        super(loop);
        this.owner = owner;
    }

    // 结果不会转发给监听器
    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                break;
            case 1: {
                String message = msg.obj != null && msg.obj instanceof String ? (String) msg.obj : null;
                break;
            }
        }
        // Every code, matched or not, then goes to the base Handler.handleMessage.
        super.handleMessage(msg);
    }
}
