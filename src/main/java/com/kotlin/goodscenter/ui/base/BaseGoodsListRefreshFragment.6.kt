package com.kotlin.goodscenter.ui.base

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.kotlin.base.common.BaseConstant
import com.kotlin.base.data.protocol.authorization.AuthorizationElements
import com.kotlin.base.data.protocol.cart.GoodsListInCartReq
import com.kotlin.base.data.protocol.cart.GoodsListInCartRes
import com.kotlin.base.data.protocol.goods.PurchasePriceType
import com.kotlin.base.data.protocol.goods.StockBean
import com.kotlin.base.data.protocol.goods.detail.GoodsDetailBean
import com.kotlin.base.data.protocol.itembean.CommonFilterTipsBean
import com.kotlin.base.data.protocol.order.OrderType
import com.kotlin.base.ext.setViewVisible
import com.kotlin.base.ext.subscribeObserver
import com.kotlin.base.rx.SimpleObserver
import com.kotlin.base.utils.AppPrefsUtils
import com.kotlin.base.utils.ErrorUtils
import com.kotlin.base.widgets.CommonFilterTipsView
import com.kotlin.base.widgets.LinearRvItemDecoration
import com.kotlin.base.widgets.tkrefreshlayout.CommonLoadingView
import com.kotlin.base.widgets.tkrefreshlayout.CommonRefreshView
import com.kotlin.business.respository.AuthorizationRepository
import com.kotlin.business.utils.AccountInfoCache
import com.kotlin.business.utils.showEmptyView
import com.kotlin.goodscenter.R
import com.kotlin.goodscenter.adapter.GoodsListAdapter
import com.kotlin.goodscenter.data.protocol.SearchGoodReq
import com.kotlin.goodscenter.data.respository.GoodsPickRepository
import com.kotlin.goodscenter.ui.service.GoodsImageUploadService
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout
import com.yanzhenjie.recyclerview.OnItemMenuClickListener
import com.yanzhenjie.recyclerview.SwipeRecyclerView
import paging.Pager

abstract class BaseGoodsListRefreshFragment : BaseGoodsMvpFragment() {

    companion object {
        val PAGE_SIZE = 15
        var PAGE_TAG: String? = null
        val EMPTY_TYPE_CANGKU = 1
        val EMPTY_TYPE_SEARCH = 2
        val LOADMORE_THRESHOLD = 3
        val SORT_TYPE_ALL = 0
        val SORT_TYPE_STOCK = 1
        val EMPTY_TYPE_NONE = 0
        val SORT_TYPE_TIME = 2
    }

    private var emptyStateLayout: FrameLayout? = null

    // 选择仓库View
    private var fragmentBottomText: TextView? = null

    private var headerDecoration: RecyclerView.ItemDecoration? = null

    private lateinit var tvTitle: TextView
    private lateinit var option: Button
    private lateinit var cancel: Button
    private lateinit var tv_checkout: CheckBox

    private var refreshLayout: TwinklingRefreshLayout? = null
    private var recyclerView: SwipeRecyclerView? = null
    private var filterLayout: RelativeLayout? = null
    private lateinit var imageUploadTopClose: ImageView
    private lateinit var filter_tips_layout: CommonFilterTipsView
    private lateinit var mConterFilter: RelativeLayout
    private lateinit var mConterHeader: RelativeLayout
    private var header: View? = null
    private var tv_count: TextView? = null

    private var stockList: MutableList<StockBean> = ArrayList()

    private var searchReq: SearchGoodReq = SearchGoodReq()

    private var pager = Pager()

    var companyCode: String? = BaseConstant.orderType

    var goodsListAdapter: GoodsListAdapter? = GoodsListAdapter(data = ArrayList())

    var isAutoRefresh = true

    private val itemClickListener: OnItemMenuClickListener

    override fun initListener() {
        refreshLayout?.setOnRefreshListener(object : RefreshListenerAdapter() {
            override fun onRefresh(refreshLayout: TwinklingRefreshLayout?) {
                postDelayedRun(200L) { loadSearchGoodList(true) }
            }

            override fun onLoadMore(refreshLayout: TwinklingRefreshLayout?) {
                postDelayedRun(10L) { loadSearchGoodList(false) }
            }
        })
        //权限变化监听
        AuthorizationRepository.addListener(repositoryHolder)
    }

