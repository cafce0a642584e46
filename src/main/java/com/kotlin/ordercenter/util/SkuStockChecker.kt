/*
 * Decides whether order quantities go past available stock. Every check returns false whenever
 * AppSettings.negativeStockCanNotBilling is off. Stock arrives as strings or Doubles, and null
 * quantities count as 0.
 */
package com.kotlin.ordercenter.util

import com.kotlin.base.common.AppSettings
import com.kotlin.base.data.protocol.goods.detail.SkuBean
import com.kotlin.base.data.protocol.order.OrderSkuNumber
import com.kotlin.business.utils.parseDoubleOrZero

/**
 * 统一的 SKU 库存判定器。
 */
object SkuStockChecker {

    /**
     * 判断列表中是否存在任意 SKU 的数量超过可用库存。
     *
     * 1. 开关关闭时永远返回 false。
     * 2. 数量为空或 <= 0 时不算超出。
     */
    fun hasAnySkuExceeded(number: Double?, list: List<SkuBean>): Boolean {
        if (!AppSettings.negativeStockCanNotBilling) return false
        // The same number is compared with every SKU. With number 5 and stocks "3" and "10", this
        // returns true at the first SKU. The return leaves the whole function, and an empty list
        // gives false.
        list.forEach { sku ->
            val skuNumber = number ?: 0.0
            if (skuNumber > 0 && skuNumber > sku.availableStock.parseDoubleOrZero()) {
                return true
            }
        }
        return false
    }

    /**
     * 判断订单 Map 中是否存在任意 SKU 的数量超过可用库存。
     *
     * 1. 按 skuId 在当前 skuList 中匹配可用库存。
     * 2. 开关关闭时返回 false，无法匹配到 SKU 的条目跳过。
     */
    fun hasMapSkuExceeded(
        skuNumMap: HashMap<Long, OrderSkuNumber>,
        list: List<SkuBean>
    ): Boolean {
        if (!AppSettings.negativeStockCanNotBilling) return false
        skuNumMap.forEach { (key, value) ->
            val skuNumber = value.number ?: 0.0
            // If several SKUs share a skuId, only the first one's stock is used.
            val skuBean = list.firstOrNull { it.skuId == key }
            if (skuNumber > 0 && skuBean != null && skuNumber > skuBean.availableStock.parseDoubleOrZero()) {
                return true
            }
        }
        return false
    }

    /**
     * 判断可用库存是否不大于 0。
     */
    fun isZeroStock(availableStock: String?): Boolean {
        return if (AppSettings.negativeStockCanNotBilling && !availableStock.isNullOrEmpty()) {
            try {
                availableStock.toDouble() <= 0
            } catch (e: Exception) {
                false
            }
        } else {
            false
        }
    }

    /**
     * 判断单个 SKU 数量是否超过可用库存。
     */
    fun exceedsStock(numberWithUnit: Double, availableStock: Double): Boolean {
        return AppSettings.negativeStockCanNotBilling &&
            numberWithUnit > 0 &&
            numberWithUnit > availableStock
    }

    /**
     * 判断输入数量（非负）是否已达到或超过可用库存。
     */
    fun isNumberWithinStock(numberWithUnit: Double?, availableStock: Double?): Boolean {
        // With the switch on, number 3 and stock 3 give true. Null for both becomes 0 >= 0, which
        // is also true.
        return AppSettings.negativeStockCanNotBilling &&
            (numberWithUnit ?: 0.0) >= 0 &&
            (numberWithUnit ?: 0.0) >= (availableStock ?: 0.0)
    }
}
