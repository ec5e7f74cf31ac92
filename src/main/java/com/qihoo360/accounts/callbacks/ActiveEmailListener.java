/*
 * Callback pair reporting an enabled or disabled state, with no arguments.
 */
package com.qihoo360.accounts.callbacks;

public interface ActiveEmailListener {

	public void onEnable();
	
	public void onDisable();

}
