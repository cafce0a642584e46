/*
 * Turns a document status code into a Chinese label, either worded for the billing type or in the
 * generic confirmed, pending or cancelled form.
 */
package com.zenvidex.xstore.talrinor.home.data.network

object StockStatusUtil {
    /**
     * Checks the billing type first, then the status. For type 3 (stock in), status 2 gives 已入库
     * and status 1 gives 待入库. Type 2 (stock out) uses the 出库 wording, and type 1 (transfer) uses
     * the generic words. Cancelled status 3 is 已取消 for all three types. An unknown type or status
     * leaves the empty default.
     */
    fun getStatusStr(status: Int, receiptsType: Int): String {
        //1待确认2已确认3已取消
        var statusStr = ""
        if (receiptsType == HttpBusinessConstant.BILLING_TYPE_TRANSFERRING) {//调拨
            if (status == HttpBusinessConstant.RECEIPTS_STATUS_CONFIRMED) {//已确认
                statusStr = "已确认"
            } else if (status == HttpBusinessConstant.RECEIPTS_STATUS_TO_BE_CONFIRMED) {//待确认
                statusStr = "待确认"
            } else if (status == HttpBusinessConstant.RECEIPTS_STATUS_CANCELED) {//已取消
                statusStr = "已取消"
            }
        } else if (receiptsType == HttpBusinessConstant.BILLING_TYPE_OUT) {//出库
            if (status == HttpBusinessConstant.RECEIPTS_STATUS_CONFIRMED) {//已确认
                statusStr = "已出库"
            } else if (status == HttpBusinessConstant.RECEIPTS_STATUS_TO_BE_CONFIRMED) {//待确认
                statusStr = "待出库"
            } else if (status == HttpBusinessConstant.RECEIPTS_STATUS_CANCELED) {//已取消
                statusStr = "已取消"
            }
        } else if (receiptsType == HttpBusinessConstant.BILLING_TYPE_IN) {//入库
            if (status == HttpBusinessConstant.RECEIPTS_STATUS_CONFIRMED) {//已确认
                statusStr = "已入库"
            } else if (status == HttpBusinessConstant.RECEIPTS_STATUS_TO_BE_CONFIRMED) {//待确认
                statusStr = "待入库"
            } else if (status == HttpBusinessConstant.RECEIPTS_STATUS_CANCELED) {//已取消
                statusStr = "已取消"
            }
        }
        return statusStr
    }

    /**
     * Ignores the billing type and gives the same labels as the transfer branch above, or an empty
     * string for any other code.
     */
    fun getStatusStr(status: Int): String {
        //1待确认2已确认3已取消
        var statusStr = ""
        if (status == HttpBusinessConstant.RECEIPTS_STATUS_CONFIRMED) {//已确认
            statusStr = "已确认"
        } else if (status == HttpBusinessConstant.RECEIPTS_STATUS_CANCELED) {//已取消
            statusStr = "已取消"
        } else if (status == HttpBusinessConstant.RECEIPTS_STATUS_TO_BE_CONFIRMED) {//待确认
            statusStr = "待确认"
        }
        return statusStr
    }
}
