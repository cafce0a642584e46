/*
 * Holds one shopping-cart line item: goods identity, chosen spec and unit, prices and status.
 * Every constructor parameter has a default, so CartGoodsBean() builds an empty item that the
 * deep-copy extension then fills field by field. goodsStatus takes one of the companion constants.
 * The class is Serializable, so all nested types must be serializable too.
 */
package com.kotlin.base.data.protocol.cart

import com.kotlin.base.data.protocol.BuyInfo
import com.kotlin.base.data.protocol.CartUnit
import com.kotlin.base.data.protocol.goods.CustomField
import com.kotlin.base.data.protocol.goods.detail.GoodsUnitBean
import java.io.Serializable

/**
 * 购物车商品
 */
data class CartGoodsBean(
    /**
     * 规格
     */
    var buyInfo: BuyInfo? = null,
    /**
     * 自定义字段列表
     */
    var customFields: List<CustomField>? = null,
    /**
     * 商品编号
     */
    var customNumber: String? = null,
    /**
     * 商品名称
     */
    var goodsName: String? = null,
    /**
     * 商品 ID
     */
    var goodsId: Long? = null,
    /**
     * 是否多规格
     */
    var isMulti: Boolean = false,
    /**
     * 商品缩略图
     */
    var thumb: String? = null,
    /**
     * 商品备注
     */
    var remark: String? = null,
    /**
     * 单位名称
     */
    var unitName: String? = null,
    /**
     * 是否属性改变
     */
    var isGoodsChanged: Boolean? = null,
    /**
     * 选中的单位
     */
    var unit: CartUnit? = null,
    /**
     * 单位
     */
    var unitList: ArrayList<GoodsUnitBean>? = null,
    /**
     * 商品状态，取值见 GOODS_STATUS_* 常量
     */
    var goodsStatus: Int? = null,
    /**
     * 成本价
     */
    var cost: String? = null,
    /**
     * 毛利
     */
    var grossProfit: String? = null,
    /**
     * 商品状态列表
     */
    var goodsStatusList: List<Int>? = null
) : Serializable {

    /**
     * Declared in the body rather than the constructor, so the generated equals, hashCode,
     * toString and copy ignore it; two items differing only here compare equal.
     */
    var needHighLightBg: Boolean? = null  //是否需要高亮背景

    /**
     * Codes stored in goodsStatus; note that deleted is 1 while not-on-sale is 2.
     */
    companion object {
        const val GOODS_STATUS_NORMAL = 0 // 正常
        const val GOODS_STATUS_NOT_ON_SALE = 2 // 停售
        const val GOODS_STATUS_PRICE_LOWER_THAN_LIMIT = 3 // 价格低于限制
        const val GOODS_STATUS_DELETE = 1
    }
}
