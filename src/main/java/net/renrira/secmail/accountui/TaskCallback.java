/*
 * Listener with a preparation hook and a completion hook that delivers a UserInfo.
 */
package net.renrira.secmail.accountui;

import com.qihoo360.accounts.models.UserInfo;

public interface TaskCallback {
    void onPrepare();
    void onComplete(UserInfo userInfo);
}
