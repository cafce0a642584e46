/*
 * Key listener that hides the security keyboard on every key press, whatever the key or value.
 */
package com.kotlin.ordercenter.ui.cart.addcart

import com.kotlin.base.widgets.keyboard.KeyPressListener
import com.kotlin.base.widgets.keyboard.SecurityEditText

class HideKeyboardKeyPressListener : KeyPressListener {
    override fun onKeyPress(key: Int, value: String?, edit: SecurityEditText?) {
        edit?.hideKeyboard()
    }
}
