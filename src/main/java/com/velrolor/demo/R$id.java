package com.velrolor.demo;

/**
 * View ids looked up with findViewById; values must match the compiled layouts, and only
 * login_account, login_pass, login_btn and forgetPassword are used here.
 */
public final class R$id {
    public static final int cameraTest=0x7f080103;
    public static final int connet_vpn_btn=0x7f0800fc;
    public static final int encrypt_data_btn=0x7f080100;
    public static final int encrypt_data_p7_btn=0x7f0800ff;
    public static final int encrypt_email=0x7f080101;
    public static final int encrypt_file_p7=0x7f0800fe;
    public static final int forgetPassword=0x7f0800fb;
    public static final int login_account=0x7f0800f7;
    public static final int login_btn=0x7f0800fa;
    public static final int login_pass=0x7f0800f9;
    public static final int single_login_btn=0x7f0800fd;
    public static final int sym_encrypt_p7=0x7f080102;
    public static final int textView1=0x7f0800f6;
    public static final int textView2=0x7f0800f8;
}
