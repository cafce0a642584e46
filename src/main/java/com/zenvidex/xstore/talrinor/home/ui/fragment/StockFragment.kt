package com.zenvidex.xstore.talrinor.home.ui.fragment

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.kotlin.base.common.BaseApplication
import com.kotlin.base.data.protocol.goods.StockBean
import com.kotlin.base.ui.fragment.BaseMvpFragment
import com.kotlin.base.widgets.select.SelectPop
import com.kotlin.goodscenter.data.protocol.SearchGoodReq
import com.zenvidex.xstore.talrinor.R
import com.zenvidex.xstore.talrinor.home.data.network.response.StockCartItem
import com.zenvidex.xstore.talrinor.home.data.network.response.StockSearchBean
import com.zenvidex.xstore.talrinor.home.injection.component.DaggerHomeFragmentComponent
import com.zenvidex.xstore.talrinor.home.persenter.StockPresenter
import com.zenvidex.xstore.talrinor.home.ui.adapter.StockHomeAdapter
import stock.view.StockSearchView

/**
 * 库存: the stock levels the store's goods have, in one warehouse or in all of them, with the stock
 * quantity and cost totals (aggregation-srv stockStats through StockPresenter). It sits inside
 * StockStatusFragment, the stock home's second tab.
 */
class StockFragment : BaseMvpFragment<StockPresenter>(), StockSearchView {

    val adapter = StockHomeAdapter()
    /** The warehouses to choose from; the first entry (id 0) stands for all of them. */
    var stockList: List<StockBean> = listOf()
    val searchRequest = SearchGoodReq()
    var lastResult: StockSearchBean? = null

    private var forceRefresh = false
    private var sortChanged = false

    private lateinit var tvWarehouse: TextView
    private lateinit var tvTotalStock: TextView
    private lateinit var tvTotalCost: TextView
    private lateinit var rvStock: RecyclerView

    override fun getLayoutId(): Int = R.layout.fragment_stock_list

    override fun injectComponent() {
        DaggerHomeFragmentComponent.builder()
            .activityComponent(mActivityComponent)
            .build()
            .injectStockFragment(this)
        mPresenter.mView = this
    }

    override fun initViews(view: View) {
        tvWarehouse = view.findViewById(R.id.tvWarehouse)
        tvTotalStock = view.findViewById(R.id.tvTotalStock)
        tvTotalCost = view.findViewById(R.id.tvTotalCost)
        rvStock = view.findViewById(R.id.rvStock)
        rvStock.layoutManager = LinearLayoutManager(context)
        rvStock.adapter = adapter
        tvWarehouse.text = "全部仓库"
    }

    override fun setListeners() {
        tvWarehouse.setOnClickListener { showWarehousePopup() }
    }

    override fun loadAsyncData() {
        super.loadAsyncData()
        mPresenter.loadStockList()
        reload()
    }

    /** Searches the stock again with the current warehouse and sort. */
    fun reload() {
        forceRefresh = false
        sortChanged = false
        mPresenter.searchStockList(searchRequest)
    }

    fun setForceRefresh(force: Boolean) {
        forceRefresh = force
    }

    /** Reloads when marked for it (set at creation, and after the stock changed elsewhere). */
    fun reloadIfFlagged() {
        if (forceRefresh && isAdded && view != null) reload()
        else forceRefresh = true
    }

    fun reloadIfSortChanged() {
        if (sortChanged) reload()
    }

    /** The stock tab was chosen: what the store holds may have changed since it was last shown. */
    fun refreshCartInfo() {
        if (isAdded && view != null) reload()
    }

    private fun showWarehousePopup() {
        val names = stockList.map { it.name }
        val selected = stockList.indexOfFirst { it.warehouseId.toString() == (searchRequest.warehouseId ?: "0") }
        val pop = SelectPop(BaseApplication.instance, names, selected)
        pop.selectedPosition = R.drawable.select_darkblue
        pop.filterResult = { i ->
            val stock = stockList[i]
            searchRequest.warehouseId = if (stock.warehouseId == 0) null else stock.warehouseId.toString()
            tvWarehouse.text = stock.name
            reload()
        }
        pop.showPopupWindow(tvWarehouse)
    }

    override fun onOwnStockLoaded(result: List<StockBean>) {
        stockList = listOf(StockBean(0, "全部仓库", null, 1, 0)) + result
    }

    override fun onOwnStockLoadLoadFail(text: String, code: Long, throwable: Throwable?) {
    }

    override fun onOwnStockShowFail(text: String, code: Long, throwable: Throwable?) {
    }

    override fun onStockSearchResult(result: List<StockBean>) {
        onOwnStockLoaded(result)
    }

    override fun onStockSearchDataLoadFail(text: String, code: Long, throwable: Throwable?) {
    }

    override fun onStockSearchBeanResult(stockSearchBean: StockSearchBean) {
        lastResult = stockSearchBean
        adapter.setNewData(stockSearchBean.goods ?: listOf())
        tvTotalStock.text = "库存总量：${stockSearchBean.totalStockNumStr}"
        tvTotalCost.text = "库存成本：${stockSearchBean.totalCostPriceStr}"
    }

    /** Goods already in the stock cart are marked in the list. */
    fun showCartItems(items: List<StockCartItem>) {
        adapter.cartItems = HashMap(items.associateBy { it.goodsId })
        adapter.notifyDataSetChanged()
    }
}
