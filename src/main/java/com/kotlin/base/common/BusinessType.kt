package com.kotlin.base.common

/**
 * 业务类型常量
 * 用于区分不同场景的业务（销售、进货、盘存等）
 */
object BusinessType {
    /** 销售 */
    const val SALES = "sales"

    /** 进货 */
    const val PURCHASE = "purchase"

    /** 盘存 */
    const val STOCK = "stock"
}
