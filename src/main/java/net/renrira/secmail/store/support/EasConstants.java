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
     * These bits form the mask read by configureLogging, where file or parser logging also turns
     * on user logging.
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

    /**
     * Same text as VERSION_2_5.
     */
    public static final String DEFAULT_PROTOCOL_VERSION = "2.5";
    public static final String PROTOCOL_CODE_0 = "0";
    public static final String PROTOCOL_CODE_1 = "1";
    public static final String PROTOCOL_CODE_2 = "2";
    public static final String PROTOCOL_CODE_3 = "3";

    /**
     * WBXML tags, numbered as SyncParser reads them: code page << 6 | token. Page 0 is AirSync,
     * page 2 Email, page 7 FolderHierarchy.
     */
    public static final int SYNC = 0x05;
    /**
     * Page 0 tags equal their token because 0 << 6 is 0; for example, SYNC_KEY is token 0x0B and
     * value 11.
     */
    public static final int SYNC_RESPONSES = 0x06;
    public static final int SYNC_CHANGE = 0x08;
    public static final int SYNC_DELETE = 0x09;
    public static final int SYNC_FETCH = 0x0A;
    public static final int SYNC_KEY = 0x0B;
    public static final int SYNC_SERVER_ID = 0x0D;
    public static final int SYNC_STATUS = 0x0E;
    public static final int SYNC_COLLECTION = 0x0F;
    public static final int SYNC_CLASS = 0x10;
    public static final int SYNC_COLLECTION_ID = 0x12;
    public static final int SYNC_GET_CHANGES = 0x13;
    public static final int SYNC_MORE_AVAILABLE = 0x14;
    public static final int SYNC_WINDOW_SIZE = 0x15;
    public static final int SYNC_COMMANDS = 0x16;
    public static final int SYNC_OPTIONS = 0x17;
    public static final int SYNC_FILTER_TYPE = 0x18;
    public static final int SYNC_COLLECTIONS = 0x1C;
    public static final int SYNC_APPLICATION_DATA = 0x1D;
    public static final int SYNC_MIME_SUPPORT = 0x22;
    public static final int SYNC_MIME_TRUNCATION = 0x23;
    /**
     * Page 2 adds 128 because 2 << 6 is 128, so EMAIL_READ is 128 + 0x15 = 149.
     */
    public static final int EMAIL_READ = 2 << 6 | 0x15;
    public static final int EMAIL_FLAG = 2 << 6 | 0x3A;
    public static final int EMAIL_FLAG_STATUS = 2 << 6 | 0x3B;
    /**
     * Page 7 adds 448 because 7 << 6 is 448, so FOLDER_DISPLAY_NAME is 448 + 7 = 455.
     */
    public static final int FOLDER_DISPLAY_NAME = 7 << 6 | 0x07;
    public static final int FOLDER_SERVER_ID = 7 << 6 | 0x08;
    public static final int FOLDER_TYPE = 7 << 6 | 0x0A;
    public static final int FOLDER_STATUS = 7 << 6 | 0x0C;
    public static final int FOLDER_ADD = 7 << 6 | 0x0F;
    public static final int FOLDER_SYNC_KEY = 7 << 6 | 0x12;
    public static final int FOLDER_SYNC = 7 << 6 | 0x16;
    /**
     * Code pages 0 to 24 are known to EAS.
     */
    public static final int PAGE_COUNT = 25;

    /**
     * Mutable static switches shared across the process; configureLogging writes the last three
     * only while loggingLocked is false.
     */
    public static boolean debugEnabled = false;
    public static boolean loggingLocked = false;
    public static boolean userLogging = false;
    public static boolean parserLogging = false;
    public static boolean fileLogging = false;

    static public Double toDoubleVersion(String supportedVersions) {
        // Only these five exact strings are accepted; anything else, including null, "14" or "
        // 12.0", throws IllegalArgumentException. The matching double is autoboxed to Double.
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
            // Only 65 and 66 get their own class names; every other server type, including
            // negative ones, maps to "Email".
            case 65:
                return "Calendar";
            case 66:
                return "Contacts";
            default:
                return "Email";
        }
    }

    static private void configureLogging(int flags) {
        if (!loggingLocked) {
            userLogging = (flags & 1) != 0;
            parserLogging = (flags & 2) != 0;
            fileLogging = (flags & 4) != 0;
            // Forces user logging on whenever parser or file logging is on; for example, flags 4
            // gives File and User but not Parser.
            if (fileLogging || parserLogging) userLogging = true;
            Logger.d("Eas Debug",
                    "Logging: " + (userLogging ? "User " : "") +
                            (parserLogging ? "Parser " : "") + (fileLogging ? "File" : ""));
        }
    }

    /**
     * The tag table of a code page for org.kxml2.wap: each tag is named by its number (page << 6
     * | token), e.g. "148" for Email:Subject.
     */
    public static String[] tagTable(int page) {
        // WBXML reserves tokens 0 to 4 for global codes, so the table has 0x40 - 5 = 59 entries
        // covering tokens 5 to 63. Index i holds token i + 5, so for page 2, index 0 is "133".
        String[] table = new String[0x40 - 5];
        for (int i = 0; i < table.length; i++) {
            table[i] = String.valueOf(page << 6 | (i + 5));
        }
        return table;
    }

    public static boolean isEmptyOrZero(String property) {
        // Compares the text exactly, so "00" or " 0" count as non-empty.
        return (property == null || property.isEmpty() || property.equals("0"));
    }

}
