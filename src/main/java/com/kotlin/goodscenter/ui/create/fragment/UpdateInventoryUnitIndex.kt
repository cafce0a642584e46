package com.kotlin.goodscenter.ui.create.fragment

import com.kotlin.base.data.protocol.goods.edit.Sku
import com.kotlin.base.data.protocol.goods.edit.Value

fun GoodsBaseMesageFragment.updateInventoryUnitIndex(selectSkuList: ArrayList<Sku>?) {
        // A null list does nothing; a Sku without inventory values contributes an empty list.
        selectSkuList?.map {
            it.inventory?.values ?: ArrayList<Value>()
        }?.forEach {
            updateValuesUnitIndex(it)
        }
    }
