package com.kotlin.base.data.protocol.setting

import java.io.Serializable

/**
 * des:对应服务器传递过来的销售设置对象,该设置用于控制销售相关设置
 */

data class SaleSetting(var priorityLastQuote: String? = "F",//销售优先使用最近报价单配置
                       var orderOutStepLibrary: String? = "F",//销售出库逐一配置
                       var orderGoodsCost: String? = "F",//启用商品成本限制零售开单
                       var negativeStockCanNotBilling: String? = "F"//库存量低于零，禁止开零售单
) : Serializable
