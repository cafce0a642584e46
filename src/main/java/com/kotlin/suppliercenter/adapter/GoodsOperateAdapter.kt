/*
 * Binds each GoodsOperateBean row in the default item layout. The bean's image value is set as the
 * background resource of R.id.image, and its title is shown in R.id.text.
 */
package com.kotlin.suppliercenter.adapter

import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.kotlin.suppliercenter.R
import com.kotlin.suppliercenter.data.protocol.client.GoodsOperateBean

/**
 * 商品操作
 */
class GoodsOperateAdapter(layoutId: Int = R.layout.s_item_goods_operate_list_item) :
    BaseQuickAdapter<GoodsOperateBean, BaseViewHolder>(layoutId) {
    override fun convert(helper: BaseViewHolder, item: GoodsOperateBean?) {
        val imageView = helper.itemView.findViewById(R.id.image) as ImageView
        val textView = helper.itemView.findViewById(R.id.text) as TextView
        imageView.setBackgroundResource(item?.image!!)
        textView.text = item?.title
    }
}
