/*
 * Shows a saved print result as an HTML preview in a WebView. initPreData reads a JSON string
 * stored in app preferences under "PrintResultInfo" and parses it into printResult. initPreViews
 * then looks up the views and configures the WebView. If a result was parsed, it sets the
 * visibility of the text and QR image from the result's type and loads the HTML held in its
 * content JSON. The preview relies on initPreData having filled printResult before initPreViews
 * reads it; if the field is still null, nothing is loaded.
 */
package com.kotlin.settingcenter.ui.setting.print

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView
import com.kotlin.base.common.BaseConstant
import com.kotlin.base.ext.setVisibleOrGone
import com.kotlin.base.utils.AppPrefsUtils
import com.kotlin.base.utils.JsonUtils
import com.kotlin.base.widgets.toolbar.HeaderBar
import com.kotlin.settingcenter.R
import com.kotlin.altaria.data.protocol.print.PrintResultInfo
import com.kotlin.altaria.injection.component.SettingComponent

class PrintPreviewActivity : BasePrintSettingDarkThemeActivity() {
    private lateinit var webView: WebView
    private lateinit var contentText: TextView
    private lateinit var qrImage: ImageView
    private lateinit var qrCodeTitle:TextView
    private lateinit var scrollView: ScrollView
    private lateinit var headerBar: HeaderBar
    /**
     * This stays null unless initPreData finds non-empty stored JSON, and a null value leaves the
     * preview empty.
     */
    private var printResult: PrintResultInfo? = null

    override fun getLayoutResId(): Int = R.layout.activity_print_pre

    override fun injectComponent(settingComponent: SettingComponent) {
        settingComponent.injectPrintPreviewActivity(this)
    }

    /**
     * This must run before initWebView or any other use of these lateinit fields, or reading them
     * throws UninitializedPropertyAccessException.
     */
    private fun initViews() {
        headerBar = findViewById(R.id.tabBar)
        webView = findViewById(R.id.webView)
        contentText = findViewById(R.id.textView)
        qrImage = findViewById(R.id.qr_img)
        qrCodeTitle = findViewById(R.id.tvQRCodeTitle)
        scrollView = findViewById(R.id.bt_layout)
    }

    private fun initWebView() {
        //调试
        if (BaseConstant.DEBUG) {
            // This switch is static and process-wide, so it affects every WebView in the app and
            // is turned on only in debug builds.
            WebView.setWebContentsDebuggingEnabled(true)
        }

        // Caching is disabled with LOAD_NO_CACHE, so each load skips the cache while JavaScript,
        // DOM storage and file access stay on.
        val settings = webView.settings.apply {
            javaScriptEnabled = true//允许使用js
            blockNetworkImage = false
            mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
            javaScriptCanOpenWindowsAutomatically = true //支持通过JS打开新窗口
            domStorageEnabled = true
            allowFileAccess = true
            cacheMode = WebSettings.LOAD_NO_CACHE
        }

        webView.webViewClient = object : WebViewClient() {

            override fun onPageFinished(webView: WebView, s: String) {
                super.onPageFinished(webView, s)
                Log.e("webViewLog", "onPageFinished: ")
            }

            override fun onReceivedError(
                view: WebView,
                request: WebResourceRequest,
                error: WebResourceError
            ) {
                super.onReceivedError(view, request, error)
            }

            // A URL starting with one of the listed schemes goes to the system as an ACTION_VIEW
            // intent. If starting that activity throws, for example when no app handles the
            // scheme, the exception is swallowed and the URL is still consumed. Any other URL is
            // reloaded in this same view, so the method returns true in every case.
            override fun shouldOverrideUrlLoading(wv: WebView, url: String): Boolean {
                try {
                    if (url.startsWith("weixin://") //微信
                        || url.startsWith("alipays://") //支付宝
                        || url.startsWith("mailto:") //邮件
                        || url.startsWith("tel:") //电话
                        || url.startsWith("dianping://")
                    )//dianping://
                    {
                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                        startActivity(intent)
                        return true
                    }
                } catch (e: Exception) {
                    return true
                }

                // The header map makes every navigation routed through this method carry a Referer
                // header.
                val map = mutableMapOf("Referer" to "https://store.example")
                wv.loadUrl(url, map)
                return true
            }


            override fun onReceivedError(view: WebView, errorCode: Int, description: String, failingUrl: String) {
                super.onReceivedError(view, errorCode, description, failingUrl)
            }
        }

        webView.webChromeClient = object : WebChromeClient() {
            @SuppressLint("NewApi")
            override fun onShowFileChooser(
                webView: WebView,
                filePathCallback: ValueCallback<Array<Uri>>,
                fileChooserParams: WebChromeClient.FileChooserParams
            ): Boolean {
                //本地资源图片选择主要是修改此处代码
                return true
            }

            fun openFileChooser(uploadFile: ValueCallback<Uri>?, acceptType: String? = "") {
                // File selection is not handled here.
            }

            override fun openFileChooser(uploadFile: ValueCallback<Uri>?, acceptType: String?, capture: String?) {
                // The capture argument is dropped, and the call is forwarded to the two-argument
                // overload above.
                openFileChooser(uploadFile, acceptType)
            }
        }

    }

    override fun initPreData(savedInstanceState: Bundle?) {
        super.initPreData(savedInstanceState)
        // A null or empty stored string skips parsing and leaves printResult null.
        val json = AppPrefsUtils.getString("PrintResultInfo")
        if (!json.isNullOrEmpty()) printResult = JsonUtils.fromJson(json, PrintResultInfo::class.java)
    }

    override fun initPreViews(savedInstanceState: Bundle?) {
        super.initPreViews(savedInstanceState)

        initViews()
        initWebView()

        printResult?.let {
            // Only type 1 shows the text and the QR image; any other type sets both to gone.
            contentText.setVisibleOrGone(it.type == 1)

            qrImage.setVisibleOrGone(it.type == 1)

            // The content is itself JSON, and the HTML is read from its "content" key. For
            // example, {"content":"<p>hi</p>"} yields <p>hi</p>.
            val result = extractJsonString(it.content, "content")
            webView.setVisibleOrGone(true)
            // Both the default encoding and the MIME charset are UTF-8, so non-ASCII text renders
            // correctly. With a null base URL, relative links in the HTML have no base to resolve
            // against.
            webView.settings.defaultTextEncodingName = "utf-8"
            webView.loadDataWithBaseURL(null, result!!, "text/html; charset=UTF-8", null, null)
        }
    }

    private fun extractJsonString(json: String?, vararg keys: String): String? {
        // A null input becomes an empty string, and the keys are spread into the lookup. The
        // result is cast to String?, so a non-null value of any other type throws
        // ClassCastException.
        return JsonUtils.getValueByKeys(json ?: "", *keys) as String?
    }

}
