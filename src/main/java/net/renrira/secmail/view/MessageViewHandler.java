package net.renrira.secmail.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import net.renrira.secmail.R;

/**
 * Handler that turns message view events into toasts. Each public show method reads the view's
 * context, does nothing when it is null, picks a string and posts a ToastShowRunnable, so the
 * toast appears from this handler's queue. Decrypt and download errors whose message is exactly
 * DownLoadStoped show the stopped-download text instead of the failure text.
 */
@SuppressLint("HandlerLeak")
final class MessageViewHandler extends Handler {

	final SingleMessageView messageView;
	/**
	 * Last toast shown; ToastShowRunnable cancels it before showing the next one.
	 */
	Toast toast;

	MessageViewHandler(SingleMessageView smView) {
		messageView = smView;
	}

	private void showText(String text) {
		post(new ToastShowRunnable(MessageViewHandler.this, text));
	}

	private void showFetchingAttachment() {
		Context context = messageView.getContext();
		if (context != null) {
			showText(context
					.getString(R.string.message_view_fetching_attachment_toast));
		}
	}

	private void showError(Throwable e) {
		Context context = messageView.getContext();
		if (context != null)
			showText(e.getMessage());
	}

	public void showInvalidIdError() {
		Context context = messageView.getContext();
		if (context != null)
			showText(context.getString(R.string.status_invalid_id_error));
	}

	public void showDecryptError(Throwable e) {
		Context context = messageView.getContext();

		if (context != null) {
			// The non-empty check runs before equals, so a null throwable or message falls through
			// to the generic failure text.
			if (e != null && !TextUtils.isEmpty(e.getMessage())
					&& e.getMessage().equals("DownLoadStoped")) {
				showText(context.getResources().getString(
						R.string.file_download_stoped));
				return;
			}
			showText(context.getResources().getString(
					R.string.email_decrypt_failed));
		}
	}

	public void showDownloadError(Throwable e) {
		Context context = messageView.getContext();

		if (context != null) {
			if (e != null && !TextUtils.isEmpty(e.getMessage())
					&& e.getMessage().equals("DownLoadStoped")) {
				showText(context.getResources().getString(
						R.string.file_download_stoped));
				return;
			}
			showText(context.getResources().getString(
					R.string.file_download_failed));
		}
	}

}
