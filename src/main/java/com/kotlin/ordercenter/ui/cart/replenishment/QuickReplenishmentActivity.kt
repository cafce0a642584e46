/*
 * Shows the goods a customer ordered recently, with a horizontal row of category tabs above one
 * goods-list fragment. initPreData reads the business id and seeds the "all" tab, and initPreViews
 * binds the tab list. initDataAfterViews loads authorization elements, and both their result and
 * their error lead on to the recent-categories request. That response shows the fragment and
 * appends the category tabs. A tab click swaps the shared goodsListReq and asks the existing
 * fragment to reload rather than creating a new one.
 */
package com.kotlin.ordercenter.ui.cart.replenishment

import android.os.Bundle
import android.text.TextUtils
import android.widget.FrameLayout
import androidx.fragment.app.FragmentTransaction
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.kotlin.base.data.protocol.authorization.AuthorizationElements
import com.kotlin.base.data.protocol.authorization.AuthorizationPages
import com.kotlin.base.data.protocol.cart.CartInfo
import com.kotlin.base.utils.DisplayUtils
import com.kotlin.base.utils.ToastUtils
import com.kotlin.base.widgets.ToastHelper
import com.kotlin.base.widgets.toolbar.TextMarketHeaderBar
import com.kotlin.ordercenter.R
import com.kotlin.ordercenter.adapter.QuickReplenishmentTabAdapter
import com.kotlin.ordercenter.data.protocol.cart.CartOrderClientInfo
import com.kotlin.ordercenter.data.protocol.cart.QuickReplenishTabBean
import com.kotlin.ordercenter.data.protocol.cart.RecentCategoryInfo
import com.kotlin.ordercenter.data.protocol.cart.RecentGoodsCategoriesReq
import com.kotlin.ordercenter.data.protocol.cart.RecentGoodsListReq
import com.kotlin.ordercenter.injection.component.OrderComponent
import com.kotlin.ordercenter.ui.cart.base.BaseCartMvpActivity

class QuickReplenishmentActivity : BaseCartMvpActivity() {

    override fun getLayoutResId(): Int { return R.layout.activity_quick_replenishment }

    private val orderContainer: FrameLayout by lazy { findViewById(R.id.mOrderContainer) }
    private val tabRecyclerView: RecyclerView by lazy { findViewById(R.id.tabRecyclerView) }
    private var tabAdapter: QuickReplenishmentTabAdapter? = null
    private val tabLayoutHeaderBar: TextMarketHeaderBar by lazy { findViewById(R.id.mTabLayoutMarketHeaderBar) }

    /**
     * Tab positions from the adapter index straight into this list, so the list handed to the
     * adapter and this one must keep the same order.
     */
    private var tabBeans: MutableList<QuickReplenishTabBean>? = mutableListOf()

    var authorizationElements: AuthorizationElements? = null
    var cartClientInfo: CartOrderClientInfo = CartOrderClientInfo()
    /**
     * Read from the "BUSINESSID" extra, and -1 marks it as absent.
     */
    var businessId: Long? = -1L
    var goodsListReq: RecentGoodsListReq? = RecentGoodsListReq()

    var toastHelper: ToastHelper? = null

    var goodsListFragment: RecentGoodsListFragment? = null

    override fun injectOrderComponent(orderCenterComponent: OrderComponent?) { orderCenterComponent?.inject(this) }
    override fun onCartItemResult(path: String, result: CartInfo, itemId: String) { }//to do nothing
    override fun initPreData(savedInstanceState: Bundle?) {
        intent?.let {
            businessId = it.getLongExtra("BUSINESSID", -1L)
        }
        // Runs before the views are set up, so the "all" tab is already in tabBeans when
        // initTabList gives the list to the adapter.
        addAllTab()
    }

    override fun initPreViews(savedInstanceState: Bundle?) {
        tabLayoutHeaderBar.rightIcon?.let {
            it.setOnClickListener {
                ToastUtils.showWithOffset("快速补货显示最近 180 天该客\n户下过的商品",
                    1,
                    tabLayoutHeaderBar.y.toInt().plus(DisplayUtils.getDimensionResPixels(R.dimen.dp_127))
                )
            }
        }
        initTabList()
    }

    override fun initDataAfterViews() {
        presenter.loadAuthorizationElements("web/ucenter-srv/v0/auth/elements", AuthorizationPages.RecentGoodsPage.pageName)
    }

