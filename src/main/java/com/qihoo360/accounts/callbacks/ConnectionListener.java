package com.qihoo360.accounts.callbacks;

public interface ConnectionListener {

	public void onOpen();
	
	public void onClose();
	
}
