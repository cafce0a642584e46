package com.kotlin.base.widgets

import androidx.recyclerview.widget.RecyclerView

/**
 * 线性列表的间距装饰，子类按位置重写 getItemOffsets；默认不留间距
 */
open class LinearRvItemDecoration : RecyclerView.ItemDecoration()
