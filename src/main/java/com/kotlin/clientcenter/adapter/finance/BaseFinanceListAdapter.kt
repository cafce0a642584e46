package com.kotlin.clientcenter.adapter.finance

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

/**
 * @ClassName BaseFinanceListAdapter
 */
abstract class BaseFinanceListAdapter<T>(var layoutResId: Int, data: List<T> = mutableListOf())
    : BaseQuickAdapter<T,BaseViewHolder>(layoutResId, data){
}
