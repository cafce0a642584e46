package com.kotlin.usercenter.data.protocol.staff

/**
 * description: 商店是否允许负库存售卖
 */
data class SaleSettingBean(val negativeStockCanNotBilling: String)
