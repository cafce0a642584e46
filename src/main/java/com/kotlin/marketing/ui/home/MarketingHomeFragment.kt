/*
 * Shows a promotion home screen with client, sharing and interaction counters, and shares a
 * company QR payload through WxShareManager. The lifecycle hooks wire things up: initViews assigns
 * the lateinit views, setListeners binds click and refresh actions, and loadAsyncData asks the
 * presenter for the homepage data and the QR reply. The replies come back through onHomePageInfo,
 * which fills the counters, and onCompanyShareQr, which stores shareQrResp for later sharing. A
 * CompanySwitchEvent on the bus clears that stored reply and repeats both requests.
 */
package com.kotlin.marketing.ui.home

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import com.gyf.immersionbar.ImmersionBar
import com.kotlin.base.common.BaseConstant
import com.kotlin.base.data.bus.CompanySwitchEvent
import com.kotlin.base.data.bus.HomeMenuEvent
import com.kotlin.base.data.protocol.share.CompanyShareQrResp
import com.kotlin.base.rx.bus.Bus
import com.kotlin.base.rx.bus.addToBus
import com.kotlin.base.widgets.keyboard.DisplayUtils
import com.kotlin.base.widgets.tkrefreshlayout.CommonRefreshView
import com.kotlin.base.widgets.toolbar.SelectLayoutMarketHeaderBar
import com.kotlin.business.data.share.MiniShareData
import com.kotlin.business.data.verified.VerifiedStatusType
import com.kotlin.business.utils.CompanyInfoCache
import com.kotlin.marketing.R
import com.kotlin.marketing.data.protocol.HomePageInfo
import com.kotlin.marketing.injection.component.MarketingComponent
import com.kotlin.marketing.ui.base.BasePromotionMvpFragment
import com.kotlin.marketing.ui.client.ClientInviteActivity
import com.kotlin.marketing.ui.client.ClientPromotionListActivity
import com.kotlin.marketing.ui.company.CompanyPromotionActivity
import com.kotlin.marketing.ui.goods.GoodsPromotionListActivity
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout
import com.umeng.socialize.UMShareAPI

import org.jetbrains.anko.support.v4.startActivity

import sharing.WxShareManager

/**
 * describe: 推广首页
 */
class MarketingHomeFragment : BasePromotionMvpFragment() {

    /**
     * Holds the latest QR reply from onCompanyShareQr. shareShop shares only while it is non-null,
     * and a company switch resets it to null.
     */
    var shareQrResp: CompanyShareQrResp? = null

    override fun setListeners() {

        // The subscription is registered against this fragment with addToBus and dropped in
        // onDestroy, so switch events stop reaching a destroyed fragment.
        Bus.bus.ofType(CompanySwitchEvent::class.java)
            .subscribe(onCompanySwitch())
            .addToBus(this)

        // Only pull-down refresh is used: load-more is turned off and no bottom view is set.
        refreshLayout.setEnableLoadmore(false)
        refreshLayout.setHeaderView(CommonRefreshView(context))
        refreshLayout.setBottomView(null)
        refreshLayout.setOnRefreshListener(object : RefreshListenerAdapter() {
            override fun onRefresh(refreshLayout: TwinklingRefreshLayout?) {
                // A pull waits 1000 ms and then runs loadAsyncData. The header spins until
                // onHomePageInfo or the error handler calls finishRefreshing.
                postDelayed(1000L, refreshHomeAction())
            }
        })

        // The left header icon does not open anything itself; it posts HomeMenuEvent for bus
        // subscribers to handle.
        mTabHeaderBar.leftIcon.setOnClickListener(openHomeMenu())
        tvClientInvent.setOnClickListener(startClientInvite())
        companyPromotion.setOnClickListener(openCompanyPromotion())
        goodsPromotion.setOnClickListener(openGoodsPromotion())
        clientPromotion.setOnClickListener(openClientPromotion())
        tvShop.setOnClickListener(shareShop())
    }

