/*
 * Maps the integer codes of batch write-off types to their labels. The companion lookup scans the
 * entries in declaration order.
 */
package com.kotlin.business.data.finance

/**批量核销类型枚举*/
enum class BatchReceiptType(
    var key : Int,
    var value : String ) {

    receiptTypeIdList(1, "核销指定订单"),
    receiptTypeTimeAsc(2, "按时间正序自动核销"),
    receiptTypeTimeDesc(3, "按时间倒序自动核销");

    /**BatchReceiptType对象的伴生对象*/
    companion object{
        /**通过key获取对象，找不到时返回receiptTypeIdList*/
        fun getBatchReceiptTypeByKey(key : Int?) : BatchReceiptType {
            for (item in values()) {
				if (key != null) {
					if(key == item.key) {
						return item
					}
				}
            }
            // A null key or an unmatched key, such as 5, falls through to here, so the lookup
            // never returns null.
            return receiptTypeIdList
        }
    }
}
