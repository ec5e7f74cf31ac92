/*
 * Callback that hands over four strings named encryptPhone, token, key and privatekey.
 */
package net.renrira.secmail.fragment;

public interface BindResultListener {

  public abstract void onBindResult(String encryptPhone, String token, String key, String privatekey);
}
