package net.renrira.secmail.view;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Updates the message view once the page has loaded fully.
 */
final class SingleMessageWebChromeClient extends WebChromeClient {

	final SingleMessageView messageView;

	SingleMessageWebChromeClient(SingleMessageView smView) {
		messageView = smView;
	}

	@Override
	public void onProgressChanged(WebView webview, int newProgress) {
		// Progress 100 means loading is done; without attachments there is no tag to report.
		if (newProgress == 100 && messageView.hasAttachments)
			messageView.reportPosition();
	}

}
