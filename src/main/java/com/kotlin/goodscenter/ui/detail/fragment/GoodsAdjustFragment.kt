/*
 * Shows a goods item's adjustment screen: a header with name, image, custom fields, unit
 * conversion, last order and purchase price, above a list of SKU stock for one chosen warehouse.
 * Goods detail and price-type results arrive through presenter callbacks and are stored in
 * volatile fields. loadData waits for both plus the created view, builds the header and requests
 * authorization elements, whose result or failure triggers refreshGoodsDetail. That refresh sets
 * up the adapters, picks the selected warehouse in bindHeadView, then groups inventory by
 * warehouse off the main thread and shows that warehouse's items. Tapping the warehouse label, an
 * SKU row or the purchase price opens a picker or another screen, and results from the stock and
 * cost screens are passed on to the host GoodsDetailActivity.
 */
package com.kotlin.goodscenter.ui.detail.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.kotlin.base.common.BaseApplication
import com.kotlin.base.common.BaseConstant
import com.kotlin.base.common.AppSettings
import com.kotlin.base.data.protocol.authorization.AuthorizationElements
import com.kotlin.base.data.protocol.authorization.AuthorizationPages
import com.kotlin.base.data.protocol.goods.GoodsSkuItem
import com.kotlin.base.data.protocol.goods.PriceTypeListInfo
import com.kotlin.base.data.protocol.goods.detail.GoodsDetailBean
import com.kotlin.base.data.protocol.goods.detail.InventoryInfo
import com.kotlin.base.data.protocol.goods.detail.ResourceBean
import com.kotlin.base.data.protocol.goods.detail.SkuBean
import com.kotlin.base.data.protocol.goods.detail.toSku
import com.kotlin.base.data.protocol.goods.edit.GoodsUnit
import com.kotlin.base.data.protocol.goods.edit.Sku
import com.kotlin.base.data.protocol.inventory.InventoryInfoBean
import com.kotlin.base.data.protocol.inventory.InventoryInfoReq
import com.kotlin.base.data.protocol.order.OrderType
import com.kotlin.base.data.utils.BooleanStringType
import com.kotlin.base.data.utils.HttpBusinessConstant
import com.kotlin.base.ext.*
import com.kotlin.base.manager.GoodsDetailCache
import com.kotlin.base.utils.DateUtils
import com.kotlin.base.utils.DisplayUtils
import com.kotlin.base.ext.loadImageWithOptions
import com.kotlin.business.respository.AuthorizationRepository
import com.kotlin.business.utils.*
import com.kotlin.goodscenter.R
import com.kotlin.goodscenter.adapter.AdjustStockAdapter
import com.kotlin.goodscenter.adapter.GoodsSkuListAdapter
import com.kotlin.goodscenter.injection.component.GoodsActivityComponent
import com.kotlin.goodscenter.ui.base.BaseGoodsLazyMvpFragment
import com.kotlin.goodscenter.ui.detail.activity.GoodsDetailActivity
import com.kotlin.goodscenter.ui.detail.activity.GoodsDetailShowActivity
import com.kotlin.goodscenter.ui.detail.inventory.GoodsInventoryAdjustActivity
import com.kotlin.goodscenter.ui.detail.purchase.GoodsCostAdjustActivity
import app.image.DefaultImages
import com.yanzhenjie.recyclerview.widget.DefaultItemDecoration
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.jetbrains.anko.internals.AnkoInternals
import razerdp.basepopup.BasePopupWindow

class GoodsAdjustFragment : BaseGoodsLazyMvpFragment() {

    private lateinit var rootView: LinearLayout

