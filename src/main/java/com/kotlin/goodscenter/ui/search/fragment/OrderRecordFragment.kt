/*
 * Shows a paged list of goods from past orders for the current order type, and lets the user
 * change each row's cart quantity in place. Loading goes through loadOrderRecord. On a refresh it
 * fetches the records and the cart on IO at the same time, then replaces the list; on load-more it
 * appends the next page using the saved endCursor. The adapter's buyInfoMap, keyed by goodsId as a
 * string, holds the shared cart state: child clicks read it, updateCart writes server replies into
 * it, and onResume reloads it. Loads start from the activity's OrderRecordViewModel, startSearch,
 * pull gestures and goods-change notifications.
 */
package com.kotlin.goodscenter.ui.search.fragment

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.search.SearchCallback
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
import com.kotlin.base.data.protocol.goods.PurchasePriceType
import com.kotlin.base.data.protocol.goods.detail.GoodsDetailBean
import com.kotlin.base.data.protocol.goods.detail.OrderRecordGoods
import com.kotlin.base.data.protocol.goods.detail.OrderRecordsResult
import com.kotlin.base.ext.addStrings
import com.kotlin.base.ext.showFragmentToast
import com.kotlin.base.ext.subscribeWithLifecycleBinding
import com.kotlin.base.ext.subtractStrings
import com.kotlin.base.manager.GoodsChangeListener
import com.kotlin.base.manager.GoodsChangeNotifier
import com.kotlin.base.rx.SimpleObserver
import com.kotlin.base.rx.bus.Bus
import com.kotlin.base.ui.fragment.BaseLoadingFragment
import com.kotlin.base.utils.ErrorUtils
import com.kotlin.base.utils.setupCommonViews
import com.kotlin.business.utils.showQuickAdapterEmptyView
import com.kotlin.goodscenter.R
import com.kotlin.goodscenter.adapter.OrderRecordRvAdapter
import com.kotlin.goodscenter.data.protocol.FilterBean
import com.kotlin.goodscenter.data.protocol.GetOrderRecordRequest
import com.kotlin.goodscenter.data.protocol.SorterBean
import com.kotlin.goodscenter.data.respository.GoodsPickRepository
import com.kotlin.goodscenter.ui.detail.activity.GoodsDetailActivity
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.jetbrains.anko.startActivity

class OrderRecordFragment : BaseLoadingFragment(), SearchCallback, GoodsChangeListener {

