/*
 * Loads the warehouse list inside mainScope and shows a SelectPop of warehouse names under the
 * transfer-in text view. The list entry matching transferInWarehouseId is preselected. A picked
 * entry is handled by TransferInWarehouseSelectCallback, which receives the same stock list.
 * Closing the pop is handled by TransferInWarehouseDismissListener. Any exception from loading or
 * showing the pop goes to ErrorUtils.showError.
 */
package com.zenvidex.xstore.talrinor.home.ui.fragment

import com.kotlin.base.common.BaseApplication
import com.kotlin.base.utils.ErrorUtils
import com.kotlin.base.widgets.select.SelectPop
import com.zenvidex.xstore.talrinor.R
import com.zenvidex.xstore.talrinor.home.setCompoundDrawablesByRes
import kotlinx.coroutines.launch

fun BillingFragment.loadTransferInWarehouses() {
    mainScope.launch {
        try {
            val stockList = getStockList()

            val namesList = stockList.map { it.name }


            // Gives -1 when no warehouse matches, and that -1 is still passed as the default
            // index.
            val defaultIndex = stockList.indexOfFirst { it.warehouseId == transferInWarehouseId }


            val popTransferInWarehouse = SelectPop(BaseApplication.appComponent, namesList, defaultIndex)



            popTransferInWarehouse.selectedPosition = R.drawable.select_darkblue

            //设置状态监听
            popTransferInWarehouse.filterResult = TransferInWarehouseSelectCallback(stockList, this@loadTransferInWarehouses)
            popTransferInWarehouse.setOnDismissListener(TransferInWarehouseDismissListener(this@loadTransferInWarehouses))

            // The arrow is set to fold before the pop opens.
            tvStockTransferringInWarehouse.setCompoundDrawablesByRes(
                    R.drawable.icon_rkck,
                    null,
                    R.mipmap.smallarrows_gray_fold_
            )
            popTransferInWarehouse.showPopupWindow(tvStockTransferringInWarehouse)

        } catch (e: Exception) {
            ErrorUtils.showError(e)
        }
    }
}
