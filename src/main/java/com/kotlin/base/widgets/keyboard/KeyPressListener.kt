package com.kotlin.base.widgets.keyboard

/**
 * 按键点击监听
 */
interface KeyPressListener {
    /**
     * 按键点击回调
     *
     * @param key   按键码
     * @param value 字符值
     * @param edit  当前聚焦EdiText
     */
    fun onKeyPress(
        key: Int, value: String? = null, edit: SecurityEditText?
    )
}

/** The key listener under the names the sku list and JD import dialogs use. */
typealias OnKeyPressListener = KeyPressListener
typealias SecurityKeyListener = KeyPressListener
