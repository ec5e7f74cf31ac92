/*
 * Callback that receives the outcome of a password-recovery run from ForgetPwdTask.
 */
package net.renrira.secmail.fragment;

public interface ForgetPwdResultListener {

    void onForgetPwdResult(int loginResult, String passwd, String errorMessage);
}
