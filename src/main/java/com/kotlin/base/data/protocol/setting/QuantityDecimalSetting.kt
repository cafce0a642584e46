package com.kotlin.base.data.protocol.setting

/**
 * des:服务端传递数量保留小数的参数对象
 */

data class QuantityDecimalSetting(
        var decimal: String? = DecimalType.ZERO.key)
