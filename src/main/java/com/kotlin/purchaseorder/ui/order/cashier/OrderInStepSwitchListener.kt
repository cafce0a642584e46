/*
 * Writes the order-linked-stock switch state to the "orderInStepLibrary" preference each time the
 * switch is toggled.
 */
package com.kotlin.purchaseorder.ui.order.cashier

import com.kotlin.base.utils.AppPrefsUtils
import com.suke.widget.SwitchButton

//订单联动库存
class OrderInStepSwitchListener : SwitchButton.OnCheckedChangeListener {
    override fun onCheckedChanged(view: SwitchButton?, isChecked: Boolean) {
        AppPrefsUtils.putBoolean("orderInStepLibrary", isChecked, false)
    }
}
