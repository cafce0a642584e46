// Stand-in for AgentWeb (com.just.agentweb.AgentWeb): the builder puts a WebView (with a thin progress bar) into the
// given parent, sets it up, loads the URL, shows the error layout when the main frame fails (a tap reloads), and gives
// access to its JS interface, JS calls, URL loader, life cycle and back key.
package com.just.agentweb;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.ClipDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import androidx.fragment.app.Fragment;

public final class AgentWeb {
    public enum SecurityType { DEFAULT_CHECK, STRICT_CHECK }

    private final WebView webView;
    private final FrameLayout frame;
    private final IEventHandler eventHandler;
    private View errorView;

    private AgentWeb(CommonBuilder b) {
        Activity activity = b.activity;
        frame = new FrameLayout(activity);
        if (b.webLayout != null) {
            webView = b.webLayout.getWebView();
            frame.addView(b.webLayout.getLayout(), new FrameLayout.LayoutParams(-1, -1));
        } else {
            webView = b.webView != null ? b.webView : new WebView(activity);
            frame.addView(webView, new FrameLayout.LayoutParams(-1, -1));
        }
        ProgressBar progress = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
        progress.setProgressDrawable(new ClipDrawable(new ColorDrawable(b.indicatorColor), Gravity.START, ClipDrawable.HORIZONTAL));
        int heightPx = (int) (b.indicatorHeightDp * activity.getResources().getDisplayMetrics().density);
        frame.addView(progress, new FrameLayout.LayoutParams(-1, Math.max(1, heightPx), Gravity.TOP));
        b.parent.addView(frame, b.layoutParams);
        eventHandler = b.eventHandler;
        (b.settings != null ? b.settings : new AgentWebSettingsImpl()).toSetting(webView);

        WebViewClient userClient = b.webViewClient != null ? b.webViewClient : new WebViewClient();
        WebViewClient first = userClient;
        if (b.middleware != null) {
            b.middleware.setDelegate(userClient);
            first = b.middleware;
        }
        final WebViewClient chain = first;
        final int errorLayout = b.errorLayoutId, reloadId = b.errorReloadId;
        // Only these four calls reach the middleware and the user's client here, unlike AgentWeb,
        // which passes every WebViewClient callback on to them.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return chain.shouldOverrideUrlLoading(view, request);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                hideErrorView();
                progress.setVisibility(View.VISIBLE);
                chain.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                progress.setVisibility(View.GONE);
                chain.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                if (request.isForMainFrame() && errorLayout != 0) showErrorView(errorLayout, reloadId);
                chain.onReceivedError(view, request, error);
            }
        });
        final WebChromeClient userChrome = b.webChromeClient;
        // Only progress and title reach the user's chrome client here, while AgentWeb passes the
        // other WebChromeClient callbacks on as well.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progress.setProgress(newProgress);
                if (userChrome != null) userChrome.onProgressChanged(view, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                if (userChrome != null) userChrome.onReceivedTitle(view, title);
            }
        });
    }

    private void showErrorView(int layoutId, int reloadId) {
        if (errorView == null) {
            errorView = LayoutInflater.from(frame.getContext()).inflate(layoutId, frame, false);
            View reload = reloadId != 0 ? errorView.findViewById(reloadId) : null;
            (reload != null ? reload : errorView).setOnClickListener(v -> webView.reload());
            frame.addView(errorView);
        }
        errorView.setVisibility(View.VISIBLE);
    }

    private void hideErrorView() {
        if (errorView != null) errorView.setVisibility(View.GONE);
    }

    public static AgentBuilder with(Activity activity) { return new AgentBuilder(activity); }

    public static AgentBuilder with(Fragment fragment) { return new AgentBuilder(fragment.requireActivity()); }

    public boolean handleKeyEvent(int keyCode, KeyEvent keyEvent) {
        if (keyCode != KeyEvent.KEYCODE_BACK) return false;
        if (eventHandler != null) return eventHandler.onKeyDown(keyCode, keyEvent);
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    public WebLifeCycle getWebLifeCycle() {
        return new WebLifeCycle() {
            @Override
            public void onResume() { webView.onResume(); webView.resumeTimers(); }

            // Timers keep running here, unlike AgentWeb's life cycle, which also pauses them.
            @Override
            public void onPause() { webView.onPause(); }

            @Override
            public void onDestroy() {
                if (webView.getParent() instanceof ViewGroup) ((ViewGroup) webView.getParent()).removeView(webView);
                webView.destroy();
            }
        };
    }

    public IUrlLoader getUrlLoader() {
        return new IUrlLoader() {
            @Override
            public void loadUrl(String url) { webView.loadUrl(url); }

            @Override
            public void reload() { webView.reload(); }
        };
    }

    public JsAccessEntrace getJsAccessEntrace() {
        return (method, params) -> {
            StringBuilder js = new StringBuilder("javascript:").append(method).append('(');
            for (int i = 0; params != null && i < params.length; i++) {
                js.append(i == 0 ? "" : ",").append('\'').append(params[i].replace("'", "\\'")).append('\'');
            }
            webView.evaluateJavascript(js.append(')').toString(), null);
        };
    }

    public JsInterfaceHolder getJsInterfaceHolder() {
        return new JsInterfaceHolder() {
            @Override
            public JsInterfaceHolder addJavaObject(String name, Object object) {
                webView.addJavascriptInterface(object, name);
                return this;
            }
        };
    }

    public WebCreator getWebCreator() { return () -> webView; }

    public interface WebLifeCycle {
        void onResume();
        void onPause();
        void onDestroy();
    }

    public interface IUrlLoader {
        void loadUrl(String url);
        void reload();
    }

    public interface JsAccessEntrace {
        void quickCallJs(String method, String... params);
    }

    public interface JsInterfaceHolder {
        JsInterfaceHolder addJavaObject(String name, Object object);
    }

    public interface WebCreator {
        WebView getWebView();
    }

    public static final class AgentBuilder {
        private final Activity activity;

        AgentBuilder(Activity activity) { this.activity = activity; }

        public IndicatorBuilder setAgentWebParent(ViewGroup parent, ViewGroup.LayoutParams lp) {
            CommonBuilder b = new CommonBuilder(activity);
            b.parent = parent;
            b.layoutParams = lp;
            return new IndicatorBuilder(b);
        }
    }

    public static final class IndicatorBuilder {
        private final CommonBuilder builder;

        IndicatorBuilder(CommonBuilder builder) { this.builder = builder; }

        public CommonBuilder useDefaultIndicator(int color, int heightDp) {
            builder.indicatorColor = color;
            builder.indicatorHeightDp = heightDp;
            return builder;
        }
    }

    public static final class CommonBuilder {
        final Activity activity;
        ViewGroup parent;
        ViewGroup.LayoutParams layoutParams;
        int indicatorColor, indicatorHeightDp, errorLayoutId, errorReloadId;
        WebChromeClient webChromeClient;
        WebViewClient webViewClient;
        WebView webView;
        IWebLayout webLayout;
        IEventHandler eventHandler;
        IAgentWebSettings settings;
        MiddlewareWebClientBase middleware;

        CommonBuilder(Activity activity) { this.activity = activity; }

        public CommonBuilder setWebChromeClient(WebChromeClient client) { webChromeClient = client; return this; }

        public CommonBuilder setWebViewClient(WebViewClient client) { webViewClient = client; return this; }

        public CommonBuilder setWebView(WebView view) { webView = view; return this; }

        public CommonBuilder setWebLayout(IWebLayout layout) { webLayout = layout; return this; }

        /**
         * The controller is dropped here, unlike AgentWeb, which routes the page's dialogs and
         * prompts through it.
         */
        public CommonBuilder setAgentWebUIController(AbsAgentWebUIController controller) { return this; }

        public CommonBuilder setEventHanadler(IEventHandler handler) { eventHandler = handler; return this; }

        /** Unknown schemes are not handed to other apps. */
        public CommonBuilder interceptUnkownUrl() { return this; }

        /**
         * Ignored here, while in AgentWeb this choice sets whether links for other apps open
         * directly, after asking, or not at all.
         */
        public CommonBuilder setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays ways) { return this; }

        public CommonBuilder setAgentWebWebSettings(IAgentWebSettings agentWebSettings) { settings = agentWebSettings; return this; }

        public CommonBuilder useMiddlewareWebClient(MiddlewareWebClientBase client) { middleware = client; return this; }

        /**
         * Ignored here, so no page permission request is offered to the interceptor, unlike in
         * AgentWeb.
         */
        public CommonBuilder setPermissionInterceptor(PermissionInterceptor interceptor) { return this; }

        public CommonBuilder setMainFrameErrorView(int layoutRes, int clickViewId) {
            errorLayoutId = layoutRes;
            errorReloadId = clickViewId;
            return this;
        }

        public CommonBuilder setSecurityType(SecurityType type) { return this; }

        public PreAgentWeb createAgentWeb() { return new PreAgentWeb(new AgentWeb(this)); }
    }

    public static final class PreAgentWeb {
        private final AgentWeb agentWeb;

        PreAgentWeb(AgentWeb agentWeb) { this.agentWeb = agentWeb; }

        public PreAgentWeb ready() { return this; }

        public AgentWeb go(String url) {
            if (url != null) agentWeb.webView.loadUrl(url);
            return agentWeb;
        }
    }
}
