/*
 * Opens a selectable warehouse popup anchored to the stock-out field. Names are copied from the
 * fragment's stock list in order, so a picked position indexes straight back into that list in
 * TransferWarehouseListener. The arrow is folded while the popup is open, and
 * TransferWarehouseDismissListener unfolds it.
 */
package com.zenvidex.xstore.talrinor.home.ui.fragment

import com.kotlin.base.common.BaseApplication
import com.kotlin.base.utils.ErrorUtils
import com.kotlin.base.widgets.select.SelectPop
import com.zenvidex.xstore.talrinor.R
import com.kotlin.base.ext.setDrawableResources

/**
 * 显示调出仓库列表
 */
suspend fun showStockOutWarehousePopup(fragment: BillingFragment) {
    try {
        var stockList = fragment.getStockList()
        var stockListName: MutableList<String> = ArrayList()
        for (stock in stockList) {
            stockListName.add(stock.name)
        }
        // The initial selection is the warehouse matching stockOutWarehouseId; indexOfFirst gives
        // -1 when none matches.
        val selectPopup = SelectPop(
            BaseApplication.instance, stockListName,
            stockList.indexOfFirst { it.warehouseId == fragment.stockOutWarehouseId }
        )
        selectPopup.selectedPosition = R.drawable.select_darkblue
        selectPopup.filterResult = TransferWarehouseListener(stockList, fragment)
        selectPopup.setOnDismissListener(TransferWarehouseDismissListener(fragment))
        fragment.tvStockOutWarehouse.setDrawableResources(
            null,
            null,
            R.mipmap.smallarrows_gray_fold_
        )
        selectPopup.showPopupWindow(fragment.tvStockOutWarehouse)
    } catch (e: Exception) {
        // Any exception in this sequence, such as from getStockList, goes to ErrorUtils instead of
        // propagating.
        ErrorUtils.showError(e)
    }
}
