/*
 * Acts as the condition for a name edit. It collects the valueString of every tab unit except
 * index 0 and allows newValue only if none of them matches.
 */
package com.kotlin.goodscenter.weiget.unit

import android.text.Editable

import com.kotlin.goodscenter.weiget.unit.UnitEditTabLayout.MultEditAdapter

/**
 * Accepts the new value only if no unit after the first one already uses it.
 */
class UpdateMinUnitItemCondition(private val adapter: MultEditAdapter) : (String?, String?, Editable?) -> Boolean {
    override fun invoke(oldValue: String?, newValue: String?, editable: Editable?): Boolean {
        val list = adapter.unitTabLayout.getTabGoodsUnitBeanList()?.filterIndexed { index, _ ->
            index != 0
        }
        val keyList = list?.let {
            ArrayList<String?>().apply {
                it.forEach { bean ->
                    add(bean.valueString)
                }
            }
        }
        // With no list the result is false and the edit is refused; units a, b, c refuse "b" but
        // accept "a".
        return keyList?.contains(newValue)?.not()?:false
    }

}
