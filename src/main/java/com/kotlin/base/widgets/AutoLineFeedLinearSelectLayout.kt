/*
 * Keeps at most one SelectTagView child selected at a time and tracks it by view id. Each
 * SelectTagView added directly to this layout gets an id if it lacks one and has
 * mChildOnCheckedChangeListener attached; the listener is cleared when the child is removed. A
 * manual change on a child unselects the previously selected child, records the new id and reports
 * to onSelectChangeListener. Non-manual changes only update the recorded id. getSelectId maps the
 * recorded id back to that child's String tag.
 */
package com.kotlin.base.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import com.kotlin.base.R

/**
 * Description: 单选的自动换行布局
 */
class AutoLineFeedLinearSelectLayout @JvmOverloads constructor(context: Context,
                                                               attrs: AttributeSet? = null,
                                                               defStyleAttr: Int = R.style.WarpLinearLayoutDefault) : AutoLineFeedLinearLayout(context, attrs, defStyleAttr) {

    var onSelectChangeListener: OnSelectChangeListener? = null

    /**
     * Read from the selectGroupId attribute; stays empty when the attribute is missing or attrs is
     * null.
     */
    var tagGroupId = ""

    /**
     * View id of the selected child, or -1 when none is selected.
     */
    private var selectedViewId = -1
    private val childHierarchyListener = ChildHierarchyListener()

    init {
        if (attrs != null) {
            val a = context.obtainStyledAttributes(attrs, R.styleable.WarpLinearSelectLayout)
            tagGroupId = a.getString(R.styleable.WarpLinearSelectLayout_selectGroupId) ?: ""
            a.recycle()
        }
        // Registers through super because the override below only stores a listener in
        // chainedListener, so outside listeners still run after the internal one.
        super.setOnHierarchyChangeListener(childHierarchyListener)
    }

    var mChildOnCheckedChangeListener: OnSelectTagListener = object : OnSelectTagListener {
        override fun onSelected(selectTagView: SelectTagView, isSelected: Boolean, tag: String, isManuallyChanged: Boolean) {
            if (isManuallyChanged) {
                // Reselecting the child that is already selected skips this step, so a view is
                // never unselected here by its own change.
                if (selectedViewId != -1 && selectedViewId != selectTagView.id) {
                    setChildSelectedSilently(selectedViewId, false)
                }
                notifySelectChangeListener(selectTagView, tag, isSelected)
            } else if (isSelected) {
                selectedViewId = selectTagView.id
            } else if (selectedViewId == selectTagView.id) {
                selectedViewId = -1
            }
        }
    }

    override fun setOnHierarchyChangeListener(listener: ViewGroup.OnHierarchyChangeListener?) {
        childHierarchyListener.chainedListener = listener
    }

    private fun notifySelectChangeListener(selectTagView: SelectTagView, tag: String, isSelected: Boolean) {
        if (!isSelected) {
            selectedViewId = -1
        } else {
            selectedViewId = selectTagView.id
        }
        onSelectChangeListener?.onTagSelectionChanged(selectTagView, isSelected, tag)
    }

    private fun setChildSelectedSilently(childId: Int, isChecked: Boolean) {
        val child = findViewById<View>(childId) as? SelectTagView
        child?.setSelectWithoutBoardCast(isChecked)
    }

    private inner class ChildHierarchyListener : ViewGroup.OnHierarchyChangeListener {
        var chainedListener: ViewGroup.OnHierarchyChangeListener? = null

        override fun onChildViewAdded(parent: View, child: View) {
            if (parent === this@AutoLineFeedLinearSelectLayout && child is SelectTagView) {
                var id = child.id
                // generate a id for this child
                if (id == View.NO_ID) {
                    // A real id lets setChildSelectedSilently and getSelectId find the child again
                    // with findViewById.
                    id = View.generateViewId()
                    child.setId(id)
                }
                // If several children arrive already selected, the last one added becomes the
                // recorded selection.
                if (child.isSelect) {
                    selectedViewId = id
                }
                child.onSelectChangeWidgetListener = mChildOnCheckedChangeListener
            }
            chainedListener?.onChildViewAdded(parent, child)
        }

        override fun onChildViewRemoved(parent: View, child: View) {
            if (parent === this@AutoLineFeedLinearSelectLayout && child is SelectTagView) {
                child.onSelectChangeWidgetListener = null
            }
            chainedListener?.onChildViewRemoved(parent, child)
        }
    }

    /**
     * Returns null when nothing is selected, when the id no longer resolves to a view, or when
     * that view's tag is not a String.
     */
    fun getSelectId(): String? {
        if (selectedViewId != -1) {
            selectedViewId.let {
                val selectTag = this@AutoLineFeedLinearSelectLayout.findViewById<View>(selectedViewId)?.tag
                if (selectTag is String) {
                    return selectTag
                }
            }
        }
        return null
    }
}
