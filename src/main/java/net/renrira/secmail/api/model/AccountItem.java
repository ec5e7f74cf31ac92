package net.renrira.secmail.api.model;

import java.io.Serializable;

/**
 * One device bound to the 360 account: its description and its phone number.
 */
public class AccountItem implements Serializable {
    private static final long serialVersionUID = 1L;

    public String deviceInfo;
    public String phoneNumber;
}
