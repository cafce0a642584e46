/*
 * Shows goods images in a list, loading each one from a local file when the bean has a local path
 * and from its remote url otherwise.
 */
package com.kotlin.goodscenter.adapter

import android.net.Uri
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.kotlin.base.data.protocol.goods.ImageBean
import com.kotlin.base.ext.loadImage
import com.kotlin.goodscenter.R
import java.io.File

class GoodsImageAdapter :
    BaseQuickAdapter<ImageBean, BaseViewHolder>(R.layout.item_goods_image_list_item) {

    override fun convert(helper: BaseViewHolder?, item: ImageBean?) {
        val imageView: ImageView? = helper?.getView<ImageView>(R.id.image)
        if (item != null && imageView != null){
            // A local path takes priority over the url; the image is set straight from the file
            // URI.
            if (item.local?.path != null){
                imageView.setImageURI(Uri.fromFile(File(item.local!!.path)))
            }else{
                imageView.loadImage(item.url)
            }
        }
    }
}
