package net.renrira.secmail.store.support;

import net.renrira.secmail.helper.Logger;

public final class EasConstants {
    public static final String PROTOCOL_NAME = "Exchange";
    public static final String PROTOCOL_CODE_A = "4";
    public static final String PROTOCOL_CODE_5 = "5";
    public static final String PROTOCOL_CODE_6 = "6";
    public static final String PROTOCOL_CODE_7 = "7";
    public static final String TYPE_1 = "1";
    public static final String TYPE_2 = "2";
    public static final String TYPE_3 = "3";
    public static final String TYPE_4 = "4";
    public static final String MODE_0 = "0";
    public static final String MODE_2 = "2";
    public static final int ID_1 = 1;
    public static final int ID_2 = 2;
    public static final int ID_3 = 3;
    public static final int ID_4 = 4;
    public static final int ID_5 = 5;
    public static final int ID_6 = 6;
    public static final int ID_8 = 8;
    public static final int ID_9 = 9;
    public static final int ID_12 = 12;
    public static final int ID_13 = 13;
    public static final int ID_14 = 14;
    public static final String LIMIT_200000 = "200000";
    public static final String DEFAULT_CODE = "7";
    public static final int VALUE_1 = 1;
    public static final int VALUE_9 = 9;
    public static final int VALUE_16 = 16;
    public static final String AUTODISCOVER_ERROR_CODE = "autodiscover_error_code";
    public static final String AUTODISCOVER_HOST_AUTH = "autodiscover_host_auth";
    public static final String VALIDATE_RESULT_CODE = "validate_result_code";
    public static final String VALIDATE_POLICY_SET = "validate_policy_set";
    public static final String VALIDATE_ERROR_MESSAGE = "validate_error_message";
    public static final String VALIDATE_UNSUPPORTED_POLICIES = "validate_unsupported_policies";
    public static final String VALIDATE_PROTOCOL_VERSION = "validate_protocol_version";
    public static final String VALIDATE_REDIRECT_ADDRESS = "validate_redirect_address";
    public static final String VERSION_0_3 = "0.3";

    // Logging flag bits
    public static final int LOG_FLAG_USER = 1;
    /**
     * Bit values, combined with OR; configureLogging tests the same bits as literals.
     */
    public static final int LOG_FLAG_PARSER = 2;
    public static final int LOG_FLAG_FILE = 4;

    public static final String PROTOCOL_EAS_2_0 = "EAS-2.0";
    public static final String EAS_TAG = "__eas";

    // Version strings
    public static final String VERSION_2_5 = "2.5";
    public static final double VERSION_2_5_DOUBLE = 2.5;
    public static final String VERSION_12_0 = "12.0";
    public static final double VERSION_12_0_DOUBLE = 12.0;
    public static final String VERSION_12_1 = "12.1";
    public static final double VERSION_12_1_DOUBLE = 12.1;
    public static final String VERSION_14_0 = "14.0";
    public static final double VERSION_14_0_DOUBLE = 14.0;
    public static final String VERSION_14_1 = "14.1";
    public static final double VERSION_14_1_DOUBLE = 14.1;

    public static final String DEFAULT_PROTOCOL_VERSION = "2.5";
    public static final String PROTOCOL_CODE_0 = "0";
    public static final String PROTOCOL_CODE_1 = "1";
    public static final String PROTOCOL_CODE_2 = "2";
    public static final String PROTOCOL_CODE_3 = "3";

    public static boolean debugEnabled = false;
    public static boolean loggingLocked = false;
    public static boolean userLogging = false;
    public static boolean parserLogging = false;
    public static boolean fileLogging = false;

    /**
     * Only these five exact strings are accepted; anything else, including null or "12.10", throws
     * IllegalArgumentException. Example: "14.1" gives 14.1.
     */
    static public Double toDoubleVersion(String supportedVersions) {
        if (VERSION_2_5.equals(supportedVersions)) {
            return VERSION_2_5_DOUBLE;
        } else if (VERSION_12_0.equals(supportedVersions)) {
            return VERSION_12_0_DOUBLE;
        } else if (VERSION_12_1.equals(supportedVersions)) {
            return VERSION_12_1_DOUBLE;
        } else if (VERSION_14_0.equals(supportedVersions)) {
            return VERSION_14_0_DOUBLE;
        } else if (VERSION_14_1.equals(supportedVersions)) {
            return VERSION_14_1_DOUBLE;
        } else {
            throw new IllegalArgumentException("illegal protocol version");
        }
    }

    static public String getFolderClassName(int serverType) {
        switch(serverType) {
            // Only 65 and 66 map to named classes; every other value, including negatives, gives
            // "Email".
            case 65:
                return "Calendar";
            case 66:
                return "Contacts";
            default:
                return "Email";
        }
    }

    static private void configureLogging(int flags) {
        // Does nothing once loggingLocked is set, so earlier flags stay in effect.
        if (!loggingLocked) {
            userLogging = (flags & 1) != 0;
            parserLogging = (flags & 2) != 0;
            fileLogging = (flags & 4) != 0;
            // Parser or file logging forces user logging on; example: flags 4 yields user and
            // file, with parser off.
            if (fileLogging || parserLogging) userLogging = true;
            Logger.log("Eas Debug",
                    "Logging: " + (userLogging ? "User " : "") +
                            (parserLogging ? "Parser " : "") + (fileLogging ? "File" : ""));
        }
    }

    public static boolean isEmptyOrZero(String property) {
        // True only for null, "" and exactly "0"; " 0" and "00" return false.
        return (property == null || property.isEmpty() || property.equals("0"));
    }

}
