/*
 * Kinds of password operation that the activities choose between: VerifyPass, ClearPass and
 * ChangePass.
 */
package net.renrira.secmail.activity;

public enum PasswordAction {
    VerifyPass, ClearPass, ChangePass
}
