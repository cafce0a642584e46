/*
 * onViewReady does the whole setup in order. initWebView must assign mWebView first; then
 * JavaScript and DOM storage are turned on, caching is turned off, the bridge is registered under
 * the name "android", and getUrl() is loaded. Each bridge method posts its work to a main-looper
 * Handler, so the abstract hooks it calls run on the UI thread. onPageLoaded runs from each
 * onPageFinished callback.
 */
package com.zenvidex.xstore.ui.base;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;

import com.kotlin.base.ui.fragment.BaseFragment;
import com.kotlin.base.utils.AppPrefsUtils;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import androidx.annotation.Nullable;

/**
 * Fragment counterpart of com.kotlin.business.ui.BaseTcWebViewActivity for the home screen's H5 pages
 * (funds, reports, statement): the subclass hands its layout's web view over in initWebView, the page at
 * getUrl() is loaded into it and the page talks back through the "android" JS bridge.
 */
public abstract class BaseTcWebViewFragment extends BaseFragment {
    public WebView mWebView;
    public String url;
    public String mUrl;
    /**
     * This handler moves bridge calls from the page onto the main thread before any subclass hook
     * runs.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public String getToken() {
        return AppPrefsUtils.INSTANCE.getString("token", true);
    }

    public abstract String getUrl();

    public abstract void initWebView();

    public abstract void onPageLoaded();

    public abstract void onMenu();

    public abstract void onLogout();

    public abstract void onCustomDetail(String clientId, int type);

    public abstract void onPaymentAccountOpen(int type);

    public abstract void openOrderDetail(long orderId);

    public abstract boolean handleKeyDown(int keyCode, KeyEvent event);

    private class JsBridge {
        @JavascriptInterface
        public void back() {
            // The page's back goes through the same handler as the hardware back key, but with a
            // null event, so handleKeyDown must accept a null event.
            mainHandler.post(() -> handleKeyDown(KeyEvent.KEYCODE_BACK, null));
        }

        @JavascriptInterface
        public void customDetail(String clientId, int type) {
            mainHandler.post(() -> onCustomDetail(clientId, type));
        }

        @JavascriptInterface
        public void logout(String reason) {
            mainHandler.post(() -> onLogout());
        }

        @JavascriptInterface
        public void menu() {
            mainHandler.post(() -> onMenu());
        }

        @JavascriptInterface
        public void payment_account_open(int accountType) {
            mainHandler.post(() -> onPaymentAccountOpen(accountType));
        }

        @JavascriptInterface
        public void toOrderDetail(long orderId) {
            mainHandler.post(() -> openOrderDetail(orderId));
        }
    }

    @Override
    public void onViewReady(@Nullable Bundle savedInstanceState) {
        super.onViewReady(savedInstanceState);
        initWebView();
        // mWebView is dereferenced here, so initWebView must have assigned it.
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // LOAD_NO_CACHE makes every load fetch the page again instead of reusing a cached copy.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // The bridge is registered before loadUrl, so the first page load can already call it.
        mWebView.addJavascriptInterface(new JsBridge(), "android");
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                onPageLoaded();
            }
        });
        mWebView.loadUrl(getUrl());
    }
}
