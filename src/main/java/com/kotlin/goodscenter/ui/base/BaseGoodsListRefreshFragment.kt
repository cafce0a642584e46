/*
 * Drives a goods list screen with paged loading, pull-to-refresh and load-more, sort and stock or
 * warehouse filter popups, per-row swipe menus, cart quantity controls, a bottom bar for batch
 * actions and sharing. The actions are sale status, category, tag, price, delete and tag printing.
 * loadSearchGoodList fills searchReq and hands it to the presenter. List replies arriving at
 * onSearchGoodList or onCommonGoodsListResult replace or append mItemList inside postDelayed, then
 * reload cart contents and last prices and call the subclass's renderGoodsList. The isRefreshing
 * and isLoadingMore flags, and fragmentBottomLayout's visibility as the edit-mode marker, decide
 * how each reply is merged and which count the filter tips show. Batch actions pass through a
 * confirmation dialog and a presenter call, and their path-keyed replies reload the list.
 */
package com.kotlin.goodscenter.ui.base

import android.graphics.Color
import android.graphics.Typeface
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.amulyakhare.textdrawable.TextDrawable
import com.kotlin.base.adapter.CartItemActionListener
import com.kotlin.base.common.BaseConstant
import com.kotlin.base.data.protocol.authorization.AuthorizationElements
import com.kotlin.base.data.protocol.authorization.AuthorizationPages
import com.kotlin.base.data.protocol.cart.DeleteGoodsCartReq
import com.kotlin.base.data.protocol.cart.GoodsInCartBean
import com.kotlin.base.data.protocol.goods.StockBean
import com.kotlin.base.data.protocol.goods.detail.GoodsDetailBean
import com.kotlin.base.data.protocol.goods.detail.GoodsDetailBeanListReq
import com.kotlin.base.data.protocol.itembean.CommonFilterTipsBean
import com.kotlin.base.data.protocol.itembean.SortItemBean
import com.kotlin.base.data.protocol.share.GoodsShareQrResp
import com.kotlin.base.ext.showFragmentToast
import com.kotlin.base.service.ApiService
import com.kotlin.base.utils.AppPrefsUtils
import com.kotlin.base.utils.DisplayUtils
import com.kotlin.base.widgets.CommonFilterTipsView
import com.kotlin.base.widgets.TipDialog
import com.kotlin.business.data.share.MiniShareData
import com.kotlin.business.respository.AuthorizationRepository
import com.kotlin.business.utils.AccountInfoCache
import com.kotlin.goodscenter.R
import com.kotlin.goodscenter.adapter.GoodsListAdapter
import com.kotlin.goodscenter.data.protocol.GoodsCategory
import com.kotlin.goodscenter.data.protocol.GoodsOperateBean
import com.kotlin.goodscenter.data.protocol.ModifyPriceParams
import com.kotlin.goodscenter.data.protocol.SearchGoodReq
import com.kotlin.goodscenter.ui.detail.share.GoodsShareBottomDialogFragment
import com.kotlin.goodscenter.ui.home.GoodsOperateDialogFragment
import com.kotlin.goodscenter.ui.home.dailog.CangKuFilterPop
import com.kotlin.goodscenter.ui.home.dailog.SearchSortPop
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout
import com.yanzhenjie.recyclerview.OnItemMenuClickListener
import com.yanzhenjie.recyclerview.SwipeMenu
import com.yanzhenjie.recyclerview.SwipeMenuCreator
import com.yanzhenjie.recyclerview.SwipeMenuItem
import com.yanzhenjie.recyclerview.SwipeRecyclerView
import app.common.service.CommonServiceImpl
import sharing.WxShareManager
import com.kotlin.base.common.AppSettings
import com.kotlin.base.ext.setDrawableResources
import com.kotlin.base.rx.BaseObserver
import com.kotlin.goodscenter.ui.detail.share.GoodsMulitImagesShareActivity
import org.jetbrains.anko.startActivity
import razerdp.basepopup.BasePopupWindow
import android.content.Intent
import com.kotlin.base.data.protocol.cart.GoodsListInCartReq
import com.kotlin.base.data.protocol.goods.GoodsListBatchResp
import com.kotlin.base.ext.setVisibleOrGone
import com.kotlin.business.data.share.GoodsListQrcodeReq
import com.kotlin.goodscenter.data.protocol.ActionType
import com.kotlin.goodscenter.data.protocol.GoodsBatchUpdateReq
import com.kotlin.goodscenter.data.protocol.ModifyCategoryParams
import com.kotlin.goodscenter.data.protocol.ModifyTagParams
import com.kotlin.goodscenter.data.protocol.OperateDataList
import com.kotlin.goodscenter.ui.create.activity.GoodsCreateOrEditActivity
import com.kotlin.goodscenter.ui.search.fragment.GoodsSearchResultFragment
import org.jetbrains.anko.support.v4.startActivityForResult
import android.view.Gravity
import com.alibaba.android.arouter.launcher.ARouter
import com.kotlin.base.data.DeleteEvent
import com.kotlin.base.data.protocol.TagPrintReq
import com.kotlin.base.data.protocol.goods.GoodsListBatchReq
import com.kotlin.base.data.protocol.goods.detail.GoodsDetailBeanListInfo
import com.kotlin.base.data.protocol.goods.edit.Category
import com.kotlin.base.data.protocol.inventory.InventoryGoodsInfoReq
import com.kotlin.base.data.protocol.order.OrderType
import com.kotlin.base.data.utils.BooleanStringType
import com.kotlin.business.data.pay.OrderRefreshEvent
import com.kotlin.business.ui.weiget.InputDialog
import com.kotlin.business.utils.parseDoubleOrZero
import com.kotlin.goodscenter.ui.create.activity.GoodsTagSelectActivity
import com.kotlin.goodscenter.ui.create.category.select.SelectCategoryActivity
import com.kotlin.goodscenter.ui.detail.activity.GoodsDetailActivity
import com.kotlin.goodscenter.ui.home.activity.GoodsPriceBatchModifyActivity
import com.yanzhenjie.recyclerview.SwipeMenuBridge
import com.kotlin.base.ext.toDoubleOrZeroLegacy
import android.os.Bundle
import com.kotlin.base.data.bus.PriceChangeEvent
import com.kotlin.base.data.bus.switchtag.ChooseStock
import com.kotlin.base.data.bus.switchtag.StockChange
import com.kotlin.base.data.protocol.cart.CartInfo
import com.kotlin.base.data.protocol.goods.CheckGoodsOrderStateReq
import com.kotlin.base.data.protocol.goods.detail.SearchGoodListBean
import com.kotlin.business.data.verified.VerifiedStatusType
import com.kotlin.goodscenter.data.protocol.SorterBean
import com.kotlin.goodscenter.data.protocol.event.GoodsImageUploadCompleteEvent
import com.kotlin.goodscenter.ui.home.fragment.GoodsListFragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.kotlin.base.data.protocol.cart.GoodsListInCartRes
import com.kotlin.base.data.protocol.goods.PurchasePriceType
import com.kotlin.base.ext.subscribeWithLifecycleBinding
import com.kotlin.base.rx.SimpleObserver
import com.kotlin.base.utils.ErrorUtils
import com.kotlin.base.widgets.LinearRvItemDecoration
import com.kotlin.base.widgets.tkrefreshlayout.CommonLoadingView
import com.kotlin.base.widgets.tkrefreshlayout.CommonRefreshView
import com.kotlin.business.utils.showQuickAdapterEmptyView
import com.kotlin.goodscenter.data.respository.GoodsPickRepository
import com.kotlin.goodscenter.ui.service.GoodsImageUploadService
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter
import com.kotlin.base.data.protocol.BarCodeReq
import com.kotlin.base.data.protocol.goods.detail.GoodsDetailBeanReq
import com.kotlin.goodscenter.ui.create.scan.ScanAddCartDialogFragment
import com.kotlin.base.data.bus.PrintContentEvent
import com.kotlin.base.data.protocol.TagPrintResultInfo
import com.kotlin.base.data.protocol.goods.detail.GoodsInLib
import com.kotlin.base.data.protocol.inventory.InventoryInfoBean
import com.kotlin.base.data.utils.HttpBusinessConstant
import com.kotlin.base.rx.bus.Bus
import com.kotlin.base.utils.SettingManager
import com.kotlin.base.widgets.RedTipDialog
import com.kotlin.goodscenter.ui.create.scan.ScanAddGoodsDialogFragment
import com.kotlin.goodscenter.ui.detail.share.GoodsCoverImageShareActivity
import com.kotlin.settingcenter.ui.setting.print.PrintSettingActivity
import org.jetbrains.anko.support.v4.startActivity
import com.kotlin.base.rx.bus.addToBus
import com.kotlin.base.utils.ToastUtils
import com.kotlin.business.ui.HwScanQRCodeActivity
import com.kotlin.goodscenter.data.protocol.FilterBean
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import org.jetbrains.anko.internals.AnkoInternals
import android.annotation.SuppressLint
import android.view.LayoutInflater
import com.kotlin.base.data.respository.CommonRepository
import com.kotlin.base.ext.setClickAction
import com.kotlin.base.data.protocol.BuyInfo
import com.kotlin.goodscenter.data.protocol.GoodsAddBean
import com.kotlin.altaria.data.protocol.goods.GoodsConfig
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.withContext

/**
 * Base for goods lists with a selection mode: a bottom action bar, a select-all box, and batch
 * operations confirmed through dialogs.
 */
// Excerpt: one section of the base goods list fragment. It covers the
// sort, selection, tag printing, price and category actions, the
// filter tips bar, and the list-loading and list-update helpers.
// Members used here that are declared elsewhere in the class:
//   private var sortNames: Map<String, String>
//   private fun enterEditMode()
//   private fun openGoodsEdit(position: Int)
//   private fun refreshList()
//   private fun buildSorter(sortType: String, sortOrder: Int): SorterBean
//   fun getSelectedGoodsIds(): ArrayList<Long>
//   fun getSelectedGoods(): List<GoodsDetailBean>
//   companion object:
//     private val selectCategoryRequestCode: Int
//     private val tagSelectRequestCode: Int
//     private val priceModifyRequestCode: Int
//     val pageSize: Int
//     var pageTag: String?
//     val loadMoreThreshold: Int
//     val emptyTypeCangku: Int
//     val emptyTypeSearch: Int
//     val emptyTypeNone: Int
//     val sortTypeAll: Int
//     val sortTypeStock: Int
//     val sortTypeTime: Int
//   fun loadGoodsList(refresh: Boolean, flag: Boolean = ..., name: String? = ...)
//   private fun resolveSize(orgSize: Int): Int
//   fun refreshGoods(refresh: Boolean = ..., flag: Boolean = ...)
//   private fun pageOffset(): Long
//   open fun getListRequest(): GoodsDetailBeanListReq
//   fun getAdapter(): GoodsListAdapter?
//   fun bindFilterTips(filter: CommonFilterTipsBean)
//   protected fun getMItemList(): MutableList<GoodsDetailBean>
// Handles the server results for goods lists, filter tips, share and print actions,
// and the lifecycle callbacks that go with them.
// Members declared elsewhere in this file:
//   var tagMap: Map<String, String>
//   var operateList: List<GoodsOperateBean>
//   var operateItems: List<GoodsOperateBean>
//   val repositoryHolder: AuthorizationRepository.AuthListener
//   private fun sendSingeGoodsMiniProgramToWX(mGoodsBean: GoodsDetailBean, it: GoodsShareQrResp? = null)
//   private fun initCacheContext()
//   getPageSize(): Int
//   getPageTag(): String?
//   getEmptyTypeCangku(): Int
//   getEmptyTypeSearch(): Int
//   getLoadMoreThreshold(): Int
//   getSortTypeAll(): Int
//   getSortTypeStock(): Int
//   getEmptyTypeNone(): Int
//   getSortTypeTime(): Int
//   setPageTag(s1: String?)
abstract class BaseGoodsListRefreshFragment : BaseGoodsMvpFragment() {
    /**
     * Warehouse frame from the filter header (fl_cangku). getOwnStock hides it when there is at
     * most one stock, updateTipsLayout hides it on phones, and a click on it fetches stocks and
     * opens the warehouse popup.
     */
    private var emptyStateLayout: FrameLayout? = null

    // 选择仓库View
    private var fragmentBottomText: TextView? = null

    private var isCartMode = false

    /**
     * Tag ids returned by the tag picker. The confirm lambda in onTagsSelected reads this field
     * when the user confirms, not the local copy, so the latest picker result is the one sent.
     */
    private var selectedPositions: MutableList<Int>? = null

    /**
     * Last price change parameters; openPriceBatchModify passes them back to the price page so it
     * opens with the previous values.
     */
    private var modifyPriceParams: ModifyPriceParams? = null

    /**
     * Serves only as the marker in initRecycList: while null, the adapter's cart and detail
     * listener has not been attached yet, so repeated authorization replies attach it once.
     */
    private var itemDecoration: RecyclerView.ItemDecoration? = null

    private var markedPosition: Int? = null

    private var hasLoaded: Boolean = false

    /**
     * The most recent share bottom dialog, replaced each time showShareDialog runs.
     */
    private var shareDialog: GoodsShareBottomDialogFragment? =
        null

    private var isStoreOwnerMode = false

    /**
     * While true, refreshGoodsList does not start a new load. onCommonGoodsListResult appends rows
     * when this is set and isRefreshing is not, and clears it after the append.
     */
    @Volatile
    private var isLoadingMore: Boolean = false

    private var hasMore = false

    /**
     * 是否是刷新
     */
    private var isRefreshing = false

    /**
     * Cached decoration returned by createItemDecoration on every call after the first.
     */
    private var headerDecoration: RecyclerView.ItemDecoration? = null

    /**
     * Page counter for onCommonGoodsListResult: a replaced list sets it to 1 and each appended
     * page adds one.
     */
    private var detailId: Long = 0

    /**
     * Layout of the right swipe menu written by swipeMenuCreator and read by onSwipeMenuItemClick:
     * 1 means print only, 2 print and multi-select, 3 print, edit and multi-select.
     */
    private var operateMode = 0

    /**
     * Total goods count from the last list reply received outside edit mode; buildFilterTips shows
     * it.
     */
    private var goodsCount: Int = 0

    private var initialLoad = false

    @Volatile
    private var pendingPosition: Int? = null

    /**
     * Last scanned code; set from the scan page result and cleared when a scan returns nothing.
     */
    private var keyword: String? = null

    /**
     * Gate for GoodsSearchResultFragment: refreshList does nothing for it while false, and
     * onHiddenChanged reloads it and clears the flag when it becomes visible with the flag set.
     */
    var isDataLoaded: Boolean = false

    /**
     * 鉴权数据
     */
    private var authorizationElements: AuthorizationElements? = null

    /**
     * When true, startInitialLoad returns without loading.
     */
    private var isEmptyShown = false

    /**
     * Makes resisterBus subscribe only once per fragment instance.
     */
    private var isBusRegistered = false

    //弹框
    var operateDialog: GoodsOperateDialogFragment? = null

    private var cachedGoodsList: List<GoodsDetailBean>? = null

    /**
     * Last tips built from the goods count and filters rather than a selection count; exitEditMode
     * restores them. onSearchGoodList and buildFilterTips both write it.
     */
    private var filterTips: CommonFilterTipsBean? = null

    /**
     * Batch action bar (option_layout); initShareMode hides it in favour of the share bar.
     */
    private lateinit var bottomLayout: RelativeLayout

    //控制页面底部公用操作框的显示和隐藏
    private lateinit var fragmentBottomLayout: FrameLayout

    private lateinit var contentLayout: RelativeLayout

    private var isHeaderShown = false

    private lateinit var checkoutTipView: TextView

    private lateinit var shareLayout: RelativeLayout

    private lateinit var countText: TextView

    /**
     * Sort label inside the filter header; also aliased by tv_count. Its arrow icon folds while
     * the sort popup is open and applySort writes the chosen sort's name here.
     */
    private var countTextView: TextView? = null

