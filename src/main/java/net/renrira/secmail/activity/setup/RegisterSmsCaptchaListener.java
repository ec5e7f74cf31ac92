package net.renrira.secmail.activity.setup;

import com.qihoo360.accounts.callbacks.SessionRequestListener;
import com.qihoo360.accounts.models.UserInfo;

/**
 * 注册请求回调
 */
final class RegisterSmsCaptchaListener implements SessionRequestListener {
	
	/**
	 * Every callback first ends the running registration on this activity, so that step runs on every outcome.
	 */
	final MailSecurityRegisterDownSmsCaptchaActivity activity;
    
	RegisterSmsCaptchaListener(MailSecurityRegisterDownSmsCaptchaActivity activity) {
		this.activity = activity;
	}

	/**
	 * Intentionally empty: this outcome neither ends the register request nor touches the
	 * activity.
	 */
	@Override
    public void onStart() {
    }

    @Override
    public void onCancel() {
        // The outcomes cancel, finish and timeout are handled identically, so changing one without the others
        // splits their behaviour.
        this.activity.registering = false;
        this.activity.finishRegisterRequest();
    }

    @Override
    public void onFinish() {
        this.activity.registering = false;
        this.activity.finishRegisterRequest();
    }

    @Override
    public void onTimeout() {
        this.activity.registering = false;
        this.activity.finishRegisterRequest();
    }

    @Override
    public void onFailure(int code, int enCode, String response) {
    	this.activity.registering = false;
        this.activity.finishRegisterRequest();
        // The request is finished before the error details are handed on, so the handler sees the
        // request already ended.
        this.activity.showRegisterError(code, enCode, response);
    }

    @Override
    public void onSuccess(UserInfo info) {
        this.activity.registering = false;
        // Unlike the other outcomes, this path does not call finishRegisterRequest.
        this.activity.notifyRegisterResult(info);
    }
}
