package net.renrira.secmail.activity.setup;

/**
 * 注册请求回调
 */
final class RegisterSmsCaptchaListener implements com.qihoo360.accounts.a.a.a.b {
	
	/**
	 * Every callback calls access$3700 on this activity first, so that step runs on every outcome.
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
    public void a() {
    }

    @Override
    public void b() {
        // The outcomes b, c and d are handled identically, so changing one without the others
        // splits their behaviour.
        MailSecurityRegisterDownSmsCaptchaActivity.access$3700(this.activity);
        this.activity.finishRegisterRequest();
    }

    @Override
    public void c() {
        MailSecurityRegisterDownSmsCaptchaActivity.access$3700(this.activity);
        this.activity.finishRegisterRequest();
    }

    @Override
    public void d() {
        MailSecurityRegisterDownSmsCaptchaActivity.access$3700(this.activity);
        this.activity.finishRegisterRequest();
    }

    @Override
    public void a(int code, int enCode, String response) {
    	MailSecurityRegisterDownSmsCaptchaActivity.access$3700(this.activity);
        this.activity.finishRegisterRequest();
        // The request is finished before the error details are handed on, so the handler sees the
        // request already ended.
        MailSecurityRegisterDownSmsCaptchaActivity.access$3800(this.activity, code, enCode, response);
    }

    @Override
    public void a(com.qihoo360.accounts.a.a.b.b info) {
        MailSecurityRegisterDownSmsCaptchaActivity.access$3700(this.activity);
        // Unlike the other outcomes, this path does not call finishRegisterRequest.
        MailSecurityRegisterDownSmsCaptchaActivity.access$3900(this.activity, info);
    }
}
