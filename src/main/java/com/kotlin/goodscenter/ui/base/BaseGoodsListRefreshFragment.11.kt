package com.kotlin.goodscenter.ui.base

import android.view.View
import android.widget.FrameLayout
import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView
import app.common.service.CommonServiceImpl
import com.kotlin.base.common.BaseConstant
import com.kotlin.base.data.protocol.BuyInfo
import com.kotlin.base.data.protocol.authorization.AuthorizationElements
import com.kotlin.base.data.protocol.authorization.AuthorizationPages
import com.kotlin.base.data.protocol.cart.GoodsListInCartReq
import com.kotlin.base.data.protocol.goods.PurchasePriceType
import com.kotlin.base.data.protocol.goods.StockBean
import com.kotlin.base.data.protocol.goods.detail.GoodsDetailBean
import com.kotlin.base.data.protocol.goods.detail.GoodsDetailBeanListReq
import com.kotlin.base.data.protocol.itembean.CommonFilterTipsBean
import com.kotlin.base.widgets.CommonFilterTipsView
import com.kotlin.goodscenter.R
import com.kotlin.goodscenter.adapter.GoodsListAdapter
import com.kotlin.goodscenter.data.protocol.GoodsAddBean
import com.kotlin.goodscenter.data.protocol.GoodsCategory
import com.kotlin.goodscenter.data.protocol.ModifyPriceParams
import com.kotlin.goodscenter.data.protocol.SearchGoodReq
import com.kotlin.goodscenter.data.respository.GoodsPickRepository
import com.kotlin.goodscenter.ui.detail.share.GoodsShareBottomDialogFragment
import com.kotlin.goodscenter.ui.home.GoodsOperateDialogFragment
import com.kotlin.goodscenter.ui.home.dailog.CangKuFilterPop
import com.kotlin.goodscenter.ui.home.dailog.SearchSortPop
import com.kotlin.altaria.data.protocol.goods.GoodsConfig
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout
import com.yanzhenjie.recyclerview.SwipeRecyclerView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.withContext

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

    /** Subclass provides the header view */
    abstract fun initHeaderView(mConterHeader: RelativeLayout?)

    /** Subclass applies the goods list authorization */
    abstract fun onAuthorizationLoaded(goodsListAuthorization: AuthorizationElements?)

    override fun isOpenAsyncLoadLayout(): Boolean = true

    /**
     * Both arguments are ignored; only the cache context is set up.
     */
    override fun setGoodsWithLaunchType(goods: GoodsAddBean, lanchType: Int) {
        initCacheContext()
    }

    var category: GoodsCategory = GoodsCategory()

    var categoryList: MutableList<GoodsCategory> = ArrayList()

    var stockList: MutableList<StockBean> = ArrayList()

    var searchReq: SearchGoodReq = SearchGoodReq()

    var pager: CommonServiceImpl = CommonServiceImpl()

    /**
     * storeId is captured when the fragment is created. A later change in the accessor is not seen
     * here.
     */
    var storeId: String? = BaseConstant.userId

    /**
     * LinkedHashMap keeps the tags in the order they were first put in.
     */
    val deleteTags: MutableMap<String, Boolean> = LinkedHashMap()

    var isEditMode: Boolean = false

    var selectedPositions: List<Int>? = null

    var modifyPriceParams: ModifyPriceParams? = null

    var itemDecoration: RecyclerView.ItemDecoration? = null

    var currentPosition: Int? = null

    open var isPickMode: Boolean = false

    var shareDialog: GoodsShareBottomDialogFragment? = null

    var isSearching: Boolean = false

    /**
     * isPickMode is read once, during construction. Changing it later does not change this
     * request, and neither does replacing listReq unless the new request is built with the new
     * value.
     */
    @Volatile
    var listReq: GoodsDetailBeanListReq = GoodsDetailBeanListReq.initRequestParams(isPickMode = isPickMode)

    /**
     * Volatile only makes writes visible across threads. A check followed by a set is still two
     * separate steps.
     */
    @Volatile
    var isLoading: Boolean = false

    protected var isHeaderExpanded: Boolean = false

    protected var isGridMode: Boolean = false

    var gridItemDecoration: RecyclerView.ItemDecoration? = null

    /**
     * offset is derived from this. For example, pageNo 2 with listReq.size 20 gives offset 40. A
     * null size throws when offset is read.
     */
    private var pageNo: Long = 0

    var selectedCount: Int = 0

    @Volatile
    protected var lastClickPosition: Int? = null

    var keyword: String? = null

    var isSelectAll: Boolean = false

    /**
     * mItemList casts this adapter's data, so setting the adapter to null makes every mItemList
     * read throw.
     */
    var adapter: GoodsListAdapter? = GoodsListAdapter(data = ArrayList())

    var authorizationElements: AuthorizationElements? = null

    var isBatchMode: Boolean = false

    var isScanningAuto: Boolean = false

    var operateDialog: GoodsOperateDialogFragment? = null

    var pendingGoodsList: List<GoodsDetailBean>? = null

    var filterTipsBean: CommonFilterTipsBean? = null

    private lateinit var fragmentBottomLayout: FrameLayout

    var isLoadMoreFailed: Boolean = false

    private var refreshLayout: TwinklingRefreshLayout? = null

    protected var recyclerView: SwipeRecyclerView? = null

    var cangKuFilterPop: CangKuFilterPop? = null

    private lateinit var filter_tips_layout: CommonFilterTipsView

    var extraCangKuFilterPop: CangKuFilterPop? = null

    var searchSortPop: SearchSortPop? = null

    var emptyView: View? = null

    var isRefreshing: Boolean = false

    var onSelectChangeListener: ((Boolean) -> Unit)? = null

    var isInitialLoad: Boolean = true

    var selectedGoods: ArrayList<GoodsDetailBean> = ArrayList()

    var pageName: String = AuthorizationPages.GoodsListPage.pageName

    // Assigned during construction
    val pageTypeNormal: Int

    val pageTypeSearch: Int

    val pageTypeCangKu: Int

    // Number of items already requested: page number times page size
    private val offset: Long
        get() = pageNo * listReq.size!!

    override fun getLayoutId(): Int = R.layout.fragment_goods_list

    /**
     * This is false when tagName is null or differs in any character from the price type id.
     */
    fun isLastTimePrice(): Boolean {
        val tagId = BaseConstant.tagName
        return tagId == PurchasePriceType.LASTTIME_PRICE.priceTypeId.toString()
    }

    protected open fun createAdapter(): GoodsListAdapter {
        return GoodsListAdapter(data = ArrayList())
    }

    // Reads the adapter's data; writes only replace the stored list
    protected var mItemList: MutableList<GoodsDetailBean> = ArrayList()
        get() = adapter?.data as MutableList<GoodsDetailBean>

    override fun commonGetGoodsConfig(path: String, result: GoodsConfig) {
    }

    abstract fun renderGoodsList(list: List<GoodsDetailBean>?)

    fun updateSelectBoxVisible(item: GoodsDetailBean) {
        // isShown is true only while the bottom layout and all its ancestors are visible and
        // attached. Calling this before fragmentBottomLayout is assigned throws.
        item.isSelectBoxVisible = this.fragmentBottomLayout.isShown
    }

    fun bindFilterTips(filter: CommonFilterTipsBean) {
        // Calling this before filter_tips_layout is assigned throws.
        this.filter_tips_layout.setData(filter)
    }

    /**
     * The cart request blocks an IO thread until its first result. The SupervisorJob becomes the
     * block's parent, so cancelling the caller does not cancel the block.
     */
    suspend fun loadCartItems(): MutableMap<String, BuyInfo>? =
        withContext(SupervisorJob() + Dispatchers.IO) {
            val req = GoodsListInCartReq(storeId = storeId)
            // blockingFirst rethrows a stream error and throws if the stream completes empty. A
            // null infoMap is returned as null.
            GoodsPickRepository.getGoodsListInCart(req).blockingFirst().infoMap
        }

    companion object {
        fun pageSize(): Int = getPageSize()

        fun pageTag(): String? = getPageTag()

        fun emptyTypeCangku(): Int = getEmptyTypeCangku()

        fun emptyTypeSearch(): Int = getEmptyTypeSearch()

        fun loadMoreThreshold(): Int = getLoadMoreThreshold()

        fun sortTypeAll(): Int = getSortTypeAll()

        fun sortTypeStock(): Int = getSortTypeStock()

        fun emptyTypeNone(): Int = getEmptyTypeNone()

        fun sortTypeTime(): Int = getSortTypeTime()

        fun updatePageTag(tag: String?) {
            setPageTag(tag)
        }
    }
}
