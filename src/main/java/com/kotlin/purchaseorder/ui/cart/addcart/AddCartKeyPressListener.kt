/*
 * Forwards each secure-keyboard key press to DateUtils.handleSecurityKeyPress, passing along only
 * the edit field, which may be null.
 */
package com.kotlin.purchaseorder.ui.cart.addcart

import com.kotlin.base.utils.DateUtils
import com.kotlin.base.widgets.keyboard.SecurityEditText

class AddCartKeyPressListener : com.kotlin.base.widgets.keyboard.KeyPressListener {
    override fun onKeyPress(key: Int, value: String?, edit: SecurityEditText?) {
        DateUtils.handleSecurityKeyPress(edit)
    }
}
