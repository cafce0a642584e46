/*
 * Marks each option tag of up to two attributes as selected or not, by comparing the id
 * SwitchTagView returns for the attribute's group with each option's id as a string. Tags are
 * looked up in the view's item cache by the key buildOptionTagKey gives for an attribute and
 * option.
 */
package com.kotlin.purchaseorder.weiget

import com.kotlin.base.data.protocol.goods.edit.Attr
import com.kotlin.base.widgets.SwitchTagView

/**
 * 功能：根据当前属性选择状态刷新属性标签 UI
 */
internal class AttrSelectionStateUpdate(
    private val firstAttr: Attr?,
    private val secondAttr: Attr?,
    private val view: OrderSKuAttrListView
) {

    suspend fun run() {
        val firstSelectedId = SwitchTagView.getTagByGroupId(firstAttr?.attrId?.toString())
        firstAttr?.let { attr ->
            attr.options?.forEach { option ->
                val childId = view.buildOptionTagKey(attr, option)
                val tagView = view.mAttrItemViewCache?.get(childId)
                // A null option id gives null, which matches only a null selected id; a missing
                // cache entry passes a null tag view.
                view.setTagSelected(tagView, firstSelectedId == option?.optionId?.toString())
            }
        }

        val secondSelectedId = SwitchTagView.getTagByGroupId(secondAttr?.attrId?.toString())
        secondAttr?.let { attr ->
            attr.options?.forEach { option ->
                val childId = view.buildOptionTagKey(attr, option)
                val tagView = view.mAttrItemViewCache?.get(childId)
                view.setTagSelected(tagView, secondSelectedId == option?.optionId?.toString())
            }
        }
    }
}
