/*
 * Enumerates configuration switches, each with a key and a value code, and resolves a key string
 * back to its entry.
 */
package com.kotlin.altaria.data.protocol.goods

//配置开关枚举类
enum class GoodsConfigType(var key: String, var value: String) {
    //是否可以修改商品编号
    enableCustomNumber("enableCustomNumber", "0"),
    //是否开启多规格商品
    enableMultiSpec("enableMultiSpec", "1"),
    //是否开启多商品单位
    enableMultiUnit("enableMultiUnit", "2"),
    none("", "-1");

    companion object {
        /**
         * Scans entries in declaration order; a null or unmatched key returns none.
         */
        fun getMethodByKey(key: String?): GoodsConfigType {
            for (type in values()) {
                if (key == type.key) {
                    return type
                }
            }
            return none
        }
    }

}
