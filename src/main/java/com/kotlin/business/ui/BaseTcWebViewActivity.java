/*
 * Hosts a web page in a web view, loads a start address, and lets the page's script call back into
 * native hooks. initPreViews runs setup in a fixed order: initData picks the view (subclasses hand
 * theirs over through initViews and mWebView), initWebSettings configures it and attaches the
 * script bridge and both clients, then loadStartUrl loads getStartUrl. Script calls arrive through
 * the bridge registered as "android" and are posted to mainHandler, which forwards each one to an
 * overridable or abstract hook such as onCustomDetail or onLogout. Every lifecycle method shares
 * the webView field, so it must be set before initWebSettings and stays in use until onDestroy.
 */
package com.kotlin.business.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;

import com.kotlin.base.permissions.Permission;
import com.kotlin.base.ui.activity.BaseActivity;
import com.kotlin.base.utils.AppPrefsUtils;
import com.kotlin.base.utils.MediaPathHelper;
import com.kotlin.base.utils.pictureselector.ImageEngineFactory;
import com.kotlin.base.utils.pictureselector.PictureEngines;
import com.kotlin.base.utils.pictureselector.PictureSelectorExtensionsKt;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.config.SelectModeConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import androidx.annotation.Nullable;

public abstract class BaseTcWebViewActivity extends BaseActivity {
    public static final String TAG = "BaseTcWebViewActivity";
    /**
     * The view every other method drives; it is set in initData and must be non-null before
     * initWebSettings, which calls getSettings on it straight away.
     */
    public WebView webView;
    /**
     * Assigned by subclasses inside initViews; initData then copies it into webView, so leaving it
     * null leaves webView null as well.
     */
    public WebView mWebView;
    /**
     * Default page address returned by getUrl when a subclass does not override it.
     */
    public String url;
    private WebChromeClient.FileChooserParams fileChooserParams;
    /**
     * Replaced by the picker's result list each time an image choice completes.
     */
    private ArrayList<LocalMedia> selectedMedia = new ArrayList<>();

    /**
     * Returned by getTitleBar; it delegates to getTabBarView, which gives null unless a subclass
     * supplies a view.
     */
    public View createWebView() {
        return getTabBarView();
    }

    /**
     * Created along with the activity, so it posts to the looper of the thread that builds the
     * activity; every bridge method goes through it so the hooks run there rather than on the
     * thread that delivered the script call.
     */
    private Handler mainHandler = new Handler();

    public String getToken() {
        return AppPrefsUtils.INSTANCE.getString("token", true);
    }

    /**
     * Address loaded by loadStartUrl; it defaults to getUrl, so overriding either method changes
     * the first page.
     */
    public String getStartUrl() {
        return getUrl();
    }

