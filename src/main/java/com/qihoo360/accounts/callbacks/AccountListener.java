/*
 * Callback with lifecycle hooks named onCreate, onPause and onDestroy, none taking arguments.
 */
package com.qihoo360.accounts.callbacks;

public interface AccountListener {
	
	public void onCreate();
	
	public void onPause();
	
	public void onDestroy();

}
