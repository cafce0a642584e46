package com.kotlin.base.widgets.keyboard

/**
 * 常量
 */
private const val TAG = "SecurityKeyboard"