    /*
        region android - js通信
     */
    private class JsBridge {
        /**
         * The three invoke_native overloads accept one, two or three script arguments; each logs
         * them and posts onNativeInvoke(method, params), and the callback name is only logged.
         */
        @JavascriptInterface
        public void invoke_native(final String method, final String params, String callbackfunction) {
            Log.e(TAG, "method=" + method + ";params=" + params + ";callbackfunction=" + callbackfunction);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    onNativeInvoke(method, params);
                }
            });
        }

        @JavascriptInterface
        public void invoke_native(final String method, final String params) {
            Log.e(TAG, "method=" + method + ";params=" + params);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    onNativeInvoke(method, params);
                }
            });
        }

        /**
         * With only a method name, params reaches onNativeInvoke as null, so hooks must accept a
         * null argument.
         */
        @JavascriptInterface
        public void invoke_native(final String method) {
            Log.e(TAG, "method=" + method);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    onNativeInvoke(method, null);
                }
            });
        }

        /**
         * 返回按键
         */
        @JavascriptInterface
        public void back() {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    onBackRequested();
                }
            });
        }

        /**
         * 打开商品详情
         */
        @JavascriptInterface
        public void customDetail(String productId, int type) {
            // productId and type are captured as given; the abstract onCustomDetail receives type
            // as its custom_id argument.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    onCustomDetail(productId, type);
                }
            });
        }

        /**
         * js 请求跳转
         */
        @JavascriptInterface
        public void jump2dhb() {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    onJumpToApp();
                }
            });
        }

        /**
         * 登出
         */
        @JavascriptInterface
        public void logout(String reason) {
            // The reason text is only received here; onLogout takes no arguments.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    onLogout();
                }
            });
        }


        /**
         * 打开菜单面板
         */
        @JavascriptInterface
        public void menu() {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    onMenuClicked();
                }
            });
        }

        /**
         * 打开支付通道类型
         */
        @JavascriptInterface
        public void payment_account_open(int accountType) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    onPaymentAccountOpen(accountType);
                }
            });
        }

        /**
         * 打开订单详情
         */
        @JavascriptInterface
        public void toOrderDetail(String orderIndenfity) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    onOrderDetail(orderIndenfity);
                }
            });
        }
    }

    /**
     * 处理js调用android
     *
     * @param name      方法名称
     * @param arguments 参数
     */
    public void onNativeInvoke(String name, String arguments) {
    }

    /**
     * Subclasses must implement onCustomDetail, onLogout, onPaymentAccountOpen and onPageLoaded;
     * the other hooks either do nothing by default or forward to the alias names below.
     */
    public abstract void onCustomDetail(String productId, int custom_id);

    /**
     * Forwards to onJumpToDhb, so a subclass may override either name; overriding onJumpToApp
     * without calling super skips onJumpToDhb.
     */
    public void onJumpToApp() {
        onJumpToDhb();
    }

    /**
     * Forwards to onMenu in the same way; overriding onMenuClicked without calling super skips
     * onMenu.
     */
    public void onMenuClicked() {
        onMenu();
    }


    public void onOrderDetail(String tradeIndenfity) {
    }

    public abstract void onLogout();

    public abstract void onPaymentAccountOpen(int accountType);

    /**
     * Called from the client's onPageFinished for each finished load, including loads started by
     * shouldOverrideUrlLoading.
     */
    public abstract void onPageLoaded();

    /**
     * Forwards to onBackClicked; a script back request and the hardware back key take separate
     * paths.
     */
    public void onBackRequested() {
        onBackClicked();
    }
    //endregion

    public void initData() {
        // The h5 screens' own webView properties read this field (a Java field comes before a subclass's
        // Kotlin property), so it holds the layout's web view before they hand theirs over.
        webView = findViewById(com.kotlin.business.R.id.webView);
        initViews();
        // Overwritten unconditionally, so after this line webView is whatever initViews stored in
        // mWebView, even null.
        webView = mWebView;
    }

    /*
        The same hooks under the names the h5 screens (ui/h5) override: they hand their layout's
        web view over in initViews (mWebView), give the page in getUrl and the title bar in getTabBarView.
     */
    public String getUrl() {
        // Returns the url field, null unless a subclass sets it; loadStartUrl passes it straight
        // to loadUrl.
        return url;
    }

    public View getTabBarView() {
        return null;
    }

    /**
     * Hook where a subclass assigns mWebView; it is called once from initData, before any settings
     * are applied.
     */
    public void initViews() {
    }

    public void onMenu() {
    }

    public void onBackClicked() {
    }

    public void onJumpToDhb() {
    }

    /**
     * Applies settings and attaches the bridge and both clients to whichever view webView holds at
     * this moment, so a view assigned to webView later would have none of them.
     */
    private void initWebSettings() {
        WebSettings settings = webView.getSettings();//获取设置
        settings.setJavaScriptEnabled(true);//js可用
        settings.setBlockNetworkImage(false);//加载网络图片
        settings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW);// 禁止混合内容
        settings.setJavaScriptCanOpenWindowsAutomatically(true);// 支持通过JS打开新窗口
        settings.setDomStorageEnabled(true);// 设置是否允许开启本地DOM存储
        settings.setAllowFileAccess(true);  //设置可以访问文件
        settings.setAppCacheEnabled(false);
        // With the app cache also off, each load goes to the network instead of a stored copy.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Exposes the bridge to page script as the global object android, so pages call
        // android.invoke_native(...), android.back() and the other annotated methods.
        webView.addJavascriptInterface(new JsBridge(), "android");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Log.e("webViewLog", "onPageFinished: ");
                // Qualified with the outer class because the anonymous client has its own scope;
                // it runs once for each finished page.
                BaseTcWebViewActivity.this.onPageLoaded();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                Log.e("webViewLog", "onPageStarted: ");
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false for a null address leaves it to the view's default handling.
                if (url == null) {
                    return false;
                }
                try {
                    // Addresses with these schemes go to other apps through ACTION_VIEW and are
                    // never loaded in the page.
                    if (url.startsWith("weixin://") //微信
                            || url.startsWith("alipays://") //支付宝
                            || url.startsWith("mailto:") //邮箱
                            || url.startsWith("tel:") //电话
                            || url.startsWith("dianping://")) {//大众点评
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                        return true;
                    }
                } catch (Exception e) { //防止crash (如果手机上没有安装处理某个scheme开头的url的APP, 会导致crash)
                    // Still returns true when no app could take the address, so the view neither
                    // loads it nor shows an error.
                    return true;
                }
                // Every other address is reloaded here with a fixed Referer header and true is
                // returned, so this manual load replaces the default navigation; a tapped https
                // link, for example, goes through loadUrl with the header.
                Map<String, String> extraHeaders = new HashMap<String, String>();
                extraHeaders.put("Referer", "https://store.example");
                view.loadUrl(url, extraHeaders);
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            @SuppressLint("NewApi")
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> valueCallback, FileChooserParams fileChooserParams) {
                // Returning true below takes ownership of valueCallback, so each path in this
                // method completes it once with a one-file array or null.
                fileChooserParams.createIntent();
                OnResultCallbackListener callbackListener = new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(ArrayList<LocalMedia> result) {
                        selectedMedia = result;
                        if (result.size() > 0) {
                            // Only the first picked item is used: its path from MediaPathHelper
                            // becomes a file Uri, so one chosen image yields a one-element array.
                            Uri uri = Uri.fromFile(new File(MediaPathHelper.INSTANCE.getAvailableMediaPath(result.get(0))));
                            Uri[] uris = new Uri[]{uri};
                            valueCallback.onReceiveValue(uris);
                        } else {
                            valueCallback.onReceiveValue(null);
                        }
                    }

                    @Override
                    public void onCancel() {
                        valueCallback.onReceiveValue(null);
                    }
                };
                // Without capture, opens a single-image gallery picker (minimum and maximum 1, no
                // camera tile, no GIFs); with capture, asks for camera permission first and then
                // opens the camera.
                if (!fileChooserParams.isCaptureEnabled()) {
                    PictureSelectorExtensionsKt.withPermissionListeners(PictureSelector.create(BaseTcWebViewActivity.this)
                                    .openGallery(SelectMimeType.ofImage())
                                    .setImageEngine(ImageEngineFactory.INSTANCE.createImageEngine())
                                    .isDisplayCamera(false)
                                    .setSandboxFileEngine(PictureEngines.INSTANCE.getUriTransformEngine())
                                    .setMaxSelectNum(1)
                                    .setMinSelectNum(1)
                                    .setSelectionMode(SelectModeConfig.SINGLE)
                                    .isPreviewImage(true)
                                    .isGif(false)
                                    .isOpenClickSound(false)
                            )
                            .forResult(callbackListener);
                } else {
                    BaseTcWebViewActivity.this.requestCameraPermission(new Permission.PermissionCallback() {
                        @Override
                        public void onPermissionResult(boolean hasPermission) {
                            if (!hasPermission) {
                                // A denial still completes the callback with null so the page's
                                // chooser is released.
                                valueCallback.onReceiveValue(null);
                            } else {
                                PictureSelectorExtensionsKt.withCameraPermissionListeners(PictureSelector.create(BaseTcWebViewActivity.this)
                                                .openCamera(SelectMimeType.ofImage())
                                                .setSandboxFileEngine(PictureEngines.INSTANCE.getUriTransformEngine())
                                        )
                                        .forResult(callbackListener);
                            }
                        }
                    });
                }
                return true;
            }

            public void openFileChooserDefault(ValueCallback<Uri> valueCallback) {
                openFileChooserWithAccept(valueCallback, "");
            }

            public void openFileChooserWithAccept(ValueCallback<Uri> valueCallback, String acceptType) {

            }

            @Override
            public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
                openFileChooserWithAccept(valueCallback, acceptType);
            }
        });
    }

    @Override
    @Nullable
    protected View getTitleBar() {
        // BaseActivity uses this as the title bar, so the view from getTabBarView, null by
        // default, ends up there.
        return createWebView();
    }

    @Override
    @Nullable
    protected Boolean isNavigationBarDark() {
        return true;
    }

    @Override
    public void initPreViews(@Nullable Bundle savedInstanceState) {
        // The order matters: initData chooses webView, initWebSettings needs it, and loadStartUrl
        // comes last so the first page already has the bridge and clients.
        super.initPreViews(savedInstanceState);
        initData();
        initWebSettings();
        loadStartUrl();
    }

    protected void loadStartUrl() {
        webView.loadUrl(getStartUrl());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key walks page history first; after two in-page navigations, two presses go
            // back and the third reaches the activity's default handling.
            if (webView.canGoBack()) {
                webView.goBack();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Destroys the view before the activity tears down; webView must not be used after this.
        webView.destroy();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // 通过反射调用 WebView 的 onPause
        try {
            // Calls the view's no-argument onPause by reflection; any of the three caught
            // exceptions is printed and pausing carries on.
            webView.getClass()
                    .getMethod("onPause", (Class[]) null)
                    .invoke(webView, (Object[]) null);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // 通过反射调用 WebView 的 onResume
        try {
            // Resumes the view the same way, after the activity's own onResume.
            webView.getClass()
                    .getMethod("onResume", (Class[]) null)
                    .invoke(webView, (Object[]) null);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}
