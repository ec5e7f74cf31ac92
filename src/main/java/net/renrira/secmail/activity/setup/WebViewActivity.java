/*
 * Shows a web page in an embedded WebView: either a find-password page or the registration
 * protocol page, chosen by a bit mask in the "webview" intent extra. onCreate wires the back and
 * close buttons, reads the mask and the optional account, and builds the URL. loadPage then sets
 * up the WebView and its client before loading. Back, from the key or the top button, steps
 * through the WebView history first and closes the activity only when there is none left.
 */
package net.renrira.secmail.activity.setup;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import net.renrira.secmail.R;
import net.renrira.secmail.activity.K9Activity;

public class WebViewActivity extends K9Activity implements View.OnClickListener {
    private static final String DOMAIN = ".passport.example";
    private static final String FIND_PWD_URL = "https://passport.example/findpwdwap?client=app&skin=";
    private static final String PROTOCOL_URL = "https://passport.example/reg/protocol";
    ImageView rotateImage;
    Button closeButton;
    private WebView webView;
    private TextView titleView;
    /**
     * String resource appended to the find-password URL as the value of its skin query parameter.
     */
    private String skin;
    /**
     * Page-selection bit mask read from the intent, which defaults to 17.
     */
    private int webViewMode;

    /**
     * Same view lookups and click wiring as the start of onCreate.
     */
    private void initViews() {
        webView = (WebView) findViewById(R.id.web_view);
        titleView = (TextView) findViewById(R.id.qihoo_accounts_webview_top_title);
        rotateImage = (ImageView) findViewById(R.id.webview_rotate_image);
        closeButton = (Button) findViewById(R.id.webview_top_close);
        closeButton.setOnClickListener(this);
        findViewById(R.id.webview_top_back).setOnClickListener(this);
    }

    /**
     * Same page selection as the end of onCreate, and it returns early for a null intent.
     */
    private final void handleIntent(Intent intent) {
        if (intent == null) {
            return;
        }

        webViewMode = intent.getIntExtra("webview", 17);
        String account = intent.getStringExtra("account");

        skin = getResources().getString(R.string.qihoo_accounts_webview_findpwd_skin);

        // The first mask wins, so a mode with bits from both masks loads the find-password page.
        if ((webViewMode & 0x11) != 0) {
            if (TextUtils.isEmpty(account)) {
                loadPage(FIND_PWD_URL + skin);
            } else {
                loadPage(FIND_PWD_URL + skin + "&account=" + account);
            }
            setActionBarTitle(getResources().getString(R.string.title_activity_account_setup_findpwd));
        } else if ((webViewMode & 0x1100) != 0) {
            // Only the protocol page sets the title view. The find-password branch sets only the
            // action bar title.
            titleView.setText(R.string.qihoo_accounts_webview_lisence);
            setActionBarTitle(getResources().getString(R.string.qihoo_accounts_webview_lisence));
            loadPage(PROTOCOL_URL);
        }
    }

    private void loadPage(String url) {
        // All settings are applied before loadUrl, so the first load already uses them; no-cache
        // mode makes each load fetch fresh content.
        webView.requestFocusFromTouch();
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);// 设置webview加载的页面的模式，也设置为true
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);// 页面支持缩放
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);// 不加载缓存内容
        webView.getSettings().setDefaultTextEncodingName("utf-8");// utf-8编码
        webView.getSettings().setSavePassword(false);
        // Each call installs a new client built with this activity.
        webView.setWebViewClient(new WebViewClientImpl(this, (byte) 0));
        webView.loadUrl(url);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qihoo_accounts_webview_activity);
        webView = (WebView) findViewById(R.id.web_view);
        titleView = (TextView) findViewById(R.id.qihoo_accounts_webview_top_title);
        rotateImage = (ImageView) findViewById(R.id.webview_rotate_image);
        closeButton = (Button) findViewById(R.id.webview_top_close);
        closeButton.setOnClickListener(this);
        findViewById(R.id.webview_top_back).setOnClickListener(this);
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }

        // Worked cases: the default 17 is 0x11, and 0x11 & 0x11 is non-zero, so it picks
        // find-password. 0x100 fails the first mask but passes 0x1100, so it picks the protocol
        // page. A value such as 0x2 matches neither and loads nothing.
        webViewMode = intent.getIntExtra("webview", 17);
        String account = intent.getStringExtra("account");

        skin = getResources().getString(R.string.qihoo_accounts_webview_findpwd_skin);

        if ((webViewMode & 0x11) != 0) {
            if (TextUtils.isEmpty(account)) {
                // With no account only the skin is sent; otherwise the account is appended as an
                // extra query parameter.
                loadPage(FIND_PWD_URL + skin);
            } else {
                loadPage(FIND_PWD_URL + skin + "&account=" + account);
            }
            setActionBarTitle(getResources().getString(R.string.title_activity_account_setup_findpwd));
        } else if ((webViewMode & 0x1100) != 0) {
            titleView.setText(R.string.qihoo_accounts_webview_lisence);
            setActionBarTitle(getResources().getString(R.string.qihoo_accounts_webview_lisence));
            loadPage(PROTOCOL_URL);
        }
    }

    // 监听系统回退事件
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first walks back through pages visited in the WebView, and only falls through to
        // the default handling when there is no history.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The top back button behaves like the Back key: it goes back in history, or finishes when
        // there is none.
        if (id == R.id.webview_top_back) {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                finish();
            }
        } else if (id == R.id.webview_top_close) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        finish();
    }

}
