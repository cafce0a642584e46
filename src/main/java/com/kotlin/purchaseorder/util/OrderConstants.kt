/*
 * Holds string keys used to pass and store order and cart data; the values are fixed text, not
 * built from the constant names, so CART_CLIENT_ID is "CART_ClientID" and each key is
 * case-sensitive.
 */
package com.kotlin.purchaseorder.util

/**
 * 订单相关常量定义
 */
object OrderConstants {

    /**
     * Renaming a constant is harmless, but editing its value stops it matching data already
     * written under the old key.
     */
    const val EXTRA_CONTENT = "CONTENT"
    const val EXTRA_REMARK = "REMARKLEMTHED"
    const val EXTRA_ORDER_BEAN = "ORDERBEAN"
    const val EXTRA_ORDER_PRINT = "ORDER_PRINT"
    const val EXTRA_ORDER_IN_STEP_LIBRARY = "orderInStepLibrary"

    // 购物车相关常量
    const val CART_PRICE_TYPE_ID = "CART_PRICETYPE_ID"
    const val CART_PRICE_TYPE_NAME = "CART_PRICETYPE_NAME"
    const val CART_CLIENT_INFO = "CART_CLIENT_INFO"
    const val CART_CLIENT_ID = "CART_ClientID"
    const val CART_CLIENT_NAME = "CART_Client_NAME"

    const val SKU_ADJUST_GROUP_ID = "SKUADJUST_GROIP_ID"
    const val RECENT_GOODS_REQ = "RECENTGOODSREQ"
    const val ORDER_LIST_REQ = "ORDERLISTREQ"
    const val ORDER_ID = "ORDERID"
    const val ORDER_TYPE = "ORDERTYPE"
    const val IS_ONLINE_ORDER = "ISONLINEORDER"

    const val DISCOUNT_AMOUNT = "DISCOUNTSMOUNT"
    const val GOODS_AMOUNT = "GOODSAMOUNT"
    const val DISCOUNT_PERCENTAGE = "DISCOUNTSPRECENTAGE"
    const val ORDER_LIST_REQ_TIME = "ORDERLISTREQTIME"
    const val AUTHORIZATION_ELEMENTS = "AuthorizationElements"

}