    protected open fun setEmptyHolerView(controllSwipeItemMenuEnabled: Boolean = false) {
        // Swiping is allowed only while the list has rows.
        recyclerView?.setSwipeItemMenuEnabled(!mItemList.isNullOrEmpty())

        //缺省状态
        if (mItemList.isNullOrEmpty() && null != activity) {
            goodsListAdapter?.let { adapter ->
                val mainActivity = activity!!
                adapter.showEmptyView(mainActivity, R.drawable.defaultpage_image_zwsp_o, "暂无商品") {
                    reloadGoodsList()
                }
            }
        }
    }

    override fun restoreState(savedInstanceState: Bundle?) {
        super.restoreState(savedInstanceState)
        //下拉刷新，上拉加载组件初始化
        val headerView = CommonRefreshView(context)
        refreshLayout?.setHeaderView(headerView)
        val footerView = CommonLoadingView(context)
        refreshLayout?.setBottomView(footerView)

        val layoutManager = LinearLayoutManager(activity ,LinearLayoutManager.VERTICAL, false)
        recyclerView?.layoutManager = layoutManager
        // Swipe menus are attached only when isInitialLoad() is false.
        if (!isInitialLoad()) {
            recyclerView?.setSwipeMenuCreator(swipeMenuCreator)
            recyclerView?.setOnItemMenuClickListener(itemClickListener)
        }

        //列表数据
        goodsListAdapter = createAdapter()
        recyclerView?.adapter = goodsListAdapter
        goodsListAdapter?.setNeedCheckPositiveNegativeSame(isAutoRefresh)
        goodsListAdapter?.setPreLoadNumber(1)
        filter_tips_layout.applyWhiteBackground()
        filter_tips_layout.setData(CommonFilterTipsBean("商品数：", "0"))

        initHeaderView(mConterHeader)
        initHeaderView2(mConterFilter)
        initCounterViews()

        // 有图片上传任务时显示上传提示
        filterLayout?.setViewVisible(GoodsImageUploadService.getUploadTasks().isNotEmpty())

//设置各个点击事件
        imageUploadTopClose.setOnClickListener { onCloseHeaderTip(it) }

        cancel.setOnClickListener { onRefreshClick(it) }
        tv_checkout.setOnClickListener { onCheckAllClicked(it) }
    }


    fun showSingeGoodsShareDialog(goodsBean: GoodsDetailBean?) {
        // 单个商品分享时去掉 id 为 4 的操作项
        val operateList2 = operateList?.filter { it.id != 4 }
        showShareDialog(operateList2) { operate -> shareGoods(goodsBean, operate) }
    }

    fun syncSelectedGoods(list: List<GoodsDetailBean>?) {
        // Runs only when isInitialLoad() is true. Each bean's isSelect is rebuilt from whether its
        // goodsId is in getSelectedGoods2().
        if (isInitialLoad() && list != null) {
            list.forEach { bean ->
                val findFile = getSelectedGoods2().find { bean.goodsId == it.goodsId }
                bean.isSelect = findFile != null
                updateSelectBoxVisible(bean)
            }
        }
    }

    protected open fun onAuthorizationResult(result: AuthorizationElements?) {
        onAuthorizationLoaded(result)
        initRecyclerAdapter(result)
        option.setOnClickListener {
            onOperateClicked(it)
        }
    }

    fun loadGoodsInCart() {
        GoodsPickRepository.getGoodsListInCart(GoodsListInCartReq(orderType = companyCode))
            .subscribeObserver(object : SimpleObserver<GoodsListInCartRes>() {
                override fun onNext(result: GoodsListInCartRes?) {
                    val data = result?.infoMap

                    // Every row's itemId is cleared first, so rows missing from the new cart
                    // result lose their old link.
                    getAdapter()?.data?.forEach {
                        it.itemId = null
                    }
                    // The existing map is emptied and refilled rather than replaced. A missing
                    // cartInfo gets an empty map, and a null infoMap in the result leaves the cart
                    // empty.
                    if (getAdapter()?.cartInfo != null) {
                        getAdapter()?.cartInfo?.infoMap?.clear()
                    }
                    if (getAdapter()?.cartInfo == null) {
                        getAdapter()?.cartInfo = GoodsListInCartRes().apply {
                            infoMap = HashMap()
                        }
                    }
                    if (null != data && getAdapter()?.cartInfo != null) {
                        getAdapter()?.cartInfo?.infoMap?.putAll(data)
                    }
                    setEmptyHolerView()
                    getAdapter()?.notifyDataSetChanged()
                }

                // Only the error path hides the loading view here.
                override fun onError(e: Throwable?) {
                    hideLoading()
                    ErrorUtils.showError(e)
                }

            })
    }

