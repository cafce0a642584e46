/*
 * Holds a single mutable orderId that stays an empty string until it is set.
 */
package com.kotlin.altaria.data.protocol.print

/**
 * @desc 打印预览订单详情
 */
class ExportOrderDetailRequest{
    var orderId: String = ""
}
