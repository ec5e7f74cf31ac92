/*
 * Callback taking a password change status (1 means success) and the accompanying userId string.
 */
package net.renrira.secmail.fragment;

public interface ChangePasswdResultListener {

  public abstract void onChangePasswdResult(int status, String userId);
}