    override fun onContentViewReady(contentView: View) {
        //底部虚拟键支持
        if (DisplayUtils.isNavigationBarShown(contentView.context)) {
            // When a navigation bar is showing, bottom padding equal to its height keeps the
            // content above it. Otherwise the padding is left as it is.
            contentView.setPadding(0, 0, 0, ImmersionBar.getNavigationBarHeight(this))
        }
    }

    /**
     * Each lateinit view is assigned here. Reading any of them before this runs throws
     * UninitializedPropertyAccessException, so listeners and callbacks depend on this step.
     */
    override fun initViews(view: View) {
        mTabHeaderBar = view.findViewById(R.id.mTabHeaderBar)
        tvClientInvent = view.findViewById(R.id.tvClientInvent)
        tvShop = view.findViewById(R.id.tvShop)
        companyPromotion = view.findViewById(R.id.companyPromotion)
        tvAllClientCount = view.findViewById(R.id.tvAllClientCount)
        tvLoginCompanyCount = view.findViewById(R.id.tvLoginCompanyCount)
        tvNoLoginCompanyCount = view.findViewById(R.id.tvNoLoginCompanyCount)
        goodsPromotion = view.findViewById(R.id.goodsPromotion)
        tvShareCount = view.findViewById(R.id.tvShareCount)
        tvShareGoodCount = view.findViewById(R.id.tvShareGoodCount)
        tvShareStaffCount = view.findViewById(R.id.tvShareStaffCount)
        clientPromotion = view.findViewById(R.id.clientPromotion)
        tvInteractionCount = view.findViewById(R.id.tvInteractionCount)
        tvInteractionClient = view.findViewById(R.id.tvInteractionClient)
        tvInteractionStaff = view.findViewById(R.id.tvInteractionStaff)
        refreshLayout = view.findViewById(R.id.refreshLayout)
    }

    override fun getLayoutId() = R.layout.fragment_marketing_home

    override fun initData(savedInstanceState: Bundle?) {
        // activity!! throws if the fragment is not attached when initData runs.
        WxShareManager.register(activity!!.applicationContext)
    }

    override fun bindComponent(mComponent: MarketingComponent) {
        mComponent.injectMarketingHomeFragment(this)
    }

    /**
     * Sends two independent requests, and their replies may arrive in either order. The homepage
     * request goes out whenever a presenter exists, while the QR request depends on a cached
     * company id.
     */
    override fun loadAsyncData() {
        mPresenter?.loadHomePage("web/promotion-srv/v0/promotion/homepage")

        val companyId = CompanyInfoCache.loadCompanyInfo().companyId
        // With no cached company id, no QR request is made and shareQrResp keeps its current
        // value, which is null after a company switch.
        if (companyId != null) {
            mPresenter.loadCompanyShareQrcode(
                "web/share-srv/v0/company/qrcode",
                companyId
            )
        }
    }

    /**
     * A company switch reloads the homepage and the QR data. shareQrResp is cleared here, so it
     * stays null until the new reply arrives.
     */
    private fun onCompanySwitch(): (t: CompanySwitchEvent) -> Unit {
        return {
            shareQrResp = null
            loadAsyncData()
        }
    }

    private fun openHomeMenu(): (v: View) -> Unit {
        return {
            Bus.post(HomeMenuEvent())
        }
    }

    private fun openCompanyPromotion(): (v: View) -> Unit {
        return {
            startActivity<CompanyPromotionActivity>()
        }
    }

    private fun openGoodsPromotion(): (v: View) -> Unit {
        return {
            startActivity<GoodsPromotionListActivity>()
        }
    }

    private fun openClientPromotion(): (v: View) -> Unit {
        return {
            startActivity<ClientPromotionListActivity>()
        }
    }

    private fun startClientInvite(): (t: View) -> Unit {
        return {
            // 认证状态的比较结果未使用，始终跳转邀请页
            BaseConstant.verifiedStatus == VerifiedStatusType.VerifiedSuccess.key
            startActivity<ClientInviteActivity>()
        }
    }

