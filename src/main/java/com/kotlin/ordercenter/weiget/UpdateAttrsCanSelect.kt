/*
 * Refreshes the selected state of the option tag views for up to two attributes. For each
 * attribute it reads the selected tag of that attribute's group from SwitchTagView. It then marks
 * each option's cached view as selected when its optionId string equals that tag.
 */
package com.kotlin.ordercenter.weiget

import com.kotlin.base.data.protocol.goods.edit.Attr
import com.kotlin.base.widgets.SwitchTagView

internal fun OrderSKuAttrListView.updateAttrsCanSelect(atrrFirst: Attr?, atrrSecond: Attr?) {
    val selectedFirstOptionId = SwitchTagView.getTagByGroupId<String>(atrrFirst?.attrId?.toString())
    atrrFirst?.options?.forEach { option ->
        val textView = mAttrItemViewCache?.get(buildAttrKey(atrrFirst, option))
        // Both sides are compared as strings. When no tag is selected and the option has no id,
        // both are null, so the option counts as selected.
        val isSelected = selectedFirstOptionId == option?.optionId?.toString()
        updateOptionState(textView, isSelected)
    }

    val selectedSecondOptionId =
        SwitchTagView.getTagByGroupId<String>(atrrSecond?.attrId?.toString())
    atrrSecond?.options?.forEach { option ->
        val textView = mAttrItemViewCache?.get(buildAttrKey(atrrSecond, option))
        val isSelected = selectedSecondOptionId == option?.optionId?.toString()
        updateOptionState(textView, isSelected)
    }
}
