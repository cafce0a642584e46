/*
 * Generic contract for finance list results: a nullable item list plus a nullable count.
 */
package com.kotlin.business.data.finance.base

import java.util.ArrayList

interface BaseFinanceListInfoBean<T> {

    /**
     * 获取所有数据
     */
    val dataList: ArrayList<T>?

    /**
     * 获取当前列表数量
     */
    val dataCount: Long?
}
