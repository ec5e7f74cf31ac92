package com.qihoo360.accounts.util;

/**
 * Stand-in for the multi-SIM support jar's SecurityOption (the jar is not served by any registry):
 * the option a caller asks MultiSimUtils.isSecure about. It carries no settings.
 */
public class SecurityOption {
}
