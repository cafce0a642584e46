/*
 * Saves the state of each switch toggle under the orderOutStepLibrary preference key, so the
 * latest state persists.
 */
package com.kotlin.ordercenter.ui.order.cashier

import com.kotlin.base.utils.AppPrefsUtils
import com.suke.widget.SwitchButton

class OrderOutStepSwitchListener : SwitchButton.OnCheckedChangeListener {

    override fun onCheckedChanged(view: SwitchButton?, isChecked: Boolean) {
        AppPrefsUtils.putBoolean("orderOutStepLibrary", isChecked, false)
    }
}
