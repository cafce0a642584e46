/*
 * Shows the goods list under a header bar that offers search, scanning, sorting, a menu button and
 * adding goods, and refreshes the list after screen results and bus events. initHeaderView
 * inflates and wires the bar, and onAuthorizationLoaded then sets the add icon and the scan alpha
 * from permissions. Sort choices arrive as SortItemBean events while GoodsSortPop is showing; each
 * one updates listReq, saves the choice to prefs and forces a refresh. Bus subscriptions are added
 * in restoreState and lazyLoad and are all removed in onDestroy.
 */
package com.kotlin.goodscenter.ui.home.fragment

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView
import com.kotlin.base.data.bus.HomeBottomTabClickEvent
import com.kotlin.base.data.bus.HomeMenuEvent
import com.kotlin.base.data.bus.HomeTabType
import com.kotlin.base.data.protocol.authorization.AuthorizationElements
import com.kotlin.base.data.protocol.authorization.AuthorizationPages
import com.kotlin.base.data.protocol.goods.detail.GoodsDetailBean
import com.kotlin.base.data.protocol.goods.detail.GoodsSearchOrderBy
import com.kotlin.base.data.protocol.goods.detail.GoodsSearchSort
import com.kotlin.base.data.protocol.itembean.SortItemBean
import com.kotlin.base.ext.setClickAction
import com.kotlin.base.ext.setDrawableResources
import com.kotlin.base.ext.setVisibleOrGone
import com.kotlin.base.ext.showFragmentToast
import com.kotlin.base.rx.bus.Bus
import com.kotlin.base.rx.bus.addToBus
import com.kotlin.base.utils.AppPrefsUtils
import com.kotlin.base.utils.GoodsListSortKeys
import com.kotlin.base.utils.isClickAllowed
import com.kotlin.base.widgets.toolbar.SearchFilterMarketHeaderBar
import com.kotlin.business.respository.AuthorizationRepository
import com.kotlin.goodscenter.R
import com.kotlin.goodscenter.data.protocol.event.GoodsListRefreshEvent
import com.kotlin.goodscenter.injection.component.GoodsActivityComponent
import com.kotlin.goodscenter.ui.base.BaseGoodsListRefreshFragment
import com.kotlin.goodscenter.ui.create.activity.GoodsCreateOrEditActivity
import com.kotlin.goodscenter.ui.home.dailog.GoodsSortPop
import com.kotlin.goodscenter.ui.search.activity.SearchGoodHomeActivity
import org.jetbrains.anko.support.v4.startActivityForResult

/**
 * 商品列表
 */
open class GoodsListFragment : BaseGoodsListRefreshFragment() {
    /**
     * Created on the first showPopup call and reused after that.
     */
    var popup: GoodsSortPop? = null
    var headerBar: SearchFilterMarketHeaderBar? = null
    var scrollListener: RecyclerView.OnScrollListener? = null
    /**
     * Starts at -1 until updateScrollState stores a real state.
     */
    var scrollState: Int = -1
    /**
     * Stays null until onAuthorizationLoaded runs. Every check compares with `== true`, so a null
     * value counts as no permission.
     */
    var authorization: AuthorizationElements? = null


    override fun onAuthorizationLoaded(goodsListAuthorization: AuthorizationElements?) {
        authorization = goodsListAuthorization
        updateAddIcon()
    }

    fun refreshIfReady() {
        // isHeaderVisible is set to true by a GoodsListRefreshEvent (see restoreState), so
        // becoming visible alone does not refresh.
        if (isHeaderVisible) {
            refreshGoodsList()
        }
    }

