/*
 * Stores the print switch state under the "ORDER_PRINT" preference each time the user toggles it.
 */
package com.kotlin.purchaseorder.ui.order.cashier

import android.widget.CompoundButton
import com.kotlin.base.utils.AppPrefsUtils

// 打印开关回调
class PrintSwitchListener : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        AppPrefsUtils.putBoolean("ORDER_PRINT", isChecked)
    }
}
