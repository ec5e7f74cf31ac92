/*
 * Drives the loading indicator of the web view screen and decides where clicked links open. While
 * a page loads, the rotating image animates and the close button is hidden. When the page
 * finishes, the image stops and hides, and the close button shows again.
 */
package net.renrira.secmail.activity.setup;

import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Locale;

import net.renrira.secmail.helper.BrowserHelper;

final class WebViewClientImpl extends WebViewClient {
    final WebViewActivity activity;

    private WebViewClientImpl(WebViewActivity webViewActivity) {
        this.activity = webViewActivity;
    }

    /**
     * The byte parameter is ignored; it only selects this constructor.
     */
    WebViewClientImpl(WebViewActivity webViewActivity, byte b) {
        this(webViewActivity);
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        this.activity.rotateImage.clearAnimation();
        this.activity.rotateImage.setVisibility(View.GONE);
        this.activity.closeButton.setVisibility(View.VISIBLE);
    }

    @Override
    public final void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        this.activity.rotateImage.setVisibility(View.VISIBLE);
        this.activity.closeButton.setVisibility(View.GONE);
        BrowserHelper.startLoadingAnimation(this.activity, this.activity.rotateImage);
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Trusted hosts stay in the web view, everything else goes to the browser
        if (isProviderHost(url)) {
            view.loadUrl(url);
        } else {
            BrowserHelper.openInBrowser(this.activity, url);
        }
        // Returning true tells the WebView that the URL was handled here, so it does not load the
        // URL itself.
        return true;
    }

    private static boolean isProviderHost(String url) {
        String host = Uri.parse(url).getHost();
        // Only hosts ending in ".provider.example" match, ignoring case. The bare host
        // "provider.example" lacks the leading dot and goes to the browser, as does a URL with no
        // host.
        return host != null && host.toLowerCase(Locale.US).endsWith(".provider.example");
    }
}