    private lateinit var refreshLayout: TwinklingRefreshLayout
    private lateinit var rv: RecyclerView
    /**
     * The last request sent; pull-to-refresh and load-more only change its cursor and send it
     * again.
     */
    var request:GetOrderRecordRequest = GetOrderRecordRequest()
    val adapter = OrderRecordRvAdapter()
    var orderType = BaseConstant.orderType ?: ""
    /**
     * Lets onResume skip its cart reload on the first resume, so cart quantities are fetched again
     * only when the user comes back to this fragment.
     */
    var firstResume:Boolean = true
    /**
     * Cursor from the last page received; it stays null until a page arrives or when the response
     * has no page.
     */
    var endCursor :String?=null
    var lastTimePrice :Boolean = BaseConstant.tagName== PurchasePriceType.LASTTIME_PRICE.priceTypeId.toString()
    override fun getLayoutId(): Int {
        return R.layout.fragment_goods_order_record
    }

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        // Replaces the BaseConstant default with the "orderType" argument, or with an empty string
        // when the argument is missing.
        orderType = arguments?.getString("orderType")?:""
    }

    override fun initViews(view: View) {
        rv = view.findViewById(R.id.rv)
        refreshLayout = view.findViewById(R.id.refreshLayout)

    }

    override fun restoreState(savedInstanceState: Bundle?) {
        super.restoreState(savedInstanceState)
        refreshLayout.setupCommonViews()
        refreshLayout.setOnRefreshListener(object : RefreshListenerAdapter(){
            override fun onRefresh(refreshLayout: TwinklingRefreshLayout?) {
                super.onRefresh(refreshLayout)
                // A null cursor makes loadOrderRecord treat the call as a refresh, so it also
                // reloads the cart and replaces the list instead of appending.
                request.cursor = null
                loadOrderRecord(request)
            }

            override fun onLoadMore(refreshLayout: TwinklingRefreshLayout?) {
                super.onLoadMore(refreshLayout)
                // A non-null endCursor makes the load append. If no cursor was received, this
                // behaves like a refresh.
                request.cursor = endCursor
                loadOrderRecord(request)
            }
        })
        rv.layoutManager = LinearLayoutManager(context)
        rv.adapter = adapter
        // Tapping a row always opens the detail page on its order tab.
        adapter.setOnItemClickListener { _, _, position ->
            navigateToGoodsDetail(
                adapter.data[position],
                true
            )
        }
        adapter.setOnItemChildClickListener { _, view, position ->
            val goods = adapter.data[position]
            // Multi-attribute goods open the detail page instead of changing the quantity here.
            if (goods.isMultiAttr) {
                navigateToGoodsDetail(
                    goods,
                    true
                )
            } else {
                val goodsId = goods.goodsId
                //查看商品信息是否已经存在,从而获取购车的数量
                var buyInfo = adapter.buyInfoMap?.get(goodsId.toString())
                // Goods not in the cart get a BuyInfo with quantity "0", a null itemId, the row's
                // selected price and type, and its default unit. A first tap on add then gives
                // 1.0, and saveGoods receives a null itemId.
                if (buyInfo == null) {
                    val defaultPrice = goods.selectPrice
                    val defaultPriceTypeId = goods.selectPriceTypeId
                    val defaultUnit = goods.defaultUnitBean
                    buyInfo = BuyInfo(
                        itemId = null,
                        number = "0",
                        price = defaultPrice,
                        unit = CartUnit(
                            defaultUnit?.conversionNumber,
                            defaultUnit?.unitId,
                            defaultUnit?.unitName
                        ),
                        priceTypeId = defaultPriceTypeId
                    )
                }
                // The new quantity is worked out with string arithmetic. For example, "2" plus "1"
                // gives 3.0, which is saved; "1" minus "1" gives 0.0, which updateCart turns into
                // a delete.
                when (view.id) {
                    R.id.imgViewAdd -> {
                        val number = buyInfo.number.addStrings("1")
                        updateCart(number, goods, buyInfo)
                    }
                    R.id.imgViewMinus -> {
                        val number = buyInfo.number.subtractStrings("1")
                        updateCart(number, goods, buyInfo)
                    }
                }
            }

        }
    }



    private fun loadOrderRecord(getOrderRecordRequest:GetOrderRecordRequest) {
        request = getOrderRecordRequest
        // A null cursor means a first-page load, which decides whether the cart is refetched and
        // whether the list is replaced or extended.
        val isRefresh = getOrderRecordRequest.cursor ==null
        launch(Dispatchers.Main) {
            try {
                showLoading(true)
                //获取订单历史
                val orderRecordsDeferred = async{
                    return@async loadOrderRecordsResult(getOrderRecordRequest)
                }
                //只有下拉刷新的时候才会调用
                val loadCartItemsDeferred:Deferred<Map<String, BuyInfo>>? = if(isRefresh){
                    async{
                        return@async loadCartItems()
                    }
                }else{
                    null
                }
                val itemsMap = loadCartItemsDeferred?.await()
                // A failure in either fetch is thrown at its await and handled by the catch block
                // below.
                val result =  orderRecordsDeferred.await()
                val req = GoodsListInCartReq()
                req.goodsIds =  arrayListOf()
                result.goods?.map {
                    val goodsId = it.goodsId
                    req.goodsIds?.add(goodsId)
                }

                hideLoading()
                // Both indicators are finished whichever gesture started the load, so neither
                // keeps spinning.
                refreshLayout.finishRefreshing()
                refreshLayout.finishLoadmore()
                if (isRefresh){
                    // Copies the cart into a new HashMap owned by the adapter, which updateCart
                    // later changes; a null map gives an empty cart.
                    adapter.buyInfoMap = hashMapOf<String,BuyInfo>().apply { putAll(itemsMap?: hashMapOf()) }
                    adapter.setNewData(result.goods?:ArrayList())
                    // Shows the empty page when the refreshed list has no goods; its retry sends
                    // the same request again.
                    adapter.showQuickAdapterEmptyView(
                        activity!!,
                        R.drawable.defaultpage_image_zwsp_h,
                        "暂无商品", false,
                        resources.getColor(R.color.white)
                    ) {
                        loadOrderRecord(getOrderRecordRequest)
                    }
                }else {
                    adapter.addData(result.goods?:ArrayList())
                }
                // Load-more is on only when the page says hasNextPage is true; a missing page
                // turns it off.
                refreshLayout.setEnableLoadmore(result.page?.hasNextPage == true)
                endCursor = result.page?.endCursor
            }catch (e:Exception){
                // On failure the indicators are still finished and the error is shown; the list
                // and endCursor keep their previous values.
                hideLoading()
                refreshLayout.finishRefreshing()
                refreshLayout.finishLoadmore()
                ErrorUtils.showError(e)
            }

        }
        // Registers this fragment for goods-change callbacks each time a load starts; onDestroy
        // unregisters it.
        GoodsChangeNotifier.addListener(this)
    }

    /**
     * Runs the repository observable on the IO dispatcher and blocks for its first emission; an
     * error there is thrown to the awaiting caller.
     */
    suspend fun loadOrderRecordsResult(getOrderRecordRequest:GetOrderRecordRequest):OrderRecordsResult = withContext(SupervisorJob() + Dispatchers.IO){
        return@withContext GoodsPickRepository
            .getOrderRecords(getOrderRecordRequest)
            .blockingFirst()
    }


    /**
     * Returns the cart for this fragment's orderType as a map keyed by goodsId string; a null
     * infoMap becomes an empty map.
     */
    suspend fun loadCartItems():Map<String, BuyInfo> = withContext(SupervisorJob() + Dispatchers.IO){
        val req =  GoodsListInCartReq(orderType = orderType)
        val goodsListInCartRes = GoodsPickRepository.getGoodsListInCart(req).blockingFirst()
        return@withContext goodsListInCartRes.infoMap ?: hashMapOf()
    }

    /**
     * Fetches last prices the same way, blocking on IO for the first emission.
     */
    suspend fun loadLastPrice(goodsListInCartReq: GoodsListInCartReq):GoodsListInCartRes = withContext(SupervisorJob() + Dispatchers.IO){
        return@withContext GoodsPickRepository.getGoodsLastPrices(goodsListInCartReq).blockingFirst()
    }

    override fun startSearch(
        keyword: String,
        filter: FilterBean?,
        sorter: SorterBean?,
        warehouseId: String?
    ) {
        // A fresh request carrying the warehouse, the filter category and the order type;
        // loadOrderRecord stores it as the current request. A non-numeric warehouseId throws from
        // toLong.
        val request = GetOrderRecordRequest()
        request.warehouseId = warehouseId?.toLong()
        request.categoryId  = filter?.categoryId
        request.orderType = orderType
        loadOrderRecord(request)
    }

    fun updateCart(number: Double?, goods: OrderRecordGoods, buyInfo: BuyInfo) {
        // Quantities beyond plus or minus 999999.9999 are ignored without a message; for this
        // check a null number counts as 0.
        if ((number ?: 0.0) > 999999.9999 || (number ?: 0.0) < -999999.9999) {
            return
        }
        // Exactly zero removes the cart item. If buyInfo has no itemId, nothing is sent and
        // nothing changes.
        if (number == 0.0) {
            val itemId = buyInfo.itemId
            if (!itemId.isNullOrEmpty()) {
                showLoading(true)
                GoodsPickRepository.deleteGoodsFromCart(orderType, DeleteGoodsCartReq().apply {
                    this.itemId = itemId
                    this.orderType = this@OrderRecordFragment.orderType
                }).subscribeWithLifecycleBinding(
                    object : SimpleObserver<CartInfo>() {
                        override fun onNext(result: CartInfo) {
                            //更新buyInfo从而影响adapter
                            hideLoading()
                            // Removing the goodsId entry makes the row show no cart quantity again
                            // after notifyDataSetChanged.
                            adapter.buyInfoMap?.remove(result.goodsId!!.toString())
                            adapter.notifyDataSetChanged()
                            // Tells other screens to refresh the cart list and, when the server
                            // sends goodsKind, the cart count badge.
                            Bus.post(RefreshCarList(result))
                            if (result.goodsKind!=null){
                                Bus.post(CartNumEvent((result.goodsKind ?: 0L).toString()))
                            }

                        }

                        override fun onError(e: Throwable) {
                            hideLoading()
                            ErrorUtils.showError(e)
                        }
                    }, this)
            }
        } else {
            val itemId = buyInfo.itemId
            // Builds the saved item from the tapped goods and its buyInfo; itemId is null for
            // goods not yet in the cart.
            val goodsInCartBean = GoodsInCartBean(
                goodsId = goods.goodsId,
                itemId = itemId,
                number = number,
                price = buyInfo.price,
                priceTypeId = buyInfo.priceTypeId,
                unitId = buyInfo.unit?.unitId
            )
            showLoading(false)
            GoodsPickRepository.saveGoods(orderType,goodsInCartBean).subscribeWithLifecycleBinding(
                object : SimpleObserver<CartInfo>() {
                    override fun onNext(result: CartInfo) {
                        hideLoading()
                        // The server's returned buyInfo replaces the local entry, so the next add
                        // or minus starts from the saved quantity and itemId.
                        adapter.buyInfoMap?.put(result.goodsId!!.toString(),result.buyInfo!!)
                        adapter.notifyDataSetChanged()
                        Bus.post(RefreshCarList(result))
                        if (result.goodsKind!=null){
                            Bus.post(CartNumEvent((result.goodsKind ?: 0L).toString()))
                        }
                    }

                    override fun onError(e: Throwable) {
                        hideLoading()
                        ErrorUtils.showError(e)
                    }
                })
        }
    }

    private fun navigateToGoodsDetail(
        goodsBean: OrderRecordGoods,
        isGotoOrder: Boolean = false
    ) {
        if (TextUtils.isEmpty(goodsBean.goodsId.toString())) {
            showFragmentToast("商品id不能为空")
            return
        }
        val goodsDetailBean = GoodsDetailBean(
            goodsId = goodsBean.goodsId
        ).apply {
            // Passes the cart itemId when this goods is already in the cart, otherwise null.
            itemId = adapter.buyInfoMap?.get(goodsBean.goodsId.toString())?.itemId
        }
        // The detail screen opens on the order tab or the goods tab, depending on isGotoOrder.
        requireActivity().startActivity<GoodsDetailActivity>(
            "GOODSBEAN" to goodsDetailBean,
            "SELECTTAB" to if (isGotoOrder) {
                GoodsDetailActivity.orderTab()
            } else {
                GoodsDetailActivity.goodsTab()
            },
            "COMFROMLIST" to true
        )
    }

    override fun onGoodsDeleted(goodsId: Long) {
        // Removes only the matching row without reloading; goods not in the list are ignored.
        val currentPosition = adapter.data.indexOfFirst { it.goodsId == goodsId }
        if (currentPosition != -1) {
            adapter.remove(currentPosition)
        }
    }

    /**
     * Any update reloads from the first page with the stored request, which also refreshes the
     * cart map.
     */
    override fun onGoodsUpdated(goodsId: Long) {
        request.cursor = null
        loadOrderRecord(request)
    }

    override fun onGoodsStatusChanged(goodsId: Long) {

    }

    override fun loadAsyncData() {
        super.loadAsyncData()
        // The ViewModel belongs to the activity, so the request it emits can be shared with other
        // parts of that activity. Each non-null emission becomes the stored request and starts a
        // load.
        ViewModelProviders.of(activity!!).get(
            OrderRecordViewModel::class.java
        ).getRecordRequest().observe(this, Observer {
            it?.let {
                request = it
                loadOrderRecord(request)
            }
        })
    }
    override fun onDestroy() {
        super.onDestroy()
        GoodsChangeNotifier.removeListener(this)
    }

    override fun onResume() {
        super.onResume()
        // The first resume only clears the flag.
        if (firstResume){
            firstResume = false
            return
        }
        // Later resumes refresh only the cart quantities shown on the existing rows; the list
        // itself is not reloaded.
        launch(Dispatchers.Main) {
            try {
                showLoading(true)
                // 加载购车信息
                val loadCartItemDeferred = async{
                    return@async loadCartItems()
                }
                val itemsMap =  loadCartItemDeferred.await()
                hideLoading()
                adapter.buyInfoMap = hashMapOf<String,BuyInfo>().apply {
                    putAll(itemsMap ?: hashMapOf())
                }
                adapter.notifyDataSetChanged()
            }catch (e:Exception){
                hideLoading()
                ErrorUtils.showError(e) }
        }
    }
}
