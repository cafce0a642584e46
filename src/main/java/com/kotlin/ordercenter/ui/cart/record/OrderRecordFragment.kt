/*
 * Shows the user's previously ordered goods as a paged list and lets them change cart quantities
 * straight from each row. Pages are fetched by cursor. A null cursor means a fresh first page,
 * which also reloads the cart contents, while load-more reuses the end cursor of the last page.
 * Cart quantities live in the adapter's buyInfoMap, keyed by goods id as a string. Every add or
 * delete rewrites that map and posts cart events on Bus. Between onCreate and onDestroy the
 * fragment also listens to GoodsChangeNotifier, reloading or trimming the list when goods change.
 */
package com.kotlin.ordercenter.ui.cart.record

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.kotlin.base.common.BaseConstant
import com.kotlin.base.data.bus.CartNumEvent
import com.kotlin.base.data.bus.switchtag.RefreshCarList
import com.kotlin.base.data.protocol.BuyInfo
import com.kotlin.base.data.protocol.CartUnit
import com.kotlin.base.data.protocol.cart.CartInfo
import com.kotlin.base.data.protocol.cart.DeleteGoodsCartReq
import com.kotlin.base.data.protocol.cart.GoodsInCartBean
import com.kotlin.base.data.protocol.cart.GoodsListInCartReq
import com.kotlin.base.data.protocol.cart.GoodsListInCartRes
import com.kotlin.base.data.protocol.goods.detail.GoodsDetailBean
import com.kotlin.base.data.protocol.goods.detail.GoodsUnitBean
import com.kotlin.base.data.protocol.goods.detail.OrderRecordGoods
import com.kotlin.base.data.protocol.goods.detail.OrderRecordsResult
import com.kotlin.base.ext.addStrings
import com.kotlin.base.ext.doubleToPlainString
import com.kotlin.base.ext.showContextToast
import com.kotlin.base.ext.subscribeWithLifecycleBinding
import com.kotlin.base.ext.subtractStrings
import com.kotlin.base.manager.GoodsChangeListener
import com.kotlin.base.manager.GoodsChangeNotifier
import com.kotlin.base.rx.SimpleObserver
import com.kotlin.base.rx.bus.Bus
import com.kotlin.base.ui.fragment.BaseLoadingFragment
import com.kotlin.base.utils.ErrorUtils
import com.kotlin.base.utils.setupCommonViews
import com.kotlin.base.widgets.RecyclerViewDivider
import com.kotlin.business.utils.showQuickAdapterEmptyView
import com.kotlin.goodscenter.adapter.OrderRecordRvAdapter
import com.kotlin.goodscenter.data.respository.GoodsPickRepository
import com.kotlin.goodscenter.ui.detail.activity.GoodsDetailActivity
import com.kotlin.ordercenter.R
import com.kotlin.ordercenter.data.protocol.order.GetOrderRecordRequest
import com.kotlin.ordercenter.data.respository.OrderCenterRepository
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.jetbrains.anko.internals.AnkoInternals

//查询用户最近购买的商品
class OrderRecordFragment : BaseLoadingFragment(), GoodsChangeListener {

    /**
     * End cursor of the last loaded page. The load-more handler copies it into request.cursor, and
     * each successful load overwrites it, with null when the page reports none.
     */
    var cursor: String? = null
    private lateinit var refreshLayout: TwinklingRefreshLayout
    private lateinit var rv: RecyclerView
    private lateinit var tvCount: TextView
    private lateinit var tvNumber: TextView
    private lateinit var tvKinds: TextView
    private lateinit var tvAmount: TextView

    /**
     * Current query. It is replaced whenever the shared view model emits a request and whenever
     * loadOrderRecord runs.
     */
    var request = GetOrderRecordRequest()

    val adapter = OrderRecordRvAdapter(R.layout.item_rv_order_record)

    /**
     * Order type sent with every cart call. It starts from BaseConstant.orderType, or empty if
     * that is null, and can be overridden by the "moduleType" argument in initData.
     */
    var moduleType: String = BaseConstant.orderType ?: ""

