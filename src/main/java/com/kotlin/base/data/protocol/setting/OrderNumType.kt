/*
 * Resolves the order-quantity mode from its stored key by a linear scan over the entries.
 */
package com.kotlin.base.data.protocol.setting

/**
 * 起定量选项
 * */
enum class OrderNumType(var key: String, var value: String) {

    zero("zero", "0"),  //只设置起订量
    one("one", "1"),  //只设置倍订量
    initOrder("initOrder", "起订量");  //起订量就是倍订量

    companion object {
        fun getMethodByKey(key: String?): OrderNumType {
            for (type in OrderNumType.values()) {
                if (key == type.key) {
                    return type
                }
            }
            // The comparison is case-sensitive, so a null key or one such as "ZERO" yields one.
            return one
        }
    }
}
