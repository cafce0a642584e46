/*
 * Keeps a unit's price in step with its text field while the field's tag still names this unit.
 * Each edit updates the unit's price value. It then uses the row's layout position as the key and
 * copies the same text to any min-unit and middle-unit entries the layout holds for that row.
 * Empty text is handled as "0", so the stored price is never left blank.
 */
package com.kotlin.goodscenter.weiget.unit

import android.text.Editable
import android.text.TextUtils
import android.widget.TextView

import com.chad.library.adapter.base.BaseViewHolder
import com.kotlin.base.widgets.EmptyTextWatcher
import com.kotlin.goodscenter.R
import com.kotlin.goodscenter.weiget.unit.BaseUnitTabLayout.UnitBean
import com.kotlin.goodscenter.weiget.unit.UnitEditTabLayout.MultEditAdapter

/**
 * Updates the unit price and syncs it to the minimum and middle unit rows; an empty input counts as "0".
 */
class UnitPriceWatcher(private var bean: UnitBean,
                       private var view: TextView?,
                       private var holder: BaseViewHolder?,
                       private var adapter: MultEditAdapter) : EmptyTextWatcher() {
    override fun afterTextChanged(s: Editable?) {
        // The tag is compared to the whole bean, so edits from a view bound to another unit are
        // dropped.
        if (bean == view?.getTag(R.id.tv_tag_goodsUnit)) {
            s?.let {
                val value = s.toString()
                if (!TextUtils.isEmpty(value) && value.isNotEmpty()) {
                    bean.updatePriceValue(value)
                    // The layout position is the key into both maps; a null holder gives a null
                    // key.
                    val holderIndex = holder?.layoutPosition
                    if (adapter.unitTabLayout?.currentMinUnitMap?.get(holderIndex) != null) {
                        adapter.unitTabLayout.synchMinUintBeanPrice(holderIndex, value)
                    }
                    if (adapter.unitTabLayout?.currentMiddleUnitMap?.get(holderIndex) != null) {
                        adapter.unitTabLayout.syncMiddleUintBeanPrice(holderIndex, value)
                    }
                } else {
                    // Example: clearing "12" writes "0" to the bean and to any min or middle entry
                    // for this row.
                    bean.updatePriceValue("0")
                    val holderIndex = holder?.layoutPosition
                    if (adapter.unitTabLayout?.currentMinUnitMap?.get(holderIndex) != null) {
                        adapter.unitTabLayout.synchMinUintBeanPrice(holderIndex, "0")
                    }
                    if (adapter.unitTabLayout?.currentMiddleUnitMap?.get(holderIndex) != null) {
                        adapter.unitTabLayout.syncMiddleUintBeanPrice(holderIndex, "0")
                    }
                }
            }
        }
    }
}
