/*
 * Makes a new OrderSkuNumber holding the same quantity, sku id and sku name as the receiver.
 */
package com.kotlin.base.data.protocol.order

/**
 * @description: 扩展
 **/

fun OrderSkuNumber.copyDeep(): OrderSkuNumber {
    var orderSkuNumber: OrderSkuNumber = OrderSkuNumber()
    orderSkuNumber.number = this.number
    orderSkuNumber.skuId = this.skuId
    orderSkuNumber.skuName = this.skuName
    return orderSkuNumber
}
