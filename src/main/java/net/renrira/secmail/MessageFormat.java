package net.renrira.secmail;

/**
 * The format new mail is composed in; AUTO follows the mail being answered.
 */
public enum MessageFormat {
    TEXT, HTML, AUTO
}