    /**
     * Label of the in-stock filter; applyFilter writes the chosen option's text.
     */
    private var sortTipText: TextView? = null

    private lateinit var counterFilterLayout: RelativeLayout

    /**
     * Opens the batch action dialog; its click listener is attached only once
     * onAuthorizationResult runs.
     */
    private lateinit var actionButton: Button

    /**
     * Cancel button of the batch bar; refreshAndCancelOperate clicks it programmatically to leave
     * edit mode before reloading.
     */
    private lateinit var cancelButton: Button

    //已选商品数量
    private lateinit var tvSelectGoodsMount: TextView

    /**
     * Select-all box. applySelectState copies its state onto every newly loaded row, so with the
     * box checked, each later page arrives selected.
     */
    private lateinit var checkoutCheckBox: CheckBox

    private lateinit var operateLayout: LinearLayout

    private var refreshLayout: TwinklingRefreshLayout? =
        null

    protected var recyclerView: SwipeRecyclerView? = null

    /**
     * Image upload tip bar. It is shown at restoreState while GoodsImageUploadService has tasks,
     * toggled by upload events and hidden by its close icon.
     */
    private var filterLayout: RelativeLayout? = null

    /**
     * Container handed to the subclass's initHeaderView.
     */
    private var counterHeaderLayout: RelativeLayout? = null

    private lateinit var filterIcon: ImageView

    var cangKuFilterPop: CangKuFilterPop? = null

    private lateinit var filterTipsView: CommonFilterTipsView

    /**
     * In-stock filter popup (mode 0), created on its first open and reused afterwards.
     */
    private var stockFilterPop: CangKuFilterPop? = null

    private lateinit var sortLayout: RelativeLayout

    private lateinit var headerLayout: RelativeLayout

    var searchSortPop: SearchSortPop? = null

    /**
     * Root of the filter header inflated in initFilterView; the label and frame fields below are
     * looked up from it.
     */
    private var anchorView: View? = null

    /**
     * Anchor under which the warehouse, in-stock and sort popups all open.
     */
    private var llFilter: LinearLayout? = null

    private var flTime: FrameLayout? = null

    private var timeText: TextView? = null

    private var isBatchSelect = false

    private var flAllGood: FrameLayout? = null

    /**
     * Told true when edit mode starts and false when it ends.
     */
    var dismissCallback: ((isEdit: Boolean) -> Unit)? = null

    private var allGoodsText: TextView? = null

    /**
     * Warehouses known to the screen, filled by getOwnStock and StockListObserver. The warehouse
     * popup shares the instance and applyFilter looks names up in it by warehouse id.
     */
    private var stockList: MutableList<StockBean> = ArrayList()

    /**
     * The request sent by loadSearchGoodList. Sort, filter and warehouse choices mutate this one
     * instance, and the popups receive the same object, so their changes reach the next load
     * without copying.
     */
    var searchReq: SearchGoodReq = SearchGoodReq()

    /**
     * Labels for each sort key. applySort shows the label of the chosen key, and an unknown key
     * leaves the current label as it is.
     */
    private var sortNames: Map<String, String> = mapOf(
        "created_at" to "按编辑时间",
        "sort_order" to "按排序权重",
        "sort_name" to "按商品名称",
        "sort_price" to "按商品价格",
        "sort_stock" to "按库存数量",
        "sort_sale" to "按商品销量"
    )

    /**
     * Its repository is set to a new CommonRepository on each warehouse frame click, just before
     * getStocks is called.
     */
    var pager: CommonServiceImpl = CommonServiceImpl()

    /**
     * Taken from BaseConstant.userId at construction. Equality with the current userId gates
     * warehouse and stock events and the cart reload in onResume.
     */
    private var companyCode: String? = BaseConstant.userId

    private val cartDeleteTags: MutableMap<String, Boolean> = LinkedHashMap()

    /**
     * Share options by id: 1 and 3 request a goods QR, 2 opens the multi-image page, and 4 is the
     * poster. List sharing offers 3 and 4, single-goods sharing all but 4.
     */
    private var shareItems: List<GoodsOperateBean> = listOf(
        GoodsOperateBean(1, "分享到\n微信", R.drawable.goods_share_icon_wecat),
        GoodsOperateBean(2, "分享到\n朋友圈", R.drawable.goods_share_icon_pyq),
        GoodsOperateBean(3, "分享小程序给\n微信好友", R.drawable.goods_share_icon_xcx),
        GoodsOperateBean(4, "分享\n二维码海报", R.drawable.goods_share_icon_ewmhb)
    )



    /**
     * Goods kept for local stock filtering. When a refresh reply comes back empty while this holds
     * goods, onSearchGoodList filters these instead.
     */
    internal var goodsList: MutableList<GoodsDetailBean>? = null

    var category: GoodsCategory = GoodsCategory()

    var categoryList: MutableList<GoodsCategory> = ArrayList()

    /**
     * Batch actions by id: 1 on sale, 2 off sale, 3 category, 4 tag, 6 delete, 7 print.
     * onOperateClicked recomputes each item's visibility from its title before every show.
     */
    private var operateItems: List<GoodsOperateBean> = listOf(
        GoodsOperateBean(7, "打印标签", R.drawable.icon_biaoqiandayin),
        GoodsOperateBean(1, "上架", R.drawable.icon_shangjia),
        GoodsOperateBean(2, "下架", R.drawable.icon_xiajia),
        GoodsOperateBean(3, "改分类", R.drawable.icon_gaifenlei),
        GoodsOperateBean(4, "改标签", R.drawable.icon_gaibiaoqian),
        GoodsOperateBean(6, "删除", R.drawable.icon_delete)
    )

    /**
     * Copied into the adapter's needCheckPositiveNegativeSame when restoreState builds it.
     */
    var isAutoRefresh = true

    /**
     * Selection used in share mode. It survives paging and new searches, is matched by goodsId in
     * syncSelectedGoods and is capped at 50 by toggleGoodsSelect.
     */
    private var selectedGoods: ArrayList<GoodsDetailBean> = arrayListOf()

    /** The goods chosen for sharing, as the promotion list and its search hand them to each other. */
    var selectedGoods2: ArrayList<GoodsDetailBean>
        get() = selectedGoods
        set(value) { selectedGoods = value }

    private var authPageName: String = AuthorizationPages.GoodsListPage.pageName

    // Requests the page's permission elements when the current module is the default one
    private val authListener: AuthorizationRepository.AuthListener = object : AuthorizationRepository.AuthListener() {
        override fun isAuthorized(): Boolean {
            if (BaseConstant.userId == storeId) {
                // The reply comes back through onAuthorizationElementsResult, which stores the
                // elements, rewires the adapter's permission hooks and reloads the list.
                mPresenter.loadAuthorizationElements("web/ucenter-srv/v0/auth/elements", pageName, false)
                return true
            }
            return false
        }
    }

    // Right swipe menu: print tag always; edit and multi-select depend on the edit/delete permissions
    private val swipeMenuCreator = object : SwipeMenuCreator {
        override fun onCreateMenu(swipeLeftMenu: SwipeMenu, swipeRightMenu: SwipeMenu, position: Int) {
            // Reset on every row. onSwipeMenuItemClick reads the value left by the last menu
            // built, and every row checks the same authorizationElements, so all rows end with the
            // same mode.
            operateMode = 0
            val dimensionPixelSize =
                resources.getDimensionPixelSize(R.dimen.theme_dimes_form_item_general_height_60dp)
            val textSize = DisplayUtils.getDimensionResPixels(R.dimen.dp_14)
            val tagDrawable = TextDrawable.builder().beginConfig().textColor(-1).useFont(Typeface.DEFAULT).fontSize(textSize)
                .width(DisplayUtils.getDimensionResPixels(R.dimen.dp_29))
                .height(DisplayUtils.getDimensionResPixels(R.dimen.dp_18)).endConfig().buildRect("标签", 0)
            // The print item always sits at index 0; which items follow depends on the edit and
            // delete checks below.
            swipeRightMenu.addMenuItem(
                SwipeMenuItem(activity)
                    .setBackground(R.drawable.ic_action_goods_tag).setText("打印").setTextSize(textSize).setTextColor(Color.WHITE)
                    .setWidth(dimensionPixelSize).setHeight(ViewGroup.LayoutParams.MATCH_PARENT).setImage(tagDrawable)
            )
            val elements = AuthorizationPages.GoodsListPage.Elements
            // With neither edit nor delete allowed, the menu keeps only the print item (mode 1).
            if (!hasAuthorization(authorizationElements, elements.edit)) {
                if (!hasAuthorization(authorizationElements, elements.delete)) {
                    operateMode = 1
                    return
                }
            }
            // With edit allowed, the edit item takes index 1 and multi-select index 2 (mode 3).
            // With only delete allowed there is no edit item, so multi-select takes index 1 (mode
            // 2).
            if (hasAuthorization(authorizationElements, elements.edit)) {
                val editDrawable = TextDrawable.builder().beginConfig().textColor(-1).useFont(Typeface.DEFAULT).fontSize(textSize)
                    .width(DisplayUtils.getDimensionResPixels(R.dimen.dp_29))
                    .height(DisplayUtils.getDimensionResPixels(R.dimen.dp_18)).endConfig().buildRect("编辑", 0)
                swipeRightMenu.addMenuItem(
                    SwipeMenuItem(activity)
                        .setBackground(R.drawable.ic_action_goods_edit).setText("商品").setTextSize(textSize).setTextColor(Color.WHITE)
                        .setWidth(dimensionPixelSize).setHeight(ViewGroup.LayoutParams.MATCH_PARENT).setImage(editDrawable)
                )
                operateMode = 3
            } else {
                operateMode = 2
            }
            val optionDrawable = TextDrawable.builder().beginConfig().textColor(-1).useFont(Typeface.DEFAULT).fontSize(textSize)
                .width(DisplayUtils.getDimensionResPixels(R.dimen.dp_29))
                .height(DisplayUtils.getDimensionResPixels(R.dimen.dp_18)).endConfig().buildRect("多选", 0)
            swipeRightMenu.addMenuItem(
                SwipeMenuItem(activity)
                    .setBackground(R.drawable.ic_action_goods_option).setText("操作").setTextSize(textSize).setTextColor(Color.WHITE)
                    .setWidth(dimensionPixelSize).setHeight(ViewGroup.LayoutParams.MATCH_PARENT).setImage(optionDrawable)
            )
        }
    }

    private val menuItemClickListener: OnItemMenuClickListener =
        OnItemMenuClickListener { menuBridge, position -> onSwipeMenuItemClick(menuBridge, position) }

    /**
     * Request code for the scan page (2000). Inside the class this instance property takes
     * precedence over the companion's listType, so onActivityResult compares against 2000.
     */
    private val listType = 2000

    var isEditMode: Boolean = false

    private val pageDelayExtra = 700

    private val pageDelay = 100

    //是否全选的CheckBox
    private lateinit var tv_checkout: CheckBox

    private var filterPopup: SearchSortPop? = null

    private lateinit var cancel: Button

    private lateinit var filter_tips_layout: CommonFilterTipsView

    /**
     * Cart row ids being removed. Each is marked false when its delete is sent and set to true
     * when a delete reply reports a cart total of zero. The next add of a goods whose id is marked
     * true sends no row id, and all marks are cleared.
     */
    val deleteTags: MutableMap<String, Boolean> = LinkedHashMap()

    /**
     * Copied into searchReq.warehouseId by initData, as a string, before any load.
     */
    var warehouseId: Int? = null

    private lateinit var option_layout: RelativeLayout

    private lateinit var bottomShareLayout: RelativeLayout

    private lateinit var tvCancelSelect: TextView

    private lateinit var tvTitle: TextView

    private lateinit var option: Button

    private lateinit var imageUploadTopClose: ImageView

    private lateinit var mConterFilter: RelativeLayout

    private lateinit var mConterHeader: RelativeLayout

    private var header: View? = null

    private var tv_count: TextView? = null

    /**
     * Same listener as menuItemClickListener; restoreState registers it together with the swipe
     * menus.
     */
    private val itemClickListener: OnItemMenuClickListener = menuItemClickListener

    /**
     * Clear-selection control of the share bar. It is visible while selectedGoods is not empty and
     * invisible otherwise.
     */
    private lateinit var cancelSelectView: TextView

    private lateinit var openOrderView: TextView

    private lateinit var searchLayout: RelativeLayout

    protected var isHeaderVisible = false

    private var isScanning = false

    private var currentFrom = 0L

    private var isHasMore = false

    /**
     * Page name sent with every authorization elements request.
     */
    var pageName: String = AuthorizationPages.GoodsListPage.pageName

    // Set after opening the create page, so the list is reloaded on return
    private var needRefreshOnResume: Boolean = false

    // Skips the cart reload of the next onResume once
    private var skipResumeRefresh: Boolean = false

    /**
     * Warehouse popup (mode 1). StockListObserver creates it on the first stock reply and updates
     * it with searchReq and stockList afterwards; selectStock also updates it.
     */
    private var leftFilterPop: CangKuFilterPop? = null

    /**
     * 扫码页面的请求码
     */
    private val scanRequestCode: Int = listType

    /**
     * Module id compared with event module types for sort and price events and with userId in
     * authListener. It is sent as orderType for last prices and for loadCartItems.
     */
    var storeId: String? = BaseConstant.userId

    var currentPosition: Int? = null

    open var isPickMode: Boolean = false

    var isSearching: Boolean = false

    /**
     * Rebuilt by reloadGoodsList. Its filter fields feed buildFilterTips and its size feeds
     * offset, while the loads themselves send searchReq.
     */
    @Volatile
    var listReq: GoodsDetailBeanListReq = GoodsDetailBeanListReq.initRequestParams(showCartInfo = isPickMode)

    @Volatile
    var isLoading: Boolean = false

    protected var isHeaderExpanded: Boolean = false

    protected var isGridMode: Boolean = false

    var gridItemDecoration: RecyclerView.ItemDecoration? = null

    private var pageNo: Long = 0

    private var selectedCount: Int = 0

    /**
     * Row whose detail, edit or order page was opened last. Detail and inventory replies use it to
     * update just that row. It is cleared after every merged list page and on any handled error.
     */
    @Volatile
    protected var lastClickPosition: Int? = null

    var isSelectAll: Boolean = false

    /**
     * Replaced in restoreState with the result of createAdapter; mItemList reads this adapter's
     * data.
     */
    var adapter: GoodsListAdapter? = GoodsListAdapter(data = ArrayList())

    /**
     * Copied into the adapter's showCartInfo on every initRecycList call.
     */
    var isBatchMode: Boolean = false

    var isScanningAuto: Boolean = false

    var pendingGoodsList: List<GoodsDetailBean>? = null

    var filterTipsBean: CommonFilterTipsBean? = null

    var isLoadMoreFailed: Boolean = false

    var extraCangKuFilterPop: CangKuFilterPop? = null

    var emptyView: View? = null

    var onSelectChangeListener: ((Boolean) -> Unit)? = null

    /**
     * When true the screen works in share mode. initShareMode shows the share bar, selection is
     * tracked in selectedGoods up to 50, swipe menus are not attached and selection counts go to
     * tvSelectGoodsMount instead of the filter tips.
     */
    var isInitialLoad: Boolean = false

    /**
     * The request is built while this base class is being constructed, using isInitialLoad at
     * that moment.
     */
    @Volatile
    private var goodsListReq: GoodsDetailBeanListReq = GoodsDetailBeanListReq.initRequestParams(null, isInitialLoad)

    // Assigned during construction
    val pageTypeNormal: Int = 0

    val pageTypeSearch: Int = 1

    val pageTypeCangKu: Int = 2

    // Number of items already requested: page number times page size
    private val offset: Long
        get() = pageNo * listReq.size!!

    // Reads the adapter's data; writes only replace the stored list
    protected var mItemList: MutableList<GoodsDetailBean> = ArrayList()
        get() = adapter?.data as MutableList<GoodsDetailBean>

