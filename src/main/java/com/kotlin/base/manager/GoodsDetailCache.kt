package com.kotlin.base.manager

import com.kotlin.base.data.protocol.goods.detail.GoodsDetailBean
import com.kotlin.base.utils.FixedLruLinkedHashMap

/**
 * Keeps goods details by Long id in a FixedLruLinkedHashMap created with size 5.
 */
object GoodsDetailCache {

    val detailCache = FixedLruLinkedHashMap<Long, GoodsDetailBean>(5)
}
