/*
 * Callback pair: onOpen receives a RawPayload of bytes and content type, and onClose takes
 * nothing.
 */
package com.qihoo360.accounts.callbacks;

import com.qihoo360.accounts.models.RawPayload;

public interface ConnectionListener {

	public void onOpen(RawPayload captcha);
	
	public void onClose();
	
}
