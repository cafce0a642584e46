/*
 * Shows a paged, searchable goods list with cart quantity controls, multi-select batch actions,
 * barcode scanning, tag printing and sharing. Search criteria from startSearch or the activity's
 * SearchGoodsViewModel are copied into searchGoodReq, and loadData then fetches the cart map and
 * the goods page in parallel coroutines before rebuilding the adapter. Pull-to-refresh and
 * load-more go through refreshData or loadMore, then loadGoodsList and the presenter, whose
 * results come back through the onCommon… callbacks, routed by comparing the request path string.
 * mItemList is a view of the adapter's data, so every list change edits the adapter's list
 * directly. The isRefreshing and isLoadingMore flags keep a refresh and a load-more from
 * overlapping.
 */
package com.kotlin.goodscenter.ui.search.fragment

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.amulyakhare.textdrawable.TextDrawable
import com.kotlin.base.adapter.CartItemActionListener
import com.kotlin.base.common.BaseApplication
import com.kotlin.base.common.BaseConstant
import com.kotlin.base.data.DeleteEvent
import com.kotlin.base.data.bus.PrintContentEvent
import com.kotlin.base.data.protocol.BarCodeReq
import com.kotlin.base.data.protocol.BuyInfo
import com.kotlin.base.data.protocol.TagPrintReq
import com.kotlin.base.data.protocol.TagPrintResultInfo
import com.kotlin.base.data.protocol.authorization.AuthorizationElements
import com.kotlin.base.data.protocol.authorization.AuthorizationPages
import com.kotlin.base.data.protocol.cart.CartInfo
import com.kotlin.base.data.protocol.cart.DeleteGoodsCartReq
import com.kotlin.base.data.protocol.cart.GoodsInCartBean
import com.kotlin.base.data.protocol.cart.GoodsListInCartReq
import com.kotlin.base.data.protocol.cart.GoodsListInCartRes
import com.kotlin.base.data.protocol.goods.CheckGoodsOrderStateReq
import com.kotlin.base.data.protocol.goods.GoodsListBatchResp
import com.kotlin.base.data.protocol.goods.PurchasePriceType
import com.kotlin.base.data.protocol.goods.detail.GoodsDetailBean
import com.kotlin.base.data.protocol.goods.detail.GoodsDetailBeanListInfo
import com.kotlin.base.data.protocol.goods.detail.GoodsDetailBeanListReq
import com.kotlin.base.data.protocol.goods.detail.GoodsDetailBeanReq
import com.kotlin.base.data.protocol.goods.detail.GoodsInLib
import com.kotlin.base.data.protocol.goods.detail.SearchGoodListBean
import com.kotlin.base.data.protocol.goods.edit.Category
import com.kotlin.base.data.protocol.inventory.InventoryGoodsInfoReq
import com.kotlin.base.data.protocol.inventory.InventoryInfoBean
import com.kotlin.base.data.protocol.itembean.SortItemBean
import com.kotlin.base.data.protocol.order.OrderType
import com.kotlin.base.data.protocol.share.GoodsShareQrResp
import com.kotlin.base.data.utils.HttpBusinessConstant
import com.kotlin.base.ext.subscribeWithLifecycleBinding
import com.kotlin.base.ext.showFragmentToast
import com.kotlin.base.manager.GoodsChangeListener
import com.kotlin.base.manager.GoodsChangeNotifier
import com.kotlin.base.rx.SimpleObserver
import com.kotlin.base.rx.bus.Bus
import com.kotlin.base.rx.bus.addToBus
import com.kotlin.base.service.ApiService
import com.kotlin.base.utils.LogUtils
import com.kotlin.base.utils.DisplayUtils
import com.kotlin.base.utils.ToastUtils
import com.kotlin.base.utils.SettingManager
import com.kotlin.base.common.AppSettings
import com.kotlin.base.widgets.TipDialog
import com.kotlin.base.widgets.tkrefreshlayout.CommonLoadingView
import com.kotlin.base.widgets.tkrefreshlayout.CommonRefreshView
import com.kotlin.business.data.pay.OrderRefreshEvent
import com.kotlin.business.data.share.MiniShareData
import com.kotlin.business.respository.AuthorizationRepository
import com.kotlin.business.ui.HwScanQRCodeActivity
import com.kotlin.base.widgets.RedTipDialog
import com.kotlin.business.utils.AccountInfoCache
import com.kotlin.business.utils.parseDoubleOrZero
import com.kotlin.business.utils.showQuickAdapterEmptyView
import com.kotlin.goodscenter.R
import com.kotlin.goodscenter.adapter.GoodsListCategoryAdapter
import com.kotlin.goodscenter.data.protocol.ActionType
import com.kotlin.goodscenter.data.protocol.FilterBean
import com.kotlin.goodscenter.data.protocol.GoodsAddBean
import com.kotlin.goodscenter.data.protocol.GoodsBatchUpdateReq
import com.kotlin.goodscenter.data.protocol.GoodsCategory
import com.kotlin.goodscenter.data.protocol.ModifyPriceParams
import com.kotlin.goodscenter.data.protocol.ModifyTagParams
import com.kotlin.goodscenter.data.protocol.SearchGoodReq
import com.kotlin.goodscenter.data.protocol.SorterBean
import com.kotlin.goodscenter.data.respository.GoodsPickRepository
import com.kotlin.goodscenter.injection.component.GoodsActivityComponent
import com.kotlin.goodscenter.ui.base.BaseGoodsMvpFragment
import com.kotlin.goodscenter.ui.create.activity.GoodsCreateOrEditActivity
import com.kotlin.goodscenter.ui.create.activity.GoodsTagSelectActivity
import com.kotlin.goodscenter.ui.create.scan.ScanAddCartDialogFragment
import com.kotlin.goodscenter.ui.create.scan.ScanAddGoodsDialogFragment
import com.kotlin.goodscenter.ui.detail.activity.GoodsDetailActivity
import com.kotlin.goodscenter.ui.detail.share.GoodsCoverImageShareActivity
import com.kotlin.goodscenter.ui.detail.share.GoodsShareBottomDialogFragment
import com.kotlin.goodscenter.ui.home.activity.GoodsPriceBatchModifyActivity
import com.kotlin.altaria.data.protocol.goods.GoodsConfig
import com.kotlin.settingcenter.ui.setting.print.PrintSettingActivity
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout
import com.yanzhenjie.recyclerview.SwipeMenu
import com.yanzhenjie.recyclerview.SwipeMenuCreator
import com.yanzhenjie.recyclerview.SwipeMenuItem
import com.yanzhenjie.recyclerview.SwipeRecyclerView
import com.yanzhenjie.recyclerview.widget.DefaultItemDecoration
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import listing.ListState
import org.jetbrains.anko.support.v4.startActivity
import org.jetbrains.anko.support.v4.startActivityForResult
import app.search.SearchCallback
import sharing.WxShareManager
import kotlin.math.min
import com.kotlin.base.ext.toDoubleOrZeroLegacy

/**
 * Desc ：商品分类 列表
 */
class GoodsCategoryListFragment : BaseGoodsMvpFragment(), SearchCallback, GoodsChangeListener {
    // 销售开单进入时不显示左侧分类栏（GoodsCategoryActivity 设为 false）
    var needShowLeft: Boolean = true

    /**
     * Request codes for startActivityForResult. onActivityResult acts on TAG_SELECT, MODIFY_PRICE,
     * GOODS_EDIT and scanRequestCode, and REQUEST_CODE_GOODS_DETAIL is what gotoGoodsOrderDetail
     * launches with.
     */
    companion object {

        val REQUEST_CODE_DEFAULT = 100
        val REQUEST_CODE_TAG_SELECT = 200
        val REQUEST_CODE_MODIFY_PRICE = 300
        val REQUEST_CODE_CATEGORY = 400
        val REQUEST_CODE_GOODS_DETAIL = 500
        val REQUEST_CODE_SEARCH = 600
        val REQUEST_CODE_SHARE = 700
        val REQUEST_CODE_GOODS_EDIT = 800

        var pageTag: String? = null
    }

    /**
     * Mutable search criteria shared by every search path. Filter, sorter and warehouse are
     * written in place by startSearch and the ViewModel observer, and loadData or loadGoodsList
     * add company, user, price type and offset just before each request. warehouseId is also read
     * to choose which inventory entry a refreshed goods shows.
     */
    var searchGoodReq: SearchGoodReq = SearchGoodReq()

    var listState: ListState = ListState()

    var isDataLoaded: Boolean = false

    var onNoAuthorization: ((isClick: Boolean) -> Unit)? = null

    /**
     * Read once when the fragment is constructed and sent as the order type of every cart query in
     * loadCartItems, so later changes to BaseConstant.orderType do not affect it.
     */
    var moduleType: String? = BaseConstant.orderType

    /**
     * Cart item ids whose removal was requested, in insertion order. The value becomes true when
     * the delete result reports an empty cart. The next save for that item id then drops the id so
     * the item is saved as a new cart entry.
     */
    val deleteTags: MutableMap<String, Boolean> = LinkedHashMap()

    /**
     * Read by onHiddenChanged: when the fragment becomes visible with this set, a refresh runs and
     * the flag is cleared, so one request produces one reload.
     */
    var needRefresh: Boolean = false

    /**
     * 商品标签参数
     */
    var tagIds: List<Int>? = null

