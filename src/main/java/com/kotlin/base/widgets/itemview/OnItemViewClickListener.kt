/*
 * Callback that receives a select item view and its bean; either argument may be null.
 */
package com.kotlin.base.widgets.itemview

import com.kotlin.base.data.protocol.itembean.BaseSelectItemBean

interface OnItemViewClickListener<T : BaseSelectItemBean> {
    fun onItemViewClick(view: BaseSelectEventItemView<T>?, baseItemBean: T?)
}
