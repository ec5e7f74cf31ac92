package net.renrira.secmail.mail;

/**
 * 从文件夹取邮件时要取的内容.
 */
public enum FetchItem {
    /** 发件人、收件人、主题、日期等邮件头 */
    ENVELOPE,
    /** 完整的邮件体 */
    BODY
}
