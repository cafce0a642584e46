/*
 * Displays a list of image strings, loading each one into its row's ImageView through the
 * loadImage extension.
 */
package com.kotlin.ordercenter.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.kotlin.base.ext.loadImage
import com.kotlin.ordercenter.R

class ElectronicDocumentsRvAdapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_rv_electronic_documents) {
    override fun convert(helper: BaseViewHolder, item: String) {
        val view = helper.getView<ImageView>(R.id.imgView)
        view.loadImage(item)
    }
}
