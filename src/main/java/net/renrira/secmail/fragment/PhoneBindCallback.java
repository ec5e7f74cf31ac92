package net.renrira.secmail.fragment;

/**
 * Receives the user id with the old and the new IBC password entered to change it.
 */
public interface PhoneBindCallback {

  public void onChangePassword(String userId, String oldPassword, String newPassword);
}