    /**
     * 批量改价参数
     */
    var modifyPriceParams: ModifyPriceParams? = null

    /**
     * Stays null until the first initRecycList call and then acts as a guard, so the adapter's
     * cart listener is installed only once even if authorization results arrive again.
     */
    var listItemDecoration: RecyclerView.ItemDecoration? = null

    /**
     * Read when goodsDetailBeanListReq is first built and again by resetAndRefresh when that
     * request is rebuilt.
     */
    var isNeedShowCart: Boolean = false

    var shareBottomDialogFragment: GoodsShareBottomDialogFragment? = null

    /**
     * Copied into the adapter's needCheckPositiveNegativeSame each time initRecycList runs.
     */
    var isNeedCheck: Boolean = true

    /**
     * Paging request for the goods list. loadMore and refreshData set `from`, getFromOffset
     * multiplies by its `size`, and resetAndRefresh replaces the whole object while keeping
     * showCartInfo.
     */
    @Volatile
    var goodsDetailBeanListReq: GoodsDetailBeanListReq =
        GoodsDetailBeanListReq.initRequestParams(showCartInfo = isNeedShowCart)

    /**
     * True from the moment loadMore sends a request until the posted result handler or a search
     * error clears it; while it is true, loadMore and a non-forced refreshData do nothing.
     */
    protected var isLoadingMore: Boolean = false

    /**
     * Set before a refresh request or the coroutine loads and cleared when they finish or fail.
     * onCommonGoodsListResult uses it to decide between replacing and appending.
     */
    protected var isRefreshing: Boolean = false

    /**
     * Count of pages already loaded for goodsDetailBeanListReq. It is 0 before a refresh, becomes
     * 1 when the refresh result lands and grows by 1 per load-more result.
     */
    private var goodsListFromOffset: Long = 0L

    private var loadedPageCount: Int = 0

    /**
     * Cleared when a GetGoods result flagged as coming from a finished image upload is applied to
     * its row.
     */
    private var isUploadingImage: Boolean = false

    /**
     * 最近点击那一项 的坐标
     */
    @Volatile
    protected var lastClickPosition: Int? = null

    /**
     * The initial instance is replaced in initData by goodsCategoryAdapter(), which supplies the
     * item layout. mItemList always reads whichever adapter is current.
     */
    var goodsCategoryAdapter: GoodsListCategoryAdapter? = GoodsListCategoryAdapter(data = ArrayList())

    // 列表数据始终取自 adapter
    protected var mItemList: MutableList<GoodsDetailBean> = ArrayList()
        get() = goodsCategoryAdapter?.data as MutableList<GoodsDetailBean>

    /**
     * 用户功能权限要素
     */
    var authorizationElements: AuthorizationElements? = null

    /**
     * Only its selectChildren tree is read, by getSelectCategoryList, to collect the chosen leaf
     * categories.
     */
    var goodsCategory: GoodsCategory = GoodsCategory()

    /**
     * Copied to the adapter's showCartInfo in initData, so it must be set before the views are
     * initialised to take effect.
     */
    var enableCartOperation: Boolean = true

    // 销售价类型为最近售价时需要加载最近价格
    var priceFlag: Boolean =
        BaseConstant.tagName == PurchasePriceType.LASTTIME_PRICE.priceTypeId.toString()

    /**
     * Chosen once at construction: the purchase order type uses the purchase goods page, and any
     * other type uses the general goods list page. loadAsyncData sends this name when fetching
     * permissions.
     */
    var authorizationPageName: String = if (BaseConstant.orderType == OrderType.purchase.key) {
        AuthorizationPages.PurchaseGoodsListPage.pageName
    } else {
        AuthorizationPages.GoodsListPage.pageName
    }

    /**
     * Makes resisterBus idempotent, so the bus events are subscribed only once per fragment
     * instance.
     */
    @Volatile
    var isBusRegistered: Boolean = false

    /**
     * Cache for createItemDecoration, so repeated calls return the same divider object.
     */
    var itemDecoration: RecyclerView.ItemDecoration? = null

    /**
     * Records which right-swipe menu layout was last built: 1 means only the print item, 2 means
     * print and options, 3 means print, edit and options. It is reset to 0 at the start of each
     * build.
     */
    var swipeMenuState: Int = 0

    /**
     * Builds each row's right-swipe menu from the loaded authorization elements. The print item is
     * always added first. If neither edit nor delete is allowed the menu stops there; otherwise an
     * edit item is added when edit is allowed, followed by the options item.
     */
    private val swipeMenuCreator: SwipeMenuCreator = object : SwipeMenuCreator {
        override fun onCreateMenu(swipeLeftMenu: SwipeMenu, swipeRightMenu: SwipeMenu, position: Int) {
            swipeMenuState = 0
            // All items share one width from a dimension resource and fill the row height. Each
            // icon is a small white-text rectangle drawn by TextDrawable at a fixed 29×18 dp size.
            val width = resources.getDimensionPixelSize(R.dimen.theme_dimes_form_item_general_height_60dp)
            val textSize = DisplayUtils.getDimensionResPixels(R.dimen.dp_14)
            val tagDrawable = TextDrawable.builder().beginConfig().textColor(-1).useFont(Typeface.DEFAULT).fontSize(textSize)
                .width(DisplayUtils.getDimensionResPixels(R.dimen.dp_29))
                .height(DisplayUtils.getDimensionResPixels(R.dimen.dp_18)).endConfig().buildRect("标签", 0)
            swipeRightMenu.addMenuItem(
                SwipeMenuItem(activity)
                    .setBackground(R.drawable.ic_action_goods_tag).setText("打印").setTextSize(textSize).setTextColor(Color.WHITE)
                    .setWidth(width).setHeight(ViewGroup.LayoutParams.MATCH_PARENT).setImage(tagDrawable)
            )
            // Checks the goods list page elements, which are looked up in authorizationElements;
            // before the permission result arrives, that value is still null.
            val elements = AuthorizationPages.GoodsListPage.Elements
            if (!hasAuthorization(authorizationElements, elements.edit)
                && !hasAuthorization(authorizationElements, elements.delete)
            ) {
                // State 1 marks the print-only menu; returning here skips both the edit and the
                // options items.
                swipeMenuState = 1
                return
            }
            if (hasAuthorization(authorizationElements, elements.edit)) {
                val editDrawable = TextDrawable.builder().beginConfig().textColor(-1).useFont(Typeface.DEFAULT).fontSize(textSize)
                    .width(DisplayUtils.getDimensionResPixels(R.dimen.dp_29))
                    .height(DisplayUtils.getDimensionResPixels(R.dimen.dp_18)).endConfig().buildRect("编辑", 0)
                swipeRightMenu.addMenuItem(
                    SwipeMenuItem(activity)
                        .setBackground(R.drawable.ic_action_goods_edit).setText("商品").setTextSize(textSize).setTextColor(Color.WHITE)
                        .setWidth(width).setHeight(ViewGroup.LayoutParams.MATCH_PARENT).setImage(editDrawable)
                )
                // State 3 is set only after the edit item has been added; state 2 means delete is
                // allowed but edit is not.
                swipeMenuState = 3
            } else {
                swipeMenuState = 2
            }
            val optionDrawable = TextDrawable.builder().beginConfig().textColor(-1).useFont(Typeface.DEFAULT).fontSize(textSize)
                .width(DisplayUtils.getDimensionResPixels(R.dimen.dp_29))
                .height(DisplayUtils.getDimensionResPixels(R.dimen.dp_18)).endConfig().buildRect("多选", 0)
            // The options item is reached only when edit or delete is allowed, so it appears in
            // states 2 and 3.
            swipeRightMenu.addMenuItem(
                SwipeMenuItem(activity)
                    .setBackground(R.drawable.ic_action_goods_option).setText("操作").setTextSize(textSize).setTextColor(Color.WHITE)
                    .setWidth(width).setHeight(ViewGroup.LayoutParams.MATCH_PARENT).setImage(optionDrawable)
            )
        }
    }

    /**
     * Barcode returned by the scanner screen, used to search goods. It is reset to null when a
     * scan returns no code and at the start of every new scan.
     */
    var scanCode: String? = null

    /**
     * True from startScan until a scan result arrives without a code. A result that does carry a
     * code leaves it true.
     */
    var isScanning: Boolean = false

    /**
     * Request code for the scanner activity; onActivityResult matches it to read the "ScanQRCode"
     * extra.
     */
    val scanRequestCode = 2000

    // 首次 onResume 不重新加载购物车数据
    var isFirstLoad: Boolean = true

    /**
     * Set after opening the create screen for a goods found in the goods library. The next
     * onResume clears it and starts a new scan, so continuous scanning resumes after the user
     * comes back.
     */
    var needRescan: Boolean = false

    /**
     * Used as the request code when a scanned goods detail is opened while continuous scanning is
     * on.
     */
    val paginationStart = 700

    /**
     * Used as the request code when a scanned goods detail is opened while continuous scanning is
     * off.
     */
    val paginationLimit = 100

    private lateinit var fragmentBottomLayout: FrameLayout
    private lateinit var refreshLayout: TwinklingRefreshLayout
    private lateinit var mRecyclerView: SwipeRecyclerView

