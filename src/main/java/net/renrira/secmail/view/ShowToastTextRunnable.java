/*
 * Works like the resource toast runnable but for literal text: cancels the handler's current
 * toast, then shows and stores the new one.
 */
package net.renrira.secmail.view;

import android.content.Context;

final class ShowToastTextRunnable implements Runnable {
	final ProgressHandler handler;
	private final Context context;
	private final String text;

	ShowToastTextRunnable(ProgressHandler progresshandler, Context context1, String s) {
		handler = progresshandler;
		context = context1;
		text = s;

	}

	public final void run() {
		if (handler.toast != null)
			handler.toast.cancel();
		handler.toast = ToastHelper.getInstance(context).showShort(text);

	}
}
