/*
 * Keeps a unit's name in step with its text field, and passes the edit on to the layout's listener
 * and the condition watcher. A non-empty edit is copied to the unit's name, its price value and
 * the first goods unit.
 */
package com.kotlin.goodscenter.weiget.unit

import android.text.Editable
import android.text.TextUtils
import android.widget.TextView

import com.kotlin.base.widgets.ConditionTextWatcher
import com.kotlin.goodscenter.R
import com.kotlin.goodscenter.weiget.unit.BaseUnitTabLayout.UnitBean
import com.kotlin.goodscenter.weiget.unit.UnitEditTabLayout.MultEditAdapter

/**
 * Writes the edited minimum unit name back to the bound unit and notifies the layout.
 */
class UnitNameWatcher(private var view: TextView?,
                      private var bean: UnitBean,
                      private var adapter: MultEditAdapter,
                      condition: UpdateMinUnitItemCondition) : ConditionTextWatcher(view!!,condition) {
    override fun afterTextChanged(s: Editable?) {
        // Comparing the view's tag to the unit skips edits from a view whose tag names a different
        // unit, so they never write into this bean.
        if(bean.goodsUnit != null && bean.goodsUnit == view?.getTag(R.id.tv_tag_goodsUnit)){
            s?.let {
                val value = s.toString()
                // An empty edit leaves every name as it was, but the listener and super call below
                // still run.
                if (TextUtils.isEmpty(value) || value.isEmpty()) {
                    return@let
                }
                bean.goodsUnit?.unitName = value
                bean.updatePriceValue(value)
                BaseUnitTabLayout.getFirstGoodsUnit().unitName = value
            }
            adapter.unitTabLayout.onMinUnitNameChangeListener?.onMinUnitNameChanged()
            super.afterTextChanged(s)
        }
    }
}
