/*
 * Holds four int constants, one per maximum-length name, with consecutive values 2131427328 to
 * 2131427331 and no methods or state.
 */
package net.renrira.secmail;

/**
 * 保存所有xml中定义的最大长度的变量
 */
public final class MaxLengthResources {
    public static final int quickly_reply_max_length = 2131427328;
    public static final int setup_signature_max_length = 2131427329;
    public static final int feedback_info_max_length = 2131427330;
    public static final int feedback_contact_max_length = 2131427331;
}
