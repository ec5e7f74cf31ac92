/*
 * RequestListener plus onStart and onFinish hooks, which take no arguments.
 */
package com.qihoo360.accounts.callbacks;

public interface SessionRequestListener extends RequestListener {
	
	public void onStart();
	
	public void onFinish();
}
