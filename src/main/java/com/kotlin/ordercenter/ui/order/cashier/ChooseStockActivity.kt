/*
 * Lets the user pick a warehouse. It reads an already selected stock and a type from the intent,
 * then asks the presenter for the owned-warehouse list. When onStockListResult delivers the list,
 * the screen shows only entries with status 1 and checks either the selected entry or the default
 * one. A tap posts a ChooseStock event on Bus with the tapped item and the type, then closes the
 * screen.
 */
package com.kotlin.ordercenter.ui.order.cashier

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.annotation.Route
import com.kotlin.base.common.AppSettings
import com.kotlin.base.data.bus.switchtag.ChooseStock
import com.kotlin.base.data.protocol.goods.StockBean
import com.kotlin.base.rx.bus.Bus
import com.kotlin.base.widgets.toolbar.TextMarketHeaderBar
import com.kotlin.ordercenter.R
import com.kotlin.ordercenter.adapter.ChooseStockAdapter
import com.kotlin.ordercenter.injection.component.OrderComponent
import com.kotlin.ordercenter.ui.order.base.BaseOrderMvpActivity

/**
 *  选择仓库
 */
@Route(path = "/salescenter/choose_stock/activity")
class ChooseStockActivity : BaseOrderMvpActivity() {
    var selectedStock: StockBean? = null
    var stockType: Int = 0

    val stockAdapter: ChooseStockAdapter by lazy {
        ChooseStockAdapter()
    }
    private val stockListView: RecyclerView by lazy {
        findViewById<RecyclerView>(R.id.rv_stocklist)
    }


    private val marketHeaderBar: TextMarketHeaderBar by lazy {
        findViewById<TextMarketHeaderBar>(R.id.mTabLayoutMarketHeaderBar)
    }

    override fun bindComponent(orderCenterComponent: OrderComponent?) {
        orderCenterComponent?.inject(this)
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_choose_stock
    }

    override fun initPreData(savedInstanceState: Bundle?) {
        super.initPreData(savedInstanceState)

        stockListView.layoutManager = LinearLayoutManager(this)
        stockListView.adapter = stockAdapter
        // If the extra is absent, this stays null, and the default warehouse decides the checked
        // row.
        selectedStock = intent.getSerializableExtra("selete") as StockBean?
        stockType = intent.getIntExtra("type", 0)
        // The list arrives later in onStockListResult.
        presenter.loadStockList("web/stock-srv/v0/warehouse/own")

        // The checked position is updated before getCheckedItem, so the posted item is the row
        // that was just tapped.
        stockAdapter.setOnItemClickListener { adapter, view, position ->
            stockAdapter.checkedPosition = position
            val checkedItemStock = stockAdapter.getCheckedItem()

            Bus.post(ChooseStock(checkedItemStock,stockType))

            finish()
        }

    }

    override fun onStockListResult(data: List<StockBean>) {
        // AppSettings keeps the full list, including entries that are not status 1.
        AppSettings.stocks = data.toMutableList()
        // The index is taken within the status-1 subset, so it matches the adapter rows. With
        // statuses [0,1,1] and the default on the third, it is 1. It is -1 when no default exists.
        var stockIndex = data.filter { 1 == it.status }.indexOfFirst { it.isDefault == 1 }

        // 有已选仓库时，以已选仓库为准
        if (null != selectedStock) {
            // This replaces the default index even when the selected warehouse is missing from the
            // subset, which gives -1.
            stockIndex = data.filter { 1 == it.status }.indexOfFirst {
                val inBlock = it.warehouseId == selectedStock?.warehouseId
                inBlock
            }
        }
        stockAdapter.checkedPosition = stockIndex
        stockAdapter.setNewData(data.filter {
            return@filter 1 == it.status
        })

    }
}
