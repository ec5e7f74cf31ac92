/*
 * Callback that receives either an ApiResponse or an error given as type, code and message.
 */
package com.qihoo360.accounts.callbacks;

import com.qihoo360.accounts.account.response.ApiResponse;

public interface RpcListener {

	public void onResult(ApiResponse response);
	
	public void onError(int errorType, int errorCode, String errorMessage);
	
}
