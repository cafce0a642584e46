package com.kotlin.altaria.bean

/**
 * description：打印 适配 自定义数据
 */
data class PrintConfigCustomValue (var optionValue: String?, var optionTitle: String?)
