/*
 * Shows the page named by the url_key argument in a JavaScript-enabled WebView and puts title_key
 * in the host activity's title. loadBundleExtras normalises the URL before startLoad loads it, and
 * the WebViewClient shows the progress bar from page start until page finish.
 */
package com.zenneren.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.zenneren.R;
import com.zenneren.activity.MainActivity;
import com.zenneren.activity.WeblinkActivity;

public class WeblinkFragment extends BaseFragment {

    private ProgressBar progressBar;
    private WebView webView;

    private String title, url;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_weblink;
    }

    @Override
    public void loadBundleExtras(Bundle extra) {
        super.loadBundleExtras(extra);
        title = extra.getString("title_key");
        url = extra.getString("url_key", "");
        // Only http and https count as a scheme. Any other URL gets http://, and a bare domain also gets www.
        boolean hasScheme = url.regionMatches(true, 0, "http://", 0, 7)
                || url.regionMatches(true, 0, "https://", 0, 8);
        if (!url.startsWith("www.") && !hasScheme && isBareDomain(url)) {
            url = "www." + url;
        }
        if (!hasScheme) {
            url = "http://" + url;
        }
    }

    @Override
    protected void updateToolbar() {
        super.updateToolbar();
        // Only MainActivity also gets its toolbar options cleared; WeblinkActivity receives just
        // the title.
        if (mActivity instanceof MainActivity) {
            MainActivity mainActivity = (MainActivity) mActivity;
            mainActivity.updateTitle(title);
            mainActivity.updateToolbarOptions(null);
        } else if (mActivity instanceof WeblinkActivity) {
            WeblinkActivity weblinkActivity = (WeblinkActivity) mActivity;
            weblinkActivity.updateTitle(title);
        }
    }

    @Override
    protected void initObjects() {
        progressBar = findViewById(R.id.progressBar);
        webView = findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                showProgressBar(true);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                showProgressBar(false);
            }
        });
    }

    private static boolean isBareDomain(String url) {
        String host = url.split("[/:?#]", 2)[0];
        int dot = host.indexOf('.');
        return dot > 0 && dot == host.lastIndexOf('.');
    }

    private void showProgressBar(boolean isShow) {
        progressBar.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void startLoad() {
        webView.loadUrl(url);
    }

    @Override
    public void onClick(View view) {
    }
}
