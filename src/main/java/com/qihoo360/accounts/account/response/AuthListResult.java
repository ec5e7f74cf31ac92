/*
 * Response type that presets the inherited errno to NO_CODE, which is -1, and carries an untyped
 * list.
 */
package com.qihoo360.accounts.account.response;

import java.util.List;

public final class AuthListResult extends SendActiveEmailResponse {

    public static final int NO_CODE = -1;

    public AuthListResult() {
        errno = NO_CODE;
    }

    public List list;
}
