/*
 * Callback taking a two-factor setup status (1 means success) and the phone string.
 */
package net.renrira.secmail.fragment;

public interface TwoFactorResultListener {

  public abstract void onTwoFactorResult(int status, String phone);
}
