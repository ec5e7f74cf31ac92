package net.renrira.secmail.store;

/**
 * 邮件标记. X_ 开头的是本地标记, 不同步到服务器.
 */
public enum Flag {
    SEEN,
    ANSWERED,
    FORWARDED,
    FLAGGED,
    DELETED,
    /** 只同步了变化的部分 */
    X_DELTA_ONLY,
    X_DOWNLOADED_FULL,
    X_DOWNLOADED_PARTIAL,
    /** IBC 加密或签名的邮件 */
    X_IBC_OLYM,
    /** 带 IBC 激活码的邮件 */
    X_IBC_VALIDATE,
    /** 带 S/MIME 证书验证码的邮件 */
    X_SMIME_VALIDATE,
    X_SMIME_SIGNED,
    X_SMIME_SIGNED_CHECK_SUCCESS,
    X_SMIME_SIGNED_CHECK_FAIL,
    X_SMIME_ENCRYPTED,
    X_SMIME_ENCRYPTED_CHECK_SUCCESS,
    X_SMIME_ENCRYPTED_CHECK_FAIL
}