    /**
     * The last-price request starts before the list is rendered.
     */
    fun renderGoodsListAndPrices(resultList: MutableList<GoodsDetailBean>?) {
        loadGoodsLastPrices(resultList)
        renderGoodsList(resultList)
    }

    fun loadSearchGoodList(
        isRefresh: Boolean,
        showLoading: Boolean = true,
        fromSearchBarcode: String? = null
    ) {
        // searchReq1 is the same object as searchReq, so this sets companyId on the request sent
        // below.
        val searchReq1 = searchReq
        searchReq1.companyId = BaseConstant.userId
        searchReq.userId = AccountInfoCache.getAccountInfo()?.userId

        // 账号信息未就绪时稍后重试
        if (searchReq.userId.isNullOrEmpty()) {
            // Reschedules the whole call, so userId and companyId are read again each time. There
            // is no retry limit, and showLoading is not passed on, so it falls back to true.
            postDelayedRun { loadSearchGoodList(isRefresh, fromSearchBarcode = fromSearchBarcode) }
            return
        }

        if (searchReq.companyId.isNullOrEmpty()) {
            postDelayedRun { loadSearchGoodList(isRefresh, fromSearchBarcode = fromSearchBarcode) }
            return
        }
        when(isRefresh){
            true->{
                // The saved sort is applied only on refresh. Load-more pages therefore keep the
                // sort used for the first page.
                val pref= AppPrefsUtils
                val type = pref.getString2("goodsListSortType",false)
                val order = pref.getInt2("goodsListSortOrder",  false)
                applySort(type, order)
                searchReq.offset = 0
            }
            else->{
                // Load-more continues from the rows already shown, so after two full pages of 15
                // the offset is 30. A refresh always restarts at 0.
                searchReq.offset = goodsListAdapter?.data?.size?:0
            }
        }


        // priceType is sent only while price sorting is active and is cleared otherwise. Sales
        // orders send tagName, or lastRefreshTime when tagName is the last-time price id. All
        // other order types send the cost price id.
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
            showLoadingDefault()
        }
        mPresenter.loadGoods(searchReq,isRefresh,fromSearchBarcode )
    }

    /**
     * Created once and then reused, so every call returns the same decoration instance.
     */
    protected fun createItemDecoration(): RecyclerView.ItemDecoration = headerDecoration
            ?: LinearRvItemDecoration().also { headerDecoration = it }

    /**
     * A null isSelect counts as unselected. Every selected item must have a goodsId, or the !!
     * throws.
     */
    fun getSelectedGoodsIds(): ArrayList<Long> =
        mItemList.filter { it.isSelect?: false }.map { it.goodsId!! }.toCollection(ArrayList())

    fun getSelectedGoods(): List<GoodsDetailBean> =
        mItemList.filter { it.isSelect?: false }

    override fun getOwnStock(result: List<StockBean>) {
        if (result.isNotEmpty()) {
            // With no warehouse chosen yet, the one flagged isDefault == 1 is used. A chosen one
            // is kept if it is still listed. Either way the first entry is the fallback, and an
            // empty result leaves warehouseId unchanged.
            val defaultData = if (searchReq.warehouseId.isNullOrEmpty())
                result.find { it.isDefault == 1 } ?: result[0]
            else
                result.find { it.warehouseId.toString() == getSearchRequest().warehouseId } ?: result[0]

            searchReq.warehouseId = defaultData.warehouseId.toString()
            fragmentBottomText?.text = defaultData.name
        }

        // Zero or one warehouse hides the selector and centres the count. Two or more show it and
        // move the count to the right. tv_count must already exist with FrameLayout params, or the
        // cast fails.
        val layoutParams = if (result.size <= 1) {
            emptyStateLayout?.setViewVisible(false)
            val temp = tv_count?.layoutParams as FrameLayout.LayoutParams
            temp.gravity = Gravity.CENTER
            temp
        } else {
            emptyStateLayout?.setViewVisible(true)
            val temp = tv_count?.layoutParams as FrameLayout.LayoutParams
            temp.gravity = Gravity.CENTER_VERTICAL or Gravity.RIGHT
            temp
        }
        tv_count?.layoutParams = layoutParams

        // The cached list is replaced only after the selection and layout are updated.
        stockList.clear()
        stockList.addAll(result)
    }

}
