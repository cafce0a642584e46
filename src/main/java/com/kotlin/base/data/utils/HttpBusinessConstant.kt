package com.kotlin.base.data.utils

/**
 * Values repeat across groups (1 means quick mode, barcode unit, suggestion search and more), so
 * compare a field only against constants of its own group.
 */
object HttpBusinessConstant {

    /**
     * 获取已启用参数
     */
    val DISPLAY_ENABLE = 1

    /**
     * 快速加入加入商品清单
     */
    val SCAN_ADD_GOODS_MODE_QUICKLY = 1

    /**
     * Adds the full entry flow, the counterpart of SCAN_ADD_GOODS_MODE_QUICKLY.
     */
    val SCAN_ADD_GOODS_MODE_COMPLETELY = 2

    /**
     * 以条码单位扫码加入商品
     */
    val SCAN_UNIT_MODE_BARCODE = 1

    /**
     * 以默认销售单位扫码加入商品
     */
    val SCAN_UNIT_MODE_DEFAULT_SALE = 2

    /**
     * 建议檢索
     */
    val GOODS_SEARCH_MODE_SUGGESTION = 1

    /**
     * 直接檢索
     */
    val GOODS_SEARCH_MODE_STRAIGHTLY = 2

    /**
     * desc
     */
    val SORT_TYPE_DESC = "desc"
    /**
     *asc
     */
    val SORT_TYPE_ASC = "asc"

    /**
     * 用户自定义模板详情
     */
    val TEMPLATE_TYPE_ORDER_DETAIL: String = "OrderDetail"

    /**
     * 竖向盘点任务状态,完成
     */
    val TASK_STATUS_COMPLETE:Int=3

    /**
     * 格式化成字符Stringtrue
     */
    val STATUS_TRUE: String = "T"

    /**
     * 格式化成字符String false
     */
    val STATUS_FALSE: String = "F"

    /**
     *最新价格 value值为-1
     */
    val LAST_PRICE_ID: Long = -1L

    /**
     *债务类型 normal: 通常的 normal:1
     */
    val DEBIT_TYPE_NORMAL: Int = 1

    /**
     *债务类型 initial: 初期入力 initial:2
     */
    val DEBIT_TYPE_INITIAL:Int = 2
}
