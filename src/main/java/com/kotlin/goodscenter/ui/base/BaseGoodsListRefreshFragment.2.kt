package com.kotlin.goodscenter.ui.base

import android.graphics.Typeface
import android.text.TextUtils
import android.view.View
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
import com.kotlin.base.ext.showToast
import com.kotlin.base.service.ApiService
import com.kotlin.base.utils.AppPrefsUtils
import com.kotlin.base.utils.DisplayUtils
import com.kotlin.base.widgets.CommonFilterTipsView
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

abstract class BaseGoodsListRefreshFragment : BaseGoodsMvpFragment() {
    private var emptyStateLayout: FrameLayout? = null
    private var fragmentBottomText: TextView? = null
    private var isCartMode = false
    private var selectedPositions: MutableList<Int>? = null
    private var modifyPriceParams: ModifyPriceParams? = null
    private var itemDecoration: RecyclerView.ItemDecoration? = null
    private var markedPosition: Int? = null
    private var hasLoaded = false
    private var shareDialog: GoodsShareBottomDialogFragment? = null
    private var isStoreOwnerMode = false
    /**
     * Marked volatile so a change made on one thread is seen on others.
     */
    @Volatile
    private var isLoadingMore = false
    private var hasMore = false
    private var isRefreshing = false
    private var headerDecoration: RecyclerView.ItemDecoration? = null
    private var detailId: Long = 0
    private var operateMode = 0
    private var goodsCount = 0
    private var initialLoad = false
    /**
     * Marked volatile for the same cross-thread visibility.
     */
    @Volatile
    private var pendingPosition: Int? = null
    private var keyword: String? = null
    private var isDataLoaded = false
    private var authorizationElements: AuthorizationElements? = null
    private var isEmptyShown = false
    private var operateDialog: GoodsOperateDialogFragment? = null
    private var cachedGoodsList: List<GoodsDetailBean>? = null
    private var filterTips: CommonFilterTipsBean? = null
    private lateinit var bottomLayout: RelativeLayout
    private lateinit var fragmentBottomLayout: FrameLayout
    private lateinit var contentLayout: RelativeLayout
    private var isHeaderShown = false
    private lateinit var checkoutTipView: TextView
    private lateinit var shareLayout: RelativeLayout
    private lateinit var countText: TextView
    private lateinit var countTextView: TextView
    private lateinit var sortTipText: TextView
    private lateinit var counterFilterLayout: RelativeLayout
    private lateinit var actionButton: Button
    private lateinit var cancelButton: Button
    private lateinit var tvSelectGoodsMount: TextView
    private lateinit var checkoutCheckBox: CheckBox
    private lateinit var operateLayout: LinearLayout
    private var refreshLayout: TwinklingRefreshLayout? = null
    private var recyclerView: SwipeRecyclerView? = null
    private lateinit var filterLayout: RelativeLayout
    private var counterHeaderLayout: RelativeLayout? = null
    private lateinit var filterIcon: ImageView
    private var cangKuFilterPop: CangKuFilterPop? = null
    private lateinit var filterTipsView: CommonFilterTipsView
    private var stockFilterPop: CangKuFilterPop? = null
    private lateinit var sortLayout: RelativeLayout
    private lateinit var headerLayout: RelativeLayout
    private var searchSortPop: SearchSortPop? = null
    private var anchorView: View? = null
    private var llFilter: LinearLayout? = null
    private var flTime: FrameLayout? = null
    private var timeText: TextView? = null
    private var isBatchSelect = false
    private var flAllGood: FrameLayout? = null
    private var dismissCallback: ((Boolean) -> Unit)? = null
    private var allGoodsText: TextView? = null

