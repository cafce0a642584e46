/*
 * Hosts one finance list fragment chosen by a FinanceFragmentType extra and passes filter changes
 * to it. initPreData reads the type, client id, client and optional start and end times from the
 * intent and derives a date tag from them. initPreViews then subscribes to FinanceFilterEvent,
 * builds the first CommonFinanceListReq and creates the fragment through FinanceFragmentFactory.
 * Except for the receipt verification list, it also shows a header icon that opens the filter
 * popup. buildRequest depends on the fields filled by initPreData, and the bus subscription lives
 * until onDestroy.
 */
package com.kotlin.clientcenter.ui.client.detail.finance.base

import android.os.Bundle
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import com.kotlin.base.ext.setVisibleOrGone
import com.kotlin.base.rx.bus.Bus
import com.kotlin.base.rx.bus.addToBus
import com.kotlin.base.ui.activity.BaseActivity
import com.kotlin.base.utils.DateUtils
import com.kotlin.base.widgets.toolbar.TextMarketHeaderBar
import com.kotlin.business.data.finance.base.CommonFinanceListReq
import com.kotlin.business.data.finance.base.copyDeep
import com.kotlin.clientcenter.R
import com.kotlin.elritor.data.protocol.bus.FinanceFilterEvent
import com.kotlin.elritor.data.protocol.client.Client
import com.kotlin.elritor.ui.client.detail.finance.base.BaseFinanceFragment
import com.kotlin.elritor.ui.client.detail.finance.base.FinanceFragmentFactory
import com.kotlin.elritor.ui.client.detail.finance.base.FinanceFragmentType
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.interfaces.XPopupCallback
import app.config.SupportConfig

class BaseFinanceFilterListActivity : BaseActivity() {


    override fun isNavigationBarDark(): Boolean = SupportConfig.IS_ENABLED

    override fun getLayoutResId(): Int {
        return R.layout.c_activity_base_finance_list
    }

    var fragmentType: FinanceFragmentType? = null
    var fragment: BaseFinanceFragment? = null
    /**
     * -1 is also the fallback used when the intent has no clientId extra.
     */
    var clientId: Long? = -1L
    var client: Client? = null
    var startTime: String? = null
    var endTime: String? = null
    var dateType: String? = null

    override fun initPreData(savedInstanceState: Bundle?) {
        intent?.getSerializableExtra("FinanceFragmentType")?.let { fragmentType = it as FinanceFragmentType }
        intent?.let { clientId = it.getLongExtra("clientId", -1) }
        intent?.getSerializableExtra("client")?.let { client = it as Client }
        // When the extra is missing, the current value is kept, which is null on first creation.
        startTime = intent?.getStringExtra("startTime") ?: startTime
        endTime = intent?.getStringExtra("endTime") ?: endTime
        // A tag is computed only when both times are present; it stays null otherwise, and
        // buildRequest treats null or empty as a custom range.
        if (startTime != null && endTime != null) dateType =
            DateUtils.matchIntervalTag(startTime!!, endTime!!)
    }

