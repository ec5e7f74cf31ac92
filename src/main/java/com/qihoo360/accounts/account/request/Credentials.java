/*
 * Immutable pair of sc and uc tokens; construction fails unless both are non-empty.
 */
package com.qihoo360.accounts.account.request;

import android.text.TextUtils;

import java.security.InvalidParameterException;

/**
 * 认证凭证
 */
public final class Credentials {

	public final String scToken;
	public final String ucToken;
	
	public Credentials(String scToken, String ucToken) {
		// TextUtils.isEmpty is true for null and for a zero-length string, so either case throws.
		if (TextUtils.isEmpty(scToken) || TextUtils.isEmpty(ucToken)) {
			throw new InvalidParameterException("invalid sc or uc");
		}
		
		this.scToken = scToken;
		this.ucToken = ucToken;
	}
}
