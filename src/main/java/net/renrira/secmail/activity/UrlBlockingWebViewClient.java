/*
 * WebView client for the compose screen that handles every URL load itself.
 */
package net.renrira.secmail.activity;

import android.webkit.WebView;
import android.webkit.WebViewClient;

final class UrlBlockingWebViewClient extends WebViewClient {

    final MessageCompose compose;

    UrlBlockingWebViewClient(MessageCompose compose) {
        this.compose = compose;
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning true tells WebView the load is handled, so it opens nothing: each link tap and
        // redirect is swallowed.
        return true;
    }
}
