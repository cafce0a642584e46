/*
 * Shows a list of ResourceBean images, loading each item's path into the row's image view. The
 * goods placeholder serves both as the loading fallback and for rows without a path.
 */
package com.kotlin.goodscenter.adapter

import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.kotlin.base.data.protocol.goods.detail.ResourceBean
import com.kotlin.base.ext.loadImage
import com.kotlin.base.ext.loadImageWithOptions
import com.kotlin.goodscenter.R

import app.image.DefaultImages

class GoodsMulitImageListAdapter :
    BaseQuickAdapter<ResourceBean, BaseViewHolder>(R.layout.item_goods_mulitimage_list_item) {

    override fun convert(helper: BaseViewHolder, item: ResourceBean?) {
        // The row layout must contain a view with id image.
        val image: ImageView = helper.itemView.findViewById(R.id.image)
        // A null item or path shows the default goods picture.
        val path = item?.path
        if (path != null) image.loadImageWithOptions(path, DefaultImages.goodsPictureRes)
        else image.setImageResource(DefaultImages.goodsPictureRes)
    }

}
