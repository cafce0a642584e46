/*
 * Holds one optional logistics code, which stays null until the caller sets it.
 */
package com.kotlin.goodscenter.ui.create.scan.stock.request

/**
 * 描述　:识别物流码
 */
class IdentifyLogisticsRequest {
    var logisticsCode: String? = null
}
