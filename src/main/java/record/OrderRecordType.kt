/*
 * Maps a numeric order record type to its display label. Codes 1 to 14 each have a label. Any
 * other value, such as 0 or 15, falls to the else branch and returns an empty string.
 */
package record

object OrderRecordType {
    fun getRecordTypeName(recordType: Int): String {
        return when (recordType) {
            1 -> "创建订单"
            2 -> "修改订单"
            3 -> "取消订单"
            4 -> "订单收款"
            5 -> "订单退款"
            6 -> "余额充值"
            7 -> "余额抵扣"
            8 -> "核销收款"
            9 -> "余额清账"
            10 -> "余额退款"
            11 -> "余额核销"
            12 -> "初始余额"
            13 -> "支付到余额"
            14 -> "初始欠款"
            else -> ""
        }
    }

}
