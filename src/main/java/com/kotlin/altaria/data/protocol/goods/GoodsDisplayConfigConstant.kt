package com.kotlin.altaria.data.protocol.goods

/**
 * Describe :商品配置常量类
 */
object GoodsDisplayConfigConstant {
    //商品展示条形码
    //基本单位
    val DISPLAY_BARCODE_TYPE_BASE_UNIT = 1
    //中间单位
    val DISPLAY_BARCODE_TYPE_MIDDLE_UNIT = 2
    //大单位
    val DISPLAY_BARCODE_TYPE_LARGE_UNIT = 3


    //列表布局样式
    //合并展示
    val STORE_LIST_VIEW_LAYOUT_STYLE_MERGE_DISPLAY = 1
    //不合并展示
    val STORE_LIST_VIEW_LAYOUT_STYLE_NOT_MERGE_DISPLAY = 2

}
