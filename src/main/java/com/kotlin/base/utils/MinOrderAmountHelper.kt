/*
 * Gives the minimum order amount text, falling back to "1" when the setting is off or the goods
 * have no amount.
 */
package com.kotlin.base.utils

import com.kotlin.base.common.AppSettings
import com.kotlin.base.data.protocol.goods.detail.GoodsDetailBean

object MinOrderAmountHelper {

    fun getMinOrderAmountText(goods: GoodsDetailBean?): String {
        val minOrderAmount = goods?.minOrderAmount
        return if (AppSettings.isInitOrderNum && minOrderAmount != null) {
            minOrderAmount
        } else {
            "1"
        }
    }
}
