package com.kotlin.base.widgets

/**
 * Callback fired after a tag's selection changes; isSelected is the new state.
 */
interface OnTagSelectionListener {
    /**
     * Triggered when the selection state of a tag has been changed.
     *
     * @param selectTagView The SelectTagView which triggers the event;
     * @param isSelected    The selection state of the tag, true is selected, otherwise false
     * @param tag           the tag whose selection state changed;
     */
    fun onTagSelectionChanged(selectTagView: SelectTagView, isSelected: Boolean, tag: String)
}

/** The selection callback under the name the select layouts and unit popups use. */
typealias OnSelectChangeListener = OnTagSelectionListener
