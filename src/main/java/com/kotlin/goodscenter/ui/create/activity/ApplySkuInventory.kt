/*
 * Copies per-unit inventory quantities from fetched inventory results into the SKUs being edited,
 * and writes each copied amount into the matching original SKU too.
 */
package com.kotlin.goodscenter.ui.create.activity

import com.kotlin.base.data.protocol.goods.edit.Sku
import com.kotlin.base.data.protocol.inventory.InventoryInfoBean
import com.kotlin.business.utils.formatDouble

/**
 * 将库存明细应用到当前库存中
 * @param originSkus 当前商品默认
 */
fun GoodsCreateOrEditActivity.applySkuInventory(skus: List<Sku>?, result: List<InventoryInfoBean>?, originSkus: List<Sku>?): Unit? {
    // Yields null when skus is null; SKUs lacking a matching result or inventory are skipped.
    return skus?.forEach { sku ->
        val bean = result?.find { it.skuId == sku.skuId } ?: return@forEach
        val originSku = originSkus?.find { it.skuId == sku.skuId }
        val inventory = sku.inventory ?: return@forEach
        inventory.values?.forEach { value ->
            val unitInfo = bean.unitList?.find { it.unitId == value.unitId } ?: return@forEach
            val originValue = originSku?.inventory?.values?.find { it.unitId == value.unitId }
            // A missing original SKU or unit is ignored; otherwise both values get the same
            // formatted amount.
            originValue?.amount = unitInfo.num?.formatDouble()
            value.amount = unitInfo.num?.formatDouble()
        }
    }
}
