/*
 * Callback receiving an operation's result code with code, public key and URL strings.
 */
package net.renrira.secmail.fragment;

public interface OperationCallback {
    public void onOperationResult(int result, String code, String publicKey, String url);
}
