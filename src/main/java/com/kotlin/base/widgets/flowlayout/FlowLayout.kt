package com.kotlin.base.widgets.flowlayout

import android.content.Context
import android.util.AttributeSet
import com.kotlin.base.widgets.AutoLineFeedLinearLayout

/**
 * 流式布局：子视图从左到右排列，一行放不下时换行（与 AutoLineFeedLinearLayout 同一布局）
 */
open class FlowLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    AutoLineFeedLinearLayout(context, attrs, defStyleAttr)
