/*
 * Hosts one finance list fragment for a client, picked by the FinanceFragmentType in the launching
 * intent. It builds a starting request for the current month with the quick tag "month", hands it
 * to FragmentFactory and shows the fragment. A filter popup opened from the header's right icon
 * gets its own copy of that request. Filter events posted on the Bus by the popup are sent to the
 * fragment's fetchList. The subscription is tied to this activity and removed in onDestroy.
 */
package com.kotlin.suppliercenter.ui.client.detail.finance.base

import android.os.Bundle
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import app.config.SupportConfig
import com.kotlin.base.rx.bus.Bus
import com.kotlin.base.rx.bus.addToBus
import com.kotlin.base.ui.activity.BaseActivity
import com.kotlin.base.utils.DateUtils
import com.kotlin.base.widgets.toolbar.TextMarketHeaderBar
import com.kotlin.business.data.finance.base.CommonFinanceListReq
import com.kotlin.business.data.finance.base.copyDeep
import com.kotlin.suppliercenter.R
import com.kotlin.suppliercenter.data.protocol.bus.FinanceFilterEvent
import com.kotlin.suppliercenter.data.protocol.client.Client
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.interfaces.SimpleCallback

class BaseFinanceFilterListActivity : BaseActivity() {
    private val mainFragmentContainer by lazy { findViewById<FrameLayout>(R.id.main_fragment) }
    private val tabHeaderBar by lazy { findViewById<TextMarketHeaderBar>(R.id.mTabHeaderBar) }
    var financeFragmentType: FinanceFragmentType? = null

    var fragment: BaseFinanceFragment? = null
    /**
     * 客户
     */
    var client: Client? = null

    @Volatile
    var subscribed = false
    /**
     * This stays -1 when the intent has no clientId extra, and the value goes straight into the
     * request.
     */
    var userId: Long? = -1

    override fun initPreData(savedInstanceState: Bundle?) {
        // The extra must be a FinanceFragmentType, or the cast throws.
        intent?.getSerializableExtra("FinanceFragmentType")?.let {
            financeFragmentType = it as FinanceFragmentType
        }
        intent?.let { userId = it.getLongExtra("clientId", -1) }
        intent?.getSerializableExtra("client")?.let {
            client = it as Client
        }


    }

    override fun initPreViews(savedInstanceState: Bundle?) {
        // The subscription is set up before the fragment exists. Events that arrive with no
        // fragment are dropped by the safe call on fragment.
        subscribeFinanceFilterEvents()
        tabHeaderBar.setTitle(financeFragmentType?.value ?: "")
        val commonFinanceListReq = CommonFinanceListReq()
        commonFinanceListReq.userId = userId
        commonFinanceListReq.isCustomTime = false
        commonFinanceListReq.quickTimeTagId = "month"
        // The start and end come from two separate getMonthInterval calls.
        commonFinanceListReq.startCreateAt = DateUtils.getMonthInterval().startTime
        commonFinanceListReq.endCreateAt = DateUtils.getMonthInterval().endTime

       // If the type is missing or the factory returns null, no fragment is shown and filter
       // events have nowhere to go.
       financeFragmentType?.let {
           FragmentFactory.createFragment(it, commonFinanceListReq, client)?.let { financeFragment ->
               this.fragment = financeFragment
               switchFragment(financeFragment)
           }
       }


        initFilterPopup(commonFinanceListReq)
    }


    private fun subscribeFinanceFilterEvents() {
        // 只订阅一次FinanceFilterEvent
        if (subscribed) return
        // The flag is set before observing, so a second call to this method adds no duplicate
        // handler.
        subscribed = true
        Bus.observe<FinanceFilterEvent>()
            .subscribe { event ->
                if (event.from == "CustomFinancePartShadowPopupView") {
                    val mCommonFinanceListReq = event.commonFinanceListReq
                    mCommonFinanceListReq?.startCreateAt = mCommonFinanceListReq?.startCreateAt
                    mCommonFinanceListReq?.endCreateAt = mCommonFinanceListReq?.endCreateAt
                    mCommonFinanceListReq?.quickTimeTagId = mCommonFinanceListReq?.quickTimeTagId
                    mCommonFinanceListReq?.isCustomTime = mCommonFinanceListReq?.isCustomTime
                    fragment?.fetchList(mCommonFinanceListReq)
                }



            }.addToBus(this)
    }

    /**
     * The popup receives copyDeep() of the starting request under the key COMMONFINANCELISTREQ,
     * and is built once per call.
     */
    private fun initFilterPopup(initCommonFinanceListReq: CommonFinanceListReq?) {
        var popupView: CustomFinanceFilterPopupView? = null
        if (popupView == null) {
            popupView = XPopup.Builder(this)
                .atView(tabHeaderBar)
                .hasShadowBg(true)
                .setPopupCallback(object : SimpleCallback() {})
                .asCustom(
                    CustomFinanceFilterPopupView(this, Bundle().apply {
                        putSerializable("COMMONFINANCELISTREQ", initCommonFinanceListReq?.copyDeep())
                    })) as CustomFinanceFilterPopupView
        }
        // Each tap shows the same popup instance built above.
        tabHeaderBar.rightIcon?.setOnClickListener {
            popupView!!.show()
        }
    }


    /**
     * This replaces whatever is in main_fragment under the tag "fragment". Committing while
     * allowing state loss means the switch can be lost if the state has already been saved.
     */
    private fun switchFragment(targetFragment: Fragment) {
        supportFragmentManager
            .beginTransaction()
            .replace(R.id.main_fragment, targetFragment, "fragment")
            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
            //解决 java.lang.IllegalStateException: Can not perform this action after onSaveInstanceState
            .commitAllowingStateLoss()
    }


    override fun getLayoutResId(): Int = R.layout.s_activity_base_finance_list

    override fun isNavigationBarDark(): Boolean = SupportConfig.IS_ENABLED


    override fun onDestroy() {
        super.onDestroy()
        // This pairs with addToBus(this) and drops the filter-event subscription made in
        // subscribeFinanceFilterEvents.
        Bus.removeSubscriptions(this)
    }
}
