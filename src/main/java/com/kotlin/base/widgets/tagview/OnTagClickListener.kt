/*
 * Two callback types TagView uses, each given the tag's index and object.
 */
package com.kotlin.base.widgets.tagview

/** 点击标签 */
interface OnTagClickListener {
    fun onTagClick(position: Int, tag: Tag)
}

/** 点击标签的删除图标 */
interface OnTagDeleteListener {
    fun onTagDeleted(position: Int, tag: Tag)
}
