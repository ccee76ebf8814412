/*
 * Steers navigation and page-load events for a WebView on behalf of MainWeb. It shares the
 * progress bar with the chrome client, and the HideProgressBar setting can keep that bar hidden
 * while a page loads. Each finished page's address and title go to MainWeb.savePageInfo.
 */
package net.dalnevio.Util;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import net.dalnevio.browser.MainWeb;

/**
 * Loads http(s) pages in the WebView and hands every other scheme (tel:, mailto:, intent:,
 * market: ...) to Android; shows the progress bar while a page loads and keeps its url and title.
 */
public class CustomWebViewClient extends WebViewClient {
    private final MainWeb mainWeb;
    private final ProgressBar progressBar;

    public CustomWebViewClient(MainWeb mainWeb, ProgressBar progressBar) {
        this.mainWeb = mainWeb;
        this.progressBar = progressBar;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning false lets the WebView load these itself, javascript: URLs included.
        if (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("javascript:")) {
            return false;
        }
        try {
            if (url.startsWith("intent:")) {
                // intent: URLs are parsed into the Intent they describe; every other scheme opens
                // as a plain VIEW of the Uri.
                mainWeb.startActivity(Intent.parseUri(url, Intent.URI_INTENT_SCHEME));
            } else {
                mainWeb.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }
        } catch (Exception e) {
            // If no app takes the link, or an intent: URL fails to parse, the error is only
            // logged.
            AppUtil.PrintLogInfo("no app for " + url + ": " + e.getMessage());
        }
        // True for every non-web scheme, so the WebView never tries to load it.
        return true;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        // Shown unless the HideProgressBar resource is exactly "Y". A missing resource gives "",
        // so the bar shows.
        if (!"Y".equals(AppUtil.getMyData(mainWeb, "HideProgressBar"))) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // Hidden on every finish, whatever the setting says.
        progressBar.setVisibility(View.GONE);
        mainWeb.savePageInfo(url, view.getTitle());
    }
}
