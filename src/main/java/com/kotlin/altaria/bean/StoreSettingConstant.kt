/*
 * Holds the string codes "1" to "3" for where the phone number request appears: mall home page,
 * goods detail, add to cart.
 */
package com.kotlin.altaria.bean

object StoreSettingConstant {

    //申请手机号位置--商城首页
    const val APPLY_FOR_PHONE_LOCATION_MALL_HOME_PAGE = "1"
    //申请手机号位置--浏览商品详情
    const val APPLY_FOR_PHONE_LOCATION_VIEW_GOODS_DETAIL = "2"
    //申请手机号位置--添加购物车
    const val APPLY_FOR_PHONE_LOCATION_ADD_CART = "3"
}
