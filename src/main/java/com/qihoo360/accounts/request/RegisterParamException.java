/*
 * Runtime exception that UpSmsRegister throws when the registration password is null or empty.
 */
package com.qihoo360.accounts.request;

/** 注册所使用的参数错误 */
final public class RegisterParamException extends RuntimeException {

    private static final long serialVersionUID = 3393988522223117682L;

    public RegisterParamException() {
        super();
    }

    public RegisterParamException(String errorText) {
        super(errorText);
    }

    /**
     * Returns this fixed text whatever was passed to the constructor, so the errorText argument
     * never shows through getMessage.
     */
    @Override
    public String getMessage() {
        return "Parameter 'PhoneNumber' or 'Password' not set before call register";
    }

}
