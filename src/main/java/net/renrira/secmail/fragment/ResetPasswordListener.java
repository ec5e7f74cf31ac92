/*
 * Receives a reset result code and message; ResetPasswordTask passes fragment.code, the error text
 * on failure.
 */
package net.renrira.secmail.fragment;

public interface ResetPasswordListener {
    public void onResetPasswordResult(int result, String errorMsg);
}
