package com.kotlin.goodscenter.ui.create.scan

import com.kotlin.base.utils.DateUtils
import com.kotlin.base.widgets.keyboard.KeyPressListener
import com.kotlin.base.widgets.keyboard.SecurityEditText

class KeyPressHandler : KeyPressListener {
    override fun onKeyPress(key: Int, num: String?, edCode: SecurityEditText?) {
        // Key code and num are ignored; all input handling goes to DateUtils.
        DateUtils.handleKeyInput(edCode)
    }
}
