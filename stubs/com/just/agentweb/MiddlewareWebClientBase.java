// Stand-in for AgentWeb (com.just.agentweb.MiddlewareWebClientBase): a WebViewClient that hands every call on to the next.
package com.just.agentweb;

import android.graphics.Bitmap;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Only these four calls reach the next client here, while AgentWeb's own base passes on every
 * WebViewClient call.
 */
public class MiddlewareWebClientBase extends WebViewClient {
    private WebViewClient next;

    final void setDelegate(WebViewClient next) { this.next = next; }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return next != null && next.shouldOverrideUrlLoading(view, request);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) { if (next != null) next.onPageStarted(view, url, favicon); }

    @Override
    public void onPageFinished(WebView view, String url) { if (next != null) next.onPageFinished(view, url); }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        if (next != null) next.onReceivedError(view, request, error);
    }
}
