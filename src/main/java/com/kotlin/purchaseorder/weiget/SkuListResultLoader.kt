/*
 * Pairs each option of the last attribute with the SKU matching that option plus the given option
 * ids, then drops sold-out SKUs.
 */
package com.kotlin.purchaseorder.weiget

import app.goods.edit.SkuBuilder
import com.kotlin.base.data.protocol.goods.edit.Option
import com.kotlin.base.data.protocol.goods.edit.Sku

/**
 * 功能：进货单 SKU 列表结果加载任务
 */
internal class SkuListResultLoader(
    private val lastOptionList: ArrayList<Option>,
    private val skuList: List<Sku>?,
    private val optionIds: List<Long>?,
    private val view: OrderSKuAttrListView
) {

    suspend fun load(): List<Pair<Sku, Option>> {
        val result = mutableListOf<Pair<Sku, Option>>()
        lastOptionList.forEach { option ->
            val ids = arrayListOf(option.optionId!!)
            optionIds?.let { ids.addAll(it) }
            // Options with no matching SKU are skipped.
            val sku = SkuBuilder.findMatchingSku(skuList, ids) ?: return@forEach
            result.add(Pair(sku, option))
        }
        val soldoutSkuList = view.skuSoldoutList
        // Matching is by skuId, and the sold-out id list is rebuilt for each pair.
        return result.filter { pair -> !soldoutSkuList.map { it.skuId }.contains(pair.first.skuId) }
    }
}
