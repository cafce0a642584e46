/*
 * Shows each document string as an image in the row's ImageView through the loadImage extension,
 * passing the string on unchanged.
 */
package com.kotlin.clientcenter.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.kotlin.base.ext.loadImage
import com.kotlin.clientcenter.R

/**
 * 页面描述：电子证照适配器
 */
class ElectronicDocumentsRvAdapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_rv_electronic_documents) {

    override fun convert(helper: BaseViewHolder, item: String) {
        val imageView = helper.getView<ImageView>(R.id.imgView)
        imageView.loadImage(item)
    }

}
