/*
 * Success-or-failure callback held by CSAuth for an authorization.
 */
package com.qihoo360.accounts.request;

/**CSAuth用的監聽器
 */
public interface StatusListener {

    void onSuccess();

    void onFailure();
}
