/*
 * Drives an account login. login() validates input on the calling thread, then starts a LoginTask
 * thread that calls performLogin. performLogin fetches and parses the server reply and posts one
 * result message to a LoginHandler bound to the given looper. Message code 0 carries a UserInfo
 * and 1 marks a failure. Codes 11, 12 and 13 stand for server errnos 5010, 5011 and 20000/20005.
 */
package com.qihoo360.accounts.request;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.qihoo360.accounts.callbacks.LoginListener;
import com.qihoo360.accounts.models.UserInfo;
import com.qihoo360.accounts.account.request.AuthConfig;
import com.qihoo360.accounts.account.request.Credentials;
import com.qihoo360.accounts.account.request.LoginRequest;
import com.qihoo360.accounts.account.response.UserResult;
import com.qihoo360.accounts.http.RequestException;
import com.qihoo360.accounts.net.request.SyncStringGetRequestWithHeaders;
import com.qihoo360.accounts.net.util.NetworkUtils;
import com.qihoo360.accounts.util.log.LogConfig;

import java.io.UnsupportedEncodingException;
import java.util.Map;

public final class Login {
    private static final String TAG = "ACCOUNT.Login";
    private static final int MSG_SUCCESS = 0;
    private static final int MSG_FAILURE = 1;
    private static final int MSG_CODE_11 = 11;
    private static final int MSG_CODE_12 = 12;
    private static final int MSG_CODE_13 = 13;

    final Context context;

    final AuthConfig params;

    final LoginHandler handler;

    final LoginListener listener;

    /**
     * Holds the cookie map of the latest login reply that got past the user check; null until a
     * reply gets that far.
     */
    Map cookies;

    public Login(Context context, AuthConfig params, Looper main, LoginListener listener) {
        this.context = context;
        this.params = params;
        this.handler = new LoginHandler(this, main);
        this.listener = listener;
        // The handler is already built when this check runs, so a null listener throws
        // NullPointerException only after construction has partly happened.
        if (this.listener == null) {
            throw new NullPointerException("listener is Null!");
        }
    }

    /**
     * Shortcut that fixes the login type to "s".
     */
    private void loginByAccount( String account,String pwd, String ext, String regTgt) {
        login(account, pwd, ext, regTgt, "s");
    }

    /**
     * Copies the parsed user into a UserInfo and posts it as message 0. It dereferences
     * result.user.securityMobile, so a null securityMobile throws here. Because this runs inside
     * performLogin on the LoginTask thread, LoginTask.run catches that exception and reports it as
     * failure 20106.
     */
    private final void sendLoginSuccess(String account, UserResult result) {
        if (LogConfig.debugEnabled) {
            Log.d(TAG, "LOGIN OK: user=" + account);
        }
        UserInfo user = new UserInfo();
        user.userId = account;
        user.qid = result.user.qid;
        user.username = result.user.username;
        user.loginEmail = result.user.loginEmail;
        user.q = result.user.q;
        user.t = result.user.t;
        user.nickname = result.user.nickname;
        // Any non-zero headFlag counts as having an avatar.
        user.avatarFlag = result.user.headFlag != 0;
        user.avatarUrl = result.user.headPic;
        user.sourceTag = result.user.sourceTag;
        user.secMobile = result.user.securityMobile.number;
        user.extraInfo = result.user.extraInfo;
        user.json = result.user.json;

        handler.obtainMessage(MSG_SUCCESS, user).sendToTarget();
    }

