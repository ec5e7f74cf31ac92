/*
 * Shows a short toast from a string resource after cancelling the handler's current one, so only
 * the newest toast stays visible; the new toast then becomes the handler's current one.
 */
package net.renrira.secmail.view;

import android.content.Context;

final class ShowToastIdRunnable implements Runnable {
	final ProgressHandler handler;
	private final Context context;
	private final int resId;

	ShowToastIdRunnable(ProgressHandler progresshandler, Context context1,
			int i) {
		handler = progresshandler;
		context = context1;
		resId = i;

	}

	public final void run() {

		if (handler.toast != null)
			handler.toast.cancel();
		handler.toast = ToastHelper.getInstance(context).showShortResource(resId);

	}
}
