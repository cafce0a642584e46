/*
 * Callback receiving a SelectTagView, its selected state, its tag and the notify flag.
 */
package com.kotlin.base.widgets

interface OnSelectTagListener {

    fun onSelected(view: SelectTagView, isSelected: Boolean, tag: String,notify: Boolean)

}
