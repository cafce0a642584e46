/*
 * Shared print constants: paper widths, numeric template type codes, a default receipt body width,
 * and string flags that choose how package specs and barcodes show units.
 */
package com.kotlin.business.data.print

object PrintConstant {
    //纸张大小
    const val SIZE_58 = 58
    const val SIZE_80 = 80
    const val SIZE_110 = 110
    const val SIZE_120 = 120
    const val SIZE_241 = 241
    const val SIZE_A5 = 655
    //模板类型
    const val TEMPLATE_TYPE_SALE = 1
    const val TEMPLATE_TYPE_PURCHASE = 2
    const val TEMPLATE_TYPE_STATEMENT = 3
    const val TEMPLATE_TYPE_TRANSFER = 4
    const val TEMPLATE_TYPE_OUT = 5
    const val TEMPLATE_TYPE_SALE_ELECTRONIC = 6
    const val TEMPLATE_TYPE_PURCHASE_ELECTRONIC = 7
    const val TEMPLATE_TYPE_RECEIPT = 8
    const val TEMPLATE_TYPE_IN = 9
    /**
     * This width is a String, unlike the Int paper sizes above.
     */
    const val RECEIPT_TEMPLATE_BODY_DEFAULT_WIDTH = "30"
    //打印参数
    const val PACKAGE_SPEC_SHOW_UNIT = "1" //包装规格打印，基本单位
    const val PACKAGE_SPEC_NOT_SHOW_UNIT = "0"//包装规格没有打印，基本单位
    const val BARCODE_TYPE_ADD_CART_UNIT = "1"//条码打印加车单位
    const val BARCODE_TYPE_BASE_UNIT = "2"//条码打印基本单位
}
