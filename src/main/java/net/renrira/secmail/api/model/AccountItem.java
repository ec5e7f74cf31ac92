package net.renrira.secmail.api.model;

/**
 * One device bound to the 360 account: its description and its phone number.
 */
public class AccountItem {
    public String deviceInfo;
    public String phoneNumber;
}