    private lateinit var mSkuRecyclerView: RecyclerView
    /**
     * Stock list view; initSkuAndStockLists sets its layout manager and binds stockAdapter to it
     * on every refresh.
     */
    private lateinit var rv_stock: RecyclerView
    /**
     * 头部信息
     */
    var headView: View? = null
    /**
     * These header views are looked up by initHeadView from the inflated header layout and stay
     * null until it runs, so every use goes through a safe call.
     */
    var goods_image: ImageView? = null
    var tite: TextView? = null
    var customNumber: TextView? = null
    var priceUnit: TextView? = null
    var lastOrderText: TextView? = null
    var tvPurchasePrice: TextView? = null
    var tvPurchasePriceUnit: TextView? = null
    var layoutPurchasePrice: View? = null
    var custom_field1: TextView? = null
    var custom_field2: TextView? = null
    var conversionText: TextView? = null
    var tvAllInventory: TextView? = null
    var tvTip: TextView? = null
    var itemMultSkuTitle: View? = null
    var headArrowView: View? = null
    /**
     * Built once by createItemDecoration and reused, so the SKU list never gets a second divider.
     */
    var itemDecoration: RecyclerView.ItemDecoration? = null
    /**
     * Created on the first initSkuAndStockLists call; its null state is what marks that first
     * setup.
     */
    var skuAdapter: GoodsSkuListAdapter? = null
    val stockAdapter by lazy { AdjustStockAdapter() }
    /**
     * Written by the goods detail callback and polled from an IO thread by waitUIInfateFinshed,
     * hence volatile; null until the detail result arrives and cleared again when the goods
     * request fails.
     */
    @Volatile
    var mGoodsBean: GoodsDetailBean? = null
    /** 当前选择库存 */
    var routerItem: InventoryInfo? = null
    /**
     * Rebuilt each time showChooseStockPop runs.
     */
    var stockPop: AdjustChooseStockPop? = null
    /** 库存量 */
    @Volatile
    var skuItemsByWarehouse: MutableMap<Long, ArrayList<GoodsSkuItem>> = mutableMapOf()

    /**
     * Request codes for the screens this fragment starts; onActivityResult acts only on
     * costRequestCode and stockRequestCode.
     */
    var costRequestCode = 100
    var stockRequestCode = 200

    var detailRequestCode = 300

    /** 物品调整页面鉴权 */
    var authorizationPages: AuthorizationElements? = null

    /**
     * -1 means no warehouse was passed in; onCreate then picks one from the order type, and
     * choosing in the warehouse picker overwrites it.
     */
    var warehouseId: Long = -1L

    /**
     * Set by the price type callback; its non-null prices are one of the conditions loadData waits
     * for.
     */
    @Volatile
    var priceTypeListInfoCache: PriceTypeListInfo? = null


    override fun getLayoutId(): Int {
        return R.layout.fragment_goods_adjust
    }

