/*
 * Listens for incoming SMS broadcasts while DownSmsRegister waits for a code. It rebuilds each
 * message from its PDUs and, for messages from one fixed sender number, takes the first six-digit
 * run and passes it to handleCaptcha. A matching sender without such digits reports a failure
 * instead.
 */
package com.qihoo360.accounts.request;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.util.Log;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class SmsReceiver extends BroadcastReceiver {
	private static final String SMS_RECEIVED_ACTION = "android.provider.Telephony.SMS_RECEIVED";
	
	final DownSmsRegister manager;
	
	/**
	 * Matches the first six consecutive digits anywhere in the body. "code 1234567" yields
	 * "123456", while "code 12345" yields no match.
	 */
	private final Pattern pattern = Pattern.compile("(\\d{6})");
	
	SmsReceiver(DownSmsRegister r) {
		super();
		manager = r;
	}
	
	public static IntentFilter createIntentFilter() {
		final IntentFilter filter = new IntentFilter(SMS_RECEIVED_ACTION);
		// Higher priority values receive an ordered broadcast of this action earlier.
		filter.setPriority(10000);

		filter.addCategory(Intent.CATEGORY_DEFAULT);
		
		return filter;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		if (BaseRequest.DEBUG_ENABLED) {
			Log.d("ACCOUNT.DownSmsRegister", "[SMSBroadcastReceiver|onReceive]receive action:"+action);
		}
		
		// Broadcasts with any other action are ignored.
		if (SMS_RECEIVED_ACTION.equals(action)) {
			final Bundle bundle = intent.getExtras();
			// A broadcast without extras returns without calling the manager.
			if (bundle == null) {
				if (BaseRequest.DEBUG_ENABLED) {
					Log.e("ACCOUNT.DownSmsRegister", "[SMSBroadcastReceiver|onReceive]Error, no bundle data!");
				}
				return;
			}
			
    		final Object[] pdus = (Object[]) bundle.get("pdus");
    		// Each PDU becomes one SmsMessage, and each one is matched on its own.
    		final SmsMessage[] message = new SmsMessage[pdus.length];
    		for (int i = 0; i < message.length; i++) {
    			message[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
    		}
    		for (final SmsMessage currmsg : message) {
    			final String content = currmsg.getMessageBody();
    			final String sender = currmsg.getOriginatingAddress();
    			if (BaseRequest.DEBUG_ENABLED) {
    				Log.d("ACCOUNT.DownSmsRegister", "[SMSBroadcastReceiver|onReceive]Msg sender:"+ sender
    						+ " content:" + content);
    			}

				// Messages from any other sender are skipped without a callback.
				if ("5550100000".equals(sender)) {
					Matcher matcher = pattern.matcher(content);
					if (matcher.find()) {
						String txt = matcher.group();
						if (txt != null) {
							if (BaseRequest.DEBUG_ENABLED) {
								Log.e("ACCOUNT.DownSmsRegister", "[SMSBroadcastReceiver|onReceive]get captcha code:" + txt);
							}
		    				// handleCaptcha unregisters this receiver before submitting, so later
		    				// broadcasts no longer arrive here.
		    				manager.handleCaptcha(txt);
						}
					} else {
						// A failure here reports 10002/20003, but the receiver stays registered
						// until a code arrives or the timeout fires.
						if (BaseRequest.DEBUG_ENABLED) {
							Log.e("ACCOUNT.DownSmsRegister", "[SMSBroadcastReceiver|onReceive]Error:Not found captcha code!");
						}
			    		if (manager.callback != null) {
			    			manager.callback.onFailure(10002, 20003, null);
			    		}
					}
				}
    		}
		}
	}
}
