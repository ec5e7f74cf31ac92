/*
 * Callback pair for show and hide events, neither taking arguments.
 */
package com.qihoo360.accounts.callbacks;

public interface ShowHideListener {

	public void onShow();
	
	public void onHide();
	
}
