/*
 * Acts as a check on the original text, the new text and the editable, and it accepts every input.
 */
package com.kotlin.ordercenter.ui.order.cashier

import android.text.Editable

object AmountMessageFilter : (String?, String?, Editable?) -> Boolean {
    override fun invoke(
        originInput: String?,
        inputString: String?,
        editable: Editable?
    ): Boolean {
        // 不做校验，全部放行
        return true
    }
}
