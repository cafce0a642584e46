/*
 * Tracks one selected SelectTagView among the layout's direct children. A hierarchy listener
 * installed at construction gives each added tag child an id if it has none, records it as
 * selected if it already is, and hands it the shared mChildOnCheckedChangeListener; removal
 * detaches that callback. When a child reports with notify set, the previous child is deselected
 * silently through setSelectWithoutBoardCast and onSelectChangeListener is told; without notify
 * only the stored id changes. selectId holds the selected child's view id, or -1 for none.
 */
package com.kotlin.base.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

class LinearSelectLayout @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {
    /**
     * View id of the selected tag child, or -1 for none; init sets it to -1 right after installing
     * the listener.
     */
    private var selectId = 0

    init {
        // Installed before any child is added, so tags inflated from XML also pass through it.
        super.setOnHierarchyChangeListener(ChildHierarchyListener())
        this.selectId = -1
    }

    private inner class ChildHierarchyListener : ViewGroup.OnHierarchyChangeListener {
        private var delegate: ViewGroup.OnHierarchyChangeListener? = null
        override fun onChildViewAdded(parent: View, child: View) {
            if (parent === this@LinearSelectLayout && child is SelectTagView) {
                var id = child.id
                // A child without an id gets a generated one, because selectId and findViewById
                // can only find children by id.
                if (id == View.NO_ID) {
                    id = View.generateViewId()
                    child.id = id
                }
                if (child.isSelect) {
                    selectId = id
                }
                child.onSelectChangeWidgetListener = mChildOnCheckedChangeListener
            }
            if (delegate != null) {
                delegate!!.onChildViewAdded(parent, child)
            }
        }

        override fun onChildViewRemoved(parent: View, child: View) {
            if (parent === this@LinearSelectLayout && child is SelectTagView) {
                child.onSelectChangeWidgetListener = null
            }
            if (delegate != null) {
                delegate!!.onChildViewRemoved(parent, child)
            }
        }
    }

    var tagGroupId = ""
    var onSelectChangeListener: OnSelectChangeListener? = null
    var mChildOnCheckedChangeListener: OnSelectTagListener = object : OnSelectTagListener {
        override fun onSelected(view: SelectTagView, isSelected: Boolean, tag: String, notify: Boolean) {
            if (notify) {

                // The old child is cleared silently so its change does not come back into this
                // callback; a view re-reporting itself is left alone.
                if (selectId != -1 && selectId != view.id) {
                    updateChildChecked(selectId, false)
                }
                notifySelectChange(view, tag, isSelected)
            } else {
                if (isSelected) {
                    selectId = view.id
                }
            }
        }
    }

    private fun notifySelectChange(view: SelectTagView, tag: String, isSelected: Boolean) {
        if (!isSelected) {
            selectId = -1
        } else {
            selectId = view.id
        }
        if (onSelectChangeListener != null) {
            onSelectChangeListener!!.onTagSelectionChanged(view, isSelected, tag)
        }
    }

    private fun updateChildChecked(viewId: Int, selected: Boolean) {
        // Searches descendants by id; an id that no longer matches a SelectTagView is ignored.
        val view = findViewById<View>(viewId)
        if (view is SelectTagView) {
            view.setSelectWithoutBoardCast(selected)
        }
    }

    /**
     * Returns the selected child's tag, not its id; null when nothing is selected, the view is
     * gone or its tag is not a String.
     */
    fun getSelectId(): String? {
        return if (selectId != -1) findViewById<View>(selectId)?.tag as? String else null
    }

    /**
     * Stores a raw view id without changing any child's selected state.
     */
    fun setSelectId(selectId: Int) {
        this.selectId = selectId
    }
}