    /**
     * Acts only on events of group "search_sort". When this fragment's sort popup is showing and
     * the event's module_type equals storeId, the key and direction are saved to preferences, the
     * popup closes, the sort goes into searchReq and the list reloads from the start. Any other
     * such event only sets isHeaderVisible. The save matters because loadSearchGoodList re-applies
     * the saved sort on every refresh.
     */
    private fun handleSortEvent(
        fragment: BaseGoodsListRefreshFragment,
        event: SortItemBean
    ) {
        if (event.groupId == "search_sort") {
            if (fragment.filterPopup != null && fragment.filterPopup!!.isShowing() && event.module_type == fragment.storeId) {
                // curerntTag carries the sort key, such as "sort_price". A non-String tag saves
                // nothing, so the refresh below falls back to the sort saved earlier.
                val sortType = event.curerntTag as? String
                if (sortType != null) {
                    AppPrefsUtils.putString(
                        "goodsListSortType",
                        sortType,
                        false
                    )
                    AppPrefsUtils.putInt(
                        "goodsListSortOrder",
                        fragment.resolveSortOrder(event),
                        false
                    )
                }
                fragment.filterPopup?.dismiss()
                fragment.applySort(
                    sortType,
                    fragment.resolveSortOrder(event)
                )
                fragment.refreshGoodsList(true)
            } else {
                fragment.isHeaderVisible = true
                return
            }
        }
    }

    /**
     * Shares a goods list QR result as a mini-program card (fromType 300). Without a webpage URL
     * it returns without sharing. Otherwise the title is built from the cached account's name and
     * company name, and the cover is the given goods' picture.
     */
    private fun shareGoodsToWeChat(
        result: GoodsShareQrResp?,
        mGoodsBean: GoodsDetailBean?
    ) {
        val webpageUrl = result?.shareParams?.webpageUrl
        if (webpageUrl.isNullOrEmpty()) return
        val bean = AccountInfoCache.getAccountInfo()
        val companyName = bean?.companyName
        val name = bean?.name
        val data = MiniShareData()
        data.title = name + "分享了" + companyName + "给您快来看看"
        data.corverImag = mGoodsBean?.picture
        data.shareParams = result?.shareParams
        WxShareManager.shareMiniData(data)
    }

    /**
     * Wires the adapter after an authorization reply. The cart and detail listener is attached
     * only on the first call, with itemDecoration as the marker. The cart-info flag, the goodsAdd
     * permission and the no-permission toast are set on every call, so a later reply updates
     * permissions without stacking listeners.
     */
    private fun initRecycList(result: AuthorizationElements?) {
        if (itemDecoration == null) {
            itemDecoration = createItemDecoration()
            adapter?.listener = object : CartItemActionListener<GoodsDetailBean> {
                override fun onAddSubCartGoods(
                    t: GoodsDetailBean?,
                    goodsInCartBean: GoodsInCartBean,
                    positon: Int,
                    itemView: View?
                ) {
                    // A zero quantity on an existing cart row means remove; anything else is
                    // saved. Example: number 2.0 with itemId "x" saves, and number 0.0 with itemId
                    // "x" deletes. A quantity with no row id yet also saves.
                    if (goodsInCartBean.number != 0.0 || TextUtils.isEmpty(goodsInCartBean.itemId)) {
                        // The delete reply has marked this row id as gone after the cart emptied.
                        // The id is dropped so the save creates a new row, and all marks are
                        // cleared together.
                        if (deleteTags[goodsInCartBean.itemId] == true) {
                            goodsInCartBean.itemId = null
                            deleteTags.clear()
                        }
                        // The cart row id and the row come back through onCommonCartInfoResult
                        mPresenter.saveCartGoods(
                            ApiService.saveGoodsPath,
                            goodsInCartBean
                        )
                    } else {
                        val itemId = goodsInCartBean.itemId
                        if (itemId != null) {
                            // Stays false until a delete reply reports a cart total of zero.
                            deleteTags.put(itemId, false)
                        }
                        mPresenter.deleteFromCart(
                            ApiService.deleteGoodsPath,
                            DeleteGoodsCartReq(goodsInCartBean.itemId)
                        )
                    }
                }

                override fun onGoodsDetail(
                    t: GoodsDetailBean?,
                    position: Int,
                    itemView: View
                ) {
                    // While the bottom bar is shown (edit mode), tapping a row toggles its
                    // selection instead of opening details.
                    if (fragmentBottomLayout.isShown) {
                        toggleGoodsSelect(t, position)
                    } else {
                        // Remembered so the detail reply after returning can update just this row.
                        lastClickPosition = position
                        openGoodsDetail(listOf(mItemList[position]))
                    }
                }

                override fun onOrderDetail(
                    t: GoodsDetailBean?,
                    positon: Int,
                    itemView: View
                ) {
                    // gotoGoodsOrderDetail uses request code emptyTypeCangku, and onActivityResult
                    // answers that code by reloading the row remembered here.
                    lastClickPosition = positon
                    gotoGoodsOrderDetail(
                        mItemList[positon],
                        true
                    )
                }
            }
        }
        adapter?.let {
            // Each call refreshes the cart display flag and the goodsAdd permission, with a toast
            // callback for blocked actions.
            it.showCartInfo = isBatchMode
            it.hasAuthorization =
                hasAuthorization(
                    result,
                    AuthorizationPages.GoodsListPage.Elements.goodsAdd
                )
            it.onNoAuthorization = {
                showFragmentToast("您没有“开单”权限\n无法进行相关操作")
            }
        }
        // Throws when the list request was built without cart info
        listReq.showCartInfo!!
        // Resets swipe enablement and the empty view for the current rows.
        setEmptyHolerView(false)
    }

    /**
     * Restores the unfolded arrow on the sort label when the sort popup closes; opening it through
     * flTime set the folded arrow.
     */
    private class ThirdFilterDismissListener(private val fragment: BaseGoodsListRefreshFragment) :
        BasePopupWindow.OnDismissListener() {
        override fun onDismiss() {
            fragment.countTextView
                ?.setDrawableResources(null, null, R.mipmap.smallarrows_gray_unfold_,null)
        }
    }

    /**
     * Restores the unfolded arrow on the in-stock label when that popup closes.
     */
    private class SecondFilterDismissListener(private val fragment: BaseGoodsListRefreshFragment) :
        BasePopupWindow.OnDismissListener() {
        override fun onDismiss() {
            fragment.sortTipText
                ?.setDrawableResources(null, null, R.mipmap.smallarrows_gray_unfold_,null)
        }
    }

    /**
     * Restores the unfolded arrow on the warehouse label when the warehouse popup closes.
     */
    private class StockFilterDismissListener(private val fragment: BaseGoodsListRefreshFragment) :
        BasePopupWindow.OnDismissListener() {
        override fun onDismiss() {
            fragment.fragmentBottomText
                ?.setDrawableResources(null, null, R.mipmap.smallarrows_gray_unfold_,null)

        }
    }

    /**
     * Receives the stocks fetched on a warehouse frame click. It caches them in AppSettings.stocks
     * and stockList, creates the warehouse popup on first use or updates it with searchReq and the
     * list, binds its result to applyFilter and opens it under llFilter with the folded arrow.
     */
    private class StockListObserver(private val fragment: BaseGoodsListRefreshFragment) :
        BaseObserver<MutableList<StockBean>>(fragment) {
        override fun onNext(t: MutableList<StockBean>) {
            AppSettings.stocks = t
            fragment.stockList.clear()
            fragment.stockList.addAll(t)
            fragment.fragmentBottomText
                ?.setDrawableResources(null, null, R.mipmap.smallarrows_gray_fold,null)

            if (fragment.leftFilterPop == null) {
                fragment.leftFilterPop = CangKuFilterPop(
                    fragment.activity!!,
                    fragment.searchReq,
                    1,
                    fragment.stockList
                ).apply { setAlignBackground(true) }
                fragment.leftFilterPop?.setOnDismissListener(
                    StockFilterDismissListener(fragment)
                )
            } else {
                fragment.leftFilterPop?.update(fragment.searchReq, 1, fragment.stockList)
            }
            // Rebound on every open, so the popup always reports to this fragment's applyFilter.
            fragment.leftFilterPop
                ?.filterResult = { type, index -> fragment.applyFilter(type, index) }
            fragment.leftFilterPop
                ?.showPopupWindow(fragment.llFilter)
        }
    }

    /**
     * Marks the fragment as refreshing and reloads the list. The three arguments are not read, and
     * a null fragment does nothing.
     */
    private class StockListOnNext3(private val fragment: BaseGoodsListRefreshFragment?) :
        Function3<SearchGoodReq?, Boolean?, Boolean?, Unit> {
        override fun invoke(
            req: SearchGoodReq?,
            isRefresh: Boolean?,
            isLoadAllData: Boolean?
        ) {
            fragment?.apply {
                isRefreshing = true
            }
            fragment?.refreshList()
        }
    }

    /**
     * Routes a single-goods share choice. Ids 1 and 3 ask the presenter for a goods QR with the id
     * as fromType, and the reply lands in onCommonGoodsShareQrRespsResult: 1 opens the cover-image
     * page and 3 shares the mini program. Id 2 opens the multi-image page at once. Ids 1 and 3 do
     * nothing without a goodsId.
     */
    private class ShareOptionClickHandler(private val goodsBean: GoodsDetailBean?,
        private val fragment: BaseGoodsListRefreshFragment
    ) : (GoodsOperateBean) -> Unit {
        // the item id selects the share option picked in the bottom dialog
        override fun invoke(it: GoodsOperateBean) {
            when (it.id) {
                1 -> {
                    goodsBean?.goodsId?.apply {
                        fragment.mPresenter.shareGoodsQr(
                            "web/share-srv/v0/goods/qrcode",
                            toLong().toString(),
                            1,
                            goodsBean
                        )

                    }
                }
                3 -> {
                    goodsBean?.goodsId?.apply {
                        fragment.mPresenter.shareGoodsQr(
                            "web/share-srv/v0/goods/qrcode",
                            toLong().toString(),
                            3,
                            goodsBean
                        )

                    }
                }

                2 -> {
                    fragment.requireActivity()
                        .startActivity<GoodsMulitImagesShareActivity>("GOODSBEAN" to goodsBean)
                }
            }
        }
    }

    /**
     * Adapts a lambda to the share dialog's listener interface; the clicked position is dropped.
     */
    private class GoodsOperateCallback(private val callback: (GoodsOperateBean) -> Unit) :
        GoodsShareBottomDialogFragment.OperateItemListener {
        override fun onItemClick(item: GoodsOperateBean, position: Int) {
            callback(item)
        }
    }

    /**
     * Shows the goods names from a batch reply in a confirm dialog and, on confirm, deletes
     * through deleteGoods(batchResult). Null and empty names are dropped, and no dialog appears
     * when none remain.
     */
    private fun showGoodsNameConfirm(batchResult: GoodsListBatchResp?) {
        val mutableList: MutableList<String>? =
            batchResult?.goodsList?.mapNotNull { it.goodsName }?.filter { it.isNotEmpty() }?.toMutableList()
        if (!mutableList.isNullOrEmpty()) {
            val tmpList: MutableList<String> =
                ArrayList()
            // More than eight names show the first eight plus a line of dots; for example, 11
            // names give 8 lines and the dots.
            if (mutableList.size > 8) {
                tmpList.addAll(mutableList.subList(0, 8))
                tmpList.add(".....")
            } else {
                tmpList.addAll(mutableList)
            }
            TipDialog.create(
                activity,
                tmpList.joinToString("\n"),
                object : TipDialog.ConfirmCallback{
                    override fun onConfirm(dailog: TipDialog, text: String?) {
                        dailog.dismiss()
                        deleteGoods(batchResult)
                    }

                    override fun onCancel(dailog: TipDialog) {
                        dailog.dismiss()
                    }

                }
            ).show()


        }
    }

    /**
     * Handles the category picker's result. It stores the picked categories, joins their names
     * into the confirmation text and, on confirm, sends a modifyCategory batch update for every
     * selected id. A null intent or missing extra ends here without a dialog.
     */
    private fun onCategoriesSelected(data: Intent?) {
        val selectedCategories =data?.getSerializableExtra("selectedCategories") as ArrayList<GoodsCategory>? ?: return
        categoryList = selectedCategories
        val goodsIds = getSelectedGoodsIds()
        val categories = buildCategories()
        // 拼接分类名称
        var message = ""
        // Each name is appended as "name 、", and the final character is then removed, so
        // categories A and B read "A 、B " in the dialog.
        categories.forEach { message += "${it.name} 、" }
        if (message.isNotEmpty()) {
            message = message.removeRange(message.length - 1, message.length).toString()
        }
        // 显示确认提示框
        showTipDialog("确认将这${resolveSize(goodsIds.size)}种商品分类调整为「$message」吗？") {
            requestBatchUpdate(
                GoodsBatchUpdateReq(
                    action = ActionType.modifyCategory.key,
                    goodsIds = goodsIds,
                    modifyCategoryParams = ModifyCategoryParams(collectCategoryIds(categories))
                )
            )
        }
    }


    /**
     * Stores the returned parameters so the next price page opens with them. It then confirms and
     * sends a modifyPrice batch update copying exprs and priceBasedOn, and returns silently when
     * the extra is absent.
     */
    private fun onModifyPriceResult(data: Intent?) {
        val params = data?.getSerializableExtra("MMODIFYPRICEPARAMS") as ModifyPriceParams? ?: return
        this.modifyPriceParams = params
        val priceParams = modifyPriceParams ?: return
        val goodsIds = getSelectedGoodsIds()
        showTipDialog("确认将这${resolveSize(goodsIds.size)}种商品价格调整吗？") {
            requestBatchUpdate(
                GoodsBatchUpdateReq(
                    action = ActionType.modifyPrice.key,
                    goodsIds = goodsIds,
                    modifyPriceParams = ModifyPriceParams(priceParams.exprs, priceParams.priceBasedOn)
                )
            )
        }
    }





    //选择或不选全部
    private fun onCheckAllClicked(view: View) {
        // Applies the box's state to every loaded row. Outside share mode the tips show the loaded
        // row count when checked and 0 otherwise; for example, 35 loaded rows give 35 even when
        // the server holds more.
        setAllSelected(checkoutCheckBox.isChecked)
        if(!isInitialLoad){
            bindFilterTips(CommonFilterTipsBean("已选：", if(checkoutCheckBox.isChecked) (adapter?.data?.size ?: 0).toString() else "0"))
        }
    }

    //分享二维码
    private fun showShareDialog(selectGoodsBeanList: ArrayList<Long>) {
        // Offers only the mini-program and poster options for the given ids. The presenter
        // receives id × 100 as fromType, so option 3 returns as 300 (shareGoodsToWeChat) and 4 as
        // 400 (goPosterSelect). The first selected goods, if any, travels along for the cover.
        val dataList = shareItems.filter { it.id == 3 || it.id == 4 }
        showShareDialog(dataList) {
            when (it.id) {
                3, 4 -> mPresenter?.shareGoodsListQr(
                    "web/share-srv/v0/goodsList/qrcode",
                    GoodsListQrcodeReq(selectGoodsBeanList),
                    it.id * 100,
                    getSelectedGoods().firstOrNull()
                )
            }
        }
    }

    //进入编辑态
    private fun enterEditMode() {
        // Enters edit mode. It notifies dismissCallback with true and shows the bottom bar, whose
        // visibility the row taps, updateSelectBoxVisible and the list replies read as the
        // edit-mode flag. The 60dp bottom padding keeps the last row above the bar. Outside share
        // mode the tips show the selected loaded count; in share mode the count text shows
        // selectedGoods' size.
        dismissCallback?.invoke(true)
        fragmentBottomLayout.setVisibleOrGone(true)
        isHeaderVisible = true
        //设置占位
        recyclerView?.run {
            setPadding(
                paddingLeft,
                paddingTop,
                paddingRight,
                DisplayUtils.getDimensionResPixels(R.dimen.dp_60)
            )
        }
        if(!isInitialLoad){
            bindFilterTips(CommonFilterTipsBean("已选：", getSelectedCount().toString()))
        }else{
            tvSelectGoodsMount.text = selectedGoods.size.toString()

        }
    }