    private lateinit var rootView: LinearLayout
    private lateinit var tvCheckout: CheckBox
    private lateinit var tvCheckoutTip: TextView
    private lateinit var cancel: Button
    private lateinit var option: Button
    private lateinit var optionLayout: RelativeLayout
    private lateinit var tvTip: TextView
    private lateinit var tvSelectGoodsMount: TextView
    private lateinit var openOrder: TextView
    private lateinit var shareLayout: RelativeLayout
    private lateinit var tvCancelSelect: TextView
    private lateinit var bottomShareLayout: RelativeLayout

    override fun getLayoutId(): Int = R.layout.fragment_goods_category_list

    override fun isOpenAsyncLoadLayout(): Boolean = true

    /**
     * Injects this fragment through the goods activity component; a null component performs no
     * injection.
     */
    override fun setComponent(mComponent: GoodsActivityComponent?) {
        mComponent?.injectGoodsCategoryListFragment(this)
    }

    /**
     * Relies on the views bound in initViews, since it touches the lateinit refreshLayout and
     * mRecyclerView. It installs the refresh header and footer, a vertical layout manager and a
     * fresh adapter built with the item layout.
     */
    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        refreshLayout.setHeaderView(CommonRefreshView(context))
        refreshLayout.setBottomView(CommonLoadingView(context))
        val layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        mRecyclerView.layoutManager = layoutManager
        goodsCategoryAdapter = goodsCategoryAdapter()
        mRecyclerView.adapter = goodsCategoryAdapter
        goodsCategoryAdapter?.showCartInfo = enableCartOperation
        // A preload number of 1 is passed to the adapter's setPreLoadNumber.
        goodsCategoryAdapter?.setPreLoadNumber(1)
    }

    override fun setListeners() {
        // Pull-down waits 200 ms before refreshData and pull-up waits 10 ms before loadMore. Both
        // still go through the isRefreshing and isLoadingMore guards.
        refreshLayout.setOnRefreshListener(object : RefreshListenerAdapter() {
            override fun onRefresh(refreshLayout: TwinklingRefreshLayout?) {
                postDelayed(200L) {
                    refreshData()
                }
            }

            override fun onLoadMore(refreshLayout: TwinklingRefreshLayout?) {
                postDelayed(10L) {
                    loadMore()
                }
            }
        })
    }

    //获商品创建配置
    override fun commonGetGoodsConfig(path: String, result: GoodsConfig) {

    }

    /**
     * Runs on every authorization result. The cart listener is created only on the first call,
     * guarded by listItemDecoration, while the permission-dependent adapter fields are refreshed
     * on every call.
     */
    private fun initRecycList(result: AuthorizationElements? = null) {
        if (listItemDecoration == null) {
            listItemDecoration = createItemDecoration()
            goodsCategoryAdapter?.listener = object : CartItemActionListener<GoodsDetailBean> {
                override fun onAddSubCartGoods(t: GoodsDetailBean?, goodsInCartBean: GoodsInCartBean, positon: Int, itemView: View?) {
                    // A quantity of 0 on an item that already has a cart id is a removal. The id
                    // is recorded as false in deleteTags and a delete request is sent;
                    // onCommonCartInfoResult later handles its result.
                    if (goodsInCartBean.number == 0.0 && !TextUtils.isEmpty(goodsInCartBean.itemId)) {
                        goodsInCartBean.itemId?.let {
                            deleteTags[it] = false
                        }
                        mPresenter.deleteFromCart(
                            ApiService.deleteGoodsPath,
                            DeleteGoodsCartReq(goodsInCartBean.itemId)
                        )
                    } else {
                        // If a previous delete left the cart empty, the stored id no longer
                        // exists. The id is dropped so the save creates a new cart item, and all
                        // flags are cleared.
                        if (deleteTags[goodsInCartBean.itemId] == true) {
                            goodsInCartBean.itemId = null
                            deleteTags.clear()
                        }
                        mPresenter.saveCartGoods(ApiService.saveGoodsPath, goodsInCartBean)
                    }
                }

                // Remembers the row so a later refreshGoodsDetail or an id-0 result can find it,
                // then opens the detail screen on its child-info tab.
                override fun onGoodsDetail(t: GoodsDetailBean?, position: Int, itemView: View) {
                    lastClickPosition = position
                    gotoGoodsOrderDetail(mItemList[position])
                }

                // Same as onGoodsDetail but opens the detail screen on the sales-info tab.
                override fun onOrderDetail(t: GoodsDetailBean?, positon: Int, itemView: View) {
                    lastClickPosition = positon
                    gotoGoodsOrderDetail(mItemList[positon], true)
                }
            }
        }
        goodsCategoryAdapter?.let { adapter ->
            adapter.needCheckPositiveNegativeSame = isNeedCheck
            // The goodsAdd element on the goods list page decides whether the adapter allows cart
            // actions. When it does not, the adapter's onNoAuthorization shows the no-permission
            // toast.
            adapter.hasAuthorization = hasAuthorization(
                result,
                AuthorizationPages.GoodsListPage.Elements.goodsAdd
            )
            adapter.onNoAuthorization = {
                showFragmentToast("您没有“开单”权限\n无法进行相关操作")
            }
        }

        goodsDetailBeanListReq.showCartInfo!!
        setEmptyHolerView(false)
    }

    /**
     * 重置请求参数并刷新商品列表
     */
    fun resetAndRefresh() {
        goodsDetailBeanListReq = GoodsDetailBeanListReq.initRequestParams(
            goodsDetailBeanListReq.showCartInfo,
            isNeedShowCart
        )
        refreshData()
    }

    /**
     * 列表为空时显示空页面
     */
    protected fun setEmptyHolerView(controllSwipeItemMenuEnabled: Boolean = true) {
        // Swipe menus are enabled only when rows exist, so an empty list cannot be swiped. An
        // empty list also gets a placeholder whose tap calls refreshData. activity!! throws if the
        // fragment is detached.
        mRecyclerView.setSwipeItemMenuEnabled(!mItemList.isNullOrEmpty())
        if (mItemList.isNullOrEmpty()) {
            goodsCategoryAdapter?.let { adapter ->
                val fragmentActivity = activity!!
                adapter.showQuickAdapterEmptyView(
                    fragmentActivity,
                    R.drawable.defaultpage_image_zwsp_h,
                    "暂无商品",
                    backgroundColor = resources.getColor(R.color.white)
                ) {
                    refreshData()
                }
            }
        }
    }

    /**
     * New rows inherit the "select all" checkbox state and show their checkboxes only while the
     * bottom selection bar is on screen, so a page loaded during select-all arrives already
     * selected. The same list is returned, and null passes through unchanged.
     */
    fun initSelectState(items: List<GoodsDetailBean>?): List<GoodsDetailBean>? {
        items?.forEach {
            it.isSelect = tvCheckout.isChecked
            initSelectBoxVisible(it)
        }
        return items
    }

    private fun hasMoreData(result: GoodsDetailBeanListInfo?): Boolean {
        // Returns true only when page, total, from and size are all present. Any null field
        // disables load-more.
        if (result?.page != null && result.page?.total != null && result.page?.from != null && result.page?.size != null) {
            // More data remains while total > from + size. For example, total 61, from 40, size
            // 20 gives true, and total 45 with the same from and size gives false. An exact match
            // counts as no more.
            return result.page?.total!! > result.page?.from!! + result.page?.size!!
        }
        return false
    }

    override fun loadAsyncData() {
        // Fetches the permission elements for authorizationPageName; the result arrives in
        // onAuthorizationElementsResult.
        mPresenter.loadAuthorizationElements("web/ucenter-srv/v0/auth/elements", authorizationPageName, false)
        // The ViewModel is scoped to the activity, so search criteria set elsewhere in that
        // activity reach this list. Null emissions are ignored, and the observation stops with
        // this fragment's lifecycle.
        ViewModelProviders.of(activity!!).get(SearchGoodsViewModel::class.java)
            .getSearchRequest().observe(this, Observer { result ->
                result?.let {
                    this.searchGoodReq.filter = it.filter
                    if (it.sorter != null) {
                        this.searchGoodReq.sorter = it.sorter
                    }
                    // A new filter clears the keyword, so filtered and keyword searches are not
                    // combined; a null sorter keeps the current sort.
                    if (it.filter != null) {
                        this.searchGoodReq.keyword = null
                    }
                    this.searchGoodReq.warehouseId = it.warehouseId
                    loadData()
                }
            })
    }

    /**
     * Deletion is a chain: confirm, check CheckGoodsOrderState, then
     * onCommonGoodsListBatchRespResult calls delteIfNeed. That sends BatchDelete for goods without
     * orders, and onCommonGoodsDetailResult reports success and leaves select mode.
     */
    private fun deleteGoods() {
        val goodsIds = getSelectGoodsIds()
        if (goodsIds.size <= 0) {
            showFragmentToast("请选择商品")
            return
        }

        val title = "确认将这" + formatCount(goodsIds.size) + "种商品删除吗？"
        showTipDialog(title) {
            mPresenter.checkGoodsOrderState(
                "web/goods-srv/v1/Goods/CheckGoodsOrderState",
                CheckGoodsOrderStateReq(goodsIds),
                true
            )
        }
    }

    /**
     * Rows whose isSelect is null are skipped. Ids keep list order, and a selected row with a null
     * goodsId throws.
     */
    fun getSelectGoodsIds(): ArrayList<Long> {
        val goodsIds = ArrayList<Long>()
        for (goodsBean in mItemList) {
            goodsBean.isSelect ?: continue
            if (goodsBean.isSelect!!) {
                goodsIds.add(goodsBean.goodsId!!)
            }
        }
        return goodsIds
    }

    /**
     * Returns the selected beans themselves, in list order, with the same null-isSelect rule as
     * getSelectGoodsIds.
     */
    fun getSelectGoods(): List<GoodsDetailBean> {
        val goodsBeans = ArrayList<GoodsDetailBean>()
        for (goodsBean in mItemList) {
            goodsBean.isSelect ?: continue
            if (goodsBean.isSelect!!) {
                goodsBeans.add(goodsBean)
            }
        }
        return goodsBeans
    }

    private fun getCategoryIds(generentCategorieList: List<Category>?): List<Long> {
        val categoryIds = ArrayList<Long>()
        for (category in generentCategorieList!!) {
            categoryIds.add(category.id!!)
        }
        return categoryIds
    }

    /**
     * Called for sales-order refresh events from the bus. It does a full reload of cart and goods
     * through loadData.
     */
    private fun refreshGoodsBusinessData() {
        loadData()
    }

    private fun getFromOffset(): Long {
        // Converts the page counter into an item offset. For example, size 20 with two pages
        // loaded gives from = 40. A null size throws.
        return goodsListFromOffset * goodsDetailBeanListReq.size!!
    }

    /**
     * Changes every loaded row and redraws the whole list. Rows loaded later take their state from
     * initSelectState instead.
     */
    fun setAllSelected(isSelected: Boolean) {
        mItemList.forEach {
            it.isSelect = isSelected
        }
        goodsCategoryAdapter?.notifyDataSetChanged()
    }

    fun setSelectBoxVisible(visible: Boolean) {
        mItemList.forEach {
            it.selectBoxVisible = visible
        }
        goodsCategoryAdapter?.notifyDataSetChanged()
    }

    /**
     * isShown is true only when the bottom bar and all its ancestors are visible, so rows outside
     * select mode hide their checkbox.
     */
    fun initSelectBoxVisible(item: GoodsDetailBean) {
        item.selectBoxVisible = fragmentBottomLayout.isShown
    }

    /**
     * Change notification from GoodsChangeNotifier, ignored if the goods is not loaded. The fresh
     * detail takes the last inventory entry whose warehouse matches the current search. The row is
     * then looked up again by the old object, because the list may have changed while the request
     * was in flight.
     */
    override fun onGoodsUpdated(goodsId: Long) {
        val goodsBeanOld = mItemList.firstOrNull { it.goodsId == goodsId } ?: return
        GoodsPickRepository.getGoodsDetail(GoodsDetailBeanReq(goodsId = goodsId))
            .subscribeWithLifecycleBinding(object : SimpleObserver<GoodsDetailBean>() {
                override fun onNext(result: GoodsDetailBean) {
                    result.inventoryStr =
                        result.inventoryStrList?.lastOrNull { it.warehouseId.toString() == searchGoodReq.warehouseId }?.unitNums
                    result.stock =
                        result.inventoryStrList?.lastOrNull { it.warehouseId.toString() == searchGoodReq.warehouseId }?.sumStock?.toString()

                    val index = mItemList.indexOf(goodsBeanOld)
                    if (index != -1) {
                        mItemList[index] = result
                        goodsCategoryAdapter?.notifyItemChanged(index)
                    }
                }

                override fun onError(e: Throwable) {
                    LogUtils.printThrowable(e)
                }
            })
    }

    private fun getSortType(item: SortItemBean): Int {
        return if (item.sortUpSelect) 1 else if (item.sortDownSelect) 2 else 0
    }

    //刷新商品列表排序筛选数据
    override fun startSearch(keyword: String, filter: FilterBean?, sorter: SorterBean?, warehouseId: String?) {
        searchGoodReq.filter = filter
        if (sorter != null) {
            this.searchGoodReq.sorter = sorter
        }
        if (filter != null) {
            this.searchGoodReq.keyword = null
        }
        this.searchGoodReq.warehouseId = warehouseId
        loadData()
    }

    /**
     * Opens the detail screen for the first item of a scan result on the sales-info tab. It sets
     * needShowGoodsInCartInfo on that bean itself. A non-numeric warehouse id makes toLong throw.
     */
    private fun gotoGoodsDetail(
        fragment: GoodsCategoryListFragment,
        requestCode: Int,
        goodsBeanList: List<GoodsDetailBean>
    ) {
        fragment.startActivityForResult<GoodsDetailActivity>(
            requestCode,
            "GOODSBEAN" to goodsBeanList[0].apply {
                needShowGoodsInCartInfo = true
            },
            "SELECTTAB" to GoodsDetailActivity.selectedSaleInfo,
            "warehouseId" to fragment.searchGoodReq.warehouseId?.toLong()
        )
    }

    override fun initViews(view: View) {
        mRecyclerView = view.findViewById(R.id.mRecyclerView)
        refreshLayout = view.findViewById(R.id.refreshLayout)

        rootView = view.findViewById(R.id.rootView)
        tvCheckout = view.findViewById(R.id.tv_checkout)
        tvCheckoutTip = view.findViewById(R.id.tv_checkout_tip)
        cancel = view.findViewById(R.id.cancel)
        option = view.findViewById(R.id.option)
        optionLayout = view.findViewById(R.id.option_layout)

        tvTip = view.findViewById(R.id.tvTip)
        tvSelectGoodsMount = view.findViewById(R.id.tvSelectGoodsMount)
        openOrder = view.findViewById(R.id.openOrder)

        shareLayout = view.findViewById(R.id.shareLayout)
        tvCancelSelect = view.findViewById(R.id.tvCancelSelect)
        bottomShareLayout = view.findViewById(R.id.bottomShareLayout)

        fragmentBottomLayout = view.findViewById(R.id.fragmentBottomLayout)
    }

    /**
     * The resultCode is not checked, so the data extras decide what happens. A missing tag list or
     * price params means nothing is shown. Returning from edit reloads the last clicked goods.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CODE_TAG_SELECT) {
            showTagDialog(data)
        } else if (requestCode == REQUEST_CODE_MODIFY_PRICE) {
            showModifyPriceDialog(data)
        } else if (requestCode == REQUEST_CODE_GOODS_EDIT) {
            refreshGoodsDetail()
        } else if (requestCode == scanRequestCode) {
            if (data != null) {
                scanCode = data.getStringExtra("ScanQRCode")
                scanCode?.let {
                    mPresenter.findGoodsByBarcode(
                        "web/goods-srv/v2/search/SearchGoods",
                        BarCodeReq().apply { barcode = it }
                    )
                }
            }
            // When a code was read, the search is already under way and the scan state is kept;
            // otherwise the scan is treated as ended.
            if (data != null && !data.getStringExtra("ScanQRCode").isNullOrEmpty()) {
                return
            }
            scanCode = null
            isScanning = false
        }
    }

    private fun shareShop(result: GoodsShareQrResp?, mGoodsBean: GoodsDetailBean?) {
        // Nothing is shared without a web page URL in the share parameters. The title combines the
        // cached account's name and company name.
        if (result?.shareParams?.webpageUrl.isNullOrEmpty()) {
            return
        }
        val accountInfo = AccountInfoCache.getAccountInfo()
        val companyName = accountInfo?.companyName
        val name = accountInfo?.name
        val shareData = MiniShareData()
        shareData.title = name + "分享了" + companyName + "给您快来看看"
        shareData.corverImag = mGoodsBean?.picture
        shareData.shareParams = result?.shareParams
        WxShareManager.shareMiniData(shareData)
    }

    /**
     * Shares one goods as a mini-program card titled with the goods name; share parameters may be
     * null when no QR response is given.
     */
    private fun shareGoods(mGoodsBean: GoodsDetailBean?, it: GoodsShareQrResp? = null) {
        val shareData = MiniShareData()
        shareData.title = mGoodsBean?.goodsName
        shareData.corverImag = mGoodsBean?.picture
        shareData.shareParams = it?.shareParams
        WxShareManager.shareMiniData(shareData)
    }

    /**
     * Copies only id, name and resources of the selected goods into fresh beans and passes them to
     * the poster screen by route. For example, with 73 goods selected, the first 50 in list order
     * are sent.
     */
    private fun shareGoodsPoster(result: GoodsShareQrResp) {
        val goodsBeans = ArrayList<GoodsDetailBean>()
        val selectGoods = getSelectGoods()
        // 最多取 50 个商品
        for (goodsBean in selectGoods.subList(0, min(50, selectGoods.size))) {
            goodsBeans.add(
                GoodsDetailBean(
                    goodsId = goodsBean.goodsId,
                    goodsName = goodsBean.goodsName,
                    resources = goodsBean.resources
                )
            )
        }

        ARouter.getInstance()
            .build("/marketingcenter/poster/goods_poster_select")
            .withSerializable("SELECTGOODSBEANLIST", goodsBeans)
            .withSerializable("GOODSSHAREQRRESP", result).navigation(activity)
    }

    private fun initShare() {
        // Registers the share manager with the application context; called from
        // setGoodsWithLaunchType.
        WxShareManager.register(activity!!.applicationContext)
    }

    private fun printTag(goodsIds: ArrayList<Long>) {
        // The dialog starts with "1" as its content. The entered text is parsed leniently and
        // truncated, so "2.7" prints 2 copies and unparsable text gives 0. A null text leaves the
        // dialog open. The swipe menu is closed as soon as the dialog is shown.
        RedTipDialog.create(context, content = "1", callBack = object : RedTipDialog.ConfirmCallback {
            override fun onConfirm(dailog: RedTipDialog, text: String?) {
                if (text != null) {
                    val count = text.parseDoubleOrZero().toInt()
                    mPresenter.printTag(
                        "web/print-srv/v0/tag-template/print",
                        TagPrintReq(goodsIds, count)
                    )
                    dailog.dismiss()
                }
            }

            override fun onCancel(dailog: RedTipDialog) {
                dailog.dismiss()
            }
        }).show()
        mRecyclerView.smoothCloseMenu()
    }

    /**
     * 获取查询的搜索条件并加载商品和购物车数据
     */
    private fun loadData() {
        // Always starts from offset 0 and stamps the current company and user, because this path
        // rebuilds the whole list.
        this.searchGoodReq.offset = 0
        this.searchGoodReq.companyId = BaseConstant.userId
        val accountInfo = AccountInfoCache.getAccountInfo()
        this.searchGoodReq.userId = accountInfo?.userId

        // A price type is sent only while a price sort is active. Sales orders use lastRefreshTime
        // when the tag name equals the last-price type id and the tag name itself otherwise; every
        // other order type uses the cost price id. With no price sort it is null.
        if (this.searchGoodReq.sorter.priceSort != 0) {
            if (BaseConstant.orderType == OrderType.sales.key) {
                if (BaseConstant.tagName == PurchasePriceType.LASTTIME_PRICE.priceTypeId.toString()) {
                    this.searchGoodReq.priceType = BaseConstant.lastRefreshTime.toString()
                } else {
                    this.searchGoodReq.priceType = BaseConstant.tagName
                }
            } else {
                this.searchGoodReq.priceType = PurchasePriceType.COST_PRICE.priceTypeId.toString()
            }
        } else {
            this.searchGoodReq.priceType = null
        }

        // Blocks loadMore until the coroutine finishes, so pages from the old criteria are not
        // appended to the new list.
        isRefreshing = true

        // Cart and goods are fetched concurrently and awaited in turn. If either fetch throws, the
        // catch hides loading, logs the error and clears isRefreshing, leaving the old rows in
        // place.
        launch(Dispatchers.Main) {
            try {
                showLoading()
                val cartItemsResultAwait = async { loadCartItems() }
                val searchGoodListResultAwait = async { loadGoodsItems() }
                val cartItemsResult = cartItemsResultAwait.await()
                val searchGoodListResult = searchGoodListResultAwait.await()
                hideLoading()
                refreshLayout.finishRefreshing()
                refreshLayout.finishLoadmore()
                // The cart map is emptied, created if absent and refilled, so it holds only the
                // fresh snapshot. A null cart result leaves it empty.
                goodsCategoryAdapter?.goodsListInCartRes?.infoMap?.clear()
                if (goodsCategoryAdapter?.goodsListInCartRes == null) {
                    val cartRes = GoodsListInCartRes()
                    cartRes.infoMap = HashMap()
                    goodsCategoryAdapter?.goodsListInCartRes = cartRes
                }
                if (cartItemsResult != null) {
                    goodsCategoryAdapter?.goodsListInCartRes?.infoMap?.putAll(cartItemsResult)
                }
                // mItemList is the adapter's own list, so it is cleared and refilled before being
                // handed back through setNewData.
                mItemList.clear()
                mItemList.addAll(searchGoodListResult.goods ?: ArrayList())
                goodsCategoryAdapter?.setNewData(mItemList)
                refreshLayout.finishRefreshing()
                setEmptyHolerView()
                // Load-more stays on while the server count differs from the rows held. For
                // example, a count of 120 with 100 loaded enables it, while 100 of 100 disables
                // it.
                enableLoadMore(searchGoodListResult.count != mItemList.size)
                isRefreshing = false
                loadExtraData(mItemList)
            } catch (e: Exception) {
                hideLoading()
                isRefreshing = false
                LogUtils.printThrowable(e)
            }
        }
    }

    /**
     * Runs the Rx search on the IO dispatcher and blocks for its first item. An error, or
     * completion without an item, surfaces as an exception to loadData.
     */
    suspend fun loadGoodsItems(): SearchGoodListBean = withContext(SupervisorJob() + Dispatchers.IO) {
        GoodsPickRepository.searchGoods(searchGoodReq).blockingFirst()
    }

    /**
     * Returns the cart's infoMap, keyed by goods id string, which may be null; callers add it only
     * when non-null.
     */
    suspend fun loadCartItems(): Map<String, BuyInfo>? = withContext(SupervisorJob() + Dispatchers.IO) {
        val req = GoodsListInCartReq(orderType = moduleType)
        GoodsPickRepository.getGoodsListInCart(req).blockingFirst().infoMap
    }

    /**
     * Walks the selection tree depth-first and adds only leaves, meaning selected categories with
     * no selected children. For example, A with children B and C, where C has D selected, yields B
     * and D. Order follows HashMap iteration, and a null target list receives nothing.
     */
    fun collectSelectCategories(mCategoryList: ArrayList<Category>?, categoryMap: HashMap<Long, GoodsCategory>?) {
        if (categoryMap != null) {
            for (goodsCategory in categoryMap.values) {
                if (goodsCategory.selectChildren.isNullOrEmpty()) {
                    mCategoryList?.add(Category(goodsCategory.categoryId, goodsCategory.categoryName))
                } else {
                    collectSelectCategories(mCategoryList, goodsCategory.selectChildren)
                }
            }
        }
    }

    /**
     * Checks the selection and asks for confirmation before showing the copy-count dialog in
     * printTag.
     */
    private fun printTagDialog() {
        val goodsIds = getSelectGoodsIds()
        if (goodsIds.size <= 0) {
            showFragmentToast("请选择商品")
            return
        }
        val title = "确认将这" + formatCount(
            goodsIds.size
        ) + "种商品进行标签打印吗？"
        showTipDialog(title) {
            printTag(goodsIds)
        }
    }

    /** 刷新相关联的商品库存 */
    private fun loadGoodsInventory(goodsBeanList: List<GoodsDetailBean>?) {
        // Rows without a goodsId are skipped. The result arrives in
        // onCommonGoodsListInventoryResult.
        if (goodsBeanList.isNullOrEmpty()) return

        mPresenter.loadInventoryGoods(
            "web/inventory-srv/v0/logic/goodsTotalList",
            InventoryGoodsInfoReq().apply {
                goodsIds = ArrayList()
                for (goodsBean in goodsBeanList) {
                    val goodsId = goodsBean.goodsId ?: continue
                    goodsIds?.add(goodsId)
                }
            }
        )
    }

    /** 刷新商品的最近价格 */
    private fun loadGoodsLastPrices(goodsBeanList: List<GoodsDetailBean>?) {
        // Does nothing unless the price type is last-time price (priceFlag). The result arrives in
        // onCommonGoodsListInCartResResult.
        if (goodsBeanList.isNullOrEmpty() || !priceFlag) return

        mPresenter.getGoodsLastPrices(
            "web/order-srv/v1/Common/GoodsLastPrices",
            GoodsListInCartReq().apply {
                goodsIds = ArrayList()
                for (goodsBean in goodsBeanList) {
                    val goodsId = goodsBean.goodsId ?: continue
                    goodsIds?.add(goodsId)
                }
            }
        )
    }

    fun startScan() {
        // Scanning needs either the goods-add permission or the cart select-goods permission,
        // because a scan can lead to either creating goods or adding them to the cart.
        val canScan = AuthorizationRepository.hasElementAuthorization(
            AuthorizationPages.GoodsListPage.pageName,
            AuthorizationPages.GoodsListPage.Elements.add
        ) || AuthorizationRepository.hasElementAuthorization(
            AuthorizationPages.CartPage.pageName,
            AuthorizationPages.CartPage.Elements.selectGoods
        )
        if (!canScan) {
            ToastUtils.showResource(R.string.no_add_goods_and_add_cart_permission)
            return
        }
        scanCode = null
        isScanning = true
        startActivityForResult<HwScanQRCodeActivity>(scanRequestCode)
    }

    private fun showUnDeletableGoods(result: GoodsListBatchResp?) {
        val goodsNames = result?.goodsList?.map { it.goodsName }?.filter { !it.isNullOrEmpty() }
        if (!goodsNames.isNullOrEmpty()) {
            val names = ArrayList<String?>()
            if (goodsNames.size > 8) {
                names.addAll(goodsNames.subList(0, 8))
                names.add(".....")
            } else {
                names.addAll(goodsNames)
            }
        }
    }

    //删除商品
    private fun delteIfNeed(result: GoodsListBatchResp? = null) {
        // Deletes only the selected goods that the order check did not return. For example,
        // selected [1, 2, 3] with 2 returned sends [1, 3]. If every goods is returned, nothing is
        // sent, and a null result deletes all selected goods.
        val goodsIds = getSelectGoodsIds()
        if (goodsIds.size <= 0) {
            showFragmentToast("请选择商品")
            return
        }
        val deleteIds = ArrayList<Long>()
        val orderGoodsIds = result?.goodsList?.map { it.goodsId } ?: ArrayList()
        deleteIds.addAll(goodsIds.filter { !orderGoodsIds.contains(it) })
        if (deleteIds.isEmpty()) {
            return
        }

        deleteGoodsBatch(
            GoodsBatchUpdateReq(
                action = ActionType.delete.key,
                goodsIds = deleteIds
            )
        )
    }

    private fun deleteGoodsBatch(goodsBatchUpdateReq: GoodsBatchUpdateReq) {
        // The result comes back through onCommonGoodsDetailResult, matched on this path.
        mPresenter.batchUpdateGoods("web/goods-srv/v1/Goods/BatchDelete", goodsBatchUpdateReq)
    }

    private fun updateGoodsBatch(goodsBatchUpdateReq: GoodsBatchUpdateReq) {
        // Used for batch tag and price changes; the result is matched on the BatchUpdate path in
        // onCommonGoodsDetailResult.
        mPresenter.batchUpdateGoodsInfo("web/goods-srv/v1/Goods/BatchUpdate", goodsBatchUpdateReq)
    }

    /**
     * A screen-wide, 1 dp divider in the theme line colour, created once and then reused.
     */
    protected fun createItemDecoration(): RecyclerView.ItemDecoration {
        if (itemDecoration == null) {
            itemDecoration = DefaultItemDecoration(
                ContextCompat.getColor(
                    BaseApplication.context,
                    R.color.theme_color_bg_up_pda_line
                ),
                DisplayUtils.getScreenMetrics()[0].toInt(),
                DisplayUtils.getDimensionResPixels(R.dimen.dp_1)
            )
        }
        return itemDecoration!!
    }

    protected fun goodsCategoryAdapter(): GoodsListCategoryAdapter {
        return GoodsListCategoryAdapter(
            layoutId = R.layout.item_goods_category_list_item,
            data = ArrayList()
        )
    }

    /**
     * Guards against stale positions after the list has shrunk or been reloaded.
     */
    private fun isLastClickPositionValid(): Boolean {
        return lastClickPosition != null && lastClickPosition!! < mItemList.size
    }

    /**
     * With an explicit id, the request carries an extra true flag. Otherwise the row at
     * lastClickPosition is reloaded if it is still in range and has an id. Results land in the
     * GetGoods branch of onCommonGoodsDetailResult.
     */
    protected fun refreshGoodsDetail(goodsId: Long? = null) {
        if (goodsId != null) {
            mPresenter.loadGoodsDetail(
                "web/search-srv/v1/search/GetGoods",
                GoodsDetailBeanReq(goodsId = goodsId),
                false,
                true
            )
        } else {
            lastClickPosition?.let { position ->
                if (isLastClickPositionValid()) {
                    if (mItemList[position].goodsId != null) {
                        mPresenter.loadGoodsDetail(
                            "web/search-srv/v1/search/GetGoods",
                            GoodsDetailBeanReq(goodsId = mItemList[position].goodsId),
                            false
                        )
                    }
                }
            }
        }
    }

    /**
     * Finds the loaded row with the same goodsId and calls copyDependOn on the new bean with the
     * old one, then swaps the new bean in and redraws that row. An unknown id is ignored.
     */
    private fun refreshGoodsItem(goodsBean: GoodsDetailBean) {
        val goodsBeanOld = mItemList.firstOrNull {
            it.goodsId == goodsBean.goodsId
        }

        val index = mItemList.indexOf(goodsBeanOld)
        if (index == -1) {
            return
        }
        with(goodsBean) { goodsBean.copyDependOn(goodsBeanOld) }
        mItemList[index] = goodsBean
        goodsCategoryAdapter?.notifyItemChanged(index)
    }

    private fun gotoGoodsOrderDetail(goodsBean: GoodsDetailBean, isGotoOrder: Boolean = false) {
        // A null goodsId turns into a null string, which TextUtils treats as empty, so the toast
        // is shown. Only the id and cart item id are passed on; the detail screen loads the rest.
        if (TextUtils.isEmpty(goodsBean.goodsId?.toString())) {
            showFragmentToast("商品id不能为空")
            return
        }
        val goodsDetailBean = GoodsDetailBean(goodsId = goodsBean.goodsId).apply {
            itemId = goodsBean.itemId
        }

        startActivityForResult<GoodsDetailActivity>(
            REQUEST_CODE_GOODS_DETAIL,
            "GOODSBEAN" to goodsDetailBean,
            "SELECTTAB" to if (isGotoOrder) GoodsDetailActivity.selectedSaleInfo else GoodsDetailActivity.selectedChildInfo,
            "COMFROMLIST" to true,
            "warehouseId" to this.searchGoodReq.warehouseId?.toLong()
        )
    }

    /**
     * Result of getSeatchReslut. A refresh replaces rows and clears the cart map, while a
     * load-more appends. Both are posted, so isDataLoaded becomes true before the list actually
     * changes.
     */
    override fun onSearchGoodList(isRefresh: Boolean, result: SearchGoodListBean) {
        if (isRefresh) {
            postDelayed {
                mItemList.clear()
                initSelectState(result.goods)?.let { mItemList.addAll(it) }
                goodsCategoryAdapter?.goodsListInCartRes?.infoMap?.clear()
                goodsCategoryAdapter?.setNewData(mItemList)
                refreshLayout.finishRefreshing()
                setEmptyHolerView()
                enableLoadMore(result.count != mItemList.size)
                lastClickPosition = null
                loadExtraData(result.goods)
                isRefreshing = false
            }
        } else {
            postDelayed {
                initSelectState(result.goods)?.let { goodsCategoryAdapter?.addData(it) }
                setEmptyHolerView()
                enableLoadMore(result.count != mItemList.size)
                lastClickPosition = null
                loadExtraData(result.goods)
                isLoadingMore = false
            }
        }
        isDataLoaded = true
    }

    private fun loadMore() {
        // Ignored while any load is in flight. The paging request gets its from offset, and
        // loadGoodsList then sets the search offset from the rows already held.
        if (!isLoadingMore && !isRefreshing) {
            isLoadingMore = true
            goodsDetailBeanListReq.from = getFromOffset()
            loadGoodsList(false)
        }
    }

    fun loadGoodsList(isRefresh: Boolean) {
        this.searchGoodReq.companyId = BaseConstant.userId
        val accountInfo = AccountInfoCache.getAccountInfo()
        this.searchGoodReq.userId = accountInfo?.userId

        if (this.searchGoodReq.sorter.priceSort != 0) {
            if (BaseConstant.orderType == OrderType.sales.key) {
                if (BaseConstant.tagName == PurchasePriceType.LASTTIME_PRICE.priceTypeId.toString()) {
                    this.searchGoodReq.priceType = BaseConstant.lastRefreshTime.toString()
                } else {
                    this.searchGoodReq.priceType = BaseConstant.tagName
                }
            } else {
                this.searchGoodReq.priceType = PurchasePriceType.COST_PRICE.priceTypeId.toString()
            }
        } else {
            this.searchGoodReq.priceType = null
        }

        if (isRefresh) {
            this.searchGoodReq.offset = 0
        } else {
            // Load-more continues from the number of rows already held; for example, 40 rows give
            // offset 40. A missing adapter gives 0.
            this.searchGoodReq.offset = goodsCategoryAdapter?.data?.size ?: 0
        }
        // The search result comes back in onSearchGoodList; a failure on the SearchGoods path is
        // handled in onCommonInterceptorHandleError.
        showLoading()
        mPresenter.getSeatchReslut(this.searchGoodReq, isRefresh)
    }

    fun refreshData(isShowLoding: Boolean = false, force: Boolean = true) {
        // With force, which is the default, stuck flags and spinners are reset so the refresh
        // always proceeds. Without force and with rows present, the refresh runs only if nothing
        // is in flight.
        if (force || mItemList.isNullOrEmpty()) {
            isLoadingMore = false
            isRefreshing = false
            refreshLayout.finishRefreshing()
            goodsCategoryAdapter?.loadMoreComplete()
        }
        if (!isLoadingMore && !isRefreshing) {
            isRefreshing = true
            goodsListFromOffset = 0L
            goodsDetailBeanListReq.from = 0L
            loadGoodsList(true)
        }
    }

    /**
     * Builds a goodsId-to-unit-number map, where a repeated id keeps its last value and a null
     * goodsId throws. It patches matching rows, then redraws only the last clicked row if that
     * position is still valid, otherwise the whole list.
     */
    override fun onCommonGoodsListInventoryResult(path: String, result: List<InventoryInfoBean>) {
        if (path == "web/inventory-srv/v0/logic/goodsTotalList") {
            val goodsBeanMap = LinkedHashMap<Long, String?>()
            for (inventoryInfo in result) {
                goodsBeanMap[inventoryInfo.goodsId!!] = inventoryInfo.unitNum
            }
            goodsCategoryAdapter?.data?.filter {
                goodsBeanMap.containsKey(it.goodsId)
            }?.forEach {
                it.inventoryStr = goodsBeanMap[it.goodsId]
            }
            if (isLastClickPositionValid()) {
                goodsCategoryAdapter?.notifyItemChanged(lastClickPosition!!)
            } else {
                goodsCategoryAdapter?.notifyDataSetChanged()
            }
        }
    }

    /**
     * 商品最近价格
     */
    override fun onCommonGoodsListInCartResResult(path: String, result: GoodsListInCartRes) {
        if (path == "web/order-srv/v1/Common/GoodsLastPrices") {
            result.lastPrices?.let {
                goodsCategoryAdapter?.goodsLastPricesRes?.lastPrices?.putAll(it)
                goodsCategoryAdapter?.notifyDataSetChanged()
            }
        }
    }

    /**
     * For a delete, the goods is removed from the cart map by its id string and the row loses its
     * cart id and quantity. For a save, the returned buy info is copied onto the row's existing
     * buyInfo and cached in the map. A row whose buyInfo is null keeps no copy.
     */
    private fun updateCartGoodsNum(result: CartInfo, isDelete: Boolean = false) {
        if (isDelete) {
            val goodsId = result.goodsId?.toLong() ?: return
            goodsCategoryAdapter?.goodsListInCartRes?.infoMap?.remove(result.goodsId?.toString() ?: "")
            val goodsBean = mItemList.filter { it.goodsId == goodsId }.firstOrNull()
            goodsBean?.run {
                this.itemId = null
                buyInfo?.number = null
                goodsCategoryAdapter?.notifyDataSetChanged()
            }
        } else if (result.buyInfo != null) {
            val goodsId = result.goodsId?.toLong() ?: return
            val goodsBean = mItemList.filter { it.goodsId == goodsId }.firstOrNull()
            goodsBean?.run {
                itemId = result.buyInfo?.itemId
                buyInfo?.number = result.buyInfo?.number
                buyInfo?.unit = result.buyInfo?.unit
                buyInfo?.price = result.buyInfo?.price
                buyInfo?.let { buyInfo ->
                    goodsCategoryAdapter?.goodsListInCartRes?.infoMap?.put(goodsId.toString(), buyInfo)
                }

                // A one-row list is fully redrawn; otherwise only the changed row is.
                if (mItemList.size == 1) {
                    goodsCategoryAdapter?.notifyDataSetChanged()
                } else {
                    goodsCategoryAdapter?.notifyItemChanged(mItemList.indexOf(goodsBean))
                }
            }
        }
    }

    private fun showTagDialog(data: Intent?) {
        val goodsIds = getSelectGoodsIds()
        // The tag list is null when the picker returned no data, and in that case no confirmation
        // is shown.
        tagIds = data?.getIntegerArrayListExtra("GOODS_TAG_IDS")

        if (tagIds != null) {
            showTipDialog("确认将这" + formatCount(goodsIds.size) + "种商品标签调整吗？") {
                updateGoodsBatch(
                    GoodsBatchUpdateReq(
                        action = ActionType.modifyTag.key,
                        goodsIds = goodsIds,
                        modifyTagParams = ModifyTagParams(tagIds)
                    )
                )
            }
        }
    }

    private fun showModifyPriceDialog(data: Intent?) {
        data?.getSerializableExtra("MMODIFYPRICEPARAMS")?.let {
            // The params are remembered so gotoModifyPrice can pass them back to the editor next
            // time. The request sends a new object built from exprs and priceBasedOn.
            modifyPriceParams = it as ModifyPriceParams
            modifyPriceParams?.let { params ->
                val goodsIds = getSelectGoodsIds()
                showTipDialog("确认将这" + formatCount(goodsIds.size) + "种商品价格调整吗？") {
                    updateGoodsBatch(
                        GoodsBatchUpdateReq(
                            action = ActionType.modifyPrice.key,
                            goodsIds = goodsIds,
                            modifyPriceParams = ModifyPriceParams(params.exprs, params.priceBasedOn)
                        )
                    )
                }
            }
        }
    }

    private fun gotoModifyPrice() {
        // Passes the last used price params and the number of selected goods to the batch price
        // editor.
        startActivityForResult<GoodsPriceBatchModifyActivity>(
            REQUEST_CODE_MODIFY_PRICE,
            "MMODIFYPRICEPARAMS" to modifyPriceParams,
            "listItems" to getSelectGoodsIds().size
        )
    }

    private fun formatCount(orgSize: Int): Int {
        return orgSize
    }

    private fun gotoTagSelect() {
        val goodsIds = getSelectGoodsIds()
        if (goodsIds.size <= 0) {
            showFragmentToast("请选择商品")
            return
        }
        startActivityForResult<GoodsTagSelectActivity>(REQUEST_CODE_TAG_SELECT)
    }

    private fun initAuthorizationView(result: AuthorizationElements? = null) {
        initRecycList(result)
    }

    /**
     * Remembers the row so returning with REQUEST_CODE_GOODS_EDIT reloads it through
     * refreshGoodsDetail.
     */
    private fun gotoEditGoods(position: Int) {
        lastClickPosition = position
        startActivityForResult<GoodsCreateOrEditActivity>(
            REQUEST_CODE_GOODS_EDIT,
            "GOODSBEAN" to mItemList[position],
            "GOODS_BEAN_FROM" to GoodsCreateOrEditActivity.MODE_EDIT
        )
    }

    override fun onResume() {
        super.onResume()
        // Runs before the first-load check, so a pending rescan also happens on the first resume.
        if (needRescan) {
            needRescan = false
            startScan()
        }

        if (isFirstLoad) {
            isFirstLoad = false
            return
        }
        showLoading()
        isRefreshing = true
        // Only the cart is reloaded. Every row's cart id is cleared and the cart map is rebuilt
        // from the new snapshot, and the goods rows themselves are not fetched again.
        launch(Dispatchers.Main) {
            try {
                val cartItemsResultAwait = async { loadCartItems() }
                val cartItemsResult = cartItemsResultAwait.await()
                hideLoading()
                goodsCategoryAdapter?.data?.forEach {
                    it.itemId = null
                }
                goodsCategoryAdapter?.goodsListInCartRes?.infoMap?.clear()
                if (goodsCategoryAdapter?.goodsListInCartRes == null) {
                    val cartRes = GoodsListInCartRes()
                    cartRes.infoMap = HashMap()
                    goodsCategoryAdapter?.goodsListInCartRes = cartRes
                }
                if (cartItemsResult != null) {
                    goodsCategoryAdapter?.goodsListInCartRes?.infoMap?.putAll(cartItemsResult)
                }
                setEmptyHolerView()
                goodsCategoryAdapter?.notifyDataSetChanged()
                isRefreshing = false
            } catch (e: Exception) {
                hideLoading()
                LogUtils.printThrowable(e)
                isRefreshing = false
            }
        }
    }

    /**
     * needRefresh is passed as refreshData's first argument, so force keeps its default of true.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden && needRefresh) {
            refreshData(needRefresh)
            needRefresh = false
        }
    }

    /**
     * Returns null when nothing is selected at the top level; otherwise it returns the selected
     * leaf categories.
     */
    private fun getSelectCategoryList(): List<Category>? {
        val selectChildren = goodsCategory.selectChildren
        return if (selectChildren == null) {
            null
        } else {
            ArrayList<Category>().apply {
                collectSelectCategories(this, selectChildren)
            }
        }
    }

    /**
     * Undoes the bus and notifier registrations made in onCreate, so a destroyed fragment no
     * longer receives events.
     */
    override fun onDestroy() {
        Bus.removeSubscriptions(this)
        GoodsChangeNotifier.removeListener(this)
        super.onDestroy()
    }

    /**
     * 禁用/启用 加载更多.
     *
     * @param status true 启用加载更多.
     */
    private fun enableLoadMore(status: Boolean) {
        // Stops any running load-more animation before enabling or disabling the footer.
        refreshLayout.finishLoadmore()
        refreshLayout.setEnableLoadmore(status)
    }

    /**
     * 根据分页信息 禁用/启用 加载更多.
     */
    private fun refreshLoadMoreState(goodsDetailBeanListInfo: GoodsDetailBeanListInfo?) {
        // Uses the page fields of a goodsDetailBeanListReq result, unlike enableLoadMore, which
        // compares the search count with the rows held.
        val enableLoadmore = hasMoreData(goodsDetailBeanListInfo)
        refreshLayout.finishLoadmore()
        refreshLayout.setEnableLoadmore(enableLoadmore)
    }

    fun loadExtraData(resultList: List<GoodsDetailBean>?) {
        // Extra per-page data is fetched after each list load; last prices are requested only when
        // priceFlag is set.
        loadGoodsLastPrices(resultList)
    }

    /**
     * 编辑后再返回 并单独查某一个商品时 需要更新
     */
    override fun onCommonGoodsDetailResult(path: String, result: GoodsDetailBean) {
        when (path) {
            "web/goods-srv/v1/Goods/BatchUpdate", "web/goods-srv/v1/Goods/BatchDelete" -> {
                // A non-null complete means the batch succeeded; the fragment then leaves select
                // mode and reloads.
                result.complete?.let {
                    showFragmentToast("批量操作成功")
                    refreshAndCancleOperate()
                }
            }
            "web/search-srv/v1/search/GetGoods" -> {
                result.inventoryStr =
                    result.inventoryStrList?.lastOrNull { it.warehouseId.toString() == searchGoodReq.warehouseId }?.unitNums
                // A goodsId of 0 is treated as "goods gone", and the row at lastClickPosition is
                // removed.
                if (result.goodsId == 0L) {
                    lastClickPosition?.let { goodsCategoryAdapter?.remove(it) }
                    return
                }
                // Only results flagged as coming from a finished image upload replace the row.
                if (result.isFromImageUploadComplete) {
                    isUploadingImage = false
                    refreshGoodsItem(result)
                }
            }
        }
    }

    override fun onCommonGoodsListBatchRespResult(path: String, result: GoodsListBatchResp) {
        if (path == "web/goods-srv/v1/Goods/CheckGoodsOrderState") {
            // Goods that have orders come back here, and delteIfNeed deletes the remaining
            // selected goods.
            delteIfNeed(result)
        } else if (path == "web/goods-srv/v1/Goods/ChangeGoodsSaleState") {
            showFragmentToast("批量操作成功")
            refreshAndCancleOperate()
        }
    }

    /**
     * 编辑商品(如批量改价、批量改标签)成功后，退出编辑模式并刷新
     */
    private fun refreshAndCancleOperate() {
        // Only acts while select mode is showing. It taps the cancel button, then refreshes after
        // 100 ms.
        if (fragmentBottomLayout.isShown) {
            cancel.performClick()
            postDelayed(100L) {
                refreshData()
            }
        }
    }

    /**
     * 添加/删除购物车商品的结果
     */
    override fun onCommonCartInfoResult(path: String, result: CartInfo) {
        if (path == ApiService.saveGoodsPath) {
            updateCartGoodsNum(result)
        } else if (path == ApiService.deleteGoodsPath) {
            // An empty cart is detected from the total, which is parsed leniently and truncated.
            // For example, "0" marks every pending delete as true, while "2.5" gives 2 and leaves
            // them false.
            var totalNumber = 0
            if (result.totalGoodsNumber != null) {
                totalNumber = result.totalGoodsNumber!!.toDoubleOrZeroLegacy().toInt()
            }
            if (totalNumber == 0) {
                for (key in deleteTags.keys) {
                    deleteTags[key] = true
                }
            }
            updateCartGoodsNum(result, true)
        }
    }

    override fun onAuthorizationElementsResult(path: String, result: AuthorizationElements) {
        if (path == "web/ucenter-srv/v0/auth/elements") {
            authorizationElements = result
            // Stores the elements for the swipe menu and applies them to the adapter.
            initAuthorizationView(result)
        }
    }

    /**
     * Result for the goodsDetailBeanListReq paging path. The isRefreshing and isLoadingMore flags
     * choose between replacing and appending, and a result that arrives when neither is set is
     * dropped.
     */
    override fun onCommonGoodsListResult(path: String, result: GoodsDetailBeanListInfo) {
        result.page

        if (isRefreshing) {
            postDelayed {
                // After a refresh exactly one page is held, so the counter becomes 1 and the next
                // load-more asks from one page size in.
                goodsListFromOffset = 1L
                mItemList.clear()
                initSelectState(result.list)?.let { mItemList.addAll(it) }
                goodsCategoryAdapter?.goodsListInCartRes?.infoMap?.clear()
                goodsCategoryAdapter?.setNewData(mItemList)
                refreshLayout.finishRefreshing()
                refreshLoadMoreState(result)
                setEmptyHolerView()
                lastClickPosition = null
                loadExtraData(result.list)
                isRefreshing = false
            }
        } else if (isLoadingMore) {
            postDelayed {
                goodsListFromOffset += 1L
                initSelectState(result.list)?.let { goodsCategoryAdapter?.addData(it) }
                refreshLoadMoreState(result)
                setEmptyHolerView()
                lastClickPosition = null
                loadExtraData(result.list)
                isLoadingMore = false
            }
        }

        isDataLoaded = true
    }

    override fun onCommonFindGoodsBeanListResult(path: String, goodsBeanList: GoodsDetailBeanListInfo) {
        // A single result that is a multi-variant goods, or any single result when continuous
        // scanning is off, opens the detail screen. Any other result lists the goods in a dialog,
        // and closing it with false restarts scanning in continuous mode.
        if (path == "web/goods-srv/v2/search/SearchGoods") {
            goodsBeanList.list?.let { list ->
                if (list.size == 1 && (list[0].getIsMulti() || !AppSettings.continuousSweepCode)) {
                    if (AppSettings.continuousSweepCode) {
                        gotoGoodsDetail(this, paginationStart, list)
                    } else {
                        gotoGoodsDetail(this, paginationLimit, list)
                    }
                } else {
                    val fragment = ScanAddCartDialogFragment.newInstance(list)
                    fragment.onDissmissCallBack = {
                        if (AppSettings.continuousSweepCode && !it) {
                            startScan()
                        }
                    }
                    fragment.show(childFragmentManager, "ScanAddCartDialogFragment")
                }
            }
        }
    }

    override fun onFindGoodsInLibResult(path: String, goods: GoodsInLib) {
        // The quick add mode shows an inline dialog whose back action rescans. Any other mode
        // opens the full create screen and sets needRescan so scanning resumes in onResume.
        if (path == "web/goodslib-srv/v1/goodslib/hxbgetgoods") {
            val operationSetting = SettingManager.settingResultInfo.operationSetting
            if (operationSetting?.addGoodsMode == HttpBusinessConstant.SCAN_ADD_GOODS_MODE_QUICKLY) {
                val fragment = ScanAddGoodsDialogFragment.newInstance(goods)
                fragment.backMethod = {
                    startScan()
                }
                fragment.show(childFragmentManager, "QuickScanAddGoodsFragment")
            } else {
                val intent = Intent(context, GoodsCreateOrEditActivity::class.java)
                intent.putExtra(
                    "GOODS_BEAN_FROM",
                    GoodsCreateOrEditActivity.MODE_ADD
                )
                intent.putExtra("goodsInLib", goods)
                startActivity(intent)
                needRescan = true
            }
        }
    }

    override fun onCommonInterceptorHandleError(text: String?, path: String?, code: Long?, exception: Throwable?): Boolean {
        // Any error invalidates lastClickPosition.
        lastClickPosition = null
        when (path) {
            "web/ucenter-srv/v0/auth/elements" -> {
                authorizationElements = null
            }
            "web/goods-srv/v2/search/SearchGoods" -> {
                // A failed search resets both load flags and both spinners, so the user can try
                // again.
                isRefreshing = false
                isLoadingMore = false
                refreshLayout.finishRefreshing()
                refreshLayout.finishLoadmore()
                setEmptyHolerView()
            }
            "web/goods-srv/v1/Goods/CheckGoodsOrderState" -> {
                // If the order-state check fails, delteIfNeed runs with no result, so every
                // selected goods is deleted.
                delteIfNeed()
            }
        }
        // The return value comes from the base class handler.
        return super.onCommonInterceptorHandleError(text, path, code, exception)
    }

    override fun onCommonTagPrintResult(path: String, result: TagPrintResultInfo) {
        if (result.errType == 1) {
            //如果没有设置打印机 提醒
            val dialog = TipDialog.create(
                activity,
                "请先设置标签打印机",
                object : TipDialog.ConfirmCallback {
                    override fun onConfirm(dailog: TipDialog, text: String?) {
                        // Opens print settings with request code 100 and an index_page extra of 2;
                        // onActivityResult takes no action for that code.
                        startActivityForResult<PrintSettingActivity>(100, "index_page" to 2)
                        dailog.dismiss()
                    }

                    override fun onCancel(dailog: TipDialog) {
                        dailog.dismiss()
                    }
                },
                confirmText = "前去设置"
            )
            dialog.show()
        } else {
            // When a printer is set up, the job id is posted on the bus with the value 2.
            Bus.post(PrintContentEvent(result.jobId, 2))
        }
    }

    override fun onCommonGoodsShareQrRespsResult(path: String, result: GoodsShareQrResp) {
        // Any fromType other than the four listed is ignored.
        when (result.fromType) {
            3 -> {
                //单个商品分享
                shareGoods(result.goodsDetailBean, result)
            }
            1 -> {
                //单个商品分享封面图
                startActivity<GoodsCoverImageShareActivity>(
                    "GOODSBEAN" to result.goodsDetailBean, "GOODSSHAREQRRESP" to result
                )
            }
            300 -> {
                shareShop(result, result.goodsDetailBean)
            }
            400 -> {
                //选中商品海报分享
                shareGoodsPoster(result)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registration happens in onCreate and is undone in onDestroy, so it spans the whole
        // fragment lifetime rather than view recreation.
        resisterBus()
        GoodsChangeNotifier.addListener(this)
    }

    @SuppressLint("AutoDispose")
    protected fun resisterBus() {
        if (isBusRegistered) {
            return
        }
        isBusRegistered = true
        // A DeleteEvent removes the first row with that goods id and redraws the whole list; ids
        // that are not loaded are ignored.
        Bus.observe<DeleteEvent>()
            .subscribe { event ->
                val goodsBean = mItemList.filter { it.goodsId == event.id }.firstOrNull()
                if (goodsBean != null) {
                    mItemList.remove(goodsBean)
                    goodsCategoryAdapter?.notifyDataSetChanged()
                }
            }
            .addToBus(this)
        // Only sales-order refresh events reload this list, through refreshGoodsBusinessData.
        Bus.observe<OrderRefreshEvent>()
            .subscribe { event ->
                if (event.module_type == OrderType.sales.key) {
                    refreshGoodsBusinessData()
                }
            }
            .addToBus(this)
    }

    override fun onGoodsDeleted(goodsId: Long) {
        // Removes only the first row with that id, through the adapter, so the row disappears
        // without a reload.
        val index = mItemList.indexOfFirst { it.goodsId == goodsId }
        if (index != -1) {
            goodsCategoryAdapter?.remove(index)
        }
    }

    override fun onGoodsStatusChanged(goodsId: Long) {}

    /**
     * Only sets up sharing; the goods and launch type are not read here.
     */
    override fun setGoodsWithLaunchType(goods: GoodsAddBean, lanchType: Int) {
        initShare()
    }
}
