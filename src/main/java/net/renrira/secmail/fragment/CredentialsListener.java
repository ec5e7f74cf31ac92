/*
 * Callback receiving incoming server, outgoing server and account settings as strings.
 */
package net.renrira.secmail.fragment;

public interface CredentialsListener {
    void onServerConfigured(String incoming, String outgoing, String account);
}
