package net.renrira.secmail.store;

/**
 * 收件人的种类, 对应 To / Cc / Bcc 邮件头.
 */
public enum RecipientType {
    TO,
    CC,
    BCC
}