    private var stockList: MutableList<StockBean> = ArrayList()
    private var searchReq = SearchGoodReq()
    /**
     * Keys are sort field names and values are the labels shown for them.
     */
    private var sortNames: Map<String, String> = mapOf(
        "created_at" to "按编辑时间",
        "sort_order" to "按排序权重",
        "sort_name" to "按商品名称",
        "sort_price" to "按商品价格",
        "sort_stock" to "按库存数量",
        "sort_sale" to "按商品销量"
    )
    private var pager = CommonServiceImpl()
    private var companyCode: String? = BaseConstant.userId
    /**
     * Keys are cart row ids, in the order they were tagged.
     */
    private val cartDeleteTags: MutableMap<String, Boolean> = LinkedHashMap()
    /**
     * Ids 1–4 follow display order: WeChat, Moments, mini program, and QR poster.
     */
    private var shareItems: List<GoodsOperateBean> = listOf(
        GoodsOperateBean(1, "分享到\n微信", R.drawable.goods_share_icon_wecat),
        GoodsOperateBean(2, "分享到\n朋友圈", R.drawable.goods_share_icon_pyq),
        GoodsOperateBean(3, "分享小程序给\n微信好友", R.drawable.goods_share_icon_xcx),
        GoodsOperateBean(4, "分享\n二维码海报", R.drawable.goods_share_icon_ewmhb)
    )

    /**
     * The request is built while this base class is being constructed, using isInitialLoad() at
     * that moment.
     */
    @Volatile
    private var goodsListReq: GoodsDetailBeanListReq = GoodsDetailBeanListReq.initRequestParams(null, isInitialLoad())

    private var goodsListAdapter: GoodsListAdapter? = GoodsListAdapter(data = ArrayList())
    private var goodsList: MutableList<GoodsDetailBean> = ArrayList()
    private var category = GoodsCategory()
    private var categoryList: MutableList<GoodsCategory> = ArrayList()
    /**
     * List order is display order, so ids do not follow position. Print tag (7) comes first, and
     * no entry here has id 5.
     */
    private var operateItems: List<GoodsOperateBean> = listOf(
        GoodsOperateBean(7, "打印标签", R.drawable.icon_biaoqiandayin),
        GoodsOperateBean(1, "上架", R.drawable.icon_shangjia),
        GoodsOperateBean(2, "下架", R.drawable.icon_xiajia),
        GoodsOperateBean(3, "改分类", R.drawable.icon_gaifenlei),
        GoodsOperateBean(4, "改标签", R.drawable.icon_gaibiaoqian),
        GoodsOperateBean(6, "删除", R.drawable.icon_delete)
    )
    private var isAutoRefresh: Boolean = true
    private var selectedGoods = ArrayList<GoodsDetailBean>()
    private var authPageName: String = AuthorizationPages.GoodsListPage.pageName

    // Requests the page's permission elements when the current module is the default one
    private val authListener: AuthorizationRepository.AuthListener = object : AuthorizationRepository.AuthListener {
        override fun isAuthorized(): Boolean {
            // The permission request is sent only when the base company code equals this page's
            // store id. The final false is passed through as given.
            if (BaseConstant.userId == getStoreId()) {
                mPresenter.requestAuthElements("web/ucenter-srv/v0/auth/elements", getPageName(), false)
                return true
            }
            return false
        }
    }