    override fun initPreViews(savedInstanceState: Bundle?) {
        // Subscribed before the fragment exists; events that arrive while fragment is null are
        // dropped.
        registerEventBus()

        mTabHeaderBar.setTitle(fragmentType?.value.orEmpty())
        val mCommonFinanceListReq = buildRequest(fragmentType)

        fragmentType?.let { type ->
            FinanceFragmentFactory.createFragment(
                type, mCommonFinanceListReq, client
            )?.let { createdFragment ->
                fragment = createdFragment
                replaceFragment(createdFragment)
            }
        }

        // The receipt verification list gets neither the filter icon nor the popup.
        mTabHeaderBar.rightIcon?.setVisibleOrGone(!isReceiptVerificationList(fragmentType))
        if (!isReceiptVerificationList(fragmentType)) {
            setupFilterPopup(mCommonFinanceListReq)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes the subscriptions that were attached with addToBus(this).
        Bus.removeSubscriptions(this)
    }

    private val main_fragment by lazy<FrameLayout> { findViewById(R.id.main_fragment) }
    private val mTabHeaderBar by lazy<TextMarketHeaderBar> { findViewById(R.id.mTabHeaderBar) }

    private fun replaceFragment(target: Fragment) {
        // commitAllowingStateLoss lets the replace go through even after state is saved, so the
        // change may not survive a state restore.
        supportFragmentManager
            .beginTransaction()
            .replace(R.id.main_fragment, target, "fragment")
            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
            .commitAllowingStateLoss()
    }

    /**
     * Volatile so the flag written here is visible across threads; it stops a second subscription
     * being added.
     */
    @Volatile
    var subscribed = false

    private fun registerEventBus() {
        if (subscribed) return
        subscribed = true

        Bus.bus.ofType(FinanceFilterEvent::class.java)
            .subscribe { event ->
                if (event.from == "CustomFinanceFilterPopupView") {
                    // The event's request reaches the fragment as received; each assignment inside
                    // apply keeps the field's own value.
                    val mCommonFinanceListReq = event.commonFinanceListReq?.apply {
                        startCreateAt = startCreateAt
                        endCreateAt = endCreateAt
                        quickTimeTagId = quickTimeTagId
                        isCustomTime = isCustomTime
                    }
                    fragment?.apply {
                        mCommonFinanceListReq?.let { refreshData(it) }
                    }
                }
            }.addToBus(this)
    }


    private fun buildRequest(type: FinanceFragmentType?): CommonFinanceListReq {
        // With no start time from the intent, the current month interval is used with the tag
        // "month". If only startTime was given, endTime stays null and dateType stays null.
        if (startTime == null) {
            val defaultInterval = DateUtils.getMonthInterval()
            startTime = defaultInterval.startTime
            endTime = defaultInterval.endTime
            dateType = "month"
        }

        // The receipt verification request has a fixed limit of 20 and no time filter at all.
        if (isReceiptVerificationList(type)) {
            return CommonFinanceListReq().apply {
                userId = clientId
                limit = 20
                isCustomTime = false
                quickTimeTagId = null
                startCreateAt = null
                endCreateAt = null
            }
        } else {
            return CommonFinanceListReq().apply {
                userId = clientId
                // Example: if the intent times match a tag, isCustomTime is false and
                // quickTimeTagId is that tag; if no tag matched, isCustomTime is true and the
                // explicit start and end are used.
                isCustomTime = dateType.isNullOrEmpty()
                quickTimeTagId = dateType
                startCreateAt = startTime
                endCreateAt = endTime
            }
        }
    }


    private fun setupFilterPopup(initCommonFinanceListReq: CommonFinanceListReq?) {
        // The popup is built on every call of this method and is captured by the icon's click
        // listener.
        var popupView: CustomFinanceFilterPopupView? = null
        if (popupView == null) {
            popupView =
                XPopup.Builder(this).atView(mTabHeaderBar).hasShadowBg(true)
                    .setPopupCallback(object : XPopupCallback {
                        override fun onShow(popupView: BasePopupView?) {

                        }

                        override fun onDismiss(popupView: BasePopupView?) {
                        }
                    })
                    .asCustom(CustomFinanceFilterPopupView(this, Bundle().apply {
                        putSerializable(
                            "COMMONFINANCELISTREQ",
                            initCommonFinanceListReq?.copyDeep()
                        )
                    })) as CustomFinanceFilterPopupView
        }

        mTabHeaderBar.rightIcon?.setOnClickListener { popupView?.show() }
    }

    /**
     * Compared with ==, so a null type is never a receipt verification list.
     */
    private fun isReceiptVerificationList(type: FinanceFragmentType?): Boolean =
        FinanceFragmentType.receiptVerificationListFragment == type
}
