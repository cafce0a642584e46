/*
 * Supplies the picture selector with one shared ImageEngine backed by Glide. Every load starts a
 * Glide request bound to the given context. Album-cover and grid loads crop to a fixed square and
 * show a placeholder, while the plain loads keep the image's proportions.
 */
package com.kotlin.base.utils.pictureselector

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.kotlin.base.R
import com.luck.picture.lib.engine.ImageEngine

/**
 * 相册选择器的图片加载引擎（Glide）
 */
object ImageEngineFactory {

    /**
     * Always returns the same stateless singleton, so callers may ask for it as often as they
     * like.
     */
    fun createImageEngine(): ImageEngine = GlideImageEngine

    private object GlideImageEngine : ImageEngine {
        override fun loadImage(context: Context, url: String, imageView: ImageView) {
            Glide.with(context).load(url).into(imageView)
        }

        override fun loadImage(context: Context, imageView: ImageView, url: String, maxWidth: Int, maxHeight: Int) {
            Glide.with(context).load(url).override(maxWidth, maxHeight).into(imageView)
        }

        override fun loadAlbumCover(context: Context, url: String, imageView: ImageView) {
            // Decodes as a bitmap and centre-crops to 180 by 180; the placeholder shows until the
            // load finishes.
            Glide.with(context).asBitmap().load(url).override(180, 180).centerCrop()
                .apply(RequestOptions().placeholder(R.drawable.ic_image_placeholder)).into(imageView)
        }

        override fun loadGridImage(context: Context, url: String, imageView: ImageView) {
            Glide.with(context).load(url).override(200, 200).centerCrop()
                .apply(RequestOptions().placeholder(R.drawable.ic_image_placeholder)).into(imageView)
        }

        /**
         * Acts on the Glide request manager of the given context, so pause and resume should be
         * paired on the same context.
         */
        override fun pauseRequests(context: Context) {
            Glide.with(context).pauseRequests()
        }

        override fun resumeRequests(context: Context) {
            Glide.with(context).resumeRequests()
        }
    }
}
