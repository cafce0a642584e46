/*
 * Maps printer paper sizes, shown in mm except for the A5 code 655, to template indexes, page
 * sizes and labels. Also maps template type codes to display names.
 */
package com.kotlin.business.utils

import com.kotlin.base.utils.Size

/**
 * 打印模板：尺寸映射、模板名称、页面尺寸。
 */
object PrintTemplateUtils {

    /**
     * Null and unknown sizes map to index 0. 120, 241 and 655 share index 1.
     */
    fun sizeToTemplateIndex(size: Int?): Int = when (size) {
        110 -> 3
        80 -> 4
        120, 241, 655 -> 1
        58 -> 5
        else -> 0
    }

    /**
     * Receipt widths get the larger pages, with 80 and 110 sharing one size. Every other size,
     * null included, gets 150×52.
     */
    fun getPageSize(size: Int?): Size = when (size) {
        80, 110 -> Size(390, 260)
        58 -> Size(220, 220)
        else -> Size(150, 52)
    }

    fun getTemplateName(templateType: Int): String = when (templateType) {
        1 -> "销售订单打印模板"
        2 -> "采购订单打印模板"
        3 -> "对账单模板"
        4 -> "调拨单打印模板"
        5 -> "出库单打印模板"
        6 -> "销售电子单模板"
        7 -> "采购电子单模板"
        8 -> "收款单模板"
        9 -> "入库单打印模板"
        else -> "打印模板"
    }

    /** 尺寸显示文案 */
    fun formatSizeLabel(size: Int?): String = when (size) {
        // Every other size, including 120 and 241, is labelled with its number plus "mm".
        655 -> "A5"
        else -> "${size}mm"
    }

    /** 是否小票纸宽 */
    fun isReceiptWidth(size: Int?): Boolean =
        size == 80 || size == 110 || size == 58
}
