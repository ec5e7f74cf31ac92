package com.velrolor.demo;

/**
 * String ids; login_key and ok title and label the activation key dialog.
 */
public final class R$string {
    public static final int Login=0x7f060002;
    public static final int LoginWithServer=0x7f060003;
    public static final int app_name=0x7f060001;
    public static final int forgetPassword=0x7f060008;
    public static final int hello=0x7f060000;
    public static final int login_key=0x7f060006;
    public static final int ok=0x7f060007;
    public static final int password=0x7f060005;
    public static final int username=0x7f060004;
}
