package com.kotlin.base.data.protocol.itembean

/**
 * 类似Spinner 选择项 item bean
 */
class SpinnerSelectItemBean(curerntTag: Any? = null, groupId: CharSequence? = null,  data: Any? = null, showBottomLine: Boolean = false,
    var titleText: String ? =null,var editValue: String? =null,var operator: String? =null ) :
     BaseSelectItemBean(curerntTag, groupId,data,showBottomLine = showBottomLine )
