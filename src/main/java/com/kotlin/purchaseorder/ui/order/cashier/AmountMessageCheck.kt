package com.kotlin.purchaseorder.ui.order.cashier

import android.text.Editable

/**************************************
 *  留言区输入检查，始终允许
 *
 *************************************/
val AmountMessageCheck: (String?, String?, Editable?) -> Boolean = { _, _, _ ->
    true
}
