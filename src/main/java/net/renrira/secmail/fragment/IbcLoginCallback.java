/*
 * Callbacks a host activity implements for the IBC login dialogs: credentials entered, server
 * chosen or configured, and cancellation.
 */
package net.renrira.secmail.fragment;

import net.renrira.secmail.crypto.MemberInfo;

public interface IbcLoginCallback {

    public void onCredentialsEntered(String email, String password);
	
    public void onServerChosen(String email, String password, MemberInfo info);

    public void onServerConfigured(String serverName, String email, String password);

    public void onCancelled();
}
