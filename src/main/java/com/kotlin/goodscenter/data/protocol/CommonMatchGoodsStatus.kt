/*
 * Status codes 1 to 3 for goods matching, each paired with a display label.
 */
package com.kotlin.goodscenter.data.protocol

enum class CommonMatchGoodsStatus(
    var key: Int,
    var value: String
) {
    unStart(1, "未开始"),
    doing(2, "进行中"),
    end(3, "结束");
    companion object {
        /**
         * Finds the entry whose key equals the argument; a null or unknown key, such as 7, falls
         * back to unStart.
         */
        fun getMatchGoodsStatus(key: Int?) = CommonMatchGoodsStatus.values().find { key == it.key } ?: unStart
    }
}
