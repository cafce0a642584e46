/*
 * Edits a list of CategoryItem names. Each row's EditText writes its text back into the item at
 * that row's current position through ItemNameWatcher. Pressing the keyboard's next action on the
 * last row appends a blank CategoryItem, up to 1000 items. The delete icon is registered as a
 * child click for the adapter's listener, and each item's duplicated flag shows or hides the
 * repeat hint.
 */
package com.kotlin.goodscenter.adapter

import android.text.Editable
import android.text.TextWatcher
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.kotlin.base.utils.ToastUtils
import com.kotlin.goodscenter.R
import model.CategoryItem

class CategoryCreateAdapter() : BaseQuickAdapter<CategoryItem, BaseViewHolder>(R.layout.item_rv_category_add) {
    override fun convert(helper: BaseViewHolder, item: CategoryItem) {
        with(helper) {
            addOnClickListener(R.id.imgViewDelete)
            setText(R.id.etName, item.name)
            setVisible(R.id.tvRepeatHint, item.duplicated)
            val etName = getView<EditText>(R.id.etName)
            // The watcher is kept in a view tag so a recycled EditText drops the one from its
            // earlier binding before a new one is added. Without this, one field would gain a
            // watcher on each bind.
            val tag = etName.getTag(R.id.et_tag_text_change)
            if (tag != null && tag is TextWatcher) {
                etName.removeTextChangedListener(tag)
            }
            val watcher = ItemNameWatcher(helper)
            etName.setTag(R.id.et_tag_text_change, watcher)
            etName.addTextChangedListener(watcher)
            etName.setOnEditorActionListener { _, actionId, event ->
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    // Only the last row appends. With 999 items a 1000th is added, and at 1000 a
                    // toast is shown instead.
                    if (helper.layoutPosition == this@CategoryCreateAdapter.data.lastIndex) {
                        if (data.size < 1000) {
                            this@CategoryCreateAdapter.addData(CategoryItem())
                        } else {
                            ToastUtils.showMessage("\u6700\u591a\u53ef\u6dfb\u52a01000\u4e2a\u5206\u7c7b")
                        }
                    }
                }
                // Returning false leaves the keyboard's default handling of the action in place.
                return@setOnEditorActionListener false
            }
        }
    }

    inner class ItemNameWatcher(private var viewHolder: BaseViewHolder) : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        }

        override fun afterTextChanged(s: Editable) {
            // The position is read when the text changes rather than when the watcher is made, so
            // it follows the row if it moves. A position with no item makes getItem return null
            // and the write is skipped.
            val pos = viewHolder.layoutPosition
            this@CategoryCreateAdapter.getItem(pos)?.name = s.toString()
        }

        fun getViewHolder(): BaseViewHolder {
            return viewHolder
        }

        fun setViewHolder(viewHolder: BaseViewHolder) {
            this.viewHolder = viewHolder
        }

    }

}
