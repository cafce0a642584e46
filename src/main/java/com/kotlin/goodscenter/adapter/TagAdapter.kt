/*
 * Shows each chosen category as a tag with its name and a delete icon. Taps on the icon are
 * registered as child clicks, so the owner's child-click listener handles removal.
 */
package com.kotlin.goodscenter.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.kotlin.goodscenter.R
import com.kotlin.goodscenter.data.protocol.GoodsSearchCategory

/**
 * 可删除的标签适配器
 *
 */
class TagAdapter : BaseQuickAdapter<GoodsSearchCategory, BaseViewHolder>(
    R.layout.item_tag_deletable) {

    override fun convert(helper: BaseViewHolder, item: GoodsSearchCategory) {
        helper.setText(R.id.tvName, item.categoryName)
        helper.addOnClickListener(R.id.imgViewDelete)
    }
}
