package com.velrolor.demo;

public final class R {
    /**
     * Resource id constants; the values must match the packaged resources.
     */
    public static final class drawable {
        public static final int icon=0x7f0200b1;
    }
    /**
     * View ids looked up with findViewById; values must match the compiled layouts. LoginActivity
     * looks up login_account, login_pass, login_btn and forgetPassword, TestActivity the eight buttons.
     */
    public static final class id {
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
    /**
     * Layout ids for setContentView.
     */
    public static final class layout {
        public static final int layout_login=0x7f030032;
        public static final int layout_main=0x7f030033;
    }
    /**
     * String ids; login_key and ok title and label the activation key dialog.
     */
    public static final class string {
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
}
