/*
 * After a client switch, reads the client's saved warehouse and, if AppSettings.stocks holds it,
 * makes it the cart's stock: it posts ChooseStock, updates BaseConstant, refreshes the client
 * popup and company row, then asks the presenter to switch warehouse.
 */
package com.kotlin.purchaseorder.ui.cart.home

import com.kotlin.base.common.AppSettings
import com.kotlin.base.common.BaseConstant
import com.kotlin.base.data.bus.switchtag.ChooseStock
import com.kotlin.base.rx.bus.Bus
import com.kotlin.purchaseorder.data.protocol.cart.CartInfoListBean
import com.kotlin.purchaseorder.repository.PurchaseCartRepository

// Looks up the warehouse mapped to the switched client and makes it the selected stock.
internal suspend fun handleSwitchClientSuccess(fragment: CartListFragment, result: CartInfoListBean) {
    val clientId = result.info?.clientId?.toString() ?: ""
    val defaultWarehouseId =
        PurchaseCartRepository.getSupplierWarehouseMap(clientId).await() ?: return
    val stockBean =
        AppSettings.stocks?.find { it.warehouseId.toString() == defaultWarehouseId } ?: return
    fragment.stockBean = stockBean
    Bus.post(ChooseStock(fragment.stockBean!!, 1))
    // Stores the warehouse id in scanTime, and the stock name in userAccount below.
    BaseConstant.scanTime = fragment.stockBean?.warehouseId?.toLong() ?: 0L
    val stockName = fragment.stockBean?.name ?: ""
    BaseConstant.userAccount = stockName
    fragment.cartOrderClientInfo.mStock = fragment.stockBean
    fragment.switchClientPopupWindow?.updateClientInfo(fragment.cartOrderClientInfo)
    fragment.companyItemView?.setRightText(fragment.cartOrderClientInfo.mStock?.name)
    fragment.mPresenter.switchWarehouse(fragment.stockBean?.warehouseId ?: 0)
}
