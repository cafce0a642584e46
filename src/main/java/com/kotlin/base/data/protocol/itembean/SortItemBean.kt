/*
 * Selectable sort option item that adds no behaviour of its own; it passes every constructor
 * argument straight to BaseSelectItemBean.
 */
package com.kotlin.base.data.protocol.itembean

/**
 * Here data is the eighth parameter but goes third to the superclass, so named arguments avoid
 * mix-ups.
 */
class SortItemBean(curerntTag: Any? = null, groupId: CharSequence? = null, isSelect: Boolean = false, canMultSelect: Boolean = false,
                   value: String? = null, sortUpSelect: Boolean = false, sortDownSelect: Boolean = false, data: Any? = null,
                   showBottomLine: Boolean = false
) :
    BaseSelectItemBean(curerntTag, groupId,data,isSelect,canMultSelect,value,sortUpSelect,sortDownSelect,showBottomLine)
