package com.qihoo360.accounts.request;

import android.util.Log;

import com.qihoo360.accounts.common.log.LogConfig;
import com.qihoo360.accounts.config.AccountConstants;
import com.qihoo360.accounts.config.ResponseType;
import com.qihoo360.accounts.http.ParamsUriRequest;
import com.qihoo360.accounts.config.http.task.ResponseStreamTask;
import com.qihoo360.accounts.config.request.protocol.response.ApiResponse;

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
   		// Message 1 is failure; 10001 marks a transport error, with the HTTP status in arg2.
   		handler.obtainMessage(1, 10001, statusCode, AccountConstants.MSG_REQUEST_ERROR).sendToTarget();
   	}

   	@Override
   	protected final void onResponse(String response) {
       if (LogConfig.DEBUG_ENABLED) {
           Log.d("ACCOUNT.UploadHeadSheat", "response data=" + response);
       }
       final ApiResponse resp = new ApiResponse(ResponseType.RESPONSE_STRING);
       resp.setRequestName("head_shot");
       resp.setHeaders(getHeaders());

   		HeadShotHandler handler = mOwner.mHandler;
   		// Success needs both a parse and code 0; anything else is sent as failure 10000 with the
   		// server code.
   		if (resp.parse(response) && resp.code == 0) {
   			handler.obtainMessage(0, resp).sendToTarget();
   		} else {
   			int code = resp.code;
   			handler.obtainMessage(1, 10000, code, resp).sendToTarget();
   		}
   	}
}