    /**
     * Reads the picked tag ids from GOODS_TAG_IDS; a null list skips the dialog. On confirm a
     * modifyTag batch update is sent for the selected ids with the tags held in selectedPositions
     * at that moment.
     */
    private fun onTagsSelected(data: Intent?) {
        val goodsIds: ArrayList<Long> = getSelectedGoodsIds()
        //获取选择到的tag反回数据
        val selectedPositions1: ArrayList<Int>? = data?.getIntegerArrayListExtra("GOODS_TAG_IDS")
        selectedPositions = selectedPositions1
        if(selectedPositions1 != null){
            this.showTipDialog("确认将这" + resolveSize(goodsIds.size) + "种商品标签调整吗？") {
                this.requestBatchUpdate(
                    GoodsBatchUpdateReq(
                        action = ActionType.modifyTag.key,
                        goodsIds = goodsIds,
                        modifyTagParams = ModifyTagParams(this.selectedPositions)
                    )
                )
            }
            }

    }

    /** 删除商品*/
    private fun deleteGoods(result: GoodsListBatchResp?) {
        // Second step of deletion, fed by the order-state check reply. Every id the reply lists is
        // dropped from the current selection; for example, selected [1, 2, 3] with 2 listed sends
        // [1, 3]. When nothing is left no request is sent, and a null result drops nothing.
        val selectedGoods = getSelectedGoodsIds()
        if (selectedGoods.size <= 0) {
            showFragmentToast("请选择商品")
            return
        }

        //  查看是否有不能删除的商品名称提供展示 对存在不可删除的商品进行剔除
        val goodsIds = ArrayList<Long>()
        val removeGoodsItems = result?.goodsList?.map { it.goodsId }?.let { ArrayList(it) } ?: ArrayList()

        goodsIds.addAll(selectedGoods.filter { !removeGoodsItems.contains(it) })

        if (goodsIds.isEmpty()) {
            return
        }
        //调接口执行删除
        requestBatchDelete(
            GoodsBatchUpdateReq(
                action = ActionType.delete.key,
                goodsIds = goodsIds
            )
        )
    }

    /**
     * Opens the edit page for a row and remembers the row, so the REQUEST_CODE_EDIT result reloads
     * just that goods through requestGoodsDetail(null).
     */
    private fun openGoodsEdit(lastClickPosition: Int) {
        this.lastClickPosition = lastClickPosition
        this.startActivityForResult<GoodsCreateOrEditActivity>(REQUEST_CODE_EDIT,
            Pair("GOODSBEAN", mItemList[lastClickPosition]),
            Pair("GOODS_BEAN_FROM", GoodsCreateOrEditActivity.MODE_EDIT)
        )
    }

    //操作二级操作栏
    private fun onOperateClicked(view: View) {
        // Opens the batch action dialog for the current selection, or shows a toast when nothing
        // is selected. Each chosen id maps to one action, and the dialog closes after any choice.
        val goodsIds: List<Long> = getSelectedGoodsIds()

        if (goodsIds.size <= 0) {showFragmentToast("请选择商品")
            return
        }
        // Every item is hidden first and then shown according to the authorization element
        // matching its title, so visibility always follows the latest authorizationElements.
        // Titles with no branch stay hidden, and print tags is always shown.
        operateItems?.forEach {
            it.isShow = false
            when (it.title) {
                "上架" ->it.isShow = hasAuthorization(authorizationElements, AuthorizationPages.GoodsListPage.Elements.putaway)
                "下架" ->it.isShow = hasAuthorization(authorizationElements, AuthorizationPages.GoodsListPage.Elements.soldOut)
                "删除" ->it.isShow = hasAuthorization(authorizationElements, AuthorizationPages.GoodsListPage.Elements.delete)
                "改价格" ->it.isShow = hasAuthorization(authorizationElements, AuthorizationPages.GoodsListPage.Elements.changeTag)
                "改分类" ->it.isShow = hasAuthorization(authorizationElements,  AuthorizationPages.GoodsListPage.Elements.changeCategories)
                "改标签" ->it.isShow = hasAuthorization(authorizationElements, AuthorizationPages.GoodsListPage.Elements.changeTag)
                "打印标签" ->it.isShow = true
            }
        }
        operateDialog = GoodsOperateDialogFragment.newInstance(OperateDataList(operateItems)).withListener(object : GoodsOperateDialogFragment.OperateItemListener {
            override fun onItemClick(item: GoodsOperateBean, position: Int) {
                when (item.id) {
                    1 -> confirmChangeSaleStatus(true)
                    2 -> confirmChangeSaleStatus(false)
                    3 -> openCategorySelect()
                    4 ->  openTagSelect()
                    6 -> deleteGoods()
                    7-> confirmPrintTags()
                }

                operateDialog?.dismiss()
            }
        })
        operateDialog?.show(childFragmentManager, "GoodsOperateDialogFragment")
    }

    /**
     * Reloads from the first page. A GoodsSearchResultFragment skips this while isDataLoaded is
     * false; onHiddenChanged calls it again once the flag is set.
     */
    private fun refreshList() {
        if (this is GoodsSearchResultFragment && !isDataLoaded) {
            return
        }
        loadSearchGoodList(true)
    }

    /**
     * Requests the last transaction prices of the given goods, only when the current price tag is
     * the last-time price type. Goods without an id are skipped and storeId goes as orderType.
     * onCommonGoodsListInCartResResult merges the reply into the adapter.
     */
    private fun loadGoodsLastPrices(goodsList: List<GoodsDetailBean>?) {
        if (goodsList.isNullOrEmpty()) return
        if (!isLastTimePrice()) {
            return
        }
        val presenter = mPresenter
        val getLastPriceReq = GoodsListInCartReq()
        getLastPriceReq.goodsIds = ArrayList()
        getLastPriceReq.orderType = storeId
        goodsList.forEach {
            val id = it.goodsId ?: return@forEach
            getLastPriceReq.goodsIds?.add(id)
        }
        presenter.getGoodsLastPrices("web/order-srv/v1/Common/GoodsLastPrices", getLastPriceReq)
    }


    /**
     * Replaces the row with the same goodsId by the server's fresh copy, carrying over the old
     * row's cart, selection, select-box and stock fields so the update does not reset them. A row
     * with that goodsId must be present in the list.
     */
    private fun replaceGoodsItem(result: GoodsDetailBean) {
        val bean = mItemList?.find { x ->
            x.goodsId == result?.goodsId
        }
        mItemList?.let {
            val index = it.indexOf(bean)
            // 保留列表中旧条目的界面状态
            mItemList[index] = result.apply {
                needShowGoodsInCartInfo = bean!!.needShowGoodsInCartInfo
                isAddCartIng = bean.isAddCartIng
                shareGoodsBean = bean.shareGoodsBean
                mSpecifyPriceTypeId = bean.mSpecifyPriceTypeId
                isSelect = bean.isSelect
                rowsAffected = bean.rowsAffected
                selectBoxVisible = bean.selectBoxVisible
                availableStock = bean.availableStock
                availableStockStr = bean.availableStockStr
                inventoryStr = bean.inventoryStr
                stock = bean.stock
            }
            adapter?.notifyItemChanged(index)
        }
    }

    /**
     * Requests inventory totals for the given goods' ids, skipping null ids; a null or empty list
     * sends nothing. onCommonGoodsListInventoryResult writes the reply into each row's
     * inventoryStr.
     */
    private fun requestInventory(result: List<GoodsDetailBean>?) {
        if (!result.isNullOrEmpty()) {
            mPresenter.loadInventoryGoods("web/inventory-srv/v0/logic/goodsTotalList", InventoryGoodsInfoReq().apply {
                goodsIds = ArrayList()
                result.forEach { goods ->
                    val goodsId = goods?.goodsId

                    if (goodsId != null) {
                        goodsIds?.add(goodsId)
                    }
                }

            })
        }
    }

    /**
     * Builds the sorter into searchReq and shows the sort's label. A null or unknown key leaves
     * the label as it is, while buildSorter falls back to updatedSort 2.
     */
    private fun applySort(sortType: String?, sortOrder: Int) {
        searchReq.sorter = buildSorter(sortType, sortOrder)
        val sortName: CharSequence? = sortNames[sortType]
        if (!sortName.isNullOrEmpty()) {
            countTextView?.text = sortName
        }
    }

    /**
     * Starts an appending load unless a refresh is running or the empty state is flagged. Setting
     * isRefreshing here blocks refreshGoodsList until the reply is merged. listReq.from gets
     * offset, while loadSearchGoodList(false) computes searchReq.offset from the loaded row count.
     */
    private fun startInitialLoad() {
        if (isRefreshing || isEmptyShown) return
        isRefreshing = true

        listReq.from = offset
        loadSearchGoodList(false)

    }

    /**
     * 侧滑菜单点击
     */
    private fun onSwipeMenuItemClick(menuBridge: SwipeMenuBridge, position: Int) {
        // Maps a right-menu index to an action using operateMode. In mode 3, index 0 prints, 1
        // edits and 2 enters multi-select. In mode 2, index 0 prints and 1 enters multi-select. In
        // mode 1 only index 0, print, exists. Left-menu clicks do nothing, and the menu is closed
        // before any action.
        menuBridge.closeMenu()
        val direction = menuBridge.getDirection()
        val menuPosition = menuBridge.getPosition()
        if (direction == SwipeRecyclerView.RIGHT_DIRECTION) {
            if (operateMode == 3) {
                when (menuPosition) {
                    0 -> mItemList[position].goodsId?.let { showPrintTagDialog(arrayListOf(it)) }
                    1 -> openGoodsEdit(position)
                    else -> enterEditMode()
                }
            }
            if (operateMode == 2) {
                if (menuPosition == 0) {
                    mItemList[position].goodsId?.let { showPrintTagDialog(arrayListOf(it)) }
                } else {
                    enterEditMode()
                }
            } else if (operateMode == 1 && menuPosition == 0) {
                mItemList[position].goodsId?.let { showPrintTagDialog(arrayListOf(it)) }
            }
        }
    }

    /**
     * Returns the ids in list order. The list must not be null, and every category must carry an
     * id.
     */
    private fun collectCategoryIds(categories: List<Category>?): List<Long> {
        val list = ArrayList<Long>()
        for (category in categories!!) {
            list.add(category.id!!)
        }
        return list
    }

    /**
     * 调整商品分类
     */
    private fun openCategorySelect() {
        // Needs at least one selected row. The picker's reply returns with
        // selectCategoryRequestCode (100) and reaches onCategoriesSelected.
        if (getSelectedGoodsIds().size <= 0) {
            showFragmentToast("请选择商品")
            return
        }
        startActivityForResult<SelectCategoryActivity>(
            selectCategoryRequestCode
        )
    }

    /**
     * Passes the previous parameters and the number of selected goods; the reply returns with
     * priceModifyRequestCode (700) to onModifyPriceResult.
     */
    private fun openPriceBatchModify() {
        startActivityForResult<GoodsPriceBatchModifyActivity>(
            priceModifyRequestCode,
            "MMODIFYPRICEPARAMS" to modifyPriceParams,
            "listItems" to getSelectedGoodsIds().size
        )

    }

