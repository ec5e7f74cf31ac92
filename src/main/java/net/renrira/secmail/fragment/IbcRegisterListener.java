/*
 * Receives a registration result and a string that IbcRegisterTask fills from fragment.userIdText.
 */
package net.renrira.secmail.fragment;

public interface IbcRegisterListener {
    void onRegisterResult(int result, String userId);
}
