/*
 * Shows a payment page in a web view, with the account-opening screen's layout around it. When its
 * data is first set up it fetches a cash url from the settings repository, adds the login token
 * and loads it into the base class's `webView`. A loading indicator is shown before the request
 * and hidden when the page loads or the request fails. The back image finishes the activity.
 */
package com.kotlin.settingcenter.ui.setting.pay

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import com.kotlin.base.common.token
import com.kotlin.base.ext.subscribeWithLifecycleBinding
import com.kotlin.base.rx.SimpleObserver
import com.kotlin.base.utils.ErrorUtils
import com.kotlin.business.data.pay.CashUrlResponse
import com.kotlin.business.ui.BaseTcWebViewActivity
import com.kotlin.settingcenter.R
import com.kotlin.altaria.data.respository.CommonSettingRepository
import com.tencent.smtt.sdk.WebView

class OpenPaymentAccountH5Activity : BaseTcWebViewActivity()
{

    private val layoutTabBar by lazy { findViewById<RelativeLayout>(R.id.layoutTabBar) }
    private val imgViewBack by lazy { findViewById<ImageView>(R.id.imgViewBack) }
    /**
     * Looked up lazily from this layout; `initData` hands it to the base class as `webView`.
     */
    private val webView2 by lazy{ findViewById<WebView>(R.id.webView)}

    override fun onBackRequested()
    {
    }

    /**
     * Closes the loading indicator opened in `initDataAfterViews` once the page has loaded.
     */
    override fun onPageLoaded()
    {
        hideLoading()
    }

    override fun onPaymentAccountOpen(type: Int)
    {
    }

    override fun createWebView(): View?
    {
        return null
    }

    override fun getStartUrl(): String
    {
        return ""
    }

    override fun onCustomDetail(clientId: String?, type: Int)
    {
    }

    override fun onLogout()
    {
    }

    override fun onMenuClicked()
    {
    }


    override fun initPreViews(savedInstanceState: Bundle?)
    {
        super.initPreViews(savedInstanceState)
        // The back image closes this screen through `onBackClicked`.
        imgViewBack.setOnClickListener { onBackClicked(this,it) }
    }

    override fun getLayoutResId(): Int
    {
        return R.layout.activity_open_payment_account_h5
    }

    /**
     * `webView` must already be set by `initData` when the response arrives, because `onNext`
     * loads straight into it.
     */
    override fun initDataAfterViews()
    {
        super.initDataAfterViews()
        showLoadingSimple()
        CommonSettingRepository.getCashUrl().subscribeWithLifecycleBinding(object : SimpleObserver<CashUrlResponse>()
                                                                {
                                                                    override fun onNext(result: CashUrlResponse)
                                                                    {
                                                                        // The cash page needs the login token appended to its url
                                                                        val url = result.cashUrl + "&token=" + token
                                                                        webView.loadUrl(url)
                                                                    }

                                                                    override fun onError(e: Throwable)
                                                                    {
                                                                        // Hiding the indicator here matters because no page
                                                                        // load follows a failed request, so `onPageLoaded`
                                                                        // never hides it.
                                                                        ErrorUtils.showError(e)
                                                                        hideLoading()
                                                                    }
                                                                })
    }

    private fun onBackClicked(activity: OpenPaymentAccountH5Activity,
                              view: View)
    {
        activity.finish()
    }

    override fun initData()
    {
        // The base class loads into the web view from this layout
        webView = webView2
    }

    override fun loadStartUrl()
    {
    }
}
