package com.kotlin.purchaseorder.ui.cart.addcart

import com.kotlin.base.data.protocol.inventory.InventoryInfoBean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal fun AddCartFragment.refreshUIData(scope: CoroutineScope) {
    AddCartFragment.forwardBindGoodsDetail(this, this.getGoodsDetail())
    getGoodsDetail()?.skus?.let { skus ->
        getGoodsDetail()?.inventory = InventoryInfoBean.setInventory(skus, getGoodsDetail()?.goodsId!!)
        onCommonInventoryInfoBeanListResult("web/inventory-srv/v0/logic/inventoryInfoList", getGoodsDetail()?.inventory!!)
    }
    getGoodsDetail()?.initGoodsEditBean(scope) {
        AddCartFragment.forwardShowSkuListView(this, it)
        // Runs in the caller's scope, so cancelling that scope also stops the cart refresh.
        scope.launch {
            refreshGoodsInCartAfterInit()
        }
    }
}
