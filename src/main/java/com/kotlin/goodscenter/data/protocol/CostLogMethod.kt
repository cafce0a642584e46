/*
 * Maps cost-calculation method keys to their display text, with a fallback entry for unknown keys.
 */
package com.kotlin.goodscenter.data.protocol

// 成本核算方法到返回的文字
enum class CostLogMethod(
    var key: String,
    var value: String
) {

    /**
     * Returned by getCostLogMethod whenever no other key matches.
     */
    invalid("invalid", ""),
    latestPurchasePrice("latestPurchasePrice", "以最新进价为成本"),
    fixedCost("fixedCost", "固定成本"),
    weightedAverage("weightedAverage", "移动加权平均法");

    companion object {
        /**
         * Compares whole key strings with case sensitivity, so "FixedCost" or null both yield
         * invalid.
         */
        fun getCostLogMethod(key: String?) =
            CostLogMethod.values().find { key == it.key } ?: invalid
    }
}
