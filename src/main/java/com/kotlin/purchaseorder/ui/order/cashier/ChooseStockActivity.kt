/*
 * Shows the stocks for picking one. The loaded list reaches onStockListResult, which caches it in
 * AppSettings, keeps only entries with status 1 and marks a preselected row. A row tap posts a
 * ChooseStock event with the tapped stock and the caller's type, then closes the screen.
 */
package com.kotlin.purchaseorder.ui.order.cashier

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.kotlin.base.common.AppSettings
import com.kotlin.base.data.bus.switchtag.ChooseStock
import com.kotlin.base.data.protocol.goods.StockBean
import com.kotlin.base.rx.bus.Bus
import com.kotlin.base.widgets.toolbar.TextMarketHeaderBar
import com.kotlin.purchaseorder.R
import com.kotlin.purchaseorder.adapter.ChooseStockAdapter
import com.kotlin.purchaseorder.injection.component.PurchaseOrderComponent
import com.kotlin.purchaseorder.ui.order.base.BaseOrderMvpActivity

/**
 * 类描述:选择库门
 */
class ChooseStockActivity : BaseOrderMvpActivity() {

    val adapter by lazy { ChooseStockAdapter() }
    var stockType: Int = 0
    var selectedStock: StockBean? = null
    private val stockListView by lazy { findViewById<RecyclerView>(R.id.rv_stocklist) }
    private val marketHeaderBar by lazy { findViewById<TextMarketHeaderBar>(R.id.mTabLayoutMarketHeaderBar) }

    override fun initComponent(orderCenterComponent: PurchaseOrderComponent?) {
        orderCenterComponent?.injectChooseStockActivity(this)
    }

    override fun getLayoutResId() = R.layout.p_activity_choose_stock

    override fun initPreData(savedInstanceState: Bundle?) {
        super.initPreData(savedInstanceState)
        with(stockListView) {
            layoutManager = LinearLayoutManager(this@ChooseStockActivity)
            adapter = this@ChooseStockActivity.adapter
        }

        // Both extras are optional. A missing "selete" leaves selectedStock null, and a missing
        // "type" gives 0, which is echoed back in the event.
        selectedStock = intent.getSerializableExtra("selete") as StockBean?
        stockType = intent.getIntExtra("type", 0)
        presenter.loadStockList("web/stock-srv/v0/warehouse/own")
        // selectedPosition is set before selectedItem is read, so the posted event carries the
        // tapped row.
        adapter.setOnItemClickListener { _, _, position ->
            adapter.selectedPosition = position
            val bean = adapter.selectedItem
            Bus.post(ChooseStock(bean, stockType))
            finish()
        }

    }

    override fun onStockListResult(data: List<StockBean>) {
        // The full list is cached, including entries whose status is not 1.
        AppSettings.stocks = data.toMutableList()
        val shownStocks = data.filter { it.status == 1 }
        // indexOfFirst returns -1 when no shown stock is the default.
        var selectedPosition = shownStocks.indexOfFirst { it.isDefault == 1 }
        // 有传入的库门时优先选中传入的库门
        if (selectedStock != null) {
            // A passed stock overrides the default even if its warehouseId is missing from the
            // shown list; that gives -1 instead of the default row.
            selectedPosition = shownStocks.indexOfFirst { it.warehouseId == selectedStock?.warehouseId }
        }
        // The position indexes into the filtered list, not into data.
        adapter.selectedPosition = selectedPosition
        adapter.setNewData(shownStocks)
    }

}
