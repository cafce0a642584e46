/*
 * Lists goods operations, with each row showing the item's icon as its background and its title as
 * text. Rows whose isDisabled flag is true are dimmed to 0.3 alpha.
 */
package com.kotlin.goodscenter.adapter

import android.widget.ImageView
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.kotlin.goodscenter.R
import com.kotlin.goodscenter.data.protocol.GoodsOperateBean

class GoodsOperateAdapter(layoutId: Int = R.layout.item_goods_operate_list_item) :
    BaseQuickAdapter<GoodsOperateBean, BaseViewHolder>(layoutId) {

    override fun convert(helper: BaseViewHolder, item: GoodsOperateBean?) {
        val itemView = helper.itemView
        val image: ImageView = itemView.findViewById(R.id.image)
        val title: TextView = itemView.findViewById(R.id.text)
        // A null item or null image throws here, so every bean must carry both.
        image.setBackgroundResource(item?.image!!)
        title.text = item!!.title
        // Both branches set alpha because rows are recycled, and an enabled row must undo the
        // dimming left by an earlier disabled one.
        if (item.isDisabled == true) {
            image.alpha = 0.3f
            title.alpha = 0.3f
        } else {
            image.alpha = 1f
            title.alpha = 1f

        }

    }
}
