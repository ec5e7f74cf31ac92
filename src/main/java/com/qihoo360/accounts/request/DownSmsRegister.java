/*
 * Runs phone registration by SMS code. register checks the network and input, stores the trimmed
 * account, the password and requestOnly, and sends the code request through RequestSmsWrapper.
 * When the server accepts it, startListenSms registers an SmsReceiver and posts a 30000 ms
 * timeout. A received code goes through handleCaptcha to stopListening and then submitCaptcha,
 * which sends the registration through RegisterWrapper. submitCaptcha depends on mAccount and
 * mPassword stored by an earlier accepted register call.
 */
package com.qihoo360.accounts.request;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.qihoo360.accounts.callbacks.SessionRequestListener;
import com.qihoo360.accounts.account.request.AuthConfig;
import com.qihoo360.accounts.account.request.RegisterRequest;
import com.qihoo360.accounts.account.request.SendSmsCodeRequest;
import com.qihoo360.accounts.net.util.NetworkUtils;
import com.qihoo360.accounts.util.StringUtils;

public final class DownSmsRegister extends BaseRequest {
	private static final String TAG = "ACCOUNT.DownSmsRegister";
	
	private static final int MSG_RETRY = 2;
	
	private static final int LISTEN_TIMEOUT_MS = 30000;
	private static final String SMS_SENDER_NUMBER = "5550100000";
	
	private static final boolean DEBUG_ENABLED2 = false;
	
	SessionRequestListener callback;
	
	/**
	 * Non-null only while listening. stopListening and SmsTimeoutRunnable both unregister it and
	 * reset it to null, so it is never unregistered twice.
	 */
	SmsReceiver smsReceiver = null;
	boolean requestOnly = false;
	
    /**
     * A single instance is kept so that removeCallbacks in stopListening matches the runnable that
     * was posted.
     */
    final Runnable timeoutTask = new SmsTimeoutRunnable(this);
    
    // ==================== sms timeout ====================

    private void stopListening() {
    	if (smsReceiver != null) {
			mContext.unregisterReceiver(smsReceiver);
			smsReceiver = null;
		}
		// Removing the pending timeout stops onFinish from firing after a code has already been
		// handled.
		mHandler.removeCallbacks(timeoutTask);
    }
    
    void startListenSms() {
		// With requestOnly true, neither a receiver nor a timeout is set up, so the caller has to
		// pass the code to submitCaptcha.
		if (requestOnly) {
			if (DEBUG_ENABLED) {
				Log.d(TAG, "[DownSMSWrapper|startListenSMS]Only request sms, do not need listen sms!");
			}
		} else {
			if (DEBUG_ENABLED) {
				Log.d(TAG, "[DownSMSWrapper|startListenSMS]register receiver");
			}
			smsReceiver = new SmsReceiver(this);
			mContext.registerReceiver(smsReceiver, SmsReceiver.createIntentFilter());
			
	        // If stopListening has not removed it first, SmsTimeoutRunnable unregisters the
	        // receiver after 30000 ms and calls onFinish.
	        mHandler.postDelayed(timeoutTask, LISTEN_TIMEOUT_MS);
		}
    }
    
    private void requestSmsCode(String account, String password) {
    	if (DEBUG_ENABLED) {
			Log.d(TAG, "[getRegisterSms]phoneNumber:" + account);
		}
    	
    	register(account, password, true);
    }
    
	private void startRegister(String account, String password) {
		if (DEBUG_ENABLED) {
			Log.d(TAG, "[register]phoneNumber:" + account);
		}
		
		register(account, password, false);
	}

    void handleCaptcha(String captcha) {
    	if (DEBUG_ENABLED) {
			Log.d(TAG, "[onCaptchaSMSReceived]captcha:" + captcha);
		}
    	
    	// Listening stops before submitting, so a later matching SMS cannot start a second submit.
    	stopListening();
    	
		submitCaptcha(captcha);
    }
    
    // ==================== out interface ====================
    
    public DownSmsRegister(Context ctx, AuthConfig task, SessionRequestListener cb) {
		super(ctx, task);
		callback = cb;
	}

    public final void register(final String account, final String password, final boolean requestOnly) {
    	if (DEBUG_ENABLED) {
    		Log.d(TAG, "[register]phoneNumber:" + account);
    	}

    	// The network is checked before the input. A failed check reports through onFailure and
    	// leaves mAccount, mPassword and requestOnly unchanged.
    	if (!NetworkUtils.isNetworkAvailable(mContext)) {
    		if (callback != null) {
    			callback.onFailure(10002, 20100, null);
    		}
    	} else if (StringUtils.isBlank(account) || TextUtils.isEmpty(password)) {
    		if (callback != null) {
    			callback.onFailure(10002, 20015, null);
    		}
    	} else {
    		// The trimmed value is what both requests and RegisterWrapper's userId use; for
    		// example, " user " is stored as "user".
    		mAccount = account.trim();
    		mPassword = password;
    		this.requestOnly = requestOnly;
    		
    		SendSmsCodeRequest request = new SendSmsCodeRequest(mContext, mListener, mAccount);
    		new RequestSmsWrapper(this, request).execute();
    	}
    }
    
    public final void submitCaptcha(final String captcha) {
    	if (DEBUG_ENABLED) {
    		Log.d(TAG, "[register]captcha:" + captcha);
    	}

    	// Throws when no register call has stored an account and password, before any network or
    	// captcha check runs.
    	if (mAccount == null || mPassword == null) {
    		throw new RegisterParamException();
    	}
    	
    	if (!NetworkUtils.isNetworkAvailable(mContext)) {
    		if (callback != null) {
    			callback.onFailure(10002, 20100, null);
    		}
    	} else if (StringUtils.isBlank(captcha)) {
    		if (callback != null) {
    			callback.onFailure(10002, 20015, null);
    		}
    	} else {
    		RegisterRequest request = new RegisterRequest(mContext, mListener, null);
    		request.setSmsAccount(mAccount, mPassword, captcha);

    		new RegisterWrapper(this, request).execute();
    	}
    }

	public final void setCallback(SessionRequestListener cb) {
		callback = cb;
	}
}
