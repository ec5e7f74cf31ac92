/*
 * Callback pair for connect and disconnect events; the abstract modifiers change nothing, since
 * interface methods are abstract anyway.
 */
package com.qihoo360.accounts.callbacks;

public abstract interface SmsRegisterListener
{

	public abstract void onConnect();

	public abstract void onDisconnect();
}
