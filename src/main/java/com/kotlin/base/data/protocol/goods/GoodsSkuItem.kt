/*
 * Holds a Sku with its name and inventory text for one row; the secondary constructor fills only
 * sku.
 */
package com.kotlin.base.data.protocol.goods

import com.kotlin.base.data.protocol.goods.edit.Sku
import java.io.Serializable

/**
 * 库存调整的规格行: 规格, 规格名, 库存文字
 */
data class GoodsSkuItem(
    var sku: Sku? = null,
    var skuNametring: String? = null,
    var skuInventoryString: String? = null
) : Serializable {
    constructor(skuBean: Sku) : this(sku = skuBean)
}