    override fun onAuthorizationElementsResult(path: String, result: AuthorizationElements) {
        // Results for any other path are ignored here.
        if(path == "web/ucenter-srv/v0/auth/elements"){
            authorizationElements = result
            requestRecentCategories()
        }
    }

    override fun onRecentCategoryResult(path: String, recentCategoryInfo: RecentCategoryInfo) {
        //添加tab
        showRecentGoodsFragment()
        addCategoryTabs(recentCategoryInfo)
        tabAdapter?.setNewData(tabBeans)
    }

    override fun onCommonInterceptorHandleError(message: String?, path: String?, code: Long?, ex: Throwable?): Boolean {
        if (path == "web/ucenter-srv/v0/auth/elements"){
            // A failed authorization load still goes on to the categories with null elements, and
            // returning true keeps the base handler out of it.
            authorizationElements = null
            requestRecentCategories()
            return true
        }
        // When categories fail, the goods list is still shown with only the "all" tab, and the
        // base handler then runs.
        if (path == "web/order-srv/v1/Common/RecentGoodsCategories") showRecentGoodsFragment()
        return super.onCommonInterceptorHandleError(message, path, code, ex)
    }

    override fun onDestroy() {
        super.onDestroy()
        toastHelper?.release()
    }

    private fun addCategoryTabs(recentCategoryInfo: RecentCategoryInfo?){
        recentCategoryInfo?.categories?.let {
            // Ids start at 1 so they never clash with the "all" tab's 0. Skipped empty names still
            // use up an index, so categories [A, "", B] get ids 1 and 3.
            it.forEachIndexed { index, it->
                if(!TextUtils.isEmpty(it.categoryName)){
                    tabBeans?.let { it2->
                        it2.add(QuickReplenishTabBean().apply {
                            recentGoodsListReq = RecentGoodsListReq(cartClientInfo.cart_client_id?.toLong(), it.categoryId)
                            title = it.categoryName
                            id = index+1
                            selected = false
                        })
                    }
                }
            }
        }
    }

    private fun addAllTab(){
        tabBeans?.let {
            it.add(QuickReplenishTabBean().apply {
                // The "all" tab sends category id 0.
                recentGoodsListReq = RecentGoodsListReq(cartClientInfo.cart_client_id?.toLong(), 0L)
                title = "全部"
                id = 0
                selected = true
                goodsListReq = recentGoodsListReq
            })
        }
    }

    /**
     * Replaces whatever is in the container and keeps the new instance so tab clicks can reload
     * it. commitAllowingStateLoss lets this run even when a network callback arrives after the
     * state was saved.
     */
    private fun showRecentGoodsFragment(){
        supportFragmentManager
            .beginTransaction()
            .replace(R.id.mOrderContainer,
                RecentGoodsListFragment.newInstance(goodsListReq, authorizationElements).also { it.also { goodsListFragment = it }  }, "RecentGoodsListFragment")
            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
            .commitAllowingStateLoss()
    }

    private fun requestRecentCategories(){
        // Only the -1 default skips the request. A null or any other id loads categories. For
        // example, a missing extra gives -1, so the fragment shows at once with just the "all"
        // tab.
        if(businessId == null || businessId != -1L){
            presenter.loadRecentCategories("web/order-srv/v1/Common/RecentGoodsCategories", RecentGoodsCategoriesReq(businessId))
        }
        else showRecentGoodsFragment()
    }

    private fun initTabList(){
        val tabLinearLayoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        tabRecyclerView.layoutManager = tabLinearLayoutManager
        tabAdapter = QuickReplenishmentTabAdapter().also { it2->
            it2.openLoadAnimation(1)
            it2.setPreLoadNumber(1)
            tabRecyclerView.adapter = it2
            it2.setNewData(tabBeans)
        }
        // If no fragment exists yet, a click only changes the stored request and the highlighted
        // tab.
        tabAdapter?.setOnItemClickListener { _, _, position ->
            tabBeans?.get(position)?.let {
                goodsListReq = it.recentGoodsListReq
                selectTab(it)
                goodsListFragment?.setRequestAndReload(goodsListReq)
            }
        }
    }

    /**
     * Matches by id, marking the passed bean selected and every other bean unselected. With null,
     * no id matches, so all tabs end up unselected. The whole list is then redrawn.
     */
    private fun selectTab(data: QuickReplenishTabBean? = null){
        tabBeans?.let {
            it.forEach {
                if(it.id != data?.id){
                    it.selected = false
                }else {
                    data?.selected = true
                }
            }
        }
        tabAdapter?.notifyDataSetChanged()
    }
}
