/*
 * Backs an editable, reorderable list of attribute options. Each row's EditText writes its text
 * back into the bound item's value as the user types. Pressing Next on the last row appends an
 * empty AttrOptionItem. Touching the drag handle starts a SwipeRecyclerView drag. The delete image
 * is registered as a child click, so removal goes to the adapter's item-child-click listener.
 */
package com.kotlin.goodscenter.adapter

import android.text.Editable
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.kotlin.goodscenter.R
import com.yanzhenjie.recyclerview.SwipeRecyclerView
import option.AttrOptionItem

class AttrModifyAdapter : BaseQuickAdapter<AttrOptionItem, BaseViewHolder>(R.layout.item_rv_attr_modify) {

    override fun convert(helper: BaseViewHolder, item: AttrOptionItem) {
        val adapter = this
        helper.addOnClickListener(R.id.imgViewDelete)
        helper.setText(R.id.etName, item.value)
        helper.setVisible(R.id.tvRepeatHint, item.isRepeat)
        val editText = helper.getView<EditText>(R.id.etName)
        // drop the watcher of the previous binding before adding a new one
        val textWatcher = editText.getTag(R.id.et_tag_text_change)
        if (textWatcher is TextWatcher) {
            editText.removeTextChangedListener(textWatcher)
        }
        // The watcher is stored in the view tag so that the next bind of this recycled EditText
        // can find and remove it. Without that, old watchers would keep writing into other items.
        val itemTextWatcher = ItemTextWatcher(helper)
        editText.setTag(R.id.et_tag_text_change, itemTextWatcher)
        editText.addTextChangedListener(itemTextWatcher)
        editText.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_NEXT && helper.layoutPosition == adapter.data.lastIndex) {
                adapter.addData(AttrOptionItem())
            }
            // Returning false leaves the action unconsumed, so the keyboard's default Next
            // handling still runs.
            return@setOnEditorActionListener false
        }

        helper.getView<View>(R.id.imgViewDrag).setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                (adapter.recyclerView as SwipeRecyclerView).startDrag(helper)
            }
            // The touch is not consumed, so the handle view still gets its normal events.
            return@setOnTouchListener false
        }
    }

    inner class ItemTextWatcher(var helper: BaseViewHolder) : TextWatcher {

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

        }

        override fun afterTextChanged(s: Editable) {
            // The item is looked up by the row's layout position at the time of the change. After
            // a drag reorders rows, the write goes to the item now at that position. The ?. skips
            // the write when getItem returns null.
            getItem(helper.layoutPosition)?.value = s.toString()
        }
    }
}
