/*
 * Shows a bottom sheet of items whose row text comes from the subclass's getItemText. Tapping a
 * row passes this popup and the item to onConfirm and then closes the sheet. buildPopup shows the
 * sheet through XPopup with its height capped.
 */
package com.kotlin.base.widgets.select

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.kotlin.base.R
import com.kotlin.base.widgets.keyboard.DisplayUtils
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.core.BottomPopupView

abstract class DHBBottomListPopup<T>(
    context: Context,
    val data: List<T>? = null,
    val onConfirm: (DHBBottomListPopup<T>, T) -> Unit
) : BottomPopupView(context) {
    private val btnCancel by lazy { findViewById<View>(R.id.btnCancel) }
    private val recyclerView by lazy { findViewById<RecyclerView>(R.id.recyclerView) }
    override fun onCreate() {
        super.onCreate()
        btnCancel.setOnClickListener { dismiss() }
        val delegateAdapter = object : BaseQuickAdapter<T, BaseViewHolder>(R.layout.item_common_bottom_list) {
            override fun convert(helper: BaseViewHolder, item: T) {
                helper.setText(R.id.tvTitle, getItemText(item))
                // The divider shows on every row but the last. With 3 items, positions 0 and 1
                // show it and position 2 hides it.
                helper.setVisible(R.id.line, helper.adapterPosition < itemCount - 1)

            }
        }
        delegateAdapter.setOnItemClickListener { _, _, position ->

            onConfirm(this, delegateAdapter.data[position])
            dismiss()
        }
        recyclerView.adapter = delegateAdapter
        recyclerView.layoutManager = LinearLayoutManager(context)
        delegateAdapter.setNewData(data)
    }

    abstract fun getItemText(item: T): String

    fun buildPopup(): BasePopupView? {
        val height = DisplayUtils.getScreenHeight(context)
        // The cap is two thirds of the screen height, with integer division done first. A 1000 px
        // screen gives 333 * 2 = 666 px, not 667.
        return XPopup.Builder(context)
            .maxHeight(height / 3 * 2)
            .asCustom(this)
            .show()
    }

    override fun getImplLayoutId(): Int {
        return R.layout.popup_common_bottom_list
    }
}