    /**
     * true puts the selected goods on sale and false takes them off. On confirm the ids go to
     * ChangeGoodsSaleState with the status converted by BooleanStringType.
     * onCommonGoodsListBatchRespResult answers with a toast and a reload.
     */
    private fun confirmChangeSaleStatus(status: Boolean) {
        var dataList = getSelectedGoodsIds()
        if (dataList.isEmpty()) {
            showFragmentToast("请选择商品")
            return
        }
        val detailFlag = if (status) "上架" else "下架"
        showTipDialog(
            "确认将这${
                resolveSize(
                    dataList.size
                )
            }种商品${detailFlag}吗？"
        ) {
            mPresenter.loadGoodsListBatch(
                "web/goods-srv/v1/Goods/ChangeGoodsSaleState",
                GoodsListBatchReq(dataList, BooleanStringType.getStringByBolean(status).reqNumber)
            )
        }


    }


    /**
     * 标签选择
     */
    private fun openTagSelect() {
        // The picked tag ids return with tagSelectRequestCode (400) to onTagsSelected.
        if (getSelectedGoodsIds().isEmpty()) {
            showFragmentToast("请选择商品")
            return
        }
        startActivityForResult<GoodsTagSelectActivity>(tagSelectRequestCode)
    }

    /**
     * Opens the first goods of a non-empty list for a result. The bean is flagged to show cart
     * info, and the current warehouse goes along as a Long, or null when none is set.
     */
    private fun openGoodsDetail(requestCode: Int, list: List<GoodsDetailBean>) {
        startActivityForResult<GoodsDetailActivity>(
            requestCode,
            "GOODSBEAN" to list[0].apply {
                needShowGoodsInCartInfo = true
            },
            "SELECTTAB" to GoodsDetailActivity.defaultTab,
            "warehouseId" to searchReq.warehouseId?.toLong()
        )
    }

    /**
     * 打印标签
     */
    private fun confirmPrintTags() {
        // Confirms the count and then asks for the number of copies through showPrintTagDialog.
        val selectedId = getSelectedGoodsIds()
        if (selectedId.isEmpty()) {
            showFragmentToast("请选择商品")
            return
        }
        showTipDialog(
            "确认将这${
                resolveSize(
                    selectedId.size
                )
            }种商品进行标签打印吗？"
        ) {
            showPrintTagDialog(selectedId)
        }
    }

    /**
     * Asks for a copy count prefilled with "1" and sends a print job for the ids. The text is
     * parsed as a number and truncated with toInt(), so "2.7" prints 2. A null text leaves the
     * dialog open. Any open swipe menu is closed right after the dialog appears.
     */
    private fun showPrintTagDialog(goodsIds: ArrayList<Long>) {
        InputDialog.createDialog(context, "1", object : InputDialog.InputCallback {
            override fun onConfirm(dailog: InputDialog, text: String?) {
                text?.let {
                    mPresenter.printTag(
                        "web/print-srv/v0/tag-template/print", TagPrintReq(
                            goodsIds,
                            it.parseDoubleOrZero().toInt()
                        )
                    )
                    dailog.dismiss()
                }
            }

            override fun onCancel(dailog: InputDialog) {
                dailog.dismiss()
            }
        }).show()
        recyclerView?.smoothCloseMenu()
    }


    /**
     * 排序方向：sortUpSelect 为 1，sortDownSelect 为 2，否则为 0
     */
    private fun resolveSortOrder(event: SortItemBean) = if (event.sortUpSelect) 1 else if (event.sortDownSelect) 2 else 0


    /**
     * 删除/或者其它操作完成后，退出在刷新列表
     */
    private fun refreshAndCancelOperate(delay: Long) {
        // Acts only while the bottom bar is showing: the cancel click leaves edit mode, and the
        // reload follows after the given delay.
        if (fragmentBottomLayout.isShown) {
            cancelButton.performClick()
            postDelayed(delay) {
                refreshGoodsList()
            }
        }
    }

    /**
     * Places the sort label by device class. On phones the warehouse frame is hidden and the label
     * centred; on tablets the frame shows and the label sits right, vertically centred.
     * countTextView must already hold FrameLayout params, which initFilterView provides before
     * initCounterViews calls this.
     */
    private fun updateTipsLayout() {
        if (!BaseConstant.isTablet) {
            emptyStateLayout?.setVisibleOrGone(false)
            val params = countTextView?.layoutParams as FrameLayout.LayoutParams
            params.gravity = Gravity.CENTER
            countTextView?.layoutParams = params

        } else {
            emptyStateLayout?.setVisibleOrGone(true)
            val params = countTextView?.layoutParams as FrameLayout.LayoutParams
            params.gravity = Gravity.CENTER_VERTICAL or Gravity.RIGHT
            countTextView?.layoutParams = params


        }

    }

    /**
     * Any null page field gives false. With total 45 and size 20, from 20 gives 45 > 40, so more
     * pages; from 40 gives 45 < 60, so no more. A total exactly equal to from + size counts as no
     * more.
     */
    private fun hasMorePages(datas: GoodsDetailBeanListInfo?): Boolean {

        return datas?.page != null &&
                datas?.page?.total != null &&
                datas?.page?.from != null &&
                datas?.page?.size != null && datas?.page?.total!! > datas?.page?.from!! + datas?.page?.size!!
    }

    /**
     * Removes a deleted goods from the loaded rows and lowers the tip count by one, for example
     * "12" becomes 11, shown under the goods-count label. An id that is not loaded changes
     * nothing.
     */
    private fun onDeleteEvent(event: DeleteEvent) {
        val bean = mItemList?.filter { it.goodsId == event.id }?.firstOrNull()
        if (bean != null) {
            mItemList.remove(bean)
            adapter?.notifyDataSetChanged()
            filterTipsView.data?.value?.let {
                val count = (it.toDoubleOrZeroLegacy() - 1).toInt()
                bindFilterTips(CommonFilterTipsBean("商品数：", count.toString()))
            }
        }
    }

    /**
     * Opens the poster picker with the QR reply (fromType 400) and the selected goods.
     */
    private fun goPosterSelect(
        it:
        GoodsShareQrResp
    ) {
        val shareList = ArrayList<GoodsDetailBean>()

        val selectedGoods = getSelectedGoods()
        // At most the first 50 selected goods go along, each cut down to id, name and resources.
        val list = selectedGoods.subList(0, Math.min(50, selectedGoods.size))
        list.forEach { item ->
            shareList.add(
                GoodsDetailBean(
                    goodsId = item?.goodsId,
                    goodsName = item?.goodsName,
                    resources = item?.resources
                )
            )

        }
        ARouter.getInstance().build("/marketingcenter/poster/goods_poster_select")
            .withSerializable("SELECTGOODSBEANLIST", shareList)
            .withSerializable("GOODSSHAREQRRESP", it)
            .navigation(activity)
    }

    /**
     * Only sales-order events reload the list.
     */
    private fun onOrderRefresh(event: OrderRefreshEvent) {
        if (event.module_type != OrderType.sales.key) return
        refreshList()
    }


    /**
     * First step of deletion. After the user confirms, the server is asked which selected goods
     * have orders, and its reply goes to deleteGoods(result), which drops those ids before
     * deleting.
     */
    private fun deleteGoods() {
        val dataList = getSelectedGoodsIds()
        if (dataList.size <= 0) {
            showFragmentToast("\u8bf7\u9009\u62e9\u5546\u54c1")
            return
        }
        showTipDialog(
            "\u786e\u8ba4\u5c06\u8fd9" + resolveSize(dataList.size) + "\u79cd\u5546\u54c1\u5220\u9664\u5417\uff1f"
        ) {
            mPresenter.checkGoodsOrderState(
                "web/goods-srv/v1/Goods/CheckGoodsOrderState",
                CheckGoodsOrderStateReq(dataList),
                true
            )
        }
    }

    /**
     * Ends the load-more animation and leaves load-more enabled only when hasMorePages reports
     * more on the server.
     */
    private fun updateLoadMoreState(result: GoodsDetailBeanListInfo) {
        if (hasMorePages(result)) {
            refreshLayout?.finishLoadmore()
            refreshLayout?.setEnableLoadmore(true)
        } else {
            refreshLayout?.finishLoadmore()
            refreshLayout?.setEnableLoadmore(false)
        }
    }

    /**
     * Switches warehouse only in this company's own context, and only for type 1 events that carry
     * a stock.
     */
    private fun onChooseStock(stock: ChooseStock) {
        if (companyCode == BaseConstant.userId && stock.type == 1 && stock.stock != null) {
            selectStock(stock.stock!!)
        }
    }

    /**
     * Same as above for a precomputed flag. onSearchGoodList passes whether the server count
     * differs from the loaded count, so 45 against 40 loaded keeps load-more on.
     */
    private fun updateLoadMoreState(status: Boolean) {
        if (status) {
            refreshLayout?.finishLoadmore()
            refreshLayout?.setEnableLoadmore(true)
        } else {
            refreshLayout?.finishLoadmore()
            refreshLayout?.setEnableLoadmore(false)
        }
    }

    /**
     * Re-lays out the counter bar on stock changes, only in this company's own context.
     */
    private fun onStockChange(change: StockChange) {
        if (companyCode != BaseConstant.userId) {
            return
        }
        updateTipsLayout()
    }

    /**
     * Leaves edit mode. It restores the last count-and-filter tips, notifies dismissCallback with
     * false, hides the bottom bar and every row's select box, and removes the padding added by
     * enterEditMode. Rows keep their isSelect flags.
     */
    private fun exitEditMode() {
        filterTips?.let { bindFilterTips(it) }
        dismissCallback?.invoke(false)
        fragmentBottomLayout.setVisibleOrGone(false)
        setSelectBoxVisible(false)
        recyclerView?.let {
            it.setPadding(
                it.paddingLeft,
                it.paddingTop,
                it.paddingRight,
                DisplayUtils.getDimensionResPixels(R.dimen.dp_0)
            )
        }
    }

    /**
     * Only in share mode: swaps the batch bar for the share bar, enters edit mode at once and
     * wires the share and clear-selection clicks.
     */
    protected fun initShareMode() {
        if (isInitialLoad) {
            bottomLayout.setVisibleOrGone(false)
            bottomShareLayout.setVisibleOrGone(true)
            enterEditMode()
            shareLayout.setOnClickListener { onShareClick(it) }
            cancelSelectView.setOnClickListener { onCancelSelectClick(it) }
        }
    }

    /**
     * Shows the upload tip while an upload runs and hides it when the upload stops. A stop event
     * with a goodsId reloads that row; an id that does not parse falls back to the last clicked
     * row.
     */
    private fun onGoodsImageUploaded(event: GoodsImageUploadCompleteEvent) {
        filterLayout?.setVisibleOrGone(!event.isStop)
        if (event.isStop) {
            if (!event.goodsId.isNullOrEmpty()) {
                requestGoodsDetail(event.goodsId?.toLongOrNull())
            }
        }
    }

    /**
     * Applies a cart reply to the matching row and to the adapter's cart map, keyed by the goods
     * id as a string.
     */
    private fun updateCartGoodsNum(result: CartInfo, isDelete: Boolean = false) {
        // On delete the map entry goes, and the row loses its itemId and quantity; a reply without
        // goodsId is ignored.
        if (isDelete) {
            if (result.goodsId == null) return
            val newGoodsId = result.goodsId?.toLong()
            adapter?.goodsListInCartRes?.infoMap?.remove(newGoodsId.toString())
            val matchedGood = mItemList.filter { it.goodsId == newGoodsId }.firstOrNull()
            matchedGood?.let {
                it.itemId = null
                it.buyInfo?.number = null
                adapter?.notifyDataSetChanged()
            }
        } else {
            // On save the row takes the returned row id, quantity, unit and price, and its buyInfo
            // enters the map. A reply without buyInfo or goodsId is ignored.
            if (result.buyInfo == null) return
            val newGoodsId = result.goodsId?.toLong() ?: return
            val matchedGood = mItemList.filter {
                it.goodsId == newGoodsId
            }.firstOrNull()

            matchedGood?.let {
                it.itemId = result.buyInfo?.itemId
                it.buyInfo?.number = result.buyInfo?.number
                it.buyInfo?.unit = result.buyInfo?.unit
                it.buyInfo?.price = result.buyInfo?.price

                it.buyInfo?.let { buyInfo ->
                    adapter?.goodsListInCartRes?.infoMap?.put(newGoodsId.toString(), buyInfo)
                }


                // A one-row list is redrawn whole; otherwise only the changed row is redrawn.
                if (mItemList.size == 1) {
                    adapter?.notifyDataSetChanged()
                } else {
                    adapter?.notifyItemChanged(mItemList.indexOf(it))
                }
            }
        }
    }

    /**
     * Opens the promotion selection page with the share-mode selection. It needs between 1 and 50
     * goods, otherwise it shows a toast. The target page is addressed by class name.
     */
    private fun onShareClick(view: View) {
        BaseConstant.verifiedStatus == VerifiedStatusType.VerifiedSuccess.key
        if (selectedGoods.isNullOrEmpty()) {
            showFragmentToast("\u60a8\u8fd8\u6ca1\u6709\u9009\u62e9\u5206\u4eab\u5546\u54c1")
            return
        }
        if (selectedGoods.size > 50) {
            showFragmentToast("\u4e00\u6b21\u6700\u591a\u53ea\u53ef\u9009\u62e950\u4e2a\u5546\u54c1")
            return
        }
        val intent = Intent()
        intent.setClassName(context!!, "com.kotlin.marketing.ui.goods.GoodsPromotionSelectedActivity")
        intent.putExtra("shareSelectedGoods", selectedGoods)
        startActivity(intent)
    }

    /**
     * Shares one goods as a mini-program card titled with its name (fromType 3).
     */
    private fun shareToMini(goodsBean: GoodsDetailBean?, qrResp: GoodsShareQrResp?) {
        val shareManager = WxShareManager
        val data = MiniShareData()
        data.title = goodsBean?.goodsName
        data.corverImag = goodsBean?.picture
        data.shareParams = qrResp?.shareParams
        shareManager.shareMiniData(data)
    }


    /**
     * Only events whose module_type equals storeId count, and only a GoodsListFragment reloads.
     */
    private fun onPriceChanged(priceChangeEvent: PriceChangeEvent) {

        if (storeId != priceChangeEvent.module_type) {
            return
        }

        if (this is GoodsListFragment)
            refreshList()

    }

    /**
     * Prepares newly loaded rows outside share mode. Each row's selection follows the select-all
     * box and its select box follows the bottom bar. Returns the same list.
     */
    fun applySelectState(goodsList: List<GoodsDetailBean>?): List<GoodsDetailBean>? {
        goodsList?.forEach {  // 是否显示选中按钮刷新
            it.isSelect = checkoutCheckBox.isChecked
            updateSelectBoxVisible(it)
        }
        return goodsList
    }

    /** 全选 */
    fun setAllSelected(status: Boolean) {
        mItemList.forEach {
            it.isSelect = status
        }
        adapter?.notifyDataSetChanged()
    }


    /**
     * Rebuilds a result locally from goods already held. Each goods takes inventoryStr and stock
     * from the current warehouse's entry. filter.inStock 0 keeps all, 1 keeps stock > 0 and 2
     * keeps stock ≤ 0; any other value keeps none, while a null filter keeps all.
     */
    fun filterGoodsByStock(goodsDetailBeanList: List<GoodsDetailBean>) {
        goodsList = null
        val mapList = mutableListOf<GoodsDetailBean>() // 新结果集

        goodsDetailBeanList.forEach {
            val warehousId = searchReq.warehouseId?.toLong()
            val inventoryInfo = it.inventoryStrList?.find { //匹配仓库
                it.warehouseId == warehousId
            }

            it.inventoryStr = inventoryInfo?.unitNums
            it.stock = inventoryInfo?.sumStock.toString()

            // Without an entry for the warehouse the stock counts as 0.0, and stock has already
            // become the text "null".
            val stockNum: Double = inventoryInfo?.sumStock ?: 0.0
            if (searchReq.filter?.inStock != null) {
                when (searchReq.filter?.inStock) {
                    0 -> { // 全部
                        mapList.add(it)
                    }
                    1 -> { // 有货
                        if (stockNum > 0) mapList.add(it)
                    }
                    2 -> { // 缺货
                        if (stockNum <= 0) mapList.add(it)
                    }
                }
            } else {
                mapList.add(it)
            }
        }

        // goodsList was cleared at the start, so an empty filtered result cannot send
        // onSearchGoodList back here.
        onSearchGoodList(true, SearchGoodListBean(mapList.size, mapList.toMutableList()))



    }

    /**
     * Sets the box flag on every loaded row and redraws the whole list.
     */
    fun setSelectBoxVisible(visible: Boolean) {
        mItemList.forEach {
            it.selectBoxVisible = visible
        }
        adapter?.notifyDataSetChanged()
    }

    /**
     * Converts the picked categories into request categories with id and name.
     */
    private fun buildCategories(): List<Category> {
        return categoryList.map {
            Category(id = it.categoryId, name = it.categoryName)
        }
    }

    /**
     * Puts the direction into the one sorter field that matches the key, and leaves the rest at
     * SorterBean's defaults. Example: ("sort_price", 1) sets priceSort to 1. Null or unknown keys
     * set updatedSort to 2. A non-zero priceSort later makes loadSearchGoodList send a price type.
     */
    private fun buildSorter(
        sort: String?, sortType: Int
    ): SorterBean = SorterBean().apply {
        when (sort) {
            "sort_price" -> priceSort = sortType
            "sort_sale" -> salesSort = sortType
            "sort_name" -> goodsNameSort = sortType
            "sort_stock" -> stockSort = sortType
            "sort_order" -> sortField = sortType
            "created_at" -> updatedSort = sortType
            else -> updatedSort = 2
        }
    }

    /**
     * Stores and shows a bottom share dialog; each pick is handed to function.
     */
    fun showShareDialog(shareDatas: List<GoodsOperateBean>?, function: (GoodsOperateBean) -> Unit) {

        shareDialog = GoodsShareBottomDialogFragment
            .create(OperateDataList(shareDatas))
            .withOperateListener(GoodsOperateCallback(function))

        shareDialog?.show(childFragmentManager, "GoodsOperateDialogFragment")
    }


    /**
     * Copies the warehouse given to this fragment into searchReq before any load; null leaves no
     * warehouse set.
     */
    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        searchReq.warehouseId = warehouseId?.toString()
    }


    /**
     * Pull-to-refresh and load-more each post their load after a short delay. The authorization
     * listener added here is removed in onDestroy.
     */
    override fun setListeners() {
        refreshLayout?.setOnRefreshListener(object : RefreshListenerAdapter() {
            override fun onRefresh(refreshLayout: TwinklingRefreshLayout?) {
                postDelayed(200L) { loadSearchGoodList(true) }
            }

            override fun onLoadMore(refreshLayout: TwinklingRefreshLayout?) {
                postDelayed(10L) { loadSearchGoodList(false) }
            }
        })
        //权限变化监听
        AuthorizationRepository.addListener(authListener)
    }

    /**
     * Disables swipe menus while there are no rows, and then installs an empty view whose action
     * reloads the list.
     */
    protected open fun setEmptyHolerView(controllSwipeItemMenuEnabled: Boolean = false) {
        recyclerView?.setSwipeItemMenuEnabled(!mItemList.isNullOrEmpty())

        //缺省状态
        if (mItemList.isNullOrEmpty() && null != activity) {
            adapter?.let { adapter ->
                val mainActivity = activity!!
                adapter.showQuickAdapterEmptyView(mainActivity, R.drawable.defaultpage_image_zwsp_o, "暂无商品") {
                    reloadGoodsList()
                }
            }
        }
    }

    /**
     * Builds the list UI in order: refresh header and footer, vertical layout, swipe menus outside
     * share mode, and the adapter from createAdapter replacing the initial one. Then come the tips
     * at zero, the subclass header, the filter header and the counter layout. initFilterView must
     * run before initCounterViews, which reads the label params it inflates.
     */
    override fun restoreState(savedInstanceState: Bundle?) {
        super.restoreState(savedInstanceState)
        //下拉刷新，上拉加载组件初始化
        val headerView = CommonRefreshView(context)
        refreshLayout?.setHeaderView(headerView)
        val footerView = CommonLoadingView(context)
        refreshLayout?.setBottomView(footerView)

        val layoutManager = LinearLayoutManager(activity ,LinearLayoutManager.VERTICAL, false)
        recyclerView?.layoutManager = layoutManager
        // Swipe menus are attached only when isInitialLoad is false.
        if (!isInitialLoad) {
            recyclerView?.setSwipeMenuCreator(swipeMenuCreator)
            recyclerView?.setOnItemMenuClickListener(itemClickListener)
        }

        //列表数据
        adapter = createAdapter()
        recyclerView?.adapter = adapter
        adapter?.needCheckPositiveNegativeSame = isAutoRefresh
        adapter?.setPreLoadNumber(1)
        filterTipsView.applyWhiteBackground()
        filterTipsView.data = CommonFilterTipsBean("商品数：", "0")

        initHeaderView(counterHeaderLayout)
        initFilterView(counterFilterLayout)
        initCounterViews()

        // 有图片上传任务时显示上传提示
        filterLayout?.setVisibleOrGone(GoodsImageUploadService.uploadTasks.isNotEmpty())

//设置各个点击事件
        filterIcon.setOnClickListener { onCloseHeaderTip(it) }

        cancelButton.setOnClickListener { onRefreshClick(it) }
        checkoutCheckBox.setOnClickListener { onCheckAllClicked(it) }
    }


    /**
     * Options 1 to 3 run through ShareOptionClickHandler for the given goods.
     */
    fun showSingeGoodsShareDialog(goodsBean: GoodsDetailBean?) {
        // 单个商品分享时去掉 id 为 4 的操作项
        val operateList2 = shareItems.filter { it.id != 4 }
        showShareDialog(operateList2) { operate -> ShareOptionClickHandler(goodsBean, this).invoke(operate) }
    }

    /**
     * Matching on goodsId keeps the share-mode choice across new searches and pages.
     */
    fun syncSelectedGoods(list: List<GoodsDetailBean>?) {
        // Runs only when isInitialLoad is true. Each bean's isSelect is rebuilt from whether its
        // goodsId is in getSelectedGoods2().
        if (isInitialLoad && list != null) {
            list.forEach { bean ->
                val findFile = selectedGoods.find { bean.goodsId == it.goodsId }
                bean.isSelect = findFile != null
                updateSelectBoxVisible(bean)
            }
        }
    }

    /**
     * Runs the subclass hook, wires the adapter and then gives the action button its listener, so
     * the button does nothing before the first authorization reply.
     */
    protected open fun onAuthorizationResult(result: AuthorizationElements?) {
        onAuthorizationLoaded(result)
        initRecycList(result)
        actionButton.setOnClickListener {
            onOperateClicked(it)
        }
    }

    /**
     * Reloads cart contents for companyCode and rebuilds the adapter's cart map from scratch.
     * Every row's itemId is cleared, the map emptied or created, then filled from the reply.
     * Errors hide the loading state and show the error.
     */
    fun loadGoodsInCart() {
        GoodsPickRepository.getGoodsListInCart(GoodsListInCartReq(orderType = companyCode))
            .subscribeWithLifecycleBinding(object : SimpleObserver<GoodsListInCartRes>() {
                override fun onNext(result: GoodsListInCartRes?) {
                    val data = result?.infoMap

                    adapter?.data?.forEach {
                        it.itemId = null
                    }
                    if (adapter?.goodsListInCartRes != null) {
                        adapter?.goodsListInCartRes?.infoMap?.clear()
                    }
                    if (adapter?.goodsListInCartRes == null) {
                        adapter?.goodsListInCartRes = GoodsListInCartRes().apply {
                            infoMap = HashMap()
                        }
                    }
                    if (null != data && adapter?.goodsListInCartRes != null) {
                        adapter?.goodsListInCartRes?.infoMap?.putAll(data)
                    }
                    setEmptyHolerView()
                    adapter?.notifyDataSetChanged()
                }

                override fun onError(e: Throwable) {
                    hideLoading()
                    ErrorUtils.showError(e)
                }

            })
    }

    /**
     * The last-price request goes out before the subclass renders the same goods.
     */
    fun renderGoodsListAndPrices(resultList: List<GoodsDetailBean>?) {
        loadGoodsLastPrices(resultList)
        renderGoodsList(resultList)
    }

    /**
     * Sends the search. Company and user ids are filled first, and the call retries later through
     * postDelayed until both are present. A refresh re-applies the saved sort and starts at offset
     * 0. A load-more continues from the loaded row count, so 40 rows give offset 40.
     */
    fun loadSearchGoodList(
        isRefresh: Boolean,
        showLoading: Boolean = true,
        fromSearchBarcode: String? = null
    ) {
        searchReq.companyId = BaseConstant.userId
        searchReq.userId = AccountInfoCache.getAccountInfo()?.userId

        // 账号信息未就绪时稍后重试
        if (searchReq.userId.isNullOrEmpty()) {
            postDelayed { loadSearchGoodList(isRefresh, fromSearchBarcode = fromSearchBarcode) }
            return
        }

        if (searchReq.companyId.isNullOrEmpty()) {
            postDelayed { loadSearchGoodList(isRefresh, fromSearchBarcode = fromSearchBarcode) }
            return
        }
        when(isRefresh){
            true->{
                val pref= AppPrefsUtils
                val type = pref.getString("goodsListSortType",false)
                val order = pref.getInt("goodsListSortOrder",  false)
                applySort(type, order)
                searchReq.offset = 0
            }
            else->{
                searchReq.offset = adapter?.data?.size?:0
            }
        }


        // For sales orders the price type is the current tag, except the last-time tag, which
        // sends lastRefreshTime instead; other order types use the cost price. Without price
        // sorting no price type is sent.
        if (searchReq.sorter.priceSort != 0) {
            //如果当前请求时进销项类型 传进销项的pricetype
            if (BaseConstant.orderType == OrderType.sales.key) {
                if (BaseConstant.tagName == PurchasePriceType.LASTTIME_PRICE.priceTypeId.toString()) {
                    searchReq.priceType = BaseConstant.lastRefreshTime.toString()
                } else {
                    searchReq.priceType = BaseConstant.tagName
                }
            } else {
                searchReq.priceType = PurchasePriceType.COST_PRICE.priceTypeId.toString()
            }
        } else {
            searchReq.priceType = null
        }

        if (showLoading) {
            showLoading()
        }
        mPresenter.getSeatchReslut(searchReq,isRefresh,fromSearchBarcode )
    }

    /**
     * Creates one LinearRvItemDecoration on first use and returns the cached one afterwards.
     */
    protected fun createItemDecoration(): RecyclerView.ItemDecoration = headerDecoration
            ?: LinearRvItemDecoration().also { headerDecoration = it }

    /**
     * Ids of loaded rows whose isSelect is true, in list order; a null flag counts as unselected.
     * Every selected row must carry a goodsId.
     */
    fun getSelectedGoodsIds(): ArrayList<Long> =
        mItemList.filter { it.isSelect?: false }.map { it.goodsId!! }.toCollection(ArrayList())

    /**
     * Counts only loaded rows, not selectedGoods.
     */
    fun getSelectedGoods(): List<GoodsDetailBean> =
        mItemList.filter { it.isSelect?: false }

    /**
     * Chooses the warehouse for searchReq. With none set it takes the default stock (isDefault 1);
     * otherwise it keeps the matching entry. Either way it falls back to the first entry. An empty
     * result leaves the warehouse unchanged.
     */
    override fun getOwnStock(result: List<StockBean>) {
        if (result.isNotEmpty()) {
            val defaultData = if (searchReq.warehouseId.isNullOrEmpty())
                result.find { it.isDefault == 1 } ?: result[0]
            else
                result.find { it.warehouseId.toString() == searchReq.warehouseId } ?: result[0]

            searchReq.warehouseId = defaultData.warehouseId.toString()
            fragmentBottomText?.text = defaultData.name
        }

        // One stock or fewer hides the warehouse frame and centres the label; more shows the frame
        // with the label on the right.
        val layoutParams = if (result.size <= 1) {
            emptyStateLayout?.setVisibleOrGone(false)
            val temp = tv_count?.layoutParams as FrameLayout.LayoutParams
            temp.gravity = Gravity.CENTER
            temp
        } else {
            emptyStateLayout?.setVisibleOrGone(true)
            val temp = tv_count?.layoutParams as FrameLayout.LayoutParams
            temp.gravity = Gravity.CENTER_VERTICAL or Gravity.RIGHT
            temp
        }
        tv_count?.layoutParams = layoutParams

        stockList.clear()
        stockList.addAll(result)
    }


    /**
     * Opens details with only id, itemId and fromSearchBarcode copied, on the order tab when
     * isGotoOrder and on the modify tab otherwise. Request code emptyTypeCangku (1) makes the
     * return reload the clicked row. A missing id shows a toast.
     */
    protected fun gotoGoodsOrderDetail(goodsBean: GoodsDetailBean, isGotoOrder: Boolean) {
        val goodsId = goodsBean.goodsId
        if (TextUtils.isEmpty(goodsId?.toString())) {
            showFragmentToast("商品id不能为空")
        } else {
            startActivityForResult<GoodsDetailActivity>(
                emptyTypeCangku, "GOODSBEAN" to GoodsDetailBean(goodsId = goodsBean.goodsId).apply {
                    itemId = goodsBean.itemId
                    fromSearchBarcode = goodsBean.fromSearchBarcode
                },
                "SELECTTAB" to if (isGotoOrder) GoodsDetailActivity.goodsDetail else GoodsDetailActivity.goodsModify,
                "COMFROMLIST" to true, "warehouseId" to searchReq.warehouseId?.toLong()
            )
        }
    }

    /**
     * Either request's reply is handled in onCommonGoodsDetailResult on the GetGoods path.
     */
    protected fun requestGoodsDetail(goodsId: Long?) {
        goodsId?.let {
            // An explicit id passes a fourth argument, true. Without an id, the item at
            // lastClickPosition is used instead, but only when the index is valid and that item
            // has a goodsId.
            mPresenter.loadGoodsDetail(
                "web/search-srv/v1/search/GetGoods",
                GoodsDetailBeanReq(goodsId = goodsId),
                false,
                true
            )
        } ?: run {
            lastClickPosition?.let { position ->
                if (isIndexValid()) {
                    if (mItemList[position]?.goodsId != null) {
                        mPresenter.loadGoodsDetail(
                            "web/search-srv/v1/search/GetGoods",
                            GoodsDetailBeanReq(goodsId = mItemList[position]?.goodsId),
                            false
                        )
                    }
                }
            }
        }
    }

    /**
     * Reloads from the first page unless a load is already running, and resets isHeaderVisible.
     * force, or an empty list, first clears both load flags and ends both animations, so a load
     * that never returned cannot block the refresh.
     */
    fun refreshGoodsList(isShowLoding: Boolean = true, force: Boolean = false) {
        isHeaderVisible = false
        // 强制刷新或列表为空时，重置加载状态
        if (force || mItemList.isNullOrEmpty()) {
            isLoadingMore = false
            isRefreshing = false
            refreshLayout?.finishRefreshing()
            adapter?.loadMoreComplete()
        }
        if (!isLoadingMore && !isRefreshing) {
            isRefreshing = true
            currentFrom = 0L
            listReq?.from = 0L
            loadSearchGoodList(true)
        }
    }

    /**
     * Binds the fixed views; the filter header's views are found later by initFilterView.
     */
    override fun initViews(view: View) {
        counterHeaderLayout = view.findViewById(R.id.mConterHeader)
        counterFilterLayout = view.findViewById(R.id.mConterFilter)
        filterTipsView = view.findViewById(R.id.filter_tips_layout)
        filterIcon = view.findViewById(R.id.imageUploadTopClose)
        filterLayout = view.findViewById(R.id.imageUploadTipLayout)
        searchLayout = view.findViewById(R.id.frameLayoutTopBar)

        recyclerView = view.findViewById(R.id.mRecyclerView)
        refreshLayout = view.findViewById(R.id.refreshLayout)
        operateLayout = view.findViewById(R.id.rootView)
        checkoutCheckBox = view.findViewById(R.id.tv_checkout)
        checkoutTipView = view.findViewById(R.id.tv_checkout_tip)
        cancelButton = view.findViewById(R.id.cancel)
        actionButton = view.findViewById(R.id.option)
        bottomLayout = view.findViewById(R.id.option_layout)
        countText = view.findViewById(R.id.tvTip)
        tvSelectGoodsMount = view.findViewById(R.id.tvSelectGoodsMount)
        openOrderView = view.findViewById(R.id.openOrder)
        shareLayout = view.findViewById(R.id.shareLayout)
        cancelSelectView = view.findViewById(R.id.tvCancelSelect)
        bottomShareLayout = view.findViewById(R.id.bottomShareLayout)
        fragmentBottomLayout = view.findViewById(R.id.fragmentBottomLayout)
        contentLayout = view.findViewById(R.id.layoutContent)
    }

    /**
     * 加载异步数据
     */
    override fun loadAsyncData() {
        // The elements reply stores the permissions, wires the adapter and starts the first list
        // load through refreshList.
        mPresenter.requestInitData()
        mPresenter.loadAuthorizationElements("web/ucenter-srv/v0/auth/elements", pageName, false)
    }

    /**
     * Routes page results by request code, whatever the resultCode: 100 category, 400 tag, 700
     * price, 2000 scan. REQUEST_CODE_EDIT (1003) or emptyTypeCangku (1) reload the clicked row.
     * Other codes are ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == selectCategoryRequestCode) {
            onCategoriesSelected(data)
        } else if (requestCode == tagSelectRequestCode) {
            onTagsSelected(data)
        } else if (requestCode == priceModifyRequestCode) {
            onModifyPriceResult(data)
        } else if (requestCode == REQUEST_CODE_EDIT || requestCode == emptyTypeCangku) {
            requestGoodsDetail(null)
        } else if (requestCode == listType) {
            // A scanned code is searched by barcode and the reply reaches
            // onCommonFindGoodsBeanListResult. An empty or absent code resets the scan state.
            if (data != null) {
                keyword = data.getStringExtra("ScanQRCode")
                keyword?.also {
                    var req = BarCodeReq()
                    req.barcode = it
                    mPresenter.findGoodsByBarcode("web/goods-srv/v2/search/SearchGoods", req)
                }
                var scannedKeyword = data.getStringExtra("ScanQRCode")
                if (scannedKeyword.isNullOrEmpty()) {
                    this@BaseGoodsListRefreshFragment.keyword = null
                    isScanning = false
                }
            } else {
                this@BaseGoodsListRefreshFragment.keyword = null
                isScanning = false
            }
        }
    }

    /**
     * Stores the elements, rewires permissions and reloads the list.
     */
    override fun onAuthorizationElementsResult(path: String, result: AuthorizationElements) {
        when (path) {
            "web/ucenter-srv/v0/auth/elements" -> {
                this.authorizationElements = result
                onAuthorizationResult(result)
                refreshList()
            }
        }
    }

    /**
     * Save replies update the row; delete replies also update the row after the cart-total check
     * below.
     */
    override fun onCommonCartInfoResult(path: String, result: CartInfo) {
        when (path) {
            ApiService.saveGoodsPath -> {
                updateCartGoodsNum(result)
            }

            ApiService.deleteGoodsPath -> {
                val num =
                    result.totalGoodsNumber?.let {
                        it.toDoubleOrZeroLegacy().toInt()
                    } ?: 0
                // A total of zero, or no total, marks every pending deleted row id, so the next
                // add of those goods starts a new cart row.
                if (num == 0) {
                    for (key in deleteTags.keys) {
                        deleteTags[key] = true
                    }
                }
                updateCartGoodsNum(result, true)
            }
        }
    }

    /**
     * Handles barcode matches from a scan.
     */
    override fun onCommonFindGoodsBeanListResult(path: String, goodsBeanList: GoodsDetailBeanListInfo) {
        when (path) {
            "web/goods-srv/v2/search/SearchGoods" -> {
                goodsBeanList.list?.let {
                    // A single match opens its detail when it is multi-spec or continuous scanning
                    // is off. Zero or several matches, or a plain single match during continuous
                    // scanning, open the scan-add dialog. Closing that dialog unhandled during
                    // continuous scanning starts the next scan.
                    if (it.size == 1 && (it[0].getIsMulti() || !AppSettings.continuousSweepCode)) {
                        if (AppSettings.continuousSweepCode) {
                            openGoodsDetail(pageType, it)
                        } else {
                            openGoodsDetail(sortType, it)
                        }
                    } else {
                        val fragment = ScanAddCartDialogFragment.newInstance(it)
                        fragment.onDissmissCallBack = { handled ->
                            if (AppSettings.continuousSweepCode && !handled) {
                                scanQRCode()
                            }
                        }
                        fragment.show(childFragmentManager, "ScanAddCartDialogFragment")
                    }
                }
            }

        }
    }

    /**
     * An order-state reply continues deletion; a sale-state reply toasts and reloads.
     */
    override fun onCommonGoodsListBatchRespResult(
        path: String,
        result: GoodsListBatchResp
    ) {
        when (path) {
            "web/goods-srv/v1/Goods/CheckGoodsOrderState" -> {
                deleteGoods(result)
            }

            "web/goods-srv/v1/Goods/ChangeGoodsSaleState" -> {
                showFragmentToast("批量操作成功")
                reloadGoodsList()
            }

        }
    }

    /**
     * Handles a single goods reload and the batch update and delete replies.
     */
    override fun onCommonGoodsDetailResult(path: String, result: GoodsDetailBean) {
        when (path) {
            "web/search-srv/v1/search/GetGoods" -> {
                result.apply {
                    // 取当前仓库对应的库存信息
                    inventoryStr = inventoryStrList?.findLast {
                        it.warehouseId.toString() == searchReq.warehouseId
                    }?.unitNums
                    stock = inventoryStrList?.findLast {
                        it.warehouseId.toString() == searchReq.warehouseId
                    }?.sumStock.toString()
                    // A goodsId of 0 removes the last clicked row and stops here.
                    goodsId?.apply {
                        if (goodsId == 0L) {
                            lastClickPosition?.let {
                                adapter?.remove(it)
                            }
                            return
                        }
                    }
                    // An image-upload reply replaces its row directly. Otherwise the clicked row
                    // must still be in range before the row is replaced and last prices and
                    // rendering run for that id.
                    if (isFromImageUploadComplete) {
                        this@BaseGoodsListRefreshFragment.isHasMore = false
                        replaceGoodsItem(result)
                    } else {
                        if (!isIndexValid()) return
                        replaceGoodsItem(result)
                        renderGoodsListAndPrices(
                            arrayListOf(
                                GoodsDetailBean(goodsId = result.goodsId)
                            )
                        )
                    }
                }
            }

            "web/goods-srv/v1/Goods/BatchUpdate" -> {
                // Batch update and delete replies toast and reload only when complete is set.
                result.complete?.let {
                    showFragmentToast("批量操作成功")
                    reloadGoodsList()
                }
            }

            "web/goods-srv/v1/Goods/BatchDelete" -> {
                result.complete?.let {
                    showFragmentToast("批量操作成功")
                    reloadGoodsList()
                }
            }

        }
    }

    /**
     * Merges last prices into the adapter's map, when it has one, and redraws.
     */
    override fun onCommonGoodsListInCartResResult(path: String, result: GoodsListInCartRes) {
        if (path == "web/order-srv/v1/Common/GoodsLastPrices") {
            val lastPrices = result.lastPrices
            if (lastPrices != null) {
                adapter?.goodsLastPricesRes?.lastPrices?.putAll(lastPrices)
                adapter?.notifyDataSetChanged()
            }
        }
    }

    /**
     * Maps goodsId to unitNum and writes the value into matching loaded rows. The clicked row
     * alone is redrawn when it is in range, and the whole list otherwise.
     */
    override fun onCommonGoodsListInventoryResult(path: String, result: List<InventoryInfoBean>) {
        if (path == "web/inventory-srv/v0/logic/goodsTotalList") {
            val inventoryMap = LinkedHashMap<Long, String?>()
            // Later entries win when an id repeats; every entry must carry a goodsId.
            for (bean in result) {
                inventoryMap[bean.goodsId!!] = bean.unitNum
            }
            // Copy the fetched inventory onto the goods shown in the list
            adapter?.data
                    ?.filter { inventoryMap.containsKey(it.goodsId) }
                    ?.forEach { it.inventoryStr = inventoryMap[it.goodsId] }
            if (isIndexValid()) {
                adapter?.notifyItemChanged(lastClickPosition!!)
            } else {
                adapter?.notifyDataSetChanged()
            }
        }
    }

    /**
     * Merges a page of results; with neither load flag set the rows are ignored.
     */
    override fun onCommonGoodsListResult(path: String, result: GoodsDetailBeanListInfo) {
        result.page
        // Refresh: the rows are replaced, share or select-all selection is applied, and the cart
        // map is cleared and reloaded. Load-more state, the empty view and prices follow, then
        // lastClickPosition and the flag are cleared. In edit mode outside share mode the tips
        // show the selected count.
        if (isRefreshing) {
            postDelayed {
                detailId = 1L
                mItemList.clear()
                if (isInitialLoad) {
                    syncSelectedGoods(result.list)
                    if (result.list != null) {
                        mItemList.addAll(result.list!!)
                    }
                } else {
                    applySelectState(result.list)?.let { mItemList.addAll(it) }
                }
                adapter?.goodsListInCartRes?.infoMap?.clear()
                adapter?.setNewData(mItemList)
                refreshLayout?.finishRefreshing()
                updateLoadMoreState(result)
                setEmptyHolerView()
                lastClickPosition = null
                loadGoodsInCart()
                renderGoodsListAndPrices(result.list)
                isRefreshing = false
                if (fragmentBottomLayout.visibility == View.VISIBLE && !isInitialLoad) {
                    // The tip count is the number of selected rows now in the adapter.
                    selectedCount = getSelectedCount()
                    bindFilterTips(CommonFilterTipsBean("\u5df2\u9009\uff1a", selectedCount.toString()))
                }
            }
        } else if (isLoadingMore) {
            // Load-more: the page is appended with selection applied, then the same load-more,
            // empty view, price and tip steps run, without a cart reload.
            postDelayed {
                detailId += 1L
                if (isInitialLoad) {
                    syncSelectedGoods(result.list)
                    if (result.list != null) {
                        adapter?.addData(result.list!!)
                    }
                } else {
                    applySelectState(result.list)?.let { adapter?.addData(it) }
                }
                updateLoadMoreState(result)
                setEmptyHolerView()
                lastClickPosition = null
                renderGoodsListAndPrices(result.list)
                isLoadingMore = false
                if (fragmentBottomLayout.visibility == View.VISIBLE && !isInitialLoad) {
                    selectedCount = getSelectedCount()
                    bindFilterTips(CommonFilterTipsBean("\u5df2\u9009\uff1a", selectedCount.toString()))
                }
            }
        }
        hasLoaded = true
        // Outside edit mode the total count is stored and the tips are rebuilt at once, before the
        // delayed merge above runs.
        if (fragmentBottomLayout.visibility == View.GONE) {
            result.totalCount?.let { goodsCount = it.toInt() }
            bindFilterTips(buildFilterTips())
        }
    }

    /**
     * fromType picks the route: 3 shares one goods as a mini program, 1 opens the cover-image
     * page, 300 shares the list as a mini program and 400 opens the poster picker. Other values do
     * nothing.
     */
    override fun onCommonGoodsShareQrRespsResult(path: String, result: GoodsShareQrResp) {
        if (result.fromType == 3) {
            shareToMini(result.goodsDetailBean, result)
        } else if (result.fromType == 1) {
            startActivity<GoodsCoverImageShareActivity>(
                    "GOODSBEAN" to result.goodsDetailBean,
                    "GOODSSHAREQRRESP" to result)
        } else if (result.fromType == 300) {
            shareGoodsToWeChat(result, result.goodsDetailBean)
        } else if (result.fromType == 400) {
            goPosterSelect(result)
        }
    }

    /**
     * Every error clears lastClickPosition. A failed search clears both load flags, ends both
     * animations and refreshes the empty view, so later loads are not blocked. A failed
     * order-state check hides the loading state. The base handler still decides the return value.
     */
    override fun onCommonInterceptorHandleError(text: String?, path: String?, code: Long?, exception: Throwable?): Boolean {
        lastClickPosition = null
        if (path == "web/goods-srv/v2/search/SearchGoods") {
            isLoadingMore = false
            isRefreshing = false
            refreshLayout?.finishRefreshing()
            refreshLayout?.finishLoadmore()
            setEmptyHolerView()
        } else if (path == "web/ucenter-srv/v0/auth/elements") {
            // The cached elements are dropped.
            authorizationElements = null
        } else if (path == "web/goods-srv/v1/Goods/CheckGoodsOrderState") {
            hideLoading()
        } else if (path == ApiService.saveGoodsPath) {
        }
        return super.onCommonInterceptorHandleError(text, path, code, exception)
    }

    /**
     * errType 1 shows a dialog whose confirm opens PrintSettingActivity at index_page 2. Any other
     * result posts the job id on the bus with type 2.
     */
    override fun onCommonTagPrintResult(path: String, result: TagPrintResultInfo) {
        if (result.errType == 1) {
            val dialog = RedTipDialog.create(activity, "\u8bf7\u5148\u8bbe\u7f6e\u6807\u7b7e\u6253\u5370\u673a", "",
                    object : RedTipDialog.ConfirmCallback {
                        override fun onConfirm(dailog: RedTipDialog, text: String?) {
                            startActivityForResult<PrintSettingActivity>(100, "index_page" to 2)
                            dailog.dismiss()
                        }

                        override fun onCancel(dailog: RedTipDialog) {
                            dailog.dismiss()
                        }
                    }, true, confirmString = "\u524d\u53bb\u8bbe\u7f6e")
            dialog.show()
        } else {
            Bus.post(PrintContentEvent(result.jobId, 2))
        }
    }

    /**
     * Subscribes to the bus at creation only when the fragment is not lazily loaded; resisterBus's
     * own flag stops a later call from subscribing twice.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (!isLazyLoad()) {
            resisterBus()
        }
    }

    /**
     * Drops every bus subscription added for this fragment, including the sort subscription from
     * initFilterView, and removes the authorization listener.
     */
    override fun onDestroy() {
        Bus.removeSubscriptions(this)
        AuthorizationRepository.removeListener(authListener)
        super.onDestroy()
    }

    /**
     * A goods found in the library is added through the quick dialog, which reloads the list when
     * done, or on the create page. Opening the create page sets needRefreshOnResume so onResume
     * reloads.
     */
    override fun onFindGoodsInLibResult(path: String, goods: GoodsInLib) {
        if (path == "web/goodslib-srv/v1/goodslib/hxbgetgoods") {
            val operationSetting = SettingManager.settingResultInfo.operationSetting
            if (operationSetting?.addGoodsMode == HttpBusinessConstant.SCAN_ADD_GOODS_MODE_QUICKLY) {
                val fragment = ScanAddGoodsDialogFragment.newInstance(goods)
                fragment.backMethod = { refreshList() }
                fragment.show(childFragmentManager, "QuickScanAddGoodsFragment")
            } else {
                val intent = Intent(context, GoodsCreateOrEditActivity::class.java)
                intent.putExtra("GOODS_BEAN_FROM", GoodsCreateOrEditActivity.MODE_ADD)
                intent.putExtra("goodsInLib", goods)
                startActivity(intent)
                needRefreshOnResume = true
            }
        }
    }

    /**
     * On becoming visible with isDataLoaded set, a search-result fragment reloads; the flag is
     * cleared for every subclass.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            if (isDataLoaded) {
                if (this is GoodsSearchResultFragment) {
                    refreshList()
                }
                isDataLoaded = false
            }
        }
    }

    /**
     * Reloads after returning from the create page.
     */
    override fun onResume() {
        super.onResume()
        if (needRefreshOnResume) {
            needRefreshOnResume = false
            refreshList()
        }
        // Refreshes cart contents in this company's own context unless skipResumeRefresh asks to
        // skip once; in every other case the skip flag is cleared.
        if (!skipResumeRefresh && BaseConstant.userId == companyCode) {
            loadGoodsInCart()
        } else {
            skipResumeRefresh = false
        }
    }

    /**
     * Handles search results and redoes an empty refresh locally through filterGoodsByStock while
     * goodsList still holds goods. Otherwise the tips show the server count and are kept for
     * exitEditMode, and the rows are replaced or appended inside postDelayed, with selection
     * applied as in onCommonGoodsListResult.
     */
    override fun onSearchGoodList(isRefresh: Boolean, result: SearchGoodListBean) {
        if (isRefresh && (result.goods.isNullOrEmpty() && !goodsList.isNullOrEmpty()))
            filterGoodsByStock(goodsList!!)
        else {
            val tips = CommonFilterTipsBean("商品数：", "${result.count}")
            filterTipsView.data = tips
            filterTips = tips
            tvSelectGoodsMount.text = selectedGoods.size.toString()
            if (isRefresh) {
                postDelayed {
                    mItemList.clear()
                    if (isInitialLoad) {
                        syncSelectedGoods(result.goods)
                        result.goods?.let { mItemList.addAll(it) }
                    } else {
                        applySelectState(result.goods)?.let { mItemList.addAll(it) }
                    }

                    adapter?.apply {
                        goodsLastPricesRes?.lastPrices?.clear()
                        goodsListInCartRes?.infoMap?.clear()
                        setNewData(mItemList)
                    }
                    refreshLayout?.finishRefreshing()
                    hideLoading()
                    // Load-more stays on while the server count differs from the loaded rows:
                    // count 45 with 40 rows keeps it on, 45 with 45 turns it off.
                    updateLoadMoreState(result.count != mItemList.size)
                    lastClickPosition = null
                    loadGoodsInCart()
                    renderGoodsListAndPrices(result.goods)
                    isRefreshing = false
                }
            } else {
                postDelayed {
                    if (isInitialLoad) {
                        syncSelectedGoods(result.goods)
                        result.goods?.let { adapter?.addData(it) }
                    } else {
                        applySelectState(result.goods)?.let { adapter?.addData(it) }
                    }
                    hideLoading()
                    updateLoadMoreState(result.count != mItemList.size)
                    lastClickPosition = null
                    renderGoodsListAndPrices(result.goods)
                    isRefreshing = false
                }
            }
            hasLoaded = true
        }
    }

    /**
     * 重新加载列表
     */
    open fun reloadGoodsList() {
        // Rebuilds listReq, keeping showCartInfo and applying share mode, then reloads from the
        // first page; subclasses may override.
        listReq = GoodsDetailBeanListReq.initRequestParams(listReq.showCartInfo, isInitialLoad)
        loadSearchGoodList(true)
    }

    /**
     * Summarises listReq's filters as text joined by "、": sale state outside share mode, keywords,
     * filterLabel for a tag and again for a category, and the ordering. The tip's action reloads
     * the list, and the bean is kept as filterTips for exitEditMode.
     */
    fun buildFilterTips(): CommonFilterTipsBean {
        val filterDesTmp = StringBuilder()
        if (listReq.onSale != null && !isInitialLoad)
            filterDesTmp.append(if (listReq.onSale != null && listReq.onSale == 1) "商品上架" else "商品下架")
                .append("、")
        if (!listReq.keyWords.isNullOrEmpty())
            filterDesTmp.append(listReq.keyWords).append("、")
        if (listReq.tagId != null)
            filterDesTmp.append(filterLabel).append("、")
        if (listReq.categoryId != null)
            filterDesTmp.append(filterLabel).append("、")
        if (!listReq.tempOrderBy.isNullOrEmpty())
            // tempOrderBy "sort" reads as creation time and weight, and anything else as edit
            // time; tempSort "desc" in any letter case is descending, and anything else ascending.
            filterDesTmp.append(if (listReq.tempOrderBy == "sort") "按创建时间和权重" else "按编辑时间").append(if (listReq.tempSort?.lowercase() == "desc") "降序" else "升序")
                .append("、")
        // Drops the final separator once the text is longer than two characters, so keywords "tea"
        // give "tea".
        if (filterDesTmp.length > 2) {
            filterDesTmp.deleteCharAt(filterDesTmp.lastIndexOf("、"))
        }
        val bean = object : CommonFilterTipsBean("商品数：", "${goodsCount}", filterDesTmp.toString()) {
            override fun method() {
                reloadGoodsList()
            }
        }
        filterTips = bean
        return bean
    }

    /**
     * Subscribes once to price, upload, delete, order, warehouse and stock events. Each
     * subscription is added to the bus under this fragment and removed in onDestroy. Order,
     * warehouse and stock events are observed on the main thread.
     */
    protected open fun resisterBus() {
        if (isBusRegistered) return
        isBusRegistered = true
        Bus.observe<PriceChangeEvent>().subscribe {
            onPriceChanged(it)
        }.addToBus(this)
        Bus.observe<GoodsImageUploadCompleteEvent>()
                .subscribe { ev ->
                    onGoodsImageUploaded(ev)
                }.addToBus(this)

        Bus.observe<DeleteEvent>().subscribe {
            onDeleteEvent(it)
        }.addToBus(this)
        //监听订单状态的变化
        Bus.observe<OrderRefreshEvent>().observeOn(AndroidSchedulers.mainThread()).subscribe {
            onOrderRefresh(it)
        }.addToBus(this)

        Bus.observe<ChooseStock>().observeOn(AndroidSchedulers.mainThread()).subscribe {
            onChooseStock(it)
        }.addToBus(this)

        Bus.observe<StockChange>().observeOn(AndroidSchedulers.mainThread()).subscribe {
            onStockChange(it)
        }.addToBus(this)
    }

    /**
     * 选中库存
     */
    fun selectStock(stockBean: StockBean) {
        // Points searchReq at the warehouse, updates the label and the warehouse popup, then
        // reloads.
        searchReq.warehouseId = "${stockBean.warehouseId}"
        fragmentBottomText?.text = stockBean.name
        leftFilterPop?.update(searchReq,1,stockList)
        refreshList()
    }

    /**
     * Walks the category tree depth-first and collects leaves: a category without selected
     * children is added; otherwise its children are visited instead. Example: A with selected
     * children B and C adds B and C but not A.
     */
    fun collectSelectedCategories(
        mCategoryList: ArrayList<Category>?,
        categoryMap: java.util.HashMap<Long, GoodsCategory>?
    ) {
        categoryMap?.values?.forEach {
            if (it.selectChildren.isNullOrEmpty()) {
                mCategoryList?.add(Category(it.categoryId, it.categoryName))
            } else {
                collectSelectedCategories(mCategoryList, it.selectChildren)
            }
        }
    }

    /**
     * Needs either the goods-add element or the cart select-goods element; with neither, a toast
     * is shown. It clears the last keyword and opens the scanner with request code 2000, which
     * onActivityResult handles.
     */
    fun scanQRCode() {
        if (!AuthorizationRepository.hasElementAuthorization(
                AuthorizationPages.GoodsListPage.pageName,
                AuthorizationPages.GoodsListPage.Elements.add) &&
            !AuthorizationRepository.hasElementAuthorization(
                AuthorizationPages.CartPage.pageName,
                AuthorizationPages.CartPage.Elements.selectGoods)
        ) {
            ToastUtils.showResource(R.string.no_add_goods_and_add_cart_permission)
            return
        }
        keyword = null
        isScanning = true
        startActivityForResult(
            AnkoInternals.createIntent(requireActivity(), HwScanQRCodeActivity::class.java, arrayOf<Pair<String, Any?>>()),
            scanRequestCode
        )
    }

    /**
     * Starts details without a result on the selectTab tab; the list must not be empty.
     */
    fun openGoodsDetail(goods: List<GoodsDetailBean>) {
        val selectedBean = goods[0].apply { needShowGoodsInCartInfo = true }
        AnkoInternals.internalStartActivity(requireActivity(), GoodsDetailActivity::class.java,
            arrayOf<Pair<String, Any?>>("GOODSBEAN" to selectedBean,
                "SELECTTAB" to GoodsDetailActivity.selectTab, "warehouseId" to searchReq.warehouseId?.toLong()))
    }

    /**
     * type 0 sets the in-stock filter, creating the filter object if needed, and labels it; its
     * value must be 0 to 2, the label list's indexes. Any other type treats the value as a
     * warehouse id and shows that warehouse's name. Both reload the list.
     */
    fun applyFilter(type: Int, reslut: Int) {
        when (type) {
            0 -> {
                if (searchReq.filter == null) {
                    searchReq.filter = FilterBean()
                }
                searchReq.filter?.inStock = reslut
                sortTipText?.text = arrayListOf("全部商品", "有货商品", "无货商品")[reslut]
            }
            else -> {
                searchReq.warehouseId = "$reslut"
                fragmentBottomText?.apply {
                    text = stockList.firstOrNull { it.warehouseId == reslut }?.name
                }
            }
        }
        refreshList()
    }

    /**
     * Flips a row's selection, where a null isSelect yields false. In share mode, picking while 50
     * are already chosen shows a toast and leaves the row unselected, so the 51st pick fails.
     * selectedGoods gains or loses the bean. Outside share mode select-all is unchecked and the
     * tips show the loaded selected count.
     */
    protected fun toggleGoodsSelect(t: GoodsDetailBean?, position: Int) {
        var isSelectButOpposite: Boolean = if (mItemList[position].isSelect != null){
            !mItemList[position].isSelect!!
        }else false

        // 选择的时候，如果超过50就提示
        if (isInitialLoad && isSelectButOpposite && selectedGoods.size > 49) {
            showFragmentToast("一次最多只可选择50个商品")
            isSelectButOpposite = false
        }

        if (isSelectButOpposite) {
            with(selectedGoods) {
                add(t!!)
            }
        } else {
            with(selectedGoods) {
                remove(t!!)
            }
        }
        val size = selectedGoods.size
        if (size > 0) {
            cancelSelectView.visibility = View.VISIBLE
        } else {
            cancelSelectView.visibility = View.INVISIBLE
        }

        mItemList[position].isSelect = isSelectButOpposite
        adapter?.notifyItemChanged(position)
        if (!isInitialLoad) {
            val selectedGoodsIds = getSelectedGoodsIds()
            val selectedGoodsCount = selectedGoodsIds.size
            checkoutCheckBox.isChecked = false
            bindFilterTips(CommonFilterTipsBean("已选：", selectedGoodsCount.toString()))
        } else {
            val selectedGoodsCount = selectedGoods.size
            tvSelectGoodsMount.text = selectedGoodsCount.toString()
        }
    }

    /**
     * Inflates the filter header into the given layout and wires its three frames. The warehouse
     * frame fetches stocks on each click and opens its popup through StockListObserver. The
     * in-stock and sort frames create their popups once and reopen them under llFilter, folding
     * the label arrow while open. Each call adds another sort-event subscription, so call it once
     * per view.
     */
    @SuppressLint("AutoDispose")
    fun initFilterView(counterFilterLayout: RelativeLayout?) {
        anchorView = LayoutInflater.from(activity)
            .inflate(R.layout.layout_header_goodlist_reslut, counterFilterLayout, true)
        fragmentBottomText = anchorView?.findViewById(R.id.tv_cangku)
        emptyStateLayout = anchorView?.findViewById(R.id.fl_cangku)
        sortTipText = anchorView?.findViewById(R.id.tv_all_good)
        flAllGood = anchorView?.findViewById(R.id.fl_all_good)
        countTextView = anchorView?.findViewById(R.id.tv_time)
        tv_count = countTextView
        flTime = anchorView?.findViewById(R.id.fl_time)
        llFilter = anchorView?.findViewById(R.id.fl_filter)
        // Each click fetches stocks again; StockListObserver then shows the popup.
        emptyStateLayout?.setClickAction {
            pager.repository = CommonRepository()
            pager.getStocks().map { it.toMutableList() }
                .subscribeWithLifecycleBinding(
                    StockListObserver(
                        this
                    ), this)
        }
        flAllGood?.setClickAction {
            sortTipText?.setDrawableResources(null, null, R.mipmap.smallarrows_gray_fold, null)
            if (stockFilterPop == null) {
                stockFilterPop = CangKuFilterPop(
                    activity!!,
                    this.searchReq,
                    0
                )
                stockFilterPop?.setAlignBackground(true)
                stockFilterPop?.setOnDismissListener(
                    SecondFilterDismissListener(
                        this
                    )
                )
            }
            stockFilterPop?.filterResult = { type, index -> applyFilter(type, index) }
            stockFilterPop?.showPopupWindow(llFilter)
        }

        // The sort popup is updated with searchReq's current sorter before each show, so it
        // reflects sorts restored from preferences.
        flTime?.setClickAction {
            countTextView?.setDrawableResources(null, null, R.mipmap.smallarrows_gray_fold, null)
            if (filterPopup == null) {
                val sorter = this.searchReq.sorter
                filterPopup = SearchSortPop(activity!!, sorter)
                filterPopup?.setAlignBackground(true)
                filterPopup?.setOnDismissListener(
                    ThirdFilterDismissListener(
                        this
                    )
                )
            }
            filterPopup?.updateReq(this.searchReq.sorter)
            filterPopup?.showPopupWindow(llFilter)
        }

        //接收排序回调
        Bus.observe<SortItemBean>().subscribe {
            handleSortEvent(this, it)
        }.addToBus(this)
    }

    // 关闭图片上传提示条
    private fun onCloseHeaderTip(view: View) {
        filterLayout?.setVisibleOrGone(false)
    }

    // 批量操作栏的取消：退出编辑态
    private fun onRefreshClick(view: View) {
        exitEditMode()
    }

    // 分享选择栏的取消选择：清空已选商品
    private fun onCancelSelectClick(view: View) {
        selectedGoods.clear()
        setAllSelected(false)
        cancelSelectView.visibility = View.INVISIBLE
        tvSelectGoodsMount.text = "0"
    }

    // 计数栏（商品数、仓库、筛选）按设备宽度排布
    private fun initCounterViews() {
        updateTipsLayout()
    }

    /**
     * Registers the WeChat share manager with the application context; setGoodsWithLaunchType
     * calls it.
     */
    private fun initCacheContext() {
        WxShareManager.register(activity!!.applicationContext)
    }

    /**
     * Counts selected loaded rows, not selectedGoods.
     */
    private fun getSelectedCount(): Int {
        val selectedGoodsIds = getSelectedGoodsIds()
        return selectedGoodsIds.size
    }

    /**
     * Returns the count unchanged; every confirmation text passes its count through here.
     */
    private fun resolveSize(orgSize: Int): Int {
        return orgSize
    }

    /**
     * True when lastClickPosition is set and below the current row count.
     */
    private fun isIndexValid(): Boolean {
        if (lastClickPosition != null) {
            return (lastClickPosition!! < mItemList.size)
        } else {
            return false
        }
    }

    /**
     * The reply's path is matched in onCommonGoodsDetailResult, which toasts and reloads when
     * complete is set.
     */
    private fun requestBatchDelete(goodsBatchUpdateReq: GoodsBatchUpdateReq) {
        mPresenter.batchUpdateGoods(
            "web/goods-srv/v1/Goods/BatchDelete", goodsBatchUpdateReq
        )
    }

    /**
     * Sent for category, tag and price changes; onCommonGoodsDetailResult matches the reply's
     * path.
     */
    private fun requestBatchUpdate(goodsBatchUpdateReq: GoodsBatchUpdateReq) {
        mPresenter.batchUpdateGoodsInfo(
            "web/goods-srv/v1/Goods/BatchUpdate", goodsBatchUpdateReq
        )

    }

    /** Subclass provides the header view */
    abstract fun initHeaderView(counterHeaderLayout: RelativeLayout?)

    /** Subclass applies the goods list authorization */
    abstract fun onAuthorizationLoaded(goodsListAuthorization: AuthorizationElements?)

    override fun isOpenAsyncLoadLayout(): Boolean = true

    /**
     * Only registers the share manager; the goods and launch type are not read here.
     */
    override fun setGoodsWithLaunchType(goods: GoodsAddBean, lanchType: Int) {
        initCacheContext()
    }

    override fun getLayoutId(): Int = R.layout.fragment_goods_list

    /**
     * True when the current price tag id equals the last-time price type's id; gates the
     * last-price request.
     */
    fun isLastTimePrice(): Boolean {
        val tagId = BaseConstant.tagName
        return tagId == PurchasePriceType.LASTTIME_PRICE.priceTypeId.toString()
    }

    /**
     * Subclass hook; restoreState installs its result as the list adapter.
     */
    protected open fun createAdapter(): GoodsListAdapter {
        return GoodsListAdapter(data = ArrayList())
    }

    override fun commonGetGoodsConfig(path: String, result: GoodsConfig) {
    }

    /**
     * Called after each merged page with that page's goods, right after the last-price request.
     */
    abstract fun renderGoodsList(list: List<GoodsDetailBean>?)

    /**
     * isShown is true only while the bar and all its parents are visible and attached, so a
     * detached bar hides the box.
     */
    fun updateSelectBoxVisible(item: GoodsDetailBean) {
        item.selectBoxVisible = this.fragmentBottomLayout.isShown
    }

    /**
     * Replaces the tip bar's data; callers pass either a count-and-filter bean or a selected-count
     * bean.
     */
    fun bindFilterTips(filter: CommonFilterTipsBean) {
        this.filterTipsView.data = filter
    }

    /**
     * Fetches the cart map for storeId on the IO dispatcher by blocking on the repository's first
     * emission. Returns null when the reply has no map.
     */
    suspend fun loadCartItems(): MutableMap<String, BuyInfo>? =
        withContext(SupervisorJob() + Dispatchers.IO) {
            val req = GoodsListInCartReq(orderType = storeId)
            GoodsPickRepository.getGoodsListInCart(req).blockingFirst().infoMap
        }

    /**
     * Request codes: 100 category, 400 tag, 700 price and 1003 edit; detail opens from a row reuse
     * emptyTypeCangku (1). Inside the class, the instance listType (2000) shadows the companion's
     * listType.
     */
    companion object {

        var pageTag: String? = null
        val pageSize = 20

        val emptyTypeCangku = 1
        val emptyTypeSearch = 2
        val loadMoreThreshold = 5
        val sortTypeAll = 0
        val sortTypeStock = 1
        val emptyTypeNone = 3
        val sortTypeTime = 0
    

        private const val REQUEST_CODE_EDIT = 1003
        private const val selectCategoryRequestCode = 100
        private const val tagSelectRequestCode = 400
        private const val priceModifyRequestCode = 700
    

        val PAGE_SIZE = 15
        var PAGE_TAG: String? = null
        val EMPTY_TYPE_CANGKU = 1
        val EMPTY_TYPE_SEARCH = 2
        val LOADMORE_THRESHOLD = 3
        val SORT_TYPE_ALL = 0
        val SORT_TYPE_STOCK = 1
        val EMPTY_TYPE_NONE = 0
        val SORT_TYPE_TIME = 2
    

        val listType: Int = 0
        val pageType: Int = 1
        val sourceType: Int = 2
        val selectType: Int = 3
        val displayType: Int = 4
        val filterType: Int = 5
        val sortType: Int = 6
        val requestType: Int = 7
    
        /**
         * Text buildFilterTips appends for both a tag filter and a category filter.
         */
        var filterLabel: String? = ""

        fun pageSize(): Int = pageSize
        fun pageTag(): String? = pageTag
        fun emptyTypeCangku(): Int = emptyTypeCangku
        fun emptyTypeSearch(): Int = emptyTypeSearch
        fun loadMoreThreshold(): Int = loadMoreThreshold
        fun sortTypeAll(): Int = sortTypeAll
        fun sortTypeStock(): Int = sortTypeStock
        fun emptyTypeNone(): Int = emptyTypeNone
        fun sortTypeTime(): Int = sortTypeTime
        // 新增商品、搜索页返回时列表刷新用的请求码
        val createRequestCode = 300
        val searchRequestCode = 200
        fun searchRequestCode(): Int = searchRequestCode

        /**
         * Sets the page tag returned by pageTag().
         */
        fun updatePageTag(tag: String?) {
            pageTag = tag
        }
    }

}
