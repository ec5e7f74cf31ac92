/*
 * Stream task that sends the head-shot data and turns the outcome into messages on its owner's
 * HeadShotHandler. A transport failure posts what 1 with category 10001 and the status code. A
 * reply is parsed into an ApiResponse and posted as what 0 on success, or as what 1 with category
 * 10000 otherwise.
 */
package com.qihoo360.accounts.request;

import android.util.Log;

import com.qihoo360.accounts.util.log.LogConfig;
import com.qihoo360.accounts.config.AccountConstants;
import com.qihoo360.accounts.config.ResponseType;
import com.qihoo360.accounts.http.ParamsUriRequest;
import com.qihoo360.accounts.net.request.ResponseStreamTask;
import com.qihoo360.accounts.account.response.ApiResponse;

import java.io.DataInputStream;

final class HeadShotUploadTask extends ResponseStreamTask {
    final HeadShotUploader mOwner;

   	HeadShotUploadTask(HeadShotUploader owner, DataInputStream filePath, String accType, ParamsUriRequest request) {
   		super(filePath, accType, request);
   		mOwner = owner;
   	}

   	@Override
   	public final void onFailure(int statusCode) {
       if (LogConfig.ERROR_ENABLED) {
           Log.e("ACCOUNT.UploadHeadSheat", "fail, code=" + statusCode);
       }
       HeadShotHandler handler = mOwner.mHandler;
   		handler.obtainMessage(1, 10001, statusCode, AccountConstants.MSG_REQUEST_ERROR).sendToTarget();
   	}

   	@Override
   	protected final void onSuccess(String response) {
       if (LogConfig.DEBUG_ENABLED) {
           Log.d("ACCOUNT.UploadHeadSheat", "response data=" + response);
       }
       final ApiResponse resp = new ApiResponse(ResponseType.RESPONSE_STRING);
       resp.setDataField("head_shot");
       resp.setExtraMap(getParams());

   		HeadShotHandler handler = mOwner.mHandler;
   		// Success needs both a successful parse and errno 0, and errno is checked only after
   		// consume returns true; for example, a parsed reply with errno 1004 posts what 1, arg1
   		// 10000, arg2 1004.
   		if (resp.consume(response) && resp.errno == 0) {
   			handler.obtainMessage(0, resp).sendToTarget();
   		} else {
   			int code = resp.errno;
   			handler.obtainMessage(1, 10000, code, resp).sendToTarget();
   		}
   	}
}
