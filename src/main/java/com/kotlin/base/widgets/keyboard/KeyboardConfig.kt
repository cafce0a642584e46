/*
 * Holds the keyboard display options: colors for pressed and normal keys, which of the number,
 * letter and symbol layouts are enabled, and the layout shown first. The properties can be read
 * publicly but are written only through the setters. Each setter returns this so that calls can be
 * chained.
 */
package com.kotlin.base.widgets.keyboard

import android.graphics.Color

/**
 * 键盘配置
 */
class KeyboardConfig {
    /** 按压颜色  */
    var selectedColor = 0xFF66AEFF.toInt()
        private set

    /** 一般（默认）颜色  */
    var unselectedColor = Color.BLACK
        private set

    /** 是否启用数字键盘  */
    var isNumberEnabled = true
        private set

    /** 是否启用字母键盘  */
    var isLetterEnabled = true
        private set

    /** 是否启用符号键盘  */
    var isSymbolEnabled = true
        private set
    /**
     * Defaults to the letter layout. Nothing here checks that the chosen type is also enabled.
     */
    var defaultKeyboardType: KeyboardType =
        KeyboardType.LETTER
        private set

    fun setSelectedColor(selectedColor: Int): KeyboardConfig {
        this.selectedColor = selectedColor
        return this
    }

    fun setUnselectedColor(unselectedColor: Int): KeyboardConfig {
        this.unselectedColor = unselectedColor
        return this
    }

    fun setNumberEnabled(numberEnabled: Boolean): KeyboardConfig {
        isNumberEnabled = numberEnabled
        return this
    }

    fun setLetterEnabled(letterEnabled: Boolean): KeyboardConfig {
        isLetterEnabled = letterEnabled
        return this
    }

    fun setSymbolEnabled(symbolEnabled: Boolean): KeyboardConfig {
        isSymbolEnabled = symbolEnabled
        return this
    }

    fun setDefaultKeyboardType(defaultKeyboardType: KeyboardType): KeyboardConfig {
        this.defaultKeyboardType = defaultKeyboardType
        return this
    }

}
