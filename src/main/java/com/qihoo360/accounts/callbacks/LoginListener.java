package com.qihoo360.accounts.callbacks;

import com.qihoo360.accounts.models.UserInfo;

import org.json.JSONObject;

public interface LoginListener {

	public void onLoginSuccess(UserInfo userInfo);

	public void onLoginError(int errorType, int errorCode, String errorMessage, JSONObject errorData);

	public void onNeedCaptcha();

	public void onCaptchaError();

	public void onEmailNotActive(String loginEmail, String mailHostUrl);
}
