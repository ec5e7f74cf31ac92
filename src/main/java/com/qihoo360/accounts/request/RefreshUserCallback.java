package com.qihoo360.accounts.request;

import android.text.TextUtils;
import android.util.Log;

import com.qihoo360.accounts.api.auth.model.UserInfo;
import com.qihoo360.accounts.api.auth.request.response.RefreshUserResponse;
import com.qihoo360.accounts.http.ParamsUriRequest;
import com.qihoo360.accounts.api.http.task.RequestTask;
import com.qihoo360.accounts.base.log.LogConfig;

import java.util.Map;

final class RefreshUserCallback extends RequestTask {

    final UserRefresher owner;

    final String fallbackQ;
    final String fallbackT;

    final String clientId;

    RefreshUserCallback(UserRefresher owner, ParamsUriRequest request, String q, String t,
            String clientId) {
        super(request);

        this.owner = owner;

        this.fallbackQ = q;
        this.fallbackT = t;

        this.clientId = clientId;
    }

    @Override
    public final void onFailure(int statusCode) {
        if (LogConfig.D)
            Log.e("ACCOUNT.RefreshUser", "register fail, code=" + statusCode);

        owner.mHandler.obtainMessage(RefreshUserHandler.IFAILURE, 10001, statusCode,
                null).sendToTarget();
    }

    @Override
    protected final void onSuccess(String contents) {
        if (LogConfig.V)
            Log.d("ACCOUNT.RefreshUser", "refresh user ok, data=" + contents);

        RefreshUserResponse result = new RefreshUserResponse();
        String errStr = null;
        if (result.parse(contents) && result.errno == 0) {
            Map<String, String> cookies = getCookies();
            if (LogConfig.V)
                Log.d("ACCOUNT.RefreshUser", "user center: cookie=" + (cookies == null ? "null" : cookies.toString()));

            String q = cookies != null && cookies.containsKey("Q") ? cookies.get("Q") : "";
            String t = cookies != null && cookies.containsKey("T") ? cookies.get("T") : "";
            if (TextUtils.isEmpty(q) || TextUtils.isEmpty(t)) {
                if (LogConfig.V)
                    Log.d("ACCOUNT.RefreshUser", "cookies: no Q or T: q=" + q + ", t=" + t);

                q = result.user.q;
                t = result.user.t;
                if (TextUtils.isEmpty(q) || TextUtils.isEmpty(t)) {
                    if (LogConfig.V)
                        Log.d("ACCOUNT.RefreshUser", "user object no Q or T: q=" + q + ", t=" + t);

                    q = fallbackQ;
                    t = fallbackT;
                }
            }
            if (result.user == null || TextUtils.isEmpty(result.user.qid)) {
                owner.mHandler
                        .obtainMessage(RefreshUserHandler.IFAILURE, 10002,
                                20002, null).sendToTarget();
                return;
            }

            UserInfo user = new UserInfo();

            user.userName = result.user.userName;
            user.nickName = result.user.nickName;
            user.account = clientId;
            user.qid = result.user.qid; // QID
            user.q = q;
            user.t = t;
            user.avatarUrl = result.user.avatarUrl;
            user.nickName = result.user.nickName;
            user.hasAvatar = result.user.avatarFlag != 0;
            user.loginEmail = result.user.loginEmail;
            user.phoneZone = result.user.phone.zone;
            user.phoneNumber = result.user.phone.number;
            user.secEmail = result.user.secEmail;
            user.emailStatus = result.user.emailStatus;

            owner.mHandler.obtainMessage(RefreshUserHandler.ISUCCESS, user).sendToTarget();
        } else if (result.errno == 1042) {
            if (!TextUtils.isEmpty(result.errmsg))
                errStr = result.errmsg;
            owner.mHandler.obtainMessage(RefreshUserHandler.INOTICE, errStr)
                    .sendToTarget();
        } else {
            if (!TextUtils.isEmpty(result.errmsg))
                errStr = result.errmsg;
            owner.mHandler
                    .obtainMessage(RefreshUserHandler.IFAILURE, 10000, result.errno,
                            errStr).sendToTarget();
        }
    }
}
