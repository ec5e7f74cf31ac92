/*
 * Callback run after the account field's text has been cleared.
 */
package net.renrira.secmail.view;

public interface OnAccountClearListener {

	public void onClear();
}
