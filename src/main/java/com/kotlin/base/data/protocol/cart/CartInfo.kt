package com.kotlin.base.data.protocol.cart

import com.kotlin.base.data.protocol.BuyInfo
import java.io.Serializable

/**
 * Every non-null field, including buyInfo, must itself be serializable when this object is
 * serialized.
 */
data class CartInfo (
    var clientId: Long? = 0,//	客户ID
    var clientName: String? = null,	//客户名称
    var companyName: String? = null,	//公司名称
    var lastOrderTime: String? = null,	//最后下单时间
    var debit: String? = null,	//欠款
    var goodsAmount: String? = null,	//商品金额
    var goodsAmountStr: String? = null,		//商品金额字符串
    var goodsKind: Long? = null,	//商品种类
    var priceTypeId: Long? = null,	//客户等级,价格id
    var relOrder: Long? = null,	//关联订单
    var relOrderNumber: String? = null,	//关联订单编号
    var totalGoodsNumber: String? = null,	//商品总数量
    var remark: String? = null,

    var buyInfo: BuyInfo? = null,	//进货单
    var goodsId: Long? = null,	//商品id
    var clientPriceTypeId: Long? = null,	//客户等级
    var warehouseId: Long? = null,	//仓库id
    var warehouseName: String? = null	//仓库名称

) : Serializable{
    /**
     * Declared outside the constructor, so these two flags are left out of equals, hashCode,
     * toString and copy; a copy resets them to null.
     */
    var isAsycAddCart: Boolean? = null	//是否异步添加商品到购物车
    var isByPda: Boolean? = null	//是否通过PDA下单
    var account: CartAccount? = null	//进货车供应商的往来汇总（进货车页的供应商行）
}