    private fun updateAddIcon() {
        // When the add permission is present, the normal add icon is shown; otherwise, including
        // when authorization is null, the disabled icon is shown.
        if (authorization?.hasAuthorization(AuthorizationPages.GoodsListPage.Elements.add) == true) {
            headerBar?.rightIcon?.setDrawableResources(com.kotlin.usercenter.R.drawable.navbar_icon_add_default)
        } else {
            headerBar?.rightIcon?.setDrawableResources(com.kotlin.usercenter.R.drawable.icon_add_white_disabled)
        }

        // The click reads authorization again at tap time. A user without permission gets the
        // toast instead of the create screen.
        headerBar?.rightIcon?.setOnClickListener {
            if (it.isClickAllowed()) {
                if (authorization?.hasAuthorization(AuthorizationPages.GoodsListPage.Elements.add) == true) {
                    startActivityForResult<GoodsCreateOrEditActivity>(createRequestCode)
                } else {
                    showFragmentToast("您没有“新增商品”权限\n无法进行相关操作")
                }
            }
        }
        // The scan icon looks enabled if the user may add goods or select goods in the cart page.
        // Only its alpha changes, because the click is wired in initHeaderBar regardless.
        val scanPermission =
            AuthorizationRepository.hasElementAuthorization(
                AuthorizationPages.GoodsListPage.pageName,
                AuthorizationPages.GoodsListPage.Elements.add
            ) ||
                    AuthorizationRepository.hasElementAuthorization(
                        AuthorizationPages.CartPage.pageName,
                        AuthorizationPages.CartPage.Elements.selectGoods
                    )
        if (scanPermission) {
            headerBar?.img_saoma?.alpha = 1.0f
        } else {
            headerBar?.img_saoma?.alpha = 0.4f
        }
    }

    private fun initSearchBar() {
        // The bar is made non-focusable so it never takes input itself. The touch listener turns
        // it into a button that opens the search screen.
        headerBar?.searchBar?.isFocusable = false
        headerBar?.searchBar?.isFocusableInTouchMode = false

        headerBar?.searchBar?.setOnClickListener(null)
        headerBar?.searchBar?.setOnTouchListener { view, motionEvent ->
            if (motionEvent.action == MotionEvent.ACTION_UP) {
                startActivityForResult<SearchGoodHomeActivity>(
                    searchRequestCode,
                    "warehouseId" to searchReq.warehouseId?.toLong()
                )
            }
            // Returning false leaves the event unconsumed, so the search screen opens on ACTION_UP
            // without blocking normal touch handling.
            false
        }
    }

    override fun renderGoodsList(list: List<GoodsDetailBean>?) {
    }


    override fun initHeaderView(mConterHeader: RelativeLayout?) {
        val headerView = LayoutInflater.from(activity)
            .inflate(R.layout.layout_goods_list_fragment_header, mConterHeader, true)
        headerBar = headerView?.findViewById(R.id.mSearchFilterMarketHeaderBar)
        initHeaderBar()
    }

    open fun initHeaderBar() {
        headerBar?.setVisibleOrGone(true)

        headerBar?.imageRight?.setOnClickListener {
            showPopup(headerBar!!)
        }

        headerBar?.img_saoma?.setClickAction {
            scanQRCode()
        }

        initSearchBar()
        headerBar?.leftIcon?.setOnClickListener {
            Bus.post(HomeMenuEvent())
        }
    }

    open fun showPopup(mHeaderBar: View) {
        // The popup is built once and reused. Later openings push the current `listReq` into
        // it instead.
        if (popup == null) {
            // The popup needs the fragment to be attached, because activity is forced non-null
            // here.
            popup = GoodsSortPop(activity!!, listReq)
            popup?.setAlignBackground(true)
        } else {
            popup?.updateReq(listReq)
        }
        popup?.showPopupWindow(mHeaderBar)
    }

    private fun openSearchCategory() {
        startActivityForResult<SearchGoodHomeActivity>(
            searchRequestCode,
            "warehouseId" to searchReq.warehouseId?.toLong(),
            "showOnlyCategory" to true
        )
    }


    override fun setComponent(mComponent: GoodsActivityComponent?) {
        mComponent?.injectGoodsListFragment(this)
    }

    override fun onResume() {
        super.onResume()
    }

    override fun isLazyLoad(): Boolean = true

    override fun lazyLoad() {
        super.lazyLoad()
        // isLazyLoad always returns true, so bus registration happens on the first lazy load.
        if (isLazyLoad()) {
            resisterBus()
        }
    }

