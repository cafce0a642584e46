package com.kotlin.altaria.data.protocol.print

/**
 * 打印请求参数
 * orderType 单据类型
 */
class PrintReq(var orderType: Int? = 0) {

    /**
     * Codes for orderType; the default 0 selects TYPE_SALE.
     */
    companion object {
        const val TYPE_SALE = 0 // 销售
        const val TYPE_PURCHASE = 1 // 进货
        const val TYPE_STATEMENTS = 2
        const val TYPE_TRANSFER = 3 // 调拨
        const val TYPE_OUT = 4 // 出库单
        const val TYPE_RECEIPTS = 5 // 打印小票
        const val TYPE_IN = 6 // 入库单
    }
}
