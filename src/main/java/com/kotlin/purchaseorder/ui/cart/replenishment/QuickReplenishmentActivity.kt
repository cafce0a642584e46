/*
 * Runs a quick-replenishment screen that lists a customer's recent goods under a row of category
 * tabs. The BUSINESSID extra is read and a selected "全部" tab is added first. Then the tab row is
 * bound and authorization elements are requested. Whether that request succeeds or fails,
 * categories are requested next, or the goods fragment is shown at once if there is no business
 * id. The category result, or its failure, shows the goods fragment, and any categories are added
 * as extra tabs. Clicking a tab makes its request current, marks it selected and passes the
 * request to the fragment.
 */
package com.kotlin.purchaseorder.ui.cart.replenishment

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.Toast
import androidx.fragment.app.FragmentTransaction
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.kotlin.base.data.protocol.authorization.AuthorizationElements
import com.kotlin.base.data.protocol.authorization.AuthorizationPages
import com.kotlin.base.utils.DisplayUtils
import com.kotlin.base.utils.ToastUtils
import com.kotlin.base.widgets.ToastHelper
import com.kotlin.base.widgets.toolbar.TextMarketHeaderBar
import com.kotlin.purchaseorder.R
import com.kotlin.purchaseorder.adapter.QuickReplenishmentTabAdapter
import com.kotlin.purchaseorder.data.protocol.cart.CartOrderClientInfo
import com.kotlin.purchaseorder.data.protocol.cart.QuickReplenishTabBean
import com.kotlin.purchaseorder.data.protocol.cart.RecentCategoryInfo
import com.kotlin.purchaseorder.data.protocol.cart.RecentGoodsCategoriesReq
import com.kotlin.purchaseorder.data.protocol.cart.RecentGoodsListReq
import com.kotlin.purchaseorder.injection.component.PurchaseOrderComponent
import com.kotlin.purchaseorder.ui.cart.base.BaseCartMvpActivity

class QuickReplenishmentActivity : BaseCartMvpActivity() {
    var loader: ToastHelper? = null
    var authorizationElements: AuthorizationElements? = null
    var recentGoodsFragment: RecentGoodsListFragment? = null

    private val orderContainer: FrameLayout by lazy { findViewById<FrameLayout>(R.id.mOrderContainer) }
    private val tabRecyclerView: RecyclerView by lazy { findViewById<RecyclerView>(R.id.tabRecyclerView) }
    private val tabLayoutMarketHeaderBar: TextMarketHeaderBar by lazy { findViewById<TextMarketHeaderBar>(R.id.mTabLayoutMarketHeaderBar) }

    private var tabAdapter: QuickReplenishmentTabAdapter? = null
    /**
     * Holds the "全部" tab at index 0, followed by any category tabs; selectTab matches tabs by id,
     * not by position.
     */
    private var tabs: MutableList<QuickReplenishTabBean>? = ArrayList()
    var clientInfo: CartOrderClientInfo = CartOrderClientInfo()
    var businessId: Long? = -1
    var recentGoodsReq: RecentGoodsListReq? = RecentGoodsListReq()

    private fun initTabAdapter() {
        tabRecyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        tabAdapter = QuickReplenishmentTabAdapter()
        tabAdapter?.openLoadAnimation(1)
        tabAdapter?.setPreLoadNumber(1)
        tabRecyclerView.adapter = tabAdapter
        tabAdapter?.setNewData(tabs)

        tabAdapter?.setOnItemClickListener { _, _, position ->
            tabs?.get(position)?.let {
                recentGoodsReq = it.recentGoodsListReq
                selectTab(it)
                // Before the fragment exists this call is skipped, but recentGoodsReq still
                // changes, and showRecentGoodsFragment builds the fragment from it.
                recentGoodsFragment?.updateRequest(recentGoodsReq)
            }
        }
    }

    private fun addAllTab() {
        tabs?.add(QuickReplenishTabBean().apply {
            // Category id 0 stands for all categories; a missing cart_client_id gives a null
            // client id.
            recentGoodsListReq = RecentGoodsListReq(clientInfo.cart_client_id?.toLong(), 0)
            title = "全部"
            id = 0
            selected = true
        }.also {
            // Makes the "全部" request current, so the fragment first opens on all goods.
            recentGoodsReq = it.recentGoodsListReq
        })
    }

