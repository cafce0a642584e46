/*
 * Abstract activity that shows a web page in an AgentWeb view and links that view to the
 * activity's lifecycle. In initPreViews it builds the AgentWeb once from a chain of overridable
 * hooks, starts loading the address from getUrl, and then calls initData. Most hooks return null
 * or empty defaults. A subclass must supply the parent layout, the URL, initData and onPageLoaded,
 * and may override the others. Pause, resume, destroy and key events are passed to the AgentWeb
 * once it exists.
 */
package com.kotlin.base.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;


import com.just.agentweb.AgentWeb;
import com.just.agentweb.DefaultWebClient;
import com.just.agentweb.R;
import com.just.agentweb.AbsAgentWebUIController;
import com.just.agentweb.IEventHandler;
import com.just.agentweb.AgentWebSettingsImpl;
import com.just.agentweb.MiddlewareWebClientBase;
import com.just.agentweb.IWebLayout;
import com.just.agentweb.PermissionInterceptor;
import com.kotlin.base.utils.AppPrefsUtils;

public abstract class BaseAgentWebActivity extends BaseActivity {
    /**
     * Null until initPreViews calls initAgentWeb. Each lifecycle and key override checks for null
     * before using it.
     */
    protected AgentWeb agentWeb;
    private IEventHandler webEventHandler;
    private BaseAgentWebActivity.ErrorPageConfig errorPageConfig;
    /**
     * Filled on the first getAccessToken call that gets a non-null value from preferences.
     */
    private String accessToken;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initPreViews(@Nullable Bundle savedInstanceState) {
        super.initPreViews(savedInstanceState);
        // The web view is built, and its page has started loading, before initData runs, so
        // initData can already use agentWeb.
        this.initAgentWeb();
        this.initData();
    }

    public abstract void initData();

    protected void initAgentWeb() {
        BaseAgentWebActivity.ErrorPageConfig config = this.getErrorPageConfig();
        // One chain builds the AgentWeb and starts loading getUrl(), calling each hook once.
        // Overrides therefore only take effect if they are in place before initPreViews. The view
        // fills its parent (-1 is MATCH_PARENT for width and height). Unknown URL schemes are
        // intercepted and strict security checking is on. The main-frame error view comes from
        // getErrorPageConfig, so any change to that config has to be made before this call.
        this.agentWeb = AgentWeb.with(this).setAgentWebParent(this.getWebParent(), new ViewGroup.LayoutParams(-1, -1)).useDefaultIndicator(this.getProgressColor(), this.getProgressHeight()).setWebChromeClient(this.getWebChromeClient()).setWebViewClient(this.createWebViewClient()).setWebView(this.createWebView()).setWebLayout(this.getWebViewHandler()).setAgentWebUIController(this.getWebLoadHandler()).setEventHanadler(this.getWebEventHandler()).interceptUnkownUrl().setOpenOtherPageWays(this.getOpenOtherPageWays()).setAgentWebWebSettings(this.getAgentWebSettings()).useMiddlewareWebClient(this.getWebClientHelper()).setPermissionInterceptor(this.getPermissionInterceptor()).setMainFrameErrorView(config.errorLayoutId, config.errorReloadId).setSecurityType(AgentWeb.SecurityType.STRICT_CHECK).createAgentWeb().ready().go(this.getUrl());
    }

    protected AgentWeb getAgentWeb() {
        return this.agentWeb;
    }

    @NonNull
    protected abstract ViewGroup getWebParent();

    @Nullable
    protected abstract String getUrl();

    @Nullable
    public PermissionInterceptor getPermissionInterceptor() {
        return null;
    }

    @Nullable
    public IEventHandler getWebEventHandler() {
        return null;
    }

    @Nullable
    protected DownloadListener getDownloadListener() {
        return null;
    }

    @Nullable
    protected WebChromeClient getWebChromeClient() {
        return null;
    }

    @Nullable
    protected AbsAgentWebUIController getWebLoadHandler() {
        return null;
    }

    @Nullable
    protected WebView createWebView() {
        return null;
    }

    @Nullable
    protected IWebLayout getWebViewHandler() {
        return null;
    }

    /**
     * The default client passes each finished page load on to onPageLoaded. A subclass that
     * overrides this method without keeping that call stops onPageLoaded from firing.
     */
    @Nullable
    protected WebViewClient createWebViewClient() {
        return new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                BaseAgentWebActivity.this.onPageLoaded();
            }
        };
    }

    public abstract void onPageLoaded();

    protected void onWebPageFinished(WebView view, String url) {
    }

    @ColorInt
    protected int getProgressColor() {
        // The progress bar is red by default. Override this method to change it.
        return Color.parseColor("#ff0000");
    }

    protected int getProgressHeight() {
        return 3;
    }

    @NonNull
    protected AgentWebSettingsImpl getAgentWebSettings() {
        return new AgentWebSettingsImpl() {
        };
    }

    @Nullable
    public DefaultWebClient.OpenOtherPageWays getOpenOtherPageWays() {
        return null;
    }

    @NonNull
    protected MiddlewareWebClientBase getWebClientHelper() {
        return new MiddlewareWebClientBase() {
        };
    }

    @NonNull
    protected BaseAgentWebActivity.ErrorPageConfig getErrorPageConfig() {
        // Created on first use and then kept. A subclass can fetch it and set the error layout and
        // reload ids before initAgentWeb reads them.
        if (this.errorPageConfig == null) {
            this.errorPageConfig = new BaseAgentWebActivity.ErrorPageConfig();
        }

        return this.errorPageConfig;
    }

    public String getAccessToken() {
        if (this.accessToken == null) {
            // Preferences are read only while the cached value is null. If getString returns null,
            // the next call reads preferences again.
            this.accessToken = AppPrefsUtils.INSTANCE.getString("token", true);
        }
        return this.accessToken;
    }

    @Override
    protected void onDestroy() {
        // The web view is torn down before the activity's own onDestroy runs.
        if (this.agentWeb != null) {
            this.agentWeb.getWebLifeCycle().onDestroy();
        }

        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The AgentWeb gets the key first. The activity's default handling runs only if the
        // AgentWeb has not been built yet or does not consume the key.
        return this.agentWeb != null && this.agentWeb.handleKeyEvent(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        if (this.agentWeb != null) {
            this.agentWeb.getWebLifeCycle().onPause();
        }

        super.onPause();
    }

    @Override
    protected void onResume() {
        if (this.agentWeb != null) {
            this.agentWeb.getWebLifeCycle().onResume();
        }

        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Holds the error layout and reload view resource ids given to setMainFrameErrorView.
     * initAgentWeb reads the private fields directly.
     */
    protected static class ErrorPageConfig {
        private int errorReloadId;
        /**
         * Defaults to AgentWeb's bundled error page. errorReloadId stays 0 unless it is set.
         */
        private int errorLayoutId = R.layout.agentweb_error_page;

        public void setErrorLayoutId(int errorLayoutId) {
            this.errorLayoutId = errorLayoutId;
        }

        public void setErrorReloadId(int errorReloadId) {
            this.errorReloadId = errorReloadId;
        }
    }
}
