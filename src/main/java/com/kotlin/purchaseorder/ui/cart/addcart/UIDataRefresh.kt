/*
 * Redraws the add-cart screen from goodsDetail: goods info, inventory rebuilt from SKUs, then SKU
 * list and cart refresh once edit beans are initialised.
 */
package com.kotlin.purchaseorder.ui.cart.addcart

import com.kotlin.base.data.protocol.inventory.InventoryInfoBean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal fun AddCartFragment.refreshUIData(scope: CoroutineScope) {
    showGoodsInfo(this.goodsDetail)
    goodsDetail?.skus?.let { skus ->
        goodsDetail?.inventory = InventoryInfoBean.setInventory(skus, goodsDetail?.goodsId!!)
        onCommonInventoryInfoBeanListResult("web/inventory-srv/v0/logic/inventoryInfoList", goodsDetail?.inventory!!)
    }
    goodsDetail?.initGoodsEditBean(scope) {
        showSkuListView(it)
        scope.launch {
            refreshGoodsInCartAfterInit()
        }
    }
}
