/*
 * Runnable that performs one login off the calling thread and turns any thrown error into a
 * failure message on the Login's handler (what 1, arg1 10001). A normal return leaves all
 * reporting to performLogin.
 */
package com.qihoo360.accounts.request;

import android.util.Log;

import com.qihoo360.accounts.http.RequestException;
import com.qihoo360.accounts.util.log.LogConfig;

import javax.net.ssl.SSLException;

final class LoginTask implements Runnable {

    final String username;

    final String pwd;

    final String ext;

    final Login login;

    final boolean rpwd;

    final String loginType;

    final String regTgt;

    LoginTask(Login au, String username, String pwd, String ext, String regTgt, String loginType) {
        this.login = au;
        this.username = username;
        this.pwd = pwd;
        this.ext = ext;
        // rpwd is fixed to false for every task built by this constructor.
        this.rpwd = false;
        this.loginType = loginType;
        this.regTgt = regTgt;
    }

    @Override
    public final void run() {
        try {
            login.performLogin(username, pwd, ext, regTgt, rpwd, loginType);
        } catch (Throwable e) {
            if (LogConfig.errorEnabled) {
                Log.e("ACCOUNT.Login", "exception", e);
            }
            if (e instanceof RequestException) {
                final RequestException re = (RequestException) e;
                final int httpCode = re.getErrorCode();
                final Throwable c = re.getCause();
                // An SSL cause is reported as 20017 in place of the request's error code. Other
                // request errors use getErrorCode and the cause's message, or null when there is
                // no cause.
                if(c instanceof SSLException){
                    login.handler.obtainMessage(1,
                            10001,  20017, c.getMessage()).sendToTarget();
                }else{
                    login.handler.obtainMessage(1,
                            10001, httpCode, c != null ? c.getMessage() : null).sendToTarget();
                }
            } else {
                login.handler.obtainMessage(1,
                        10001, 20106, e.getMessage()).sendToTarget();
            }
        }
    }

}
