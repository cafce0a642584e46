/*
 * Pairs each option of the last attribute with the SKU that matches that option plus the already
 * chosen optionIds. Options with no match are dropped, and so are pairs whose skuId is in the
 * view's sold-out list.
 */
package com.kotlin.ordercenter.weiget

import app.goods.edit.SkuBuilder
import com.kotlin.base.data.protocol.goods.edit.Option
import com.kotlin.base.data.protocol.goods.edit.Sku

internal fun computeSkuListResult(lastOptionList:List<Option>,skuList: List<Sku>?, optionIds: List<Long>?,view: OrderSKuAttrListView):List<Pair<Sku, Option>>{
    val skuListResult = ArrayList<Pair<Sku, Option>>()
    lastOptionList.forEach { option ->
        val setOptionIds = ArrayList<Long>()
        // Throws if an option has no optionId.
        setOptionIds.add(option.optionId!!)
        if (optionIds != null) {
            setOptionIds.addAll(optionIds)
        }
        val findOne = SkuBuilder.findMatchingSku(skuList, setOptionIds)
        if (findOne != null) {
            skuListResult.add(Pair(findOne, option))
        }
    }

    //已下架的规格去掉
    val soldoutIds = view.skuSoldoutList.map { next -> next.skuId }
    // Example: options A, B and C match skus 1, 2 and 3, and sku 2 is sold out, so only the pairs
    // (1, A) and (3, C) are returned.
    return skuListResult.filter {
        //判断是否存在下架的规格
        !soldoutIds.contains(it.first.skuId)
    }
}