     override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The list refreshes on any result for these two request codes, including a cancel,
        // because resultCode is not checked.
        if (requestCode == createRequestCode || requestCode == searchRequestCode) {
            refreshGoodsList()
        }
    }

    override fun resisterBus() {
        super.resisterBus()
        Bus.observe<SortItemBean>()
            .subscribe {
                // Events for another storeId are ignored. Sort events also need the popup to be
                // showing and groupId "goods_sort".
                if (it.module_type != storeId) {
                    return@subscribe
                }
                if (popup?.isShowing() == true) {
                    if (it.groupId == "goods_sort") {
                        popup?.dismiss()
                        // If curerntTag is not a String, tempOrderBy becomes null.
                        listReq.tempOrderBy = it.curerntTag as? String
                        listReq.tempSort = sortKeyOf(it)
                        // the list's request takes the saved goods-list sort (loadSearchGoodList): the choice is saved there
                        AppPrefsUtils.putString(GoodsListSortKeys.SORT_TYPE_KEY, if (it.curerntTag == GoodsSearchOrderBy.order.key) "sort_order" else "created_at", false)
                        AppPrefsUtils.putInt(GoodsListSortKeys.SORT_ORDER_KEY, if (it.sortUpSelect) 1 else 2, false)
                        // The true argument forces the refresh so the new sort takes effect at
                        // once.
                        refreshGoodsList(true)
                    }
                }
            }
            .addToBus(this)

        Bus.observe<HomeBottomTabClickEvent>()
            .subscribe {
                if (it.module_type != storeId) return@subscribe
                // A reload event refreshes the list for the GOODS or All tab after a post delay. A
                // non-reload event on the GOODS tab only reloads the cart goods.
                if (it.isReLoad) {
                    when (it.position) {
                        HomeTabType.GOODS.type, HomeTabType.All.type -> {
                            postDelayed {
                                refreshGoodsList(it.isReLoad)
                            }
                        }
                    }
                } else {
                    if (it.position == HomeTabType.GOODS.type) {
                        loadGoodsInCart()
                    }
                }
            }
            .addToBus(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // This drops every subscription added with addToBus(this), including the one made in
        // restoreState.
        Bus.removeSubscriptions(this)
    }

    private fun sortKeyOf(event: SortItemBean) =
        when {
            // sortUpSelect wins if both flags are set. If neither is set, the sort falls back to
            // DESC.
            event.sortUpSelect -> GoodsSearchSort.ASC.key
            event.sortDownSelect -> GoodsSearchSort.DESC.key
            else -> GoodsSearchSort.DESC.key
        }

    // 记录滚动状态并通知滚动监听
    private fun updateScrollState(state: Int) {
        scrollState = state
        // The state is always stored, but the listener is notified only once the list view exists.
        if (recyclerView != null) {
            scrollListener?.onScrollStateChanged(recyclerView!!, scrollState)
        }
    }

    override fun reloadGoodsList() {
        super.reloadGoodsList()
        // This keeps an already-built popup in sync with the reloaded request. If the popup was
        // never opened, nothing happens.
        popup?.updateReq(listReq)
    }

    fun search(keyword: String) {
        // Only the keyword changes here; the other searchReq fields keep their values.
        searchReq.keyword = keyword
        refreshGoodsList(force = true)
    }

    @SuppressLint("AutoDispose")
    override fun restoreState(savedInstanceState: Bundle?) {
        super.restoreState(savedInstanceState)
        // This is registered before lazyLoad's subscriptions, so a refresh event arriving early
        // still enables refreshIfReady.
        Bus.observe<GoodsListRefreshEvent>()
            .subscribe {
                isHeaderVisible = true
            }
            .addToBus(this)
    }

    fun refreshAdapter() {
        adapter?.refreshCostPermission()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // The fragment refreshes only when it becomes visible, and only when refreshIfReady allows
        // it.
        if (isVisibleToUser) {
            refreshIfReady()
        }
    }
}