    /**
     * The first branch shares the stored reply's shareParams. Without a reply, a tap only asks for
     * the QR again and shares nothing; a later tap can share once onCompanyShareQr has stored the
     * result.
     */
    private fun shareShop(): (t: View) -> Unit {
        return {
            val qrResp = shareQrResp
            if (qrResp != null) {
                WxShareManager.shareMiniDataToTimeline(
                    MiniShareData(
                        shareParams = qrResp.shareParams
                    )
                )
            } else {
                val companyId = CompanyInfoCache.loadCompanyInfo().companyId
                if (companyId != null) {
                    mPresenter.loadCompanyShareQrcode(
                        "web/share-srv/v0/company/qrcode",
                        companyId
                    )
                }
            }
        }
    }

    /**
     * Wrapped as a lambda so postDelayed can run the reload after the refresh delay.
     */
    private fun refreshHomeAction(): () -> Unit {
        return {
            loadAsyncData()
        }
    }

    /**
     * Stops the pull-down spinner, then fills the three counter groups. A missing nested value
     * shows as "0"; for example, a null company shows "0" in all three client counters.
     */
    override fun onHomePageInfo(path: String, result: HomePageInfo) {
        refreshLayout.finishRefreshing()
        refreshLayout.finishLoadmore()

        tvAllClientCount.text = "${result?.company?.clients ?: 0}"
        tvLoginCompanyCount.text = "${result?.company?.logins ?: 0}"
        tvNoLoginCompanyCount.text = "${result?.company?.unLogins ?: 0}"

        tvShareCount.text = "${result?.goods?.shares ?: 0}"
        tvShareGoodCount.text = "${result?.goods?.goods ?: 0}"
        tvShareStaffCount.text = "${result?.goods?.staffs ?: 0}"

        tvInteractionCount.text = "${result?.client?.total ?: 0}"
        tvInteractionClient.text = "${result?.client?.clients ?: 0}"
        tvInteractionStaff.text = "${result?.client?.staffs ?: 0}"
    }

    /**
     * Only stores the reply. Sharing happens on the next tap of tvShop, not here.
     */
    override fun onCompanyShareQr(path: String, result: CompanyShareQrResp) {
        shareQrResp = result
    }

    /**
     * Ends the refresh state on any request error so the header does not keep spinning, then lets
     * the base class decide the returned result.
     */
    override fun onCommonInterceptorHandleError(
        appCode: String?,
        path: String?,
        httpCode: Long?,
        error: Throwable?
    ): Boolean {
        refreshLayout.finishRefreshing()
        refreshLayout.finishLoadmore()
        return super.onCommonInterceptorHandleError(
            appCode,
            path,
            httpCode,
            error
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Passes activity results on to UMShareAPI so that share flows started from this fragment
        // receive their results.
        UMShareAPI.get(activity).onActivityResult(requestCode, resultCode, data);
    }

    override fun onDestroy() {
        // Subscriptions are removed before the base teardown, so no bus event can reload data into
        // a fragment that is being destroyed.
        Bus.removeSubscriptions(this)
        super.onDestroy()
    }

    /**
     * Assigned in initViews and used by setListeners, onHomePageInfo and the error handler to
     * start and stop refreshing.
     */
    private lateinit var refreshLayout: TwinklingRefreshLayout

    private lateinit var mTabHeaderBar: SelectLayoutMarketHeaderBar
    private lateinit var tvAllClientCount: TextView
    private lateinit var tvLoginCompanyCount: TextView
    private lateinit var tvNoLoginCompanyCount: TextView

    private lateinit var tvShareCount: TextView
    private lateinit var tvShareGoodCount: TextView
    private lateinit var tvShareStaffCount: TextView

    private lateinit var tvInteractionCount: TextView
    private lateinit var tvInteractionClient: TextView
    private lateinit var tvInteractionStaff: TextView

    private lateinit var tvClientInvent: TextView
    private lateinit var tvShop: TextView

    private lateinit var companyPromotion: RelativeLayout
    private lateinit var goodsPromotion: RelativeLayout
    private lateinit var clientPromotion: RelativeLayout
}
