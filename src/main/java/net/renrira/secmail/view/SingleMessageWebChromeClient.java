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
		// Progress 100 means loading is done; without a body there is nothing to update.
		if (newProgress == 100 && messageView.hasBody)
			SingleMessageView.access$5800(messageView);
	}

}
