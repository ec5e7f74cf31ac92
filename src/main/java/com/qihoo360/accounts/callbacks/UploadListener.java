/*
 * Callback pair for attach and detach events, with no arguments.
 */
package com.qihoo360.accounts.callbacks;

public interface UploadListener {
	
	public void onAttach();
	
	public void onDetach();

}
