package net.renrira.secmail.fragment;

/**
 * Receives the phone, code and password entered for binding.
 */
public interface PhoneBindCallback {

  public void onBind(String phone, String code, String password);
}
