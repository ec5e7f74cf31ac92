/*
 * Holds a single integer constant, which Java copies into any class that reads it at compile time.
 */
package net.renrira.secmail;

public final class DeleteDialogResources {
	public static final int dialog_confirm_delete_message = 2131558400;
}
