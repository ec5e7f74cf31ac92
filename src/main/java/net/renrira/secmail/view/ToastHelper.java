/*
 * Shows centred toasts built from the toast layout, short or long, from a string or a string
 * resource. One shared instance exists. Each call cancels the last toast before creating and
 * showing a new one, so a new message replaces the old one instead of queueing behind it.
 */
package net.renrira.secmail.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import net.renrira.secmail.R;

public final class ToastHelper extends Toast {

	/**
	 * There is only one ToastHelper, so this holds the last toast from every caller.
	 */
	private Toast currentToast;
	/**
	 * Static and overwritten by every getInstance call, so later calls inflate and build toasts
	 * with the most recently supplied context.
	 */
	private static Context context;
	private static ToastHelper instance;

	private ToastHelper(Context context) {
		super(context);
	}

	public static ToastHelper getInstance(Context applicationContext) {
		ToastHelper.context = applicationContext;
		// The instance is built with the first context passed; later contexts only replace the
		// static field.
		if (instance == null) {
			instance = new ToastHelper(applicationContext);
		}

		return instance;
	}

	public Toast showShortResource(int resId) {
		LinearLayout layout = (LinearLayout) LayoutInflater.from(context)
				.inflate(R.layout.toast, null);
		TextView textView = (TextView) layout.findViewById(R.id.textViewInfo);
		// Cancelling first dismisses the earlier toast instead of letting it run out its duration.
		if (currentToast != null)
			currentToast.cancel();
		// A fresh Toast is built for each call rather than reusing this instance, and it takes the
		// inflated layout as its view.
		currentToast = new Toast(context);
		currentToast.setDuration(Toast.LENGTH_SHORT);
		currentToast.setView(layout);
		textView.setText(context.getResources().getString(resId));
		currentToast.setGravity(Gravity.CENTER, 0, 0);

		currentToast.show();
		return currentToast;
	}

	public Toast showShort(String text) {
		LinearLayout layout = (LinearLayout) LayoutInflater.from(context)
				.inflate(R.layout.toast, null);
		TextView textView = (TextView) layout.findViewById(R.id.textViewInfo);
		if (currentToast != null)
			currentToast.cancel();
		currentToast = new Toast(context);
		currentToast.setDuration(Toast.LENGTH_SHORT);
		currentToast.setView(layout);
		textView.setText(text);
		currentToast.setGravity(Gravity.CENTER, 0, 0);

		currentToast.show();
		return currentToast;
	}

	/**
	 * Same steps as showShortResource, but with the long duration.
	 */
	public Toast showLongResource(int resId) {
		LinearLayout layout = (LinearLayout) LayoutInflater.from(context)
				.inflate(R.layout.toast, null);
		TextView textView = (TextView) layout.findViewById(R.id.textViewInfo);
		if (currentToast != null)
			currentToast.cancel();
		currentToast = new Toast(context);
		currentToast.setDuration(Toast.LENGTH_LONG);
		currentToast.setView(layout);
		textView.setText(context.getResources().getString(resId));
		currentToast.setGravity(Gravity.CENTER, 0, 0);

		currentToast.show();
		return currentToast;
	}

	public Toast showLong(String text) {
		LinearLayout layout = (LinearLayout) LayoutInflater.from(context)
				.inflate(R.layout.toast, null);
		TextView textView = (TextView) layout.findViewById(R.id.textViewInfo);
		if (currentToast != null)
			currentToast.cancel();
		currentToast = new Toast(context);
		currentToast.setDuration(Toast.LENGTH_LONG);
		currentToast.setView(layout);
		textView.setText(text);
		currentToast.setGravity(Gravity.CENTER, 0, 0);

		currentToast.show();
		return currentToast;
	}

}
