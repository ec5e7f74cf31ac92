/*
 * Starts a head-shot upload: it checks the arguments and the network, builds an ApiRequest for the
 * modifyUserHeadShot method with qid and token as parameters and head_type as a URL parameter,
 * then runs a HeadShotUploadTask. Every outcome, including early rejections, reaches the caller as
 * a message on mHandler, so results arrive on the Looper passed to the constructor.
 */
package com.qihoo360.accounts.request;

import android.content.Context;
import android.os.Looper;

import com.qihoo360.accounts.config.AccountConstants;
import com.qihoo360.accounts.callbacks.UploadListener;
import com.qihoo360.accounts.account.request.ApiRequest;
import com.qihoo360.accounts.account.request.AuthConfig;
import com.qihoo360.accounts.net.util.NetworkUtils;

import java.io.DataInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public final class HeadShotUploader {
    private static final String LOG_TAG = "ACCOUNT.UploadHeadSheat";

	private static final int MSG_SUCCESS = 0;
	private static final int MSG_FAILURE = 1;

	private final String mBizType = "head_shot";
	public static final String METHOD_MODIFY_HEAD_SHOT = "UserIntf.modifyUserHeadShot";

	private final Context mContext;
	private final AuthConfig mCallback;
	final HeadShotHandler mHandler;
	final UploadListener mUploadListener;

	private HeadShotUploader(Context context, AuthConfig callback, Looper looper, UploadListener listener) {
		this.mContext = context;
		this.mCallback = callback;
		mHandler = new HeadShotHandler(this, looper);
		this.mUploadListener = listener;
	}

	private void upload(String qid, String token, String faceType, DataInputStream filePath, String accType) {
		// Any null argument posts what 1 with arg1 10002 and arg2 20015 and sends nothing; this
		// check runs before the network check.
		if (qid == null || token == null || faceType == null || filePath == null || accType == null) {
			// 参数不合法
			mHandler.obtainMessage(MSG_FAILURE, 10002, 20015, AccountConstants.MSG_INVALID_PARAM).sendToTarget();
		} else if (!NetworkUtils.isNetworkAvailable(mContext)) {
			// Without network the failure carries arg1 10001, arg2 20100 and the network error
			// message as obj.
			mHandler.obtainMessage(MSG_FAILURE, 10001, 20100, AccountConstants.MSG_NETWORK_ERROR).sendToTarget();
		} else {
			Map<String, String> params = new HashMap<String, String>();
			params.put(AccountConstants.KEY_QID, qid);
			params.put(AccountConstants.KEY_TOKEN, token);
			ArrayList<NameValuePair> urlParams = new ArrayList<NameValuePair>();
			NameValuePair param = new BasicNameValuePair("head_type", faceType);
			urlParams.add(param);
			final ApiRequest request = new ApiRequest(mContext, mCallback, METHOD_MODIFY_HEAD_SHOT, urlParams, params);
			// The task keeps a reference to this uploader so it can reach mHandler when the
			// request finishes.
			new HeadShotUploadTask(this, filePath, accType, request).execute();
		}
	}
}