    override fun initViews(view: View) {
        rv_stock = view.findViewById(R.id.rv_stock)
        mSkuRecyclerView = view.findViewById(R.id.mSkuRecyclerView)
        rootView = view.findViewById(R.id.rootView)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both a missing arguments bundle and a missing key give -1, which triggers the fallback
        // below.
        warehouseId = arguments?.getLong("warehouseId", -1L) ?: -1L
        if (warehouseId == -1L) {
            // Falls back by order type: sales takes BaseConstant.cartTime, purchase takes
            // BaseConstant.scanTime, any other type the default warehouse id.
            warehouseId = when (BaseConstant.orderType) {
                OrderType.sales.key -> BaseConstant.cartTime
                OrderType.purchase.key -> BaseConstant.scanTime
                else -> BaseConstant.defaultWarehouseId
            }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }

    override fun isOpenAsyncLoadLayout(): Boolean {
        return true
    }

    override suspend fun loadData(): Boolean {
        var loadSuccess = false
        // The header is rebuilt on every load; loadSuccess becomes true only when the goods bean
        // and prices are really present, which is also the only case where authorization elements
        // are requested.
        waitUIInfateFinshed {
            initHeadView()
            if (mGoodsBean != null && priceTypeListInfoCache?.prices != null) {
                // The authorization result, or its failure, drives refreshGoodsDetail, so the
                // lists and content are filled only after this request returns.
                mPresenter.loadAuthorizationElements("web/ucenter-srv/v0/auth/elements", AuthorizationPages.GoodsAdjustmentPage.pageName, false)
                loadSuccess = true
            } else {
                loadSuccess = false
            }
        }
        // Stays false when the view is gone, because the wait then returns without running the
        // block.
        return loadSuccess
    }

    /** 等待布局加载完成且商品和价格数据就绪后执行, 最多等待 200 次 100 毫秒 */
    private suspend fun waitUIInfateFinshed(block: () -> Unit = {}) {
        // With no view nothing runs, not even the block.
        if (view == null) {
            return
        }
        // Fast path: everything is already ready, so the block runs at once on the caller's
        // context.
        if (isViewCreated() && mGoodsBean != null && priceTypeListInfoCache?.prices != null) {
            block()
            return
        }
        // Polls off the main thread every 100 ms, at most 200 times, about 20 seconds; the block
        // runs after the loop whether or not the conditions were met, so callers must check them
        // again.
        withContext(SupervisorJob() + Dispatchers.IO) {
            var count = 0
            while (!(isViewCreated() && mGoodsBean != null && priceTypeListInfoCache?.prices != null) && count < 200) {
                delay(100L)
                count++
            }
            // Switches back to the fragment's own coroutine context before the block touches
            // views.
            withContext(this@GoodsAdjustFragment.coroutineContext) {
                block()
            }
        }
    }

    override fun onStop() {
        super.onStop()
    }

    override fun setComponent(mComponent: GoodsActivityComponent?) {
        mComponent?.injectGoodsAdjustFragment(this)
    }

    /**
     * 所有库存
     */
    override fun onCommonInventoryInfoBeanListResult(path : String, result: List<InventoryInfoBean>) {
        // Only the inventory list path is handled; other paths are ignored, and nothing happens
        // while no goods bean is loaded.
        when (path) {
            "web/inventory-srv/v0/logic/inventoryInfoList" -> {
                mGoodsBean?.let { showGoodsInventoryInfo(it, result) }
            }
        }
    }

    private fun showGoodsInventoryInfo(
        goodsBean: GoodsDetailBean,
        result: List<InventoryInfoBean>
    ) {
        // Grouping runs on Dispatchers.IO, then the adapter update resumes in the fragment's
        // scope, after the new map has been swapped in.
        launch {
            withContext(Dispatchers.IO) {
                groupSkuItemsByWarehouse(goodsBean.skus?.map { it.toSku() }, result)
            }
            // Shows only the selected warehouse's items; getSelectedWarehouseItems reads
            // routerItem, which bindHeadView sets before this runs.
            skuAdapter?.setNewData(getSelectedWarehouseItems())
        }
    }

    /** 展示库存列表弹窗. */
    fun showChooseStockPop() {
        // Offers every inventory record except warehouse id 0; needs mGoodsBean with a non-null
        // inventory list and an attached context, both asserted with !!.
        val arrayList = mGoodsBean?.goodsInventoryInfoList!!.filterTo(ArrayList()) {
            it.warehouseId != 0L
        }
        stockPop = AdjustChooseStockPop(
            context = context!!,
            stockList = arrayList,
            selectWarehouseId = warehouseId
        ).apply {
            setAlignBackground(true)
            // Picking a warehouse updates routerItem and warehouseId together and swaps the SKU
            // list to that warehouse's already grouped items without a new request.
            callBack = { inventory ->
                routerItem = inventory
                this@GoodsAdjustFragment.warehouseId = routerItem?.warehouseId ?: -1L
                skuAdapter?.setNewData(getSelectedWarehouseItems())
            }
        }
        // Runs however the popup closes: the arrow goes back to the unfold icon that the click
        // handler replaced, and the label and tip show the current routerItem.
        stockPop?.setOnDismissListener(object : BasePopupWindow.OnDismissListener() {
            override fun onDismiss() {

                updateAllInventoryIcon(R.drawable.smallarrows_gray_unfold_)
                tvAllInventory?.text = routerItem?.name
                tvTip?.text = routerItem?.unitNums
            }
        })
        // Anchored under the multi-SKU title row of the header.
        stockPop?.showPopupWindow(itemMultSkuTitle)
    }

    private fun initHeadView() {
        // 获取头部布局
        headView = LayoutInflater.from(context).inflate(R.layout.head_view_goods_adjust, rootView, false)

        headArrowView = headView?.findViewById(R.id.head_arrow)
        goods_image = headView?.findViewById(R.id.goods_image)
        tite = headView?.findViewById(R.id.tite)
        tvAllInventory = headView?.findViewById(R.id.tvAllInventory)
        customNumber = headView?.findViewById(R.id.customNumber)
        priceUnit = headView?.findViewById(R.id.priceUnit)
        lastOrderText = headView?.findViewById(R.id.lastOrderText)
        tvPurchasePrice = headView?.findViewById(R.id.tvPurchasePrice)
        tvPurchasePriceUnit = headView?.findViewById(R.id.tvPurchasePriceUnit)
        tvTip = headView?.findViewById(R.id.tvTip)
        itemMultSkuTitle = headView?.findViewById(R.id.itemMultSkuTitle)
        custom_field1 = headView?.findViewById(R.id.custom_field1)
        custom_field2 = headView?.findViewById(R.id.custom_field2)
        conversionText = headView?.findViewById(R.id.conversion_text)
        layoutPurchasePrice = headView?.findViewById(R.id.layoutPurchasePrice)

        // Opens the detail display screen for this goods id; its request code is not one
        // onActivityResult acts on.
        headArrowView?.setOnClickListener {
            startActivityForResult(
                    AnkoInternals.createIntent(
                            requireActivity(),
                            GoodsDetailShowActivity::class.java,
                            arrayOf(
                                    Pair("GOODSID", mGoodsBean?.goodsId)
                            )
                    ), detailRequestCode
            )
        }
        // Switches the arrow to the pack-up icon before opening the picker; the popup's dismiss
        // listener restores it.
        tvAllInventory?.setClickAction {
            updateAllInventoryIcon(R.drawable.smallarrows_gray_packup)
            showChooseStockPop()

        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Both branches cast the host to GoodsDetailActivity and run for any resultCode; the cost
        // screen's data goes to prepareResultIntent, while the stock screen only triggers a reload
        // of the goods data.
        if (requestCode == costRequestCode) {
            (activity as GoodsDetailActivity).prepareResultIntent(data)
        } else if(requestCode == stockRequestCode) {
            (activity as GoodsDetailActivity).refreshGoodsData()
        }
    }


    override fun onCommonPriceTypeListResult(path: String, result: PriceTypeListInfo) {
        super.onCommonPriceTypeListResult(path, result)
        // Stored before reloadLazily so the wait in loadData can find the prices it needs.
        priceTypeListInfoCache = result
        reloadLazily()
    }

    private fun launchInventoryAdjust(goodsSkuItem: GoodsSkuItem?, stock: InventoryInfo? = null) {
        // Puts the whole goods bean into GoodsDetailCache under its id before starting the
        // inventory screen, which receives only the id, the SKU item and the stock record as
        // extras; needs mGoodsBean and its goodsId non-null.
        GoodsDetailCache.detailCache.put(mGoodsBean?.goodsId!!, mGoodsBean!!)
        startActivityForResult(
                AnkoInternals.createIntent(
                        requireActivity(),
                        GoodsInventoryAdjustActivity::class.java,
                        arrayOf(
                                Pair("GOODSID", mGoodsBean?.goodsId),
                                Pair("GOODSSKUITEM", goodsSkuItem),
                                Pair("ADJUST_STOCK", stock)
                        )
                ), stockRequestCode
        )
    }

    override fun onAuthorizationElementsResult(path: String, result: AuthorizationElements) {
        // Stored before refreshing because refreshGoodsDetail and the SKU adapter read it for the
        // cost and stock elements.
        authorizationPages = result
        refreshGoodsDetail()
    }

    override fun onCommonGoodsDetailResult(path: String, result: GoodsDetailBean) {
        when (path) {
            //获取商品详情
            "web/goods-srv/v1/search/OrderDetailInfo" -> {
                // Only this path sets mGoodsBean; loadData's wait picks it up.
                mGoodsBean = result
            }
        }
    }

    override fun onCommonInterceptorHandleError(text: String?, path: String?, code: Long?, exception: Throwable?): Boolean {
        // A failed goods request clears the bean, so a later loadData waits and then reports
        // failure, and the error still reaches the base handler. A failed authorization request
        // still refreshes with whatever authorizationPages holds, null on the first load, and
        // returns true without calling the base handler.
        if (path == "web/search-srv/v1/search/GetGoods") {
            mGoodsBean = null
        } else if (path == "web/ucenter-srv/v0/auth/elements") {
            refreshGoodsDetail()
            return true
        }
        return super.onCommonInterceptorHandleError(text, path, code, exception)
    }

    private fun refreshGoodsDetail(result: GoodsDetailBean? = mGoodsBean) {//采购价格可见性
        // Set before the bean check, so purchase price visibility follows the cost element even
        // when no goods data is present.
        layoutPurchasePrice?.setVisibleOrGone(hasAuthorization(authorizationPages, AuthorizationPages.GoodsAdjustmentPage.Elements.cost))
        // Lists are set up before content so the adapter exists when applyGoodsInventory later
        // pushes items into it.
        result?.let { data ->
            initSkuAndStockLists()
            refreshContent(data)
        }
    }

    private fun initSkuAndStockLists() {
        // First call creates the adapter with the stock permission, adds the decoration and
        // header, and hooks row clicks; later calls only update hasAuthorization on the existing
        // adapter.
        if (skuAdapter==null) {
            mSkuRecyclerView.layoutManager = LinearLayoutManager(context)
            if (itemDecoration == null) {
                mSkuRecyclerView.addItemDecoration(createItemDecoration())
            }
            skuAdapter = GoodsSkuListAdapter(hasAuthorization(authorizationPages, AuthorizationPages.GoodsAdjustmentPage.Elements.stock))
            skuAdapter?.openLoadAnimation(1)
            skuAdapter?.setPreLoadNumber(1)
            mSkuRecyclerView.adapter = skuAdapter
            headView?.let { skuAdapter?.addHeaderView(it) }
            /** 选中sku. */
            skuAdapter?.setOnItemClickListener { _, _, position ->
                if(hasAuthorization(authorizationPages, AuthorizationPages.GoodsAdjustmentPage.Elements.stock) ){
                    // The tapped position indexes the selected warehouse's grouped list, and that
                    // warehouse's record is passed along as the stock to adjust; without the stock
                    // element taps do nothing.
                    val goodsSkuItems =  skuItemsByWarehouse[routerItem?.warehouseId]
                    launchInventoryAdjust(goodsSkuItems?.get(position), routerItem)
                }
            }
        } else {
            skuAdapter?.hasAuthorization = (hasAuthorization(authorizationPages, AuthorizationPages.GoodsAdjustmentPage.Elements.stock))
        }
        //库存固定位置展示
        rv_stock.layoutManager = LinearLayoutManager(activity)
        rv_stock.adapter = stockAdapter
    }
    /**
     * Order matters: bindHeadView picks routerItem, which the list update started by
     * applyGoodsInventory reads to choose the warehouse.
     */
    private fun refreshContent(result: GoodsDetailBean?) {
        //头部更新数据展示
        bindHeadView()
        //更新库存
        applyGoodsInventory(result)
        //采购价格
        bindPurchasePrice(result)
    }

    private fun bindHeadView() {
        // getDefaultImagePath may return null when no resource is flagged default;
        // DefaultImages.goodsPictureRes is passed alongside it.
        goods_image?.loadImageWithOptions(getDefaultImagePath(), DefaultImages.goodsPictureRes, true)
        tite?.text = mGoodsBean?.goodsName.toString()
        //有货号则显示
        mGoodsBean?.customNumber?.let { number ->
            if (number.isNotEmpty()) {
                customNumber?.setVisibleOrGone(true)
                customNumber?.text = "货号：$number"
            }
        }
        //有自定义字段则显示
        val data = mGoodsBean?.customFields?.filter { it.display == HttpBusinessConstant.DISPLAY_ENABLE }
        if (!data.isNullOrEmpty()) {
            with(data[0]) {
                if (!value.isNullOrEmpty()) {
                    custom_field1?.setVisibleOrGone(true)
                    custom_field1?.text = "${fieldName}：${value}"
                }
            }
            if (data.size > 1){
                with(data[1]) {
                    if (!value.isNullOrEmpty()) {
                        custom_field2?.setVisibleOrGone(true)
                        custom_field2?.text = "${fieldName}：${value}"
                    }
                }
            }
        }
        //显示单位换算.
        buildUnitConversionText()?.let { text ->
            conversionText?.run {
                setVisibleOrGone(true)
                this.text = text
            }
        }
        //默认取上次选择, 否则取当前仓库、默认仓库或第一个非零仓库
        routerItem = if(routerItem == null){
            mGoodsBean?.goodsInventoryInfoList?.firstOrNull {
                it.warehouseId == warehouseId
            } ?:  mGoodsBean?.goodsInventoryInfoList?.firstOrNull{
                it.isDefault == 1L
            } ?: if(!mGoodsBean?.goodsInventoryInfoList.isNullOrEmpty()) mGoodsBean?.goodsInventoryInfoList!!.firstOrNull {
                it.warehouseId != 0L
            } else null
        }else {
            mGoodsBean?.goodsInventoryInfoList?.firstOrNull{
                it.warehouseId == routerItem?.warehouseId
            }
        }
        tvAllInventory?.text = routerItem?.name
        // With at most one nonzero warehouse the label is disabled and its arrow removed, since
        // there is nothing to choose; otherwise the unfold arrow marks it tappable.
        if((mGoodsBean?.goodsInventoryInfoList?.count { it.warehouseId != 0L } ?: 0) <= 1){
            updateAllInventoryIcon()
        } else {
            updateAllInventoryIcon(R.drawable.smallarrows_gray_unfold_)
        }
        tvTip?.text = routerItem?.unitNums

        // This check uses AuthorizationRepository for the GoodsDetailPage cost element, not the
        // authorizationPages loaded for this page.
        if (mGoodsBean?.goodsInCart?.lastOrderInfo!= null&&
            AuthorizationRepository.hasElementAuthorization(AuthorizationPages.GoodsDetailPage.pageName, AuthorizationPages.GoodsDetailPage.Elements.cost)) {
            lastOrderText?.visibility = View.VISIBLE
            val lastOrderDate =
                    DateUtils.convertDatePattern(mGoodsBean?.goodsInCart!!.lastOrderInfo!!.lastOrderDate.orEmpty(), "yyyy-MM-dd", "yyyy年MM月dd日")
            val pattern = "上次：$lastOrderDate，" + mGoodsBean?.goodsInCart!!.lastOrderInfo!!.number.formatDouble() +
                             mGoodsBean?.goodsInCart!!.lastOrderInfo!!.lastUnitName
            lastOrderText?.text = pattern
            var lastPrice = mGoodsBean?.goodsInCart!!.lastOrderInfo?.lastPrice.formatDouble()
            // A formatDouble result that is null or empty shows as 0, giving 0元/ followed by the
            // last unit name.
            if (lastPrice.isNullOrEmpty()) {
                lastPrice = "0"
            }
            priceUnit?.text = (lastPrice + "元/" + mGoodsBean?.goodsInCart!!.lastOrderInfo?.lastUnitName).styleDecimalPart()
            lastOrderText?.visibility = View.VISIBLE
            priceUnit?.visibility = View.VISIBLE
        } else {
            lastOrderText?.visibility = View.GONE
            priceUnit?.visibility = View.GONE
        }
    }

    private fun applyGoodsInventory(result: GoodsDetailBean?) {
        if (result != null) {
            //给所有的sku赋值库存
            var inventoryList = result.inventory
            // When the detail carries no inventory list, setInventoryAll builds one from the skus
            // and goods id; with neither, nothing is grouped and the SKU list keeps its old data.
            if (inventoryList == null && result.skus != null && result.goodsId != null) {
                inventoryList = InventoryInfoBean.setInventoryAll(result.skus!!, result.goodsId!!)
            }
            if (inventoryList != null) {
                showGoodsInventoryInfo(result, inventoryList)
            }
        }
    }
    /**
     * 采购价格
     */
    private fun bindPurchasePrice(result: GoodsDetailBean?) {
        // A missing purchase price is formatted from an empty string.
        tvPurchasePrice?.text = (
            result?.goodsExt?.purchasePrice ?: ""
        ).formatAmount()
        val purchaseUnitName = getFirstUnitName(result)
        // A null unit name leaves just the " /" separator.
        tvPurchasePriceUnit?.text = " /" + (purchaseUnitName ?: "")
        // 采购价格入口（成本调整页）
        layoutPurchasePrice?.setOnClickListener {
            GoodsDetailCache.detailCache.put(mGoodsBean?.goodsId!!, mGoodsBean!!)
            startActivityForResult(
                    AnkoInternals.createIntent(
                            requireActivity(),
                            GoodsCostAdjustActivity::class.java,
                            arrayOf(
                                    Pair("GOODSID", mGoodsBean?.goodsId),
                                    Pair("GOODSINVENTOR", tvAllInventory?.text.toString())
                            )
                    ), costRequestCode
            )
        }
    }


    /**
     * Null disables the label and clears its drawables; a resource id enables it and sets that
     * drawable on the right side.
     */
    private fun updateAllInventoryIcon(rId: Int? = null){
        if (rId == null) {
            tvAllInventory?.isEnabled = false
            tvAllInventory?.clearDrawables()
        } else {
            tvAllInventory?.isEnabled = true
            tvAllInventory?.setDrawableResources(rightResourcesId = rId)
        }

    }

    private fun getFirstUnitName(goodsBean: GoodsDetailBean?): String? {
        // first() needs at least one unit whenever the unit list is non-null.
        return goodsBean?.goodsUnit?.first()?.unitName
    }

    private fun groupSkuItemsByWarehouse(
        skus: List<Sku>?,
        inventorys: List<InventoryInfoBean>
    ) {
        // A new map is built on each inventory result and swapped in once complete. Stock amounts
        // are written into the skus first so the built items reflect this result.
        val grouped: MutableMap<Long, ArrayList<GoodsSkuItem>> = mutableMapOf()
        fillStockAmounts(skus, inventorys)
        // Each SKU is added once per inventory record with its skuId, so an SKU stocked in
        // warehouses 1 and 2 appears in both lists, and an SKU with no record appears in none.
        skus?.forEach { sku ->
            inventorys.filter { sku.skuId == it.skuId }.forEach { inventory ->
                val warehouseId = inventory.warehouseId
                val items = grouped[warehouseId] ?: arrayListOf()
                items.add(buildSkuItem(sku, inventory))
                @Suppress("UNCHECKED_CAST")
                (grouped as MutableMap<Long?, ArrayList<GoodsSkuItem>>)[warehouseId] = items
            }
        }
        // Assigned in one step to the volatile field, so a reader on the main thread sees either
        // the old map or the complete new one.
        skuItemsByWarehouse = grouped
    }

    private fun buildFirstSkuItem(
        skus: ArrayList<Sku>?,
        inventorys: List<InventoryInfoBean>?
    ): GoodsSkuItem? {
        if (skus.isNullOrEmpty()) return null
        fillStockAmounts(skus, inventorys)
        return skus.first().let { sku ->
            buildSkuItemWithStock(sku, inventorys)
        }
    }

    private fun buildSkuItemWithStock(
        skuBean: Sku,
        result: List<InventoryInfoBean>?
    ): GoodsSkuItem = GoodsSkuItem(skuBean = skuBean).apply {
            skuNametring = skuBean.combines?.map { it.value }?.joinToString("、")
            skuInventoryString = result?.lastOrNull { it.skuId == skuBean.skuId }
                ?.unitNum ?: ""
        }

    private fun buildUnitStockText(
        skus: List<Sku>?,
        units: List<GoodsUnit>?,
        result: List<InventoryInfoBean>?
    ): String {
        fillStockAmounts(skus, result)
        val stockTextList = mutableListOf<String>()
        units?.run {
            val unitIds = map { it.unitId }.reversed()
            unitIds.forEach { unitId ->
                var skuQty = 0.0
                val unit = findUnitById(unitId, units)
                val unitName = unit?.unitName
                skus?.forEach { skuBean ->
                    skuBean.inventory?.values?.filter { it.unitId == unitId }?.forEach { value ->
                        value.amount?.let { amount -> skuQty += amount.toDoubleOrZeroLegacy() }
                    }
                }
                stockTextList.add("${skuQty.toString().formatQuantity()}$unitName")
            }
        }
        return stockTextList.joinToString(" ")
    }

    private fun findUnitById(unitId: Long?, goodsUnit: List<GoodsUnit>?): GoodsUnit? {
        return goodsUnit?.filter { it.unitId == unitId }?.first()
    }

    /**
     * For each SKU only the first inventory record with its skuId is used; each unit value whose
     * unitId is in that record's unitList gets the formatted num as its amount, values without a
     * match keep their old amount, and the Sku objects are changed in place.
     */
    private fun fillStockAmounts(
        skus: List<Sku>?,
        result: List<InventoryInfoBean>?
    ) {
        skus?.forEach { sku ->
            val inventory = result?.firstOrNull { it.skuId == sku.skuId }
            sku.inventory?.values?.forEach { value ->
                val unitInfo = inventory?.unitList?.firstOrNull { it.unitId == value.unitId }
                if (unitInfo != null) {
                    value.amount = unitInfo.num?.formatDouble()
                }
            }
        }
    }

    private fun buildSkuItem(
        skuBean: Sku,
        result: InventoryInfoBean?
    ): GoodsSkuItem = GoodsSkuItem(skuBean = skuBean).apply {
            // Joins the SKU's combine values with 、, so red and XL give red、XL; the stock text is
            // the record's unitNum, or empty without a record.
            skuNametring = skuBean.combines?.map { it.value }?.joinToString("、")
            skuInventoryString = result?.unitNum ?: ""
        }

    //展示所有库存
    private fun showAllInventory(skus: java.util.ArrayList<Sku>?, units: List<GoodsUnit>?, result: List<InventoryInfoBean>?) {
        val deffer = async(Dispatchers.IO) {
            buildUnitStockText(skus?.filter { it.isSkuOnSale() }, units, result)
        }
        launch { }
    }

    private fun loadGoodsInventoryRequests(
            goodsId: Long?,
            skus: java.util.ArrayList<SkuBean>?
    ): List<InventoryInfoReq> {
        val items = ArrayList<InventoryInfoReq>()
        skus?.filter { it.skuId != 0L && it.isSkuOnSale() }?.let { skus ->
            skus.forEach {
                items.add(
                        InventoryInfoReq(
                                goodsId = goodsId,
                                skuId = it.skuId
                        )
                )
            }
        }
        return items
    }

    /**
     * 单位换算显示
     */
    private fun buildUnitConversionText(): String? {
        // Walks the units from last to first, producing for bottle (1), case (6), box (24) the
        // text 1box=4case=24bottle.
        val stringBuffer = StringBuffer()
        // Exactly one unit gives null; a null or empty list gives an empty string, which
        // bindHeadView still shows.
        if (mGoodsBean?.goodsUnit?.size == 1) {
            return null
        }
        mGoodsBean?.goodsUnit?.let {
            var i = it.size - 1
            while (i >= 0) {
                val goodsUnit = it[i]
                // The last unit opens the chain as 1 of that unit.
                if (i + 1 == mGoodsBean?.goodsUnit?.size) {
                    stringBuffer.append("1")
                    stringBuffer.append(goodsUnit.unitName)
                    stringBuffer.append("=")
                } else if (i == 0) {
                    val lastUnitName = mGoodsBean?.goodsUnit!![mGoodsBean?.goodsUnit!!.size - 1]
                    stringBuffer.append(lastUnitName.conversionNumber.formatDouble())
                    stringBuffer.append(goodsUnit.unitName)
                } else {
                    // A middle unit shows the next unit's conversionNumber divided by its own, 24
                    // / 6 = 4 in the example, rounded to AppSettings.quantityDecimal.
                    var lastUnitName =  mGoodsBean?.goodsUnit!![i + 1]
                    stringBuffer.append(
                        (lastUnitName.conversionNumber!! / goodsUnit.conversionNumber!!).toString().formatDecimal(AppSettings.quantityDecimal).stringToPlainString()
                    )
                    stringBuffer.append(goodsUnit.unitName)
                    stringBuffer.append("=")
                }
                i--
            }
        }
        return stringBuffer.toString()
    }

    fun getSelectedWarehouseItems(): ArrayList<GoodsSkuItem>? {
        // Warehouse id 0 gives null, which clears the list; the picker never offers that id.
        if(routerItem?.warehouseId == 0L){
            return null
        }
        // Null when nothing is selected or no SKU has stock records for that warehouse.
        return skuItemsByWarehouse[routerItem?.warehouseId]
    }

    private fun getDefaultImagePath(): String? {
        var defaultImagePath: String? = null
        // If several resources are flagged default, the last one wins; with none the result stays
        // null.
        mGoodsBean?.resources?.forEach { resourceBean: ResourceBean ->
            if (resourceBean.isDefault == BooleanStringType.TRUE.number) {
                defaultImagePath = resourceBean.path
            }
        }
        return defaultImagePath
    }

    protected fun createItemDecoration(): RecyclerView.ItemDecoration {
        // Built once and cached in itemDecoration; takes the line color, the first screen metric
        // and the pixel size of dp_1.
        if (itemDecoration == null) {
            itemDecoration = DefaultItemDecoration(
                    ContextCompat.getColor(BaseApplication.appComponent, R.color.theme_color_bg_up_pda_line),
                    DisplayUtils.getScreenMetrics()[0].toInt(),
                    DisplayUtils.getDimensionResPixels(R.dimen.dp_1)
            )
        }
        return itemDecoration!!
    }
}
