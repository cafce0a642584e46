package com.kotlin.base.data.protocol.goods.detail

import com.kotlin.base.data.protocol.goods.PriceTypeListInfo
import java.io.Serializable

/**
 * 报价类型信息
 */
data class PriceTypeBean(
        var configPriceTypeList: PriceTypeListInfo? = null,
        var purchasePriceTypeList: PriceTypeListInfo? = null
) : Serializable
