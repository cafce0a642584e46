package com.kotlin.goodscenter.ui.create.scan

import com.kotlin.business.utils.clearEditText
import com.kotlin.base.widgets.keyboard.KeyPressListener
import com.kotlin.base.widgets.keyboard.SecurityEditText

class KeyPressHandler : KeyPressListener {
    override fun onKeyPress(key: Int, num: String?, edCode: SecurityEditText?) {
        // Key code and num are ignored; every key press hands the field to clearEditText.
        edCode?.clearEditText()
    }
}
