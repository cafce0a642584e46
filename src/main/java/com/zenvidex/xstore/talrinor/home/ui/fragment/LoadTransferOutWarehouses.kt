/*
 * Loads the warehouse list inside mainScope and shows a SelectPop under the transfer-out text
 * view, with the entry matching transferOutWarehouseId preselected. Picking an entry stores its id
 * and name on the fragment, shows the name and posts a PositionHolder on Bus. Closing the pop
 * resets the arrow icon to unfold. Any exception from loading or showing goes to
 * ErrorUtils.showError.
 */
package com.zenvidex.xstore.talrinor.home.ui.fragment

import com.kotlin.base.common.BaseApplication
import com.kotlin.base.rx.bus.Bus
import com.kotlin.base.utils.ErrorUtils
import com.kotlin.base.widgets.select.SelectPop
import com.zenvidex.xstore.talrinor.R
import com.zenvidex.xstore.talrinor.home.setCompoundDrawablesByRes
import kotlinx.coroutines.launch
import razerdp.basepopup.BasePopupWindow
import app.state.PositionHolder

fun BillingFragment.loadTransferOutWarehouses() {
    mainScope.launch {
        try {
            val stockList = getStockList()
            val namesList = stockList.map { it.name }


            // Gives -1 when no warehouse matches transferOutWarehouseId.
            val defaultIndex = stockList.indexOfFirst { it.warehouseId == transferOutWarehouseId }


            val popTransferOutWarehouse = SelectPop(BaseApplication.appComponent, namesList, defaultIndex)



            popTransferOutWarehouse.selectedPosition = R.drawable.select_darkblue
            // The index i refers to stockList, since namesList keeps the same order. The posted
            // holder's position is billingWarehouseId, not the picked warehouse's id.
            popTransferOutWarehouse.filterResult = { i ->
                val warehouse = stockList[i]
                transferOutWarehouseId = warehouse.warehouseId
                transferOutWarehouseName = warehouse.name

                tvStockTransferringOutWarehouse.text = warehouse.name

                //post
                val holder = PositionHolder()
                holder.position = billingWarehouseId

                Bus.post(holder)


            }
            popTransferOutWarehouse.setOnDismissListener(object : BasePopupWindow.OnDismissListener() {
                override fun onDismiss() {
                    tvStockTransferringOutWarehouse.setCompoundDrawablesByRes(
                            R.drawable.icon_ckck,
                            null,
                            R.mipmap.smallarrows_gray_unfold_
                    )
                }
            })


            // The fold arrow shows while the pop is open, and the dismiss listener above restores
            // the unfold arrow.
            tvStockTransferringOutWarehouse.setCompoundDrawablesByRes(
                    R.drawable.icon_ckck,
                    null,
                    R.mipmap.smallarrows_gray_fold_
            )
            popTransferOutWarehouse.showPopupWindow(tvStockTransferringOutWarehouse)

        } catch (e: Exception) {
            ErrorUtils.showError(e)
        }
    }
}
