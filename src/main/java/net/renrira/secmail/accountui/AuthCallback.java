package net.renrira.secmail.accountui;

/**
 * Receives the result of an account authentication, either user info or an error text.
 */
public interface AuthCallback {
    void onResult(com.qihoo360.accounts.a.a.b.b userInfo);
    void onError(String error);
}
