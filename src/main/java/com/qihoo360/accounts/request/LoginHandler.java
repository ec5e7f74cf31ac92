/*
 * Runs on the looper passed to Login and maps the codes posted by Login and LoginTask to
 * LoginListener calls. Code 0 is success, 1 is an error, 11 asks for a captcha, 12 reports a
 * captcha error and 13 reports an inactive email.
 */
package com.qihoo360.accounts.request;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.qihoo360.accounts.models.UserInfo;
import com.qihoo360.accounts.account.response.SendActiveEmailResponse;

import org.json.JSONObject;

@SuppressLint("HandlerLeak") final class LoginHandler extends Handler {

    final Login login;

    LoginHandler(Login login, Looper loop) {
        super(loop);
        this.login = login;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case 0: {
                login.listener.onLoginSuccess((UserInfo) msg.obj);
                break;
            }
            case 1: {
                // A SendActiveEmailResponse supplies its errmsg and jsonData. Any other obj is
                // cast to String and sent with null JSON, so a null obj gives a null message.
                if (msg.obj instanceof SendActiveEmailResponse){
                    SendActiveEmailResponse response = (SendActiveEmailResponse)msg.obj;
                    login.listener.onLoginError(msg.arg1, msg.arg2,response.errmsg,response.jsonData);
                }else{
                    login.listener.onLoginError(msg.arg1, msg.arg2, (String)msg.obj, null);
                }
                break;
            }
            case 11:
                login.listener.onNeedCaptcha();
                break;
            case 12:
                login.listener.onCaptchaError();
                break;
            case 13:
                JSONObject email = (JSONObject) msg.obj;
                // optString returns "" for a missing key, so absent fields reach the listener as
                // empty strings.
                login.listener.onEmailNotActive(email.optString("loginEmail"),email.optString("mailHostUrl"));
                break;
        }
        super.handleMessage(msg);
    }

}
