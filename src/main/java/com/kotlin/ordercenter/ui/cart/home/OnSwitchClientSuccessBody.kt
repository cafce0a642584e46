/*
 * After a client switch succeeds, restores the warehouse saved for that client. It makes the
 * matching stock the selected one, broadcasts it, updates shared constants, client info, popup and
 * row text, then asks the presenter to switch warehouse.
 */
package com.kotlin.ordercenter.ui.cart.home

import com.kotlin.base.common.AppSettings
import com.kotlin.base.common.BaseConstant
import com.kotlin.base.data.bus.switchtag.ChooseStock
import com.kotlin.base.rx.bus.Bus
import com.kotlin.ordercenter.data.protocol.cart.CartInfoListBean
import com.kotlin.ordercenter.repository.CartRepository

suspend fun CartListFragment.onSwitchClientSuccessBody(result: CartInfoListBean?) {

    val clientId = result?.info?.clientId?.toString() ?: ""
    // Returns silently when no warehouse is stored; a null clientId is looked up as "".
    val warehouseId = CartRepository.getClientWarehouseMap(clientId).await() ?: return
    val stock =
        AppSettings.stocks?.find { it.warehouseId.toString() == warehouseId } ?: return
    selectedStock = stock
    Bus.post(ChooseStock(selectedStock!!, 1));
    BaseConstant.cartTime= (selectedStock?.warehouseId ?: 0).toLong()
    BaseConstant.userName=selectedStock?.name ?: ""
    clientInfo.mStock = selectedStock
    switchClientPopup?.updateClientInfo(clientInfo)
    stockChooseItem.rightText = clientInfo.mStock?.name
    mPresenter.switchWarehouse(selectedStock?.warehouseId ?: 0)

}
