/*
 * Turns the refresh-user response into a message on owner.mHandler, a RefreshUserHandler. The
 * message is ISUCCESS with a built UserInfo, INOTICE for errno 1042, or IFAILURE with a category
 * in arg1 and a code in arg2. The Q and T values come from the response cookies first, then from
 * the response data, and last from the values given to the constructor.
 */
package com.qihoo360.accounts.request;

import android.text.TextUtils;
import android.util.Log;

import com.qihoo360.accounts.models.UserInfo;
import com.qihoo360.accounts.account.response.RefreshUserResponse;
import com.qihoo360.accounts.http.ParamsUriRequest;
import com.qihoo360.accounts.net.request.RequestTask;
import com.qihoo360.accounts.util.log.LogConfig;

import java.util.Map;

final class RefreshUserCallback extends RequestTask {

    final UserRefresher owner;

    /**
     * These two are used only when neither the cookies nor the response data hold both Q and T
     * non-empty.
     */
    final String fallbackQ;
    final String fallbackT;

    /**
     * Becomes user.userId; the response does not supply it.
     */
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
    public final void onError(int statusCode) {
        if (LogConfig.D)
            Log.e("ACCOUNT.RefreshUser", "register fail, code=" + statusCode);

        // arg1 10001 marks a transport failure and arg2 carries the status code given to onError.
        owner.mHandler.obtainMessage(RefreshUserHandler.IFAILURE, 10001, statusCode,
                null).sendToTarget();
    }

    @Override
    protected final void onSuccess(String contents) {
        if (LogConfig.V)
            Log.d("ACCOUNT.RefreshUser", "refresh user ok, data=" + contents);

        RefreshUserResponse result = new RefreshUserResponse();
        String errStr = null;
        // Success needs both a successful parse and errno 0; any other case drops to the errno
        // checks below.
        if (result.consume(contents) && result.errno == 0) {
            Map<String, String> cookies = getCookies();
            if (LogConfig.V)
                Log.d("ACCOUNT.RefreshUser", "user center: cookie=" + (cookies == null ? "null" : cookies.toString()));

            // A missing cookie becomes "", so the emptiness test below treats it the same as an
            // absent value.
            String q = cookies != null && cookies.containsKey("Q") ? cookies.get("Q") : "";
            String t = cookies != null && cookies.containsKey("T") ? cookies.get("T") : "";
            // Q and T are replaced as a pair: cookie Q "a" with no T takes both from result.data,
            // and if data.q is "b" but data.t is empty, both come from the constructor values.
            if (TextUtils.isEmpty(q) || TextUtils.isEmpty(t)) {
                if (LogConfig.V)
                    Log.d("ACCOUNT.RefreshUser", "cookies: no Q or T: q=" + q + ", t=" + t);

                q = result.data != null ? result.data.q : null;
                t = result.data != null ? result.data.t : null;
                if (TextUtils.isEmpty(q) || TextUtils.isEmpty(t)) {
                    if (LogConfig.V)
                        Log.d("ACCOUNT.RefreshUser", "user object no Q or T: q=" + q + ", t=" + t);

                    q = fallbackQ;
                    t = fallbackT;
                }
            }
            // Without a qid no user is sent; arg1 10002 and arg2 20002 report it, after Q and T
            // have already been resolved.
            if (result.data == null || TextUtils.isEmpty(result.data.qid)) {
                owner.mHandler
                        .obtainMessage(RefreshUserHandler.IFAILURE, 10002,
                                20002, null).sendToTarget();
                return;
            }

            UserInfo user = new UserInfo();

            user.username = result.data.username;
            user.nickname = result.data.nickname;
            user.userId = clientId;
            user.qid = result.data.qid; // QID
            user.q = q;
            user.t = t;
            user.avatarUrl = result.data.headPic;
            user.nickname = result.data.nickname;
            // Any non-zero headFlag, not only 1, sets the avatar flag.
            user.avatarFlag = result.data.headFlag != 0;
            user.loginEmail = result.data.loginEmail;
            user.phoneZone = result.data.securityMobile.zone;
            user.secMobile = result.data.securityMobile.number;
            user.secEmail = result.data.securityEmail;
            user.emailStatus = result.data.emailStatus;

            owner.mHandler.obtainMessage(RefreshUserHandler.ISUCCESS, user).sendToTarget();
        } else if (result.errno == 1042) {
            if (!TextUtils.isEmpty(result.errmsg))
                errStr = result.errmsg;
            owner.mHandler.obtainMessage(RefreshUserHandler.INOTICE, errStr)
                    .sendToTarget();
        } else {
            if (!TextUtils.isEmpty(result.errmsg))
                errStr = result.errmsg;
            // arg1 10000 marks a server-reported error, with the server errno in arg2 and its
            // message, if any, as obj.
            owner.mHandler
                    .obtainMessage(RefreshUserHandler.IFAILURE, 10000, result.errno,
                            errStr).sendToTarget();
        }
    }
}
