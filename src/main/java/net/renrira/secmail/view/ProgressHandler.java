/*
 * Turns download byte counts into percentages and posts progress and toast runnables to itself,
 * but only while the weakly held context is still alive. The done flag and the current toast are
 * shared with those runnables.
 */
package net.renrira.secmail.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import java.lang.ref.WeakReference;

@SuppressLint("HandlerLeak")
final class ProgressHandler extends Handler {

	final AttachmentView attachmentView;
	boolean done = false;
	Toast toast;

	private long bytesRead = 0;
	private final WeakReference contextRef;

	public ProgressHandler(AttachmentView attachmentview, Context context) {
		super();
		attachmentView = attachmentview;

		// WeakReference context so that activity or service context is not
		// leaked.
		contextRef = new WeakReference(context);
	}

	public final void showToastResource(int i) {
		Context context = (Context) contextRef.get();
		if (context != null) {
			post(new ShowToastIdRunnable(this, context, i));
		}
	}

	public final void updateProgress(long l) {
		Context context = (Context) contextRef.get();
		boolean flag = false;
		// -1 marks completion and maps to 100; any other value is a chunk of bytes added to the
		// running total. For example, fullSize 2000 with chunks of 500 and then 500 gives 25 and
		// then 50, and a fullSize of 0 gives 0.
		if (l == -1L) {
			flag = true;
		} else {
			flag = false;
		}
		if (flag) {
			l = 100L;
		} else {
			bytesRead += l;
			l = 0L;
			if (attachmentView.fullSize != 0L)
				l = (bytesRead * 100L) / attachmentView.fullSize;
		}
		int i = (int) l;
		if (context != null) {
			post(new AttachmentProgressRunnable(this, i));
		}
	}

	public final void showToastText(String text) {
		Context context = (Context) contextRef.get();
		if (context != null) {
			post(new ShowToastTextRunnable(this, context, text));
		}
	}
}
