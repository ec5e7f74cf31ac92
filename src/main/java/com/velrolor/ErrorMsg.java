package com.velrolor;

/**
 * ErrorMsg.xml 中的一条错误信息：错误码及其中文描述
 */
public class ErrorMsg {
	private String errorCode;
	private String errorChinese;

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public String getErrorChinese() {
		return errorChinese;
	}

	public void setErrorChinese(String errorChinese) {
		this.errorChinese = errorChinese;
	}
}
