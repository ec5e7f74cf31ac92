/*
 * Receives a login result code and error text; both login tasks cast their activity to it.
 */
package net.renrira.secmail.fragment;

public interface IbcLoginListener {
    void onLoginResult(int result, String errorInfo);
}
