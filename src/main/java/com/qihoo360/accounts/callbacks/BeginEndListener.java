/*
 * Callback marking the beginning and end of an operation; both hooks take no arguments.
 */
package com.qihoo360.accounts.callbacks;

public interface BeginEndListener {
	
	public void onBegin();
	
	public void onEnd();

}
