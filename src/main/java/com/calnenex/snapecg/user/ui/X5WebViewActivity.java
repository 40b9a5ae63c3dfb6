/*
 * createIntent packs a URL, a title string resource and an analytics tag under private extra keys,
 * and onCreate reads them back, so callers should go through it. The page loads with JavaScript
 * and DOM storage on, and every followed link stays in the same view. A progress bar tracks
 * loading, Back steps through the page history before leaving, and the web view is destroyed with
 * the activity.
 */
package com.calnenex.snapecg.user.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;

import com.calnenex.snapecg.user.R;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.umeng.analytics.MobclickAgent;

/**
 * Shows a web page in the X5 web view. The title is the given string resource, or the page's own
 * title when titleRes is 0; a non-null tag is counted as an analytics event.
 */
public class X5WebViewActivity extends BaseActivity {

    private static final String EXTRA_URL = "url";
    private static final String EXTRA_TITLE_RES = "title_res";
    private static final String EXTRA_TAG = "tag";

    private WebView webView;
    private ProgressBar progressBar;
    private int titleRes;

    public static Intent createIntent(Context context, String url, int titleRes, String tag) {
        Intent intent = new Intent(context, X5WebViewActivity.class);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_TITLE_RES, titleRes);
        intent.putExtra(EXTRA_TAG, tag);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_x5_webview);
        String url = getIntent().getStringExtra(EXTRA_URL);
        // 0 means no title resource was given. The value is kept in a field because
        // onReceivedTitle checks it for each page title.
        titleRes = getIntent().getIntExtra(EXTRA_TITLE_RES, 0);
        String tag = getIntent().getStringExtra(EXTRA_TAG);
        if (titleRes != 0) {
            setTitleWithBack(titleRes);
        } else {
            setTitleWithBack("");
        }
        if (tag != null) {
            MobclickAgent.onEvent(context, tag);
        }
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        webView = (WebView) findViewById(R.id.web_view);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                progressBar.setProgress(progress);
                // The bar hides once loading reaches 100 and shows again on the next load.
                progressBar.setVisibility(progress >= 100 ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                if (titleRes == 0 && title != null) {
                    setTopTitle(title, true);
                }
            }
        });
        // Nothing is loaded when isEmptyText reports the URL empty.
        if (!isEmptyText(url)) {
            webView.loadUrl(url);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first walks the page history; only when no history is left does the activity handle
        // it.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // The web view is destroyed before super.onDestroy and the field is cleared, so the null
        // check in onKeyDown covers late key events.
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }
}
