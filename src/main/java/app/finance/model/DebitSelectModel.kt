package app.finance.model

import java.util.ArrayList

/**
 * 回笼款详情 选择欠款：抵消金额与所选欠款ID
 */
data class DebitSelectModel(
    var mAmount: Double = 0.0,
    var selectDebitIds: ArrayList<String>? = ArrayList(),
)