    // Right swipe menu: print tag always; edit and multi-select depend on the edit/delete permissions
    private val swipeMenuCreator = object : SwipeMenuCreator {
        override fun onCreateMenu(swipeLeftMenu: SwipeMenu, swipeRightMenu: SwipeMenu, position: Int) {
            // The scroll position is reset before the items for this row are built.
            setScrollPosition(0)
            val dimensionPixelSize =
                resources.getDimensionPixelSize(R.dimen.theme_dimes_form_item_general_height_60dp)
            val textSize = DisplayUtils.dimenToPx(R.dimen.dp_14)
            val tagDrawable = TextDrawable.builder().beginConfig().textColor(-1).useFont(Typeface.DEFAULT).fontSize(textSize)
                .width(DisplayUtils.dimenToPx(R.dimen.dp_29))
                .height(DisplayUtils.dimenToPx(R.dimen.dp_18)).endConfig().buildRect("标签", 0)
            swipeRightMenu.addMenuItem(
                SwipeMenuItem(activity)
                    .setBackground(R.drawable.ic_action_goods_tag).setText("打印").setTextSize(textSize).setTextColor(-1)
                    .setWidth(dimensionPixelSize).setHeight(-1).setImage(tagDrawable)
            )
            val elements = AuthorizationPages.GoodsListPage.Elements
            // With neither the edit nor the delete element, only the print item is added and the
            // position becomes 1.
            if (!hasAuthorization(getAuthorization(), elements.edit)) {
                if (!hasAuthorization(getAuthorization(), elements.delete)) {
                    setScrollPosition(1)
                    return
                }
            }
            if (hasAuthorization(getAuthorization(), elements.edit)) {
                val editDrawable = TextDrawable.builder().beginConfig().textColor(-1).useFont(Typeface.DEFAULT).fontSize(textSize)
                    .width(DisplayUtils.dimenToPx(R.dimen.dp_29))
                    .height(DisplayUtils.dimenToPx(R.dimen.dp_18)).endConfig().buildRect("编辑", 0)
                swipeRightMenu.addMenuItem(
                    SwipeMenuItem(activity)
                        .setBackground(R.drawable.ic_action_goods_edit).setText("商品").setTextSize(textSize).setTextColor(-1)
                        .setWidth(dimensionPixelSize).setHeight(-1).setImage(editDrawable)
                )
                // Each position value equals the number of items added: 3 with the edit item, 2
                // without it.
                setScrollPosition(3)
            } else {
                setScrollPosition(2)
            }
            val optionDrawable = TextDrawable.builder().beginConfig().textColor(-1).useFont(Typeface.DEFAULT).fontSize(textSize)
                .width(DisplayUtils.dimenToPx(R.dimen.dp_29))
                .height(DisplayUtils.dimenToPx(R.dimen.dp_18)).endConfig().buildRect("多选", 0)
            swipeRightMenu.addMenuItem(
                SwipeMenuItem(activity)
                    .setBackground(R.drawable.ic_action_goods_option).setText("操作").setTextSize(textSize).setTextColor(-1)
                    .setWidth(dimensionPixelSize).setHeight(-1).setImage(optionDrawable)
            )
        }
    }

    private val menuItemClickListener: OnItemMenuClickListener =
        OnItemMenuClickListener { menuBridge, position -> onSwipeMenuItemClick(this, menuBridge, position) }
    private val listType = 2000
    private var isEditMode = true
    private val pageDelayExtra = 700
    private val pageDelay = 100

    private fun handleSortEvent(
        fragment: BaseGoodsListRefreshFragment,
        event: SortItemBean
    ) {
        // Only events from the "search_sort" group are handled, and all other groups are ignored.
        if (event.groupId == "search_sort") {
            // The sort is applied only when the popup exists, its check passes, and the event's
            // module type matches this page's store id. Otherwise the header is shown and nothing
            // is stored or reloaded.
            if (fragment.getFilterPopup() != null && fragment.getFilterPopup()!!.isShowing() && event.module_type == fragment.getStoreId()) {
                val sortType = event.curerntTag as? String
                // Both preferences are written only when the tag is a String. applySort and the
                // reload still run with a null type.
                if (sortType != null) {
                    AppPrefsUtils.putString2(
                        "goodsListSortType",
                        sortType,
                        false
                    )
                    AppPrefsUtils.putInt2(
                        "goodsListSortOrder",
                        fragment.resolveSortOrder(event),
                        false
                    )
                }
                fragment.getFilterPopup()?.dismiss()
                fragment.applySort(
                    sortType,
                    fragment.resolveSortOrder(event)
                )
                // The list reloads after the new sort is applied.
                fragment.refreshGoodsList(true)
            } else {
                fragment.setHeaderVisible(true)
                return
            }
        }
    }

    private fun shareGoodsToWeChat(
        result: GoodsShareQrResp?,
        mGoodsBean: GoodsDetailBean?
    ) {
        val webpageUrl = result?.shareParams?.webpageUrl
        // Sharing stops when the result, its share params or the page url is null or empty.
        if (webpageUrl.isNullOrEmpty()) return
        val bean = AccountInfoCache.getAccountInfo()
        val companyName = bean?.companyName
        val name = bean?.name
        val data = MiniShareData()
        // Kotlin string concatenation writes a null name or company name as the text "null".
        data.title = name + "分享了" + companyName + "给您快来看看"
        data.corverImag = mGoodsBean?.picture
        data.shareParams = result?.shareParams
        WxShareManager.shareMiniProgram(data)
    }

