package com.kotlin.goodscenter.weiget.unit

import com.kotlin.base.utils.DateUtils
import com.kotlin.base.widgets.keyboard.KeyPressListener
import com.kotlin.base.widgets.keyboard.SecurityEditText

/**
 * Hands every key press of the security keyboard on to the edit field's keyboard handling.
 */
class KeyboardHideListener : KeyPressListener{
    /**
     * The code and value are ignored; every key press goes to the keyboard hide call.
     */
    override fun onKeyPress(code: Int, value: String?, edit: SecurityEditText?) {
        edit?.hideKeyboard()
    }
}
