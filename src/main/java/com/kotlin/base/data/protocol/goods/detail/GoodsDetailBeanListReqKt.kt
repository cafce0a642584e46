/*
 * Adds copyDeep, which builds a fresh GoodsDetailBeanListReq and copies each property one by one,
 * so later changes to the copy's fields leave the source unchanged.
 */
@file:JvmName("GoodsDetailBeanListReqKt")

package com.kotlin.base.data.protocol.goods.detail

/**
 * desc : 深拷贝
 */

fun GoodsDetailBeanListReq.copyDeep(): GoodsDetailBeanListReq {
    val copyData = GoodsDetailBeanListReq().apply {
        barcode = this@copyDeep.barcode
        categoryId = this@copyDeep.categoryId
        fields = this@copyDeep.fields//要看的字段
        hasInventory = this@copyDeep.hasInventory
        keyWords = this@copyDeep.keyWords
        onSale = this@copyDeep.onSale
        sort = this@copyDeep.sort
        tagId = this@copyDeep.tagId
        size = this@copyDeep.size
        from = this@copyDeep.from
        customFields = this@copyDeep.customFields
        // Client-only fields are copied too, so a copy taken before initNetReqData keeps the
        // search and sort settings.
        searchBarcode = this@copyDeep.searchBarcode
        showCartInfo = this@copyDeep.showCartInfo
        tempSort = this@copyDeep.tempSort
        tempOrderBy = this@copyDeep.tempOrderBy
    }
    return copyData
}