    override fun getLayoutId() = R.layout.fragment_order_record

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)

        // A missing argument keeps the current value. showPrice defaults to true when absent, so
        // prices show unless the caller passes false.
        moduleType = arguments?.getString("moduleType") ?: moduleType
        adapter.priceVisible = arguments?.getBoolean("showPrice", true) ?: true

    }

    /**
     * Opens the goods detail screen for one row. When the goods is already in the cart, it passes
     * the cart itemId from buyInfoMap. isGotoOrder picks tabIndexOne, otherwise tabIndexTwo; both
     * click handlers here pass true.
     */
    private fun navigateToGoodsDetail(goodsBean: OrderRecordGoods, isGotoOrder: Boolean = false) {
        if (TextUtils.isEmpty(goodsBean.goodsId.toString())) {
            context?.showContextToast("商品id不能为空")
            return
        }

        AnkoInternals.internalStartActivity(requireActivity(), GoodsDetailActivity::class.java, arrayOf("GOODSBEAN" to GoodsDetailBean(goodsId = goodsBean.goodsId).apply { itemId = adapter.buyInfoMap?.get(goodsBean.goodsId.toString())?.itemId }, "SELECTTAB" to if (isGotoOrder) GoodsDetailActivity.tabIndexOne else GoodsDetailActivity.tabIndexTwo, "COMFROMLIST" to true))
    }



    override fun initViews(view: View) {
        tvCount = view.findViewById(R.id.tvCount)
        rv = view.findViewById(R.id.rv)
        refreshLayout = view.findViewById(R.id.refreshLayout)

        tvNumber = view.findViewById(R.id.tvNumber)
        tvKinds = view.findViewById(R.id.tvKinds)
        tvAmount = view.findViewById(R.id.tvAmount)
    }

    /**
     * Any goods change reloads from the first page, which also refreshes the cart map, whichever
     * goodsId changed.
     */
    override fun onGoodsUpdated(goodsId: Long) {
        request.cursor = null
        loadOrderRecord(request)
    }

    /**
     * Removes only the first row with the matching id. Nothing happens if that goods is not among
     * the loaded pages.
     */
    override fun onGoodsDeleted(goodsId: Long) {
        val index = adapter.data.indexOfFirst { it.goodsId == goodsId }
        if (index != -1) {
            adapter.remove(index)
        }
    }

    override fun onGoodsStatusChanged(goodsId: Long) {
    }

    override fun loadAsyncData() {
        super.loadAsyncData()

        // The view model is scoped to the activity, so any request set on it there triggers a
        // reload here. Null emissions are ignored.
        ViewModelProviders.of(activity!!).get(OrderRecordViewModel::class.java).getOrCreateRequestLiveData().observe(this, Observer {
            it?.also { request ->
                this.request = request
                loadOrderRecord(this.request)
            }
        })
    }

    override fun restoreState(savedInstanceState: Bundle?) {
        super.restoreState(savedInstanceState)

        refreshLayout.setupCommonViews()
        // Pull-to-refresh clears the cursor, so loadOrderRecord treats the call as a fresh first
        // page. Load-more sends the cursor kept from the previous page and only appends.
        refreshLayout.setOnRefreshListener(object : RefreshListenerAdapter() {
            override fun onRefresh(refreshLayout: TwinklingRefreshLayout?) {
                super.onRefresh(refreshLayout)

                request.cursor = null
                loadOrderRecord(request)
            }

            override fun onLoadMore(refreshLayout: TwinklingRefreshLayout?) {
                super.onLoadMore(refreshLayout)

                request.cursor = cursor
                loadOrderRecord(request)
            }
        })

        rv.layoutManager = LinearLayoutManager(context)
        rv.addItemDecoration(RecyclerViewDivider(activity, LinearLayoutManager.VERTICAL, 2, ContextCompat.getColor(activity!!.applicationContext, R.color.theme_color_grey_EFEFEF)))
        rv.adapter = adapter

        // Whole-row clicks always open the detail screen. Clicks on the add and minus buttons go
        // through onItemChildClick.
        adapter.setOnItemClickListener { adapter1, view1, i -> this@OrderRecordFragment.onItemClick(adapter1, view1, i) }
        adapter.setOnItemChildClickListener { adapter, view, i ->  this@OrderRecordFragment.onItemChildClick(adapter, view, i) }
    }
    private fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, i: Int) {
        val goods = this@OrderRecordFragment.adapter.data[i]
        navigateToGoodsDetail(goods,true)
    }

    /**
     * Multi-attribute goods cannot be changed from the row, so they open the detail screen
     * instead. Otherwise the existing cart entry is used. For goods not yet in the cart, a new
     * BuyInfo is built with number "0", the row's selected price and price type, and its default
     * unit. Add and minus shift the number by one: for example, "0" plus one gives 1.0 and a save,
     * and "1" minus one gives 0.0 and a delete.
     */
    private fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, i: Int) {
        val goods = this@OrderRecordFragment.adapter.data[i]
        if (goods.isMultiAttr) {
            navigateToGoodsDetail(goods,true)
        } else {
            var buyInfo = this@OrderRecordFragment.adapter.buyInfoMap?.get(goods.goodsId.toString())
            if (buyInfo == null) {
                val unit: GoodsUnitBean? = goods.defaultUnitBean
                buyInfo = BuyInfo(price = goods.selectPrice, number = "0", priceTypeId = goods.selectPriceTypeId, unit = CartUnit(conversionNumber = unit?.conversionNumber, unitId = unit?.unitId, unitName = unit?.unitName))
            }
            when (view.id) {
                R.id.imgViewAdd -> {
                    val newNumber = buyInfo.number.addStrings("1")
                    updateCart(newNumber, goods, buyInfo)
                }

                R.id.imgViewMinus -> {
                    val newNumber = buyInfo.number.subtractStrings("1")
                    updateCart(newNumber, goods, buyInfo)
                }
            }
        }
    }
    /**
     * Quantities beyond ±999999.9999 are dropped without any message. A quantity of exactly 0.0
     * deletes the cart entry, but only when buyInfo already has a non-empty itemId; otherwise
     * nothing is sent. Any other value saves the goods with the buyInfo's price, price type and
     * unit, passing its itemId so an existing entry can be matched.
     */
    fun updateCart(number: Double?, goods: OrderRecordGoods, buyInfo: BuyInfo) {
        if ((number
                ?: 0.0) > 999999.9999 || (number ?: 0.0) < -999999.9999
        ) {
            return
        }

        if (number == 0.0) {
            buyInfo.itemId.takeIf { !it.isNullOrEmpty() }?.also { entriesId ->
                showLoading(true)
                OrderCenterRepository.deleteGoodsFromCart(moduleType, DeleteGoodsCartReq().apply {
                    itemId = entriesId
                    orderType = moduleType
                })
                        .subscribeWithLifecycleBinding(object : SimpleObserver<CartInfo>() {
                            override fun onNext(cartInfo: CartInfo) {
                                hideLoading()
                                // The map entry is removed by the goods id the server returns, and
                                // the list is redrawn so the row's count clears. The cart list and
                                // cart badge are then told through Bus, the badge only when
                                // goodsKind is present.
                                adapter.buyInfoMap?.remove(cartInfo.goodsId!!.toString())
                                adapter.notifyDataSetChanged()

                                Bus.post(RefreshCarList( cartInfo))

                                cartInfo.goodsKind?.also { Bus.post(CartNumEvent(it.toString()))}
                            }

                            override fun onError(e: Throwable) {
                                hideLoading()
                                ErrorUtils.showError(e)
                            }
                        }, this)
            }
        } else {
            showLoading(false)

            val entriesId: String? = buyInfo.itemId
            val goodsInCart = GoodsInCartBean(goodsId = goods.goodsId, number = number, priceTypeId = buyInfo.priceTypeId,price = buyInfo.price, unitId = buyInfo.unit?.unitId, itemId = entriesId)

            OrderCenterRepository.saveGoodsToCart(moduleType,goodsInCart)
                    .subscribeWithLifecycleBinding(object : SimpleObserver<CartInfo>() {
                        override fun onNext(cartInfo: CartInfo) {
                            hideLoading()
                            // The server's buyInfo replaces the row's entry, so the shown count
                            // comes from the response rather than from the locally computed
                            // number.
                            adapter.buyInfoMap?.put( cartInfo.goodsId!!.toString(), cartInfo.buyInfo!!)
                            adapter.notifyDataSetChanged()

                            Bus.post(RefreshCarList(cartInfo))
                            cartInfo.goodsKind?.also { Bus.post(CartNumEvent(it.toString()))}
                        }

                        override fun onError(e: Throwable) {
                            hideLoading()
                            ErrorUtils.showError(e)
                        }
                    })
        }
    }

    /**
     * Each loader takes the first emission of a repository Observable, blocking on the IO
     * dispatcher, so a stream error is thrown to the awaiting coroutine. loadCartItems returns the
     * cart's infoMap for the current moduleType.
     */
    suspend fun loadCartItems(): Map<String, BuyInfo>? = withContext(SupervisorJob() + Dispatchers.IO) {
        val request = GoodsListInCartReq(orderType = moduleType)
        GoodsPickRepository
                .getGoodsListInCart(request)
                .blockingFirst().infoMap
    }
    suspend fun loadLastPrice(goodsListInCartReq: GoodsListInCartReq): GoodsListInCartRes = withContext(SupervisorJob() + Dispatchers.IO) { GoodsPickRepository.getGoodsLastPrices(goodsListInCartReq).blockingFirst()

    }
    suspend fun loadOrderRecordsResult(getOrderRecordRequest: GetOrderRecordRequest):OrderRecordsResult = withContext(SupervisorJob() + Dispatchers.IO) {
        OrderCenterRepository.getOrderRecords(getOrderRecordRequest).blockingFirst()
    }

    /**
     * Loads one page of order records. A null cursor marks a refresh: the cart map is fetched
     * concurrently with the records, then the summary texts, cart map and list are all replaced.
     * With a cursor, only the new goods are appended. In both cases the refresh and load-more
     * spinners stop, and the new endCursor is stored. If either fetch fails, the spinners stop and
     * the error is shown, with the list left unchanged.
     */
    private fun loadOrderRecord(request: GetOrderRecordRequest) {
        this.request = request

        val refresh = request.cursor == null

        launch(Dispatchers.Main) {
            try {
                showLoading(true)
                val recordsList = async { loadOrderRecordsResult(request) }

                val cartDeferred =if (refresh ) async { loadCartItems()} else null

                val cartBuyInfos = cartDeferred?.await()

                val records=   recordsList.await()
                val requestLast = GoodsListInCartReq()
                requestLast.goodsIds= ArrayList()
                records.goods?.forEach {
                    val goodsId=it.goodsId
                    requestLast.goodsIds?.add(goodsId)
                }


                // Both finish calls run on every completed load, because the same path serves
                // pull-to-refresh and load-more.
                hideLoading()//结束刷新
                refreshLayout.finishRefreshing()
                refreshLayout.finishLoadmore()

                if (refresh) {
                    tvCount.text ="共"+ (records.total ?: 0) +"条"

                    // The map is copied into a mutable HashMap, so updateCart's later put and
                    // remove calls can change it. An empty map is used when the cart fetch
                    // returned null.
                    val map: HashMap<String, BuyInfo> = HashMap()
                    map.putAll(cartBuyInfos ?: mutableMapOf())
                    adapter.buyInfoMap = map

                    adapter.setNewData(records.goods ?: mutableListOf())
                    // The retry callback reloads with the same request, whose cursor is still
                    // null, so it repeats a full refresh.
                    adapter.showQuickAdapterEmptyView(this@OrderRecordFragment.activity!!,imageDefaultRes = com.kotlin.goodscenter.R.drawable.defaultpage_image_zwsp_h, tvDesc = "暂无商品", reTryCallBack = { loadOrderRecord(request) })

                    tvNumber.text = records.totalResult?.baseUnitNumbers.doubleToPlainString()

                    val s =
                        records.totalResult?.goodsKinds?.toString() ?: ""

                    tvKinds.text = s

                    tvAmount.text = records.totalResult?.orderAmount.doubleToPlainString()

                } else {
                    var goodsList: List<OrderRecordGoods> = records.goods ?: mutableListOf()

                    adapter.addData(goodsList)
                }


                // Load-more stays enabled only when hasNextPage is exactly true; null or false
                // turns it off.
                refreshLayout.setEnableLoadmore(records.page?.hasNextPage == true)
                cursor = records.page?.endCursor
            } catch (e: Exception) {
                hideLoading()
                refreshLayout.finishRefreshing()
                refreshLayout.finishLoadmore()
                ErrorUtils.showError(e)
            }
        }
    }
    /**
     * The first resume is skipped. On each later return, only the cart map is refetched and the
     * list redrawn, so counts changed on other screens appear without reloading the records.
     */
    override fun onResume() {
        super.onResume()

        // 忽略第一次onResume调用，之后每次回到页面时刷新购物车信息
        if (firstResume) {
            firstResume = false
        } else {
            launch(Dispatchers.Main) {
                try {
                    showLoading(true)
                    val cartItems = async { loadCartItems() }.await()
                    hideLoading()

                    val map: HashMap<String, BuyInfo> = HashMap()
                    map.putAll(cartItems ?: mutableMapOf())
                    adapter.buyInfoMap = map
                    adapter.notifyDataSetChanged()
                } catch (e: Exception) {
                    hideLoading()
                    ErrorUtils.showError(e)
                }
            }
        }
    }


    /**
     * Set to false by the first onResume and read only there.
     */
    var firstResume = true

    /**
     * The listener is registered here and removed in onDestroy, so goods-change callbacks reach
     * this fragment from creation until destruction.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        GoodsChangeNotifier.addListener(this)
    }

    override fun onDestroy() {
        super.onDestroy()

        GoodsChangeNotifier.removeListener(this)
    }

}