    public final void login(String account,String pwd,String ext, String regTgt, String loginType) {
        // account must be non-null, because trim runs before the emptiness check; an all-space
        // account trims to empty and then fails with 20015.
        account = account.trim();

        // The checks run in this order, and each posts one failure and returns. No network gives
        // 10001/20100. An empty account, password or type gives 10002/20015. A regTgt without ext
        // gives arg1 20016 and arg2 0.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            handler.obtainMessage(MSG_FAILURE, 10001, 20100).sendToTarget();
            return;
        }

        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(pwd) || TextUtils.isEmpty(loginType)) {
            handler.obtainMessage(MSG_FAILURE,
                    10002, 20015).sendToTarget();
            return;
        }

        // 只有regTgt而没有ext时参数不完整
        if((ext == null || "".equals(ext)) && (regTgt != null && !regTgt.equals(""))){
            handler.obtainMessage(MSG_FAILURE, 20016, 0).sendToTarget();
            return;
        }

        // The network call runs on a new thread, so this method returns before any result; the
        // outcome arrives later on the handler's looper.
        new Thread(new LoginTask(this, account, pwd, ext, regTgt, loginType)).start();
    }

    void performLogin(String account, String pwd, String ext, String regTgt, boolean rpwd, String loginType)
            throws RequestException, UnsupportedEncodingException {

        // Credentials are sent only when both ext and regTgt are non-empty; ext alone passes
        // login() and still logs in, with null credentials.
        final Credentials credentials = (!TextUtils.isEmpty(ext) && !TextUtils.isEmpty(regTgt)) ? new Credentials(ext, regTgt) : null;
        final LoginRequest request = new LoginRequest(context, params, credentials, account, pwd, rpwd, loginType);
        final SyncStringGetRequestWithHeaders loginRq = new SyncStringGetRequestWithHeaders(request);
        // readString blocks this worker thread, and a RequestException thrown here propagates to
        // LoginTask.run.
        String data = loginRq.readString();
        if (TextUtils.isEmpty(data)) {
            if (LogConfig.errorEnabled)
                Log.e(TAG, "No user center data");
            handler.obtainMessage(MSG_FAILURE,
                    10002, 20001, null).sendToTarget();
        } else {
            if (LogConfig.debugEnabled) {
                Log.d(TAG, "user center: data length=" + data.length());
            }
            final UserResult res = new UserResult();
            if (!res.consume(data)) {
                if (LogConfig.errorEnabled) {
                    Log.e(TAG, "can't parse user");
                }
                handler.obtainMessage(MSG_FAILURE,
                        10002, 20001, null).sendToTarget();
            } else if (res.errno == 5010) {
                handler.obtainMessage(MSG_CODE_11).sendToTarget();
            } else if (res.errno == 5011) {
                handler.obtainMessage(MSG_CODE_12).sendToTarget();
            } else if (res.errno == 20000 || res.errno == 20005) {
                // jsonData is posted as obj, and LoginHandler casts it to JSONObject to read
                // loginEmail and mailHostUrl.
                handler.obtainMessage(MSG_CODE_13, res.jsonData).sendToTarget();
            } else if (res.errno != 0) {
                // Any other non-zero errno carries the whole UserResult as obj, with arg1 10000
                // and the errno as arg2.
                handler.obtainMessage(MSG_FAILURE,
                        10000, res.errno, res).sendToTarget();
            } else if (res.user == null) {
                if (LogConfig.errorEnabled) {
                    Log.e(TAG, "no user field");
                }
                handler.obtainMessage(MSG_FAILURE,
                        10002, 20001, null).sendToTarget();
            } else {
                if (LogConfig.debugEnabled) {
                    Log.d(TAG, "user center: qid=" + res.user.qid);
                }
                //-- need T & Q
                cookies = loginRq.getCookies();
                // The Q and T values may come from the response cookies. If they are absent
                // there, the copies inside the user object are used.
                if (cookies == null) {
                    // A null map fails here with 20002. The res.user fallback below applies only
                    // when the map exists but lacks a Q or T value.
                    if (LogConfig.errorEnabled) {
                        Log.e(TAG, "cookies is empty");
                    }
                    handler.obtainMessage(MSG_FAILURE,
                            10002, 20002, null).sendToTarget();
                } else {
                    if (LogConfig.debugEnabled) {
                        Log.d(TAG, "user center: cookie keys=" + cookies.keySet());
                    }
                    // A missing key yields "", which then fails the emptiness test below; a
                    // present value is cast to String.
                    final String q = cookies != null && cookies.containsKey("Q") ? (String) cookies
                            .get("Q") : "";
                    final String t = cookies != null && cookies.containsKey("T") ? (String) cookies
                            .get("T") :  "";
                    if (TextUtils.isEmpty(q) || TextUtils.isEmpty(t)) {
                        if (LogConfig.errorEnabled) {
                            Log.e(TAG, "cookies: no Q or T: hasQ=" + !TextUtils.isEmpty(q) + ", hasT=" + !TextUtils.isEmpty(t));
                        }
                        // Success needs Q and T both from the cookies or both from res.user.
                        // Having only one of them in each place fails with 20002.
                        final String q2 = res.user.q;
                        final String t2 = res.user.t;
                        if (TextUtils.isEmpty(q2) || TextUtils.isEmpty(t2)) {
                            if (LogConfig.errorEnabled) {
                                Log.e(TAG, "user object no Q or T: hasQ=" + !TextUtils.isEmpty(q2) + ", hasT=" + !TextUtils.isEmpty(t2));
                            }
                            handler.obtainMessage(MSG_FAILURE,
                                    10002, 20002, null).sendToTarget();
                            return;
                        }
                    } else {
                        // Cookie values overwrite whatever Q and T the user object held, and
                        // sendLoginSuccess copies them into the UserInfo.
                        res.user.q = q;
                        res.user.t = t;
                    }
                    sendLoginSuccess(account, res);
                }
            }
        }
    }
}
