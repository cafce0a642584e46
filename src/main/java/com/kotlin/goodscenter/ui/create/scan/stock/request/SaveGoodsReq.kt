/*
 * Describes one cart line: its cart type, goods, item id, a quantity or per-SKU quantities, price,
 * unit and optional extras. The cartType, goodsId, itemId, price and unitId fields have no
 * defaults, so each must be passed, though every one of them except cartType may be null.
 */
package com.kotlin.goodscenter.ui.create.scan.stock.request

data class SaveGoodsReq(val cartType: Int,
                        /*  1 入库车 2 出库车*/
                        val goodsId: Long?,//商品id
                        var itemId: String?,//入库车主键id
                        val number: Double? = null,//数量
                        val numbers: List<Number>? = null,
                        val price: String?,//价格
                        val priceTypeId: Long? = null,//价格类型
                        val remark: String? = null,//备注
                        val unchecked: Boolean? = null,
                        val unitId: Long?,//单位id
                        val version: Int? = null
)
