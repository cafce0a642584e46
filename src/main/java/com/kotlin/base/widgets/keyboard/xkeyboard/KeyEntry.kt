package com.kotlin.base.widgets.keyboard.xkeyboard

/**
 * 按键内容
 */
class KeyEntry(
    var code: Int?,
    var label: String?
)
