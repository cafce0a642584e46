/*
 * Turns numeric codes from HttpBusinessConstant into text: a goods status becomes a Chinese
 * warning tip, and a billing type becomes an order-type string. Any code it does not match gives
 * an empty string.
 */
package com.kotlin.goodscenter.ui.create.scan.stock

object HttpBusinessUtil {
    //1:正常  2:已删除  3:未上架  4:数据变化
    fun getGoodsTips(goodsStatus: Int): String {
        // GOODS_STATUS_NORMAL (1) falls through to else, so a normal item gets an empty tip, the
        // same as an unknown code.
        return when (goodsStatus) {
            HttpBusinessConstant.GOODS_STATUS_DATA_CHANGED -> {
                "资料发生变化"
            }
            HttpBusinessConstant.GOODS_STATUS_NOT_ON_SHELF -> {
                "商城已下架"
            }
            HttpBusinessConstant.GOODS_STATUS_DELETED -> {
                "已删除"
            }
            else -> {
                ""
            }
        }
    }

    /*1 调货 2出库单 3 入库单*/
    fun getOrderType(receiptsType: Int): String {
        // Example: 2 (BILLING_TYPE_OUT) yields "stockOut", while 0 yields "".
        return when (receiptsType) {
            HttpBusinessConstant.BILLING_TYPE_IN -> {
                HttpBusinessConstant.ORDER_TYPE_STOCK_IN
            }
            HttpBusinessConstant.BILLING_TYPE_OUT -> {
                HttpBusinessConstant.ORDER_TYPE_STOCK_OUT
            }
            HttpBusinessConstant.BILLING_TYPE_TRANSFERRING -> {
                HttpBusinessConstant.ORDER_TYPE_TRANSFER
            }
            else -> {
                ""
            }
        }
    }

}
