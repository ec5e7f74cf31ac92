/*
 * RequestListener with one more no-argument hook, onReady, beside its outcome callbacks.
 */
package com.qihoo360.accounts.callbacks;

public interface ErrorRequestListener extends RequestListener {
	
	public void onReady();
}
