/*
 * Receives an authentication outcome: a UserInfo on success, or an error string.
 */
package net.renrira.secmail.accountui;

import com.qihoo360.accounts.models.UserInfo;

public interface AuthCallback {
    void onResult(UserInfo userInfo);
    void onError(String error);
}