    private fun addCategoryTabs(recentCategoryInfo: RecentCategoryInfo?) {
        recentCategoryInfo?.categories?.apply {
            forEachIndexed { index, category ->
                if (!TextUtils.isEmpty(category.categoryName)) {
                    tabs?.add(
                            QuickReplenishTabBean().apply {
                                recentGoodsListReq = RecentGoodsListReq(clientInfo.cart_client_id?.toLong(), category.categoryId)
                                title = category.categoryName
                                id = index + 1
                                selected = false
                            }
                    )
                }
            }
        }
    }

    private fun showRecentGoodsFragment() {
        val manager = supportFragmentManager
        manager.beginTransaction()
                .replace(R.id.mOrderContainer, RecentGoodsListFragment.newInstance(recentGoodsReq, authorizationElements).also {
                    recentGoodsFragment = it
                }, "RecentGoodsListFragment")
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                .commitAllowingStateLoss()
    }

    private fun onHelpClicked(view: View) {
        // The toast is placed at the header bar's y position plus the dp_127 dimension.
        ToastUtils.showWithOffset("快速补货显示最近 180 天该客\n户下过的商品", Toast.LENGTH_LONG, tabLayoutMarketHeaderBar.y.toInt() + DisplayUtils.getDimensionResPixels(R.dimen.dp_127))
    }

    private fun requestRecentCategories() {
        // -1 is both the field default and the intent fallback. Without a real id, no categories
        // are requested, and the goods list is shown with only the "全部" tab.
        if (businessId != -1L) {
            presenter.getRecentGoodsCategories("web/order-srv/v1/Common/RecentGoodsCategories", RecentGoodsCategoriesReq(businessId))
        } else {
            showRecentGoodsFragment()
        }
    }

    /**
     * Every tab whose id differs from data's is deselected, and data itself is marked selected;
     * for example, clicking id 3 clears ids 0 and 1 and selects 3.
     */
    private fun selectTab(data: QuickReplenishTabBean? = null) {
        tabs?.apply {
            forEach {
                if (it.id != data?.id) {
                    it.selected = false
                } else {
                    data?.selected = true
                }
            }
        }
        tabAdapter?.notifyDataSetChanged()
    }

    override fun initPreData(savedInstanceState: Bundle?) {
        // getLongExtra falls back to -1 when the extra is absent, so requestRecentCategories then
        // skips the category request.
        intent?.getLongExtra("BUSINESSID", -1)?.let {
            businessId = it
        }
        addAllTab()
    }

    override fun initPreViews(savedInstanceState: Bundle?) {
        tabLayoutMarketHeaderBar.rightIcon?.setOnClickListener {
            onHelpClicked(it)
        }
        initTabAdapter()
    }

    override fun initDataAfterViews() {
        // Starts the load chain; both the result and the error handler go on to
        // requestRecentCategories.
        presenter.getAuthorizationElements("web/ucenter-srv/v0/auth/elements", AuthorizationPages.RecentGoodsPage.pageName)
    }


    override fun onRecentCategoryResult(path: String, recentCategoryInfo: RecentCategoryInfo) {
        // The fragment is built from the current request, which is the "全部" one unless a tab was
        // clicked earlier.
        showRecentGoodsFragment()
        addCategoryTabs(recentCategoryInfo)
        // Re-sets the data so the newly appended category tabs are displayed.
        tabAdapter?.setNewData(tabs)
    }

    override fun onAuthorizationElementsResult(path: String, result: AuthorizationElements) {
        when (path) {
            "web/ucenter-srv/v0/auth/elements" -> {
                this.authorizationElements = result
                requestRecentCategories()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        loader?.release()
    }

    override fun onCommonInterceptorHandleError(msg: String?, path: String?, errNo: Long?, exception: Throwable?): Boolean {
        when (path) {
            "web/ucenter-srv/v0/auth/elements" -> {
                // On failure the page still loads, with no authorization elements passed to the
                // fragment.
                authorizationElements = null
                requestRecentCategories()
            }
            "web/order-srv/v1/Common/RecentGoodsCategories" -> {
                // If categories fail, the goods list is still shown, with only the "全部" tab.
                showRecentGoodsFragment()
            }
        }
        // The base class's error handling still runs after the fallbacks above.
        return super.onCommonInterceptorHandleError(msg, path, errNo, exception)
    }

    override fun setupComponent(orderCenterComponent: PurchaseOrderComponent?) {
        orderCenterComponent?.injectQuickReplenishmentActivity(this)
    }

    override fun getLayoutResId(): Int {
        return R.layout.p_activity_quick_replenishment
    }


}
