package com.kotlin.base.data.protocol.setting

import java.io.Serializable

/**
 * des:服务端传递价格保留小数的参数对象
 */

data class PriceDecimalSetting(
        var decimal: String? = DecimalType.ZERO.key) : Serializable
