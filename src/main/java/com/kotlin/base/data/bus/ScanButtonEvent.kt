package com.kotlin.base.data.bus

/**
 * 扫码按钮设置已修改
 */
class ScanButtonEvent
