/*
 * Groups the string keys the order center uses to pass and read values. A writer and a reader must
 * use the same constant. The values are case-sensitive, as in the mixed-case cartClientIdKey.
 */
package com.kotlin.ordercenter.util

/**
 * 订单中心模块使用的 key 常量集合。
 */
object OrderKeys {

    /**
     * Each value is a const val, so it is inlined into callers at compile time, and a changed
     * value only reaches code that is recompiled.
     */
    const val contentKey = "CONTENT"

    const val remarkKey = "REMARKLEMTHED"

    const val orderBeanKey = "ORDERBEAN"

    const val orderPrintKey = "ORDER_PRINT"

    const val outStepLibraryKey = "orderOutStepLibrary"

    const val cartPriceTypeIdKey = "CART_PRICETYPE_ID"

    const val cartPriceTypeNameKey = "CART_PRICETYPE_NAME"

    const val cartClientInfoKey = "CART_CLIENT_INFO"

    const val cartClientIdKey = "CART_ClientID"

    const val cartClientNameKey = "CART_Client_NAME"

    const val skuAdjustGroupIdKey = "SKUADJUST_GROIP_ID"

    const val recentGoodsReqKey = "RECENTGOODSREQ"

    const val orderListReqKey = "ORDERLISTREQ"

    const val orderIdKey = "ORDERID"

    const val orderTypeKey = "ORDERTYPE"

    const val isOnlineOrderKey = "ISONLINEORDER"

    const val discountAmountKey = "DISCOUNTSMOUNT"

    const val goodsAmountKey = "GOODSAMOUNT"

    const val discountPercentageKey = "DISCOUNTSPRECENTAGE"

    const val orderListReqTimeKey = "ORDERLISTREQTIME"

    const val authorizationElementsKey = "AuthorizationElements"
}
