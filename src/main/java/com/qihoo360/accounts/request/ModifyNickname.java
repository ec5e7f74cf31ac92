/*
 * Validates a nickname change and hands it to a ModifyNicknameCallback, which runs the request and
 * posts the result to a ModifyNicknameHandler on the given looper. Input failures are posted to
 * that handler directly: 10001/20100 for no network and 10002/20015 for an empty nickname. Only
 * the nickname is checked; qid and t go to ModifyNicknameRequest as given.
 */
package com.qihoo360.accounts.request;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;

import com.qihoo360.accounts.callbacks.ShowHideListener;
import com.qihoo360.accounts.account.request.AuthConfig;
import com.qihoo360.accounts.account.request.ModifyNicknameRequest;
import com.qihoo360.accounts.net.util.NetworkUtils;

/**
 * 修改昵称
 */
public final class ModifyNickname {
    private static final String TAG = "ACCOUNT.ModifyNickname";
    private static final int MSG_SUCCESS = 0;
    private static final int MSG_FAILURE = 1;

    private final Context context;
    private final AuthConfig params;
    final ModifyNicknameHandler handler;
    final ShowHideListener listener;

    private ModifyNickname(Context context, AuthConfig params, Looper loop, ShowHideListener listener) {
        this.context = context;
        this.params = params;
        this.handler = new ModifyNicknameHandler(this, loop);
        this.listener = listener;
    }

    /**
     * 修改昵称
     */
    private void modifyNickname(String qid, String t, String nickname) {
        // nickname must be non-null, and all-space input trims to empty and fails the check below.
        nickname = nickname.trim();

        if (!NetworkUtils.isNetworkAvailable(context)) {
            handler.obtainMessage(MSG_FAILURE, 10001, 20100).sendToTarget();
            return;
        }

        if (TextUtils.isEmpty(nickname)) {
            handler.obtainMessage(MSG_FAILURE,
                    10002, 20015).sendToTarget();
            return;
        }

        ModifyNicknameRequest rq = new ModifyNicknameRequest(context, params, qid, t, nickname);
        ModifyNicknameCallback callback = new ModifyNicknameCallback(this, rq);
        callback.execute();
    }
}
