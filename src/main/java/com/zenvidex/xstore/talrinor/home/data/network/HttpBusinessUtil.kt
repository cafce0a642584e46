/*
 * Maps goods status and billing type codes from HttpBusinessConstant to display tips and orderType
 * strings.
 */
package com.zenvidex.xstore.talrinor.home.data.network

object HttpBusinessUtil {

    /**
     * Only statuses 4, 3 and 2 get a tip; normal status 1 and unknown codes return an empty
     * string.
     */
    fun getGoodsTips(goodsStatus: Int): String {
        if (goodsStatus == HttpBusinessConstant.GOODS_STATUS_DATA_CHANGED) {
            return "资料发生变化"
        } else if (goodsStatus == HttpBusinessConstant.GOODS_STATUS_NOT_ON_SHELF) {
            return "商城已下架"
        } else if (goodsStatus == HttpBusinessConstant.GOODS_STATUS_DELETED) {
            return "已删除"
        }
        return ""
    }

    /**
     * Billing type 3 maps to stockIn, 2 to stockOut and 1 to transfer; any other value returns an
     * empty string.
     */
    fun getOrderType(receiptsType: Int): String {
        if (receiptsType == HttpBusinessConstant.BILLING_TYPE_IN) {
            return HttpBusinessConstant.ORDER_TYPE_STOCK_IN
        } else if (receiptsType == HttpBusinessConstant.BILLING_TYPE_OUT) {
            return HttpBusinessConstant.ORDER_TYPE_STOCK_OUT
        } else if (receiptsType == HttpBusinessConstant.BILLING_TYPE_TRANSFERRING) {
            return HttpBusinessConstant.ORDER_TYPE_TRANSFER
        }
        return ""
    }
}
