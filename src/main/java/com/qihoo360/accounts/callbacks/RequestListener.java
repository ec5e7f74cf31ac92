/*
 * Outcome callbacks: success carries a UserInfo, failure an error type, code and message, and
 * cancel and timeout take nothing.
 */
package com.qihoo360.accounts.callbacks;

import com.qihoo360.accounts.models.UserInfo;

public interface RequestListener {
	
	public void onSuccess(UserInfo info);
	
	public void onFailure(int errorType, int errorCode, String errorMessage);
	
	public void onCancel();
	
	public void onTimeout();

}
