package com.kotlin.base.data.bus

/**
 * @file: HomeTabType.kt
 * @description: 主页底部tab枚举类
 */
enum class HomeTabType(var type: Int = -1) {
    NONE(-1),//默认
    CART(0),//购物车
    CLIENT(1),//客户
    GOODS(2),//商品
    ORDER(3),//订单
    All(4);//所有

    companion object {
        /**
         * A null or unmatched key returns NONE; -1 also gives NONE, since NONE holds -1.
         */
        fun getHomeTabTypeByKey(key: Int?): HomeTabType {
            values().forEach {
                if (key != null && key == it.type) return it
            }
            return NONE
        }
    }
}
