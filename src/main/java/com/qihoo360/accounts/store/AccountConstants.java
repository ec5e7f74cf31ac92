/*
 * Shared compile-time constants: bit masks, string keys, intent action names, state codes, version
 * numbers, and file and directory names. Being static final primitives and strings, they are
 * inlined into callers when those are compiled, so changing a value needs the callers recompiled
 * too. The class holds only values and has no methods or state.
 */
package com.qihoo360.accounts.store;

public final class AccountConstants {
    	
    /**
     * Each HIGH mask (0xFF00) keeps bits 8 to 15 and each LOW mask (0xFF) keeps bits 0 to 7; for
     * 0x1234, & 0xFF00 gives 0x1200 and & 0xFF gives 0x34. All five numbered pairs hold the same
     * two values.
     */
    public static final int MASK_HIGH_BYTE_1 = 0xFF00;
    public static final int MASK_LOW_BYTE_1 = 0xFF;
    public static final int MASK_HIGH_BYTE_2 = 0xFF00;
    public static final int MASK_LOW_BYTE_2 = 0xFF;
    public static final int MASK_HIGH_BYTE_3 = 0xFF00;
    public static final int MASK_LOW_BYTE_3 = 0xFF;
    public static final int MASK_HIGH_BYTE_4 = 0xFF00;
    public static final int MASK_LOW_BYTE_4 = 0xFF;
    public static final int MASK_HIGH_BYTE_5 = 0xFF00;
    public static final int MASK_LOW_BYTE_5 = 0xFF;
    
    /**
     * Keeps bit 31 and the low 16 bits: 0xFFFFFFFF & this mask gives 0x8000FFFF, while 0x7FFF0000
     * & it gives 0.
     */
    public static final int MASK_PACKED_FLAGS = 0x8000FFFF;

    public static final String INIT_USER_KEY = "init_user";

    public static final String CLIENT_AUTH_FROM_KEY = "client_auth_from";
    public static final String CLIENT_AUTH_SIGN_KEY_KEY = "client_auth_sign_key";
    public static final String CLIENT_AUTH_CRYPT_KEY_KEY = "client_auth_crypt_key";

    public static final String INNER_REQUEST_UID_KEY = "inner_request_uid";
    public static final String INNER_REQUEST_PID_KEY = "inner_request_pid";
    public static final String INNER_PACKAGE_NAME_KEY = "inner_package_name";
    
    public static final String START_SERVICE_ACTION = "com.qihoo360.accounts.action.START_SERVICE";
    public static final String SERVICE_VERSION_ACTION = "com.qihoo360.accounts.service.VERSION";
    
    public final static String SDK_VERSION_KEY = "sdk_version";
    
   
    /**
     * A fully qualified class name held as a string rather than as a class reference.
     */
    public static final String ACCOUNT_SERVICE_CLASS = "com.qihoo360.accounts.sso.svc.AccountService";
    
    public static final String SSO_LOGIN_TYPE_KEY = "sso_login_type";
    public static final String ADD_EMAIL_TYPE_KEY = "add_email_type";
    
    public static final String ACCOUNTS_UPDATED_ACTION = "com.qihoo360.accounts.action.ACCOUNTS_UPDATED";
    public static final String REASON_KEY = "reason";
    public final static String ACCOUNTS_CHANGED_ACCOUNT_KEY = "key_accounts_changed_account";
    
    /**
     * Five distinct codes, 0 to 4, one for each state name.
     */
    public static final int STATE_IDLE = 0;
    public static final int STATE_STARTED = 1;
    public static final int STATE_PAUSED = 2;
    public static final int STATE_STOPPED = 3;
    public static final int STATE_CANCELED = 4;

    public static final String OPERATION_CANCELED_ACTION = "com.qihoo360.accounts.action.OPERATION_CANCELED";
    public static final String REQUEST_SN_KEY = "request_sn";

    public static final String ADD_TYPE_KEY = "add_type";
    public static final String ADD_EMAIL_KEY = "add_email";
    public static final String ADD_MOBILE_TYPE_KEY = "add_mobile_type";
    

    public static final int PROTOCOL_VERSION = 1;
    public static final int DB_VERSION = 1;
    public static final int CONFIG_VERSION = 1;
    
    public static final String IN_USE_FILE_NAME = "qihoo360_accounts_inuse.ini";
    public static final String STOP_FILE_NAME = "qihoo360_accounts_stop.ini";
    public static final String DB_FILE_NAME = "qihoo360_accounts_db.dat";
    public static final String DB_NEW_FILE_NAME = "qihoo360_accounts_db.new";
    public static final String CS_AUTH_FILE_NAME = "qihoo360_accounts_cs_auth.dat";

    public static final String CLIENT_BLACKLIST_FILE_NAME = "qihoo360_accounts_client_blacklist.dat";

    /**
     * LOCAL_DIR_NAME is the default SharedPreferences name in LocalAccountStore, so renaming it
     * sends new saves to another preferences file and hides accounts saved earlier.
     */
    public static final String LOCAL_DIR_NAME = "qihoo360_accounts_local";
    public static final String UI_DIR_NAME = "qihoo360_accounts_ui";
}
