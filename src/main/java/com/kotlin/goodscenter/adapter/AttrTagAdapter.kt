/*
 * Shows each AttrBean's attrName as a tag. The delete image is registered as a child click, so
 * removal is handled by the adapter's item-child-click listener rather than here.
 */
package com.kotlin.goodscenter.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.kotlin.goodscenter.R
import com.kotlin.goodscenter.data.protocol.AttrBean

class AttrTagAdapter : BaseQuickAdapter<AttrBean, BaseViewHolder>(R.layout.item_tag_attr_deletable) {
    override fun convert(helper: BaseViewHolder, item: AttrBean) {
        helper.setText(R.id.tvName, item.attrName)
        helper.addOnClickListener(R.id.imgViewDelete)
    }

}