    private fun initRecycList(result: AuthorizationElements?) {
        // The decoration is created in this block, so the adapter listener is attached only on the
        // first call. The adapter flags below are reapplied on every call.
        if (itemDecoration == null) {
            itemDecoration = createItemDecoration()
            goodsListAdapter?.setListener(object : CartItemActionListener<GoodsDetailBean> {
                override fun onAddSubCartGoods(
                    t: GoodsDetailBean?,
                    goodsInCartBean: GoodsInCartBean,
                    positon: Int,
                    itemView: View?
                ) {
                    // A zero quantity on a row that already has a cart id deletes the row. Any
                    // other case goes through the add/update call, including zero with no id yet.
                    // For example, 2.0 with id "a" updates, 0.0 with id "a" deletes, and 0.0 with
                    // no id updates.
                    if (goodsInCartBean.number != 0.0 || TextUtils.isEmpty(goodsInCartBean.itemId)) {
                        // When this row's id is tagged true, the id is dropped so the request has
                        // no row id, and every tag is cleared.
                        if (getDeleteTags()[goodsInCartBean.itemId] == true) {
                            goodsInCartBean.itemId = null
                            getDeleteTags().clear()
                        }
                        mPresenter.updateCartGoods(
                            ApiService.getAddCartUrl(),
                            goodsInCartBean
                        ) { itemId ->
                            // Keep the cart row id so the next change targets the same row
                            goodsInCartBean.itemId = itemId
                            // The row is looked up by the bean's current index instead of the
                            // position passed in, so the callback refreshes wherever the bean sits
                            // when the response arrives.
                            t?.let { goodsListAdapter?.notifyItemChanged(getMItemList().indexOf(it)) }
                        }
                    } else {
                        // Here the id is always non-empty, because an empty id takes the update
                        // branch above.
                        val itemId = goodsInCartBean.itemId
                        if (itemId != null) {
                            // The id is tagged false before its delete request goes out. The map
                            // keeps ids in insertion order.
                            getDeleteTags().put(itemId, false)
                        }
                        mPresenter.deleteCartGoods(
                            ApiService.getDeleteCartUrl(),
                            DeleteGoodsCartReq(goodsInCartBean.itemId)
                        )
                    }
                }

                override fun onGoodsDetail(
                    t: GoodsDetailBean?,
                    position: Int,
                    itemView: View
                ) {
                    // While the bottom layout is visible, a tap toggles the item's selection
                    // instead of opening its detail.
                    if (fragmentBottomLayout.isShown) {
                        toggleGoodsSelect(t, position)
                    } else {
                        // The tapped position is stored before leaving the list.
                        setLastClickPosition(position)
                        gotoGoodsDetail(getMItemList()[position])
                    }
                }

                override fun onOrderDetail(
                    t: GoodsDetailBean?,
                    positon: Int,
                    itemView: View
                ) {
                    setLastClickPosition(positon)
                    gotoGoodsOrderDetail(
                        getMItemList()[positon],
                        true
                    )
                }
            })
        }
        goodsListAdapter?.let {
            // Cart controls on items follow batch mode.
            it.setShowCartInfo(isBatchMode())
            it.setHasAuthorization(
                hasAuthorization(
                    result,
                    AuthorizationPages.GoodsListPage.Elements.goodsAdd
                )
            )
            // The toast is shown when an item action needs the "开单" (goodsAdd) element and the
            // result lacks it.
            it.setOnNoAuthorization {
                showToast("您没有“开单”权限\n无法进行相关操作")
            }
        }
        // Throws when the list request was built without cart info
        getListRequest().showCartInfo!!
        refreshEmptyState(false)
    }

    companion object {
        /**
         * This value is shared by every instance of every subclass, not held per fragment.
         */
        var pageTag: String? = null
        val pageSize = 100
        /**
         * The type codes below are distinct values, so none can be taken for another.
         */
        val emptyTypeCangku = 200
        val emptyTypeSearch = 300
        val loadMoreThreshold = 400
        val sortTypeAll = 500
        val sortTypeStock = 600
        val emptyTypeNone = 700
        val sortTypeTime = 800
    }
}
