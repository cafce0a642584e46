package com.kotlin.base.widgets

import android.content.Context
import android.widget.ImageView
import app.image.DefaultImages
import com.kotlin.base.ext.loadImageWithOptions
import com.youth.banner.loader.ImageLoader

/**
 * Converts any banner path with toString() and passes DefaultImages.goodsCardBigPictureRes to
 * loadImageWithOptions.
 */
class BannerImageLoader : ImageLoader() {
    override fun displayImage(context: Context, path: Any, imageView: ImageView) {
        imageView.loadImageWithOptions(path.toString(), DefaultImages.goodsCardBigPictureRes)
    }

}
