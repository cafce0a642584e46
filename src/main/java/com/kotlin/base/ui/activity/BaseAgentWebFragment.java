/*
 * Fragment version of the web base: it builds an AgentWeb inside the view group returned by
 * getWebParent, loads getUrl, and passes pause, resume and destroy on to the web view's lifecycle.
 * The view is built in restoreState, followed by initData. Overridable hooks supply optional
 * clients, handlers and settings, and most default to null. Each time the fragment is shown again
 * the current page reloads. The preferences token is cached on first use.
 */
package com.kotlin.base.ui.activity;

import android.graphics.Color;
import android.os.Bundle;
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
import com.kotlin.base.ui.fragment.BaseFragment;
import com.kotlin.base.utils.AppPrefsUtils;

public abstract class BaseAgentWebFragment extends BaseFragment {
    /**
     * Null until restoreState runs initAgentWeb. The lifecycle overrides check for null, but the
     * hidden-state handler and callJsFunction do not.
     */
    protected AgentWeb agentWeb;
    private IEventHandler webEventHandler;
    private BaseAgentWebFragment.ErrorPageConfig errorPageConfig;
    private String accessToken;

    @Override
    public void restoreState(@Nullable Bundle savedInstanceState) {
        super.restoreState(savedInstanceState);
        // The AgentWeb is built before initData, so initData can use it. Each restoreState call
        // builds a new instance.
        this.initAgentWeb();
        this.initData();
    }

    public abstract void initData();

    protected void initAgentWeb() {
        BaseAgentWebFragment.ErrorPageConfig config = this.getErrorPageConfig();
        // Same chain as the activity base, but built against this fragment. Every hook is read
        // once at this point, including the error-page ids, and the view fills its parent (-1 is
        // MATCH_PARENT).
        this.agentWeb = AgentWeb.with(this).setAgentWebParent(this.getWebParent(), new ViewGroup.LayoutParams(-1, -1)).useDefaultIndicator(this.getProgressColor(), this.getProgressHeight()).setWebChromeClient(this.getWebChromeClient()).setWebViewClient(this.createWebViewClient()).setWebView(this.createWebView()).setWebLayout(this.getWebViewHandler()).setAgentWebUIController(this.getWebLoadHandler()).setEventHanadler(this.getWebEventHandler()).interceptUnkownUrl().setOpenOtherPageWays(this.getOpenOtherPageWays()).setAgentWebWebSettings(this.getAgentWebSettings()).useMiddlewareWebClient(this.getWebClientHelper()).setPermissionInterceptor(this.getPermissionInterceptor()).setMainFrameErrorView(config.errorLayoutId, config.errorReloadId).setSecurityType(AgentWeb.SecurityType.STRICT_CHECK).createAgentWeb().ready().go(this.getUrl());
    }

    @NonNull
    protected BaseAgentWebFragment.ErrorPageConfig getErrorPageConfig() {
        // Created lazily and reused, so a subclass can set the layout and reload ids before
        // initAgentWeb reads them.
        if (this.errorPageConfig == null) {
            this.errorPageConfig = new BaseAgentWebFragment.ErrorPageConfig();
        }

        return this.errorPageConfig;
    }

    public String getAccessToken() {
        // Preferences are read again on each call until a non-null token is returned, which is
        // then kept.
        if (this.accessToken == null) {
            this.accessToken = AppPrefsUtils.INSTANCE.getString("token", true);
        }
        return this.accessToken;
    }

    @Override
    public void onDestroy() {
        // The web view's destroy step runs before the fragment's own onDestroy.
        if (this.agentWeb != null) {
            this.agentWeb.getWebLifeCycle().onDestroy();
        }

        super.onDestroy();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only a change from hidden to shown reloads the page; hiding leaves it as it is. agentWeb
        // is used without a null check here, so restoreState must have run first.
        if (!hidden) {
            this.agentWeb.getUrlLoader().reload();
        }

    }

    protected void onWebPageFinished(WebView view, String url) {
    }

    @Override
    public void onPause() {
        if (this.agentWeb != null) {
            this.agentWeb.getWebLifeCycle().onPause();
        }

        super.onPause();
    }

    @Override
    public void onResume() {
        if (this.agentWeb != null) {
            this.agentWeb.getWebLifeCycle().onResume();
        }

        super.onResume();
    }

    private void callJsFunction(String methodName) {
        // Calls the named JavaScript function with no arguments through AgentWeb's JS access
        // entry.
        this.agentWeb.getJsAccessEntrace().quickCallJs(methodName);
    }

    public abstract void onPageLoaded();

    public AgentWeb getAgentWeb() {
        return this.agentWeb;
    }

    @NonNull
    protected abstract ViewGroup getWebParent();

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

    @Nullable
    protected WebViewClient createWebViewClient() {
        // Each finished page load is passed on to onPageLoaded. An override that leaves out this
        // call stops onPageLoaded from firing.
        return new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                BaseAgentWebFragment.this.onPageLoaded();
            }
        };
    }

    @ColorInt
    protected int getProgressColor() {
        // The progress bar is red by default.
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

    @Nullable
    protected abstract String getUrl();

    protected static class ErrorPageConfig {
        private int errorReloadId;
        /**
         * Defaults to AgentWeb's bundled error page. The reload id stays 0 until setErrorReloadId
         * is called.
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
