/*
 * Groups numeric business error codes as Long constants, each named for the condition it signals.
 */
package com.kotlin.base.data.utils

object HttpErrorCode {

    val ERROR_CODE_SALE_LIMIT: Long = 111002801

    /**
     * 在庫不足
     */
    val ERROR_CODE_STOCK_NOT_ENOUGH: Long = 111004008

    /**
     *仓库状态不可用
     */
    val ERROR_CODE_WAREHOUSE_UNAVAILABLE: Long = 111004003
}
