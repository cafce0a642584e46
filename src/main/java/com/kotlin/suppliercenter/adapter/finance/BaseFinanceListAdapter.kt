/*
 * Shared base for the finance list adapters; it passes one row layout and an optional starting
 * list to BaseQuickAdapter.
 */
package com.kotlin.suppliercenter.adapter.finance

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

abstract class BaseFinanceListAdapter<T>(
    var layoutResId: Int,
    data: List<T> = ArrayList()
): BaseQuickAdapter<T, BaseViewHolder>(layoutResId, data)
