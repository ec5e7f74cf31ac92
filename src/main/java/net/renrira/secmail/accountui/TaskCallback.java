package net.renrira.secmail.accountui;

/**
 * Progress hooks for an account task: called before it starts and with the user info when it ends.
 */
public interface TaskCallback {
    void onPrepare();
    void onComplete(com.qihoo360.accounts.a.a.b.b userInfo);
}
