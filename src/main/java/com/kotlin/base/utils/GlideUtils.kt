/*
 * Wraps Glide and the Compressor library in one shared object for loading, resizing and
 * compressing images. View loaders first turn http urls into resize requests sized to the target
 * ImageView. They then load them with one of three shared RequestOptions sets, which supply
 * placeholder, fallback and error drawables. Blocking helpers return a Bitmap, Drawable, File or
 * byte array from Glide futures and must run off the main thread, while the suspend helpers
 * compress local files with Compressor. The shared options fields are reused by many calls, so how
 * each call derives its own copy matters.
 */
package com.kotlin.base.utils

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.widget.ImageView
import androidx.annotation.DrawableRes
import id.zelory.compressor.constraint.format
import id.zelory.compressor.constraint.resolution
import id.zelory.compressor.constraint.size
import app.image.DefaultImages
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.kotlin.base.R
import com.kotlin.base.common.BaseApplication
import id.zelory.compressor.Compressor
import com.kotlin.base.widgets.ImageTarget
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.util.concurrent.ExecutionException
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object GlideUtils {

    /**
     * Because of autoClone, every later call such as placeholder() on this set returns a modified
     * copy, so code below that derives per-request options from it leaves this shared field
     * unchanged.
     */
    var options =
        RequestOptions().placeholder(DefaultImages.commodityImageRes)
            .fallback(DefaultImages.commodityImageRes)
            .error(DefaultImages.commodityImageRes)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .centerCrop()
            .autoClone()

    /**
     * Corners are rounded by the pixel size of the dp_4 dimension, applied after the center crop.
     * This set has no autoClone, so loadWithOptions stores its per-call changes back into the
     * field.
     */
    var optionsRoundedCorners = RequestOptions().transform(
        CenterCrop(),
        RoundedCorners(
            DisplayUtils.getDimensionPixels(
                BaseApplication.context, R.dimen.dp_4
            )
        )
    )
        .placeholder(DefaultImages.commodityImageRes)
        .fallback(DefaultImages.commodityImageRes)
        .error(DefaultImages.commodityImageRes)
        .diskCacheStrategy(DiskCacheStrategy.ALL)

    /**
     * Skips both memory and disk cache, so every load fetches the source again. Only
     * loadWithNoCacheOptions uses it, and that method overwrites its placeholder and error
     * drawables on each call.
     */
    var optionsNoCache = RequestOptions()
        .placeholder(DefaultImages.commodityImageRes)
        .fallback(DefaultImages.commodityImageRes)
        .error(DefaultImages.commodityImageRes)
        .skipMemoryCache(true) // 不使用内存缓存
        .diskCacheStrategy(DiskCacheStrategy.NONE) // 不使用磁盘缓存
        .fitCenter()

    /**
     * The url is first resized to the view's measured size, and holderRes serves as placeholder,
     * fallback and error drawable alike.
     */
    fun loadImageNoCache(
        context: Context,
        url: String?,
        imageView: ImageView,
        @DrawableRes holderRes: Int = DefaultImages.commodityImageRes
    ) {
        loadWithNoCacheOptions(
            context,
            getResizedUrl(url, imageView),
            imageView,
            holderRes,
            holderRes
        )
    }

    private fun loadWithOptions(
        context: Context,
        url: String,
        imageView: ImageView,
        @DrawableRes placeholderRes: Int = DefaultImages.commodityImageRes,
        @DrawableRes error: Int = DefaultImages.commodityImageRes,
        roundedCorner: Boolean = false,
        requestListener: RequestListener<Drawable>? = null
    ) {
        if (roundedCorner) {
            // Reassigning the shared field keeps this call's drawables in it until the next
            // rounded load replaces them.
            optionsRoundedCorners = optionsRoundedCorners.placeholder(placeholderRes)
                .fallback(error)
                .error(error)
            Glide.with(context).load(url).listener(requestListener).apply(optionsRoundedCorners)
                .into(imageView)
        } else {
            // options auto-clones, so this builds a separate set used by this request only.
            val requestOptions = options.placeholder(placeholderRes)
                .fallback(error)
                .error(error)
                .centerCrop()
            Glide.with(context).load(url).listener(requestListener).apply(requestOptions)
                .into(imageView)
        }

    }

    private fun loadWithNoCacheOptions(
        context: Context,
        url: String,
        imageView: ImageView,
        @DrawableRes placeholderRes: Int = DefaultImages.commodityImageRes,
        @DrawableRes error: Int = DefaultImages.commodityImageRes
    ) {
        optionsNoCache = optionsNoCache.placeholder(placeholderRes).fallback(error).error(error)
        Glide.with(context).load(url).apply(optionsNoCache).into(imageView)
    }

    /**
     * Compresses a local image file to a file size limit, 61440 bytes by default (60 * 1024), and
     * returns the compressed file's bytes. It suspends inside Compressor.compress, so it must be
     * called from a coroutine.
     */
    private suspend fun handLoaclBitmap(
        path: String, width: Int? = null,
        format: Bitmap.CompressFormat? = null, size: Long? = 60 * 1024
    ): ByteArray {
        return Compressor.compress(
            BaseApplication.context, File(path)
        ) {
            format?.let {
                format(Bitmap.CompressFormat.JPEG)
            }
            size?.let { size(it) }
        }.let {
            FileUtils.readFileBytes(it.absolutePath)!!
        }
    }

    /**
     * Returns the path of the compressed copy rather than its bytes. Resolution is constrained
     * only when both width and height are given, and with size left null no file size limit is
     * set.
     */
    suspend fun compressImgAndGetCachePath(
        path: String, width: Int?, height: Int?,
        format: Bitmap.CompressFormat? = Bitmap.CompressFormat.JPEG, size: Long? = null
    ): String {
        return Compressor.compress(
            BaseApplication.context, File(path)
        ) {
            width?.let { height?.let { resolution(width, height) } }
            format?.let {
                format(it)
            }
            size?.let { size(it) }
        }.let {
            it.absolutePath
        }
    }

    /**
     * Blocks until Glide has the full-size source in its disk cache and returns that file. Glide's
     * future throws if it is waited on from the main thread, and load failures surface as
     * ExecutionException.
     */
    @Throws(InterruptedException::class, ExecutionException::class)
    fun downloadFile(url: String): File {
        return Glide.with(BaseApplication.context)
            .load(url)
            .downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
            .get()
    }


    /**
     * Builds an image-service resize url for remote images. For example, url u with a 300 by 200
     * view gives u?x-oss-process=image/resize,m_fill,w_300,h_200. Explicit with and height
     * override the view's measured size. Urls that are empty or do not start with http, such as
     * local paths, come back as they were.
     */
    fun getResizedUrl(
        url: String?,
        imageView: ImageView? = null,
        with: Int? = null,
        height: Int? = null
    ): String {
        return when {
            url.isNullOrEmpty() or (url?.startsWith("http") == false) -> "$url"
            else -> {
                val w = with ?: imageView?.measuredWidth
                val h = height ?: imageView?.measuredHeight
                // A view that has not been laid out yet measures 0, and a missing size is null. In
                // either case the plain url is used.
                if (w == null || h == null || w == 0 || h == 0) {
                    return url!!
                }
                "${url}?x-oss-process=image/resize,m_fill,w_$w,h_$h"
            }
        }
    }

    /**
     * Same as getResizedUrl but with width alone: a width of 480 gives
     * u?x-oss-process=image/resize,w_480, and a measured width of 0 returns the plain url.
     */
    fun getWidthResizedUrl(
        url: String?,
        imageView: ImageView? = null,
        with: Int? = null,
    ): String {
        return when {
            url.isNullOrEmpty() or (url?.startsWith("http") == false) -> "$url"
            else -> {
                val w = with ?: imageView?.measuredWidth
                if (w == 0) {
                    return url!!
                }
                "${url}?x-oss-process=image/resize,w_$w"
            }
        }
    }

    /**
     * Turns two callback styles into one suspend call that resumes with JPEG bytes. Local paths go
     * through handLoaclBitmap in a new coroutine, which uses its default 60 * 1024 byte limit.
     * Http urls are fetched by FileUtils.loadBitmap and shrunk with ImageUtils.compressToMaxSize
     * before encoding.
     */
    @SuppressLint("CheckResult")
    suspend fun loadBitMapByteArrayFromUrl(url: String, with: Int) =
        suspendCoroutine<ByteArray> { it ->
            if (!url.startsWith("http")) {
                GlobalScope.launch {
                    it.resume(handLoaclBitmap(url, with))
                }
            } else {
                FileUtils.loadBitmap(url) { bitmap ->
                    val stream = ByteArrayOutputStream()
                    val maxBitmap = ImageUtils.compressToMaxSize(bitmap, 60)
                    // The shrinking is left to compressToMaxSize above, and the encode uses the
                    // highest JPEG quality.
                    maxBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream)
                    stream.close()
                    it.resume(stream.toByteArray())
                }
            }
        }

    /**
     * Blocks the calling thread until Glide decodes the image at its original size with the shared
     * options, so it must run on a background thread. Load errors are thrown from get().
     */
    fun loadBitmap(context: Context, url: String): Bitmap {
        return Glide.with(context)
            .asBitmap()
            .load(url)
            .apply(options)
            .submit(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
            .get()
    }

    @Throws(IOException::class)
    /** Fetches [url] into Glide's disk cache (blocking, off the main thread) and gives the cached file's path. */
    fun getCacheFilePath(context: Context, url: String): String =
        Glide.with(context).downloadOnly().load(url).submit().get().absolutePath

    /**
     * Decodes through loadBitmap, so it blocks the same way. It then encodes the Bitmap as JPEG at
     * quality 100 with no size limit.
     */
    fun loadBitmapByteArray(context: Context, url: String): ByteArray {
        val bitmap = loadBitmap(context, url)
        val stream = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream)
        stream.close()
        return stream.toByteArray()
    }

    fun loadWithColorPlaceholder(
        mContext: Context,
        path: String,
        imageview: ImageView
    ) {
        // This local shadows the shared field. Since options auto-clones, the avatar drawables and
        // the white border of width 2 apply to this copy only.
        val options = options
            .placeholder(DefaultImages.avatarDefaultRes)
            .fallback(DefaultImages.avatarDefaultRes)
            .error(DefaultImages.avatarDefaultRes)
            .centerCrop()
            .transform(
                CircleBorderTransformation(
                    mContext,
                    2,
                    mContext.resources.getColor(R.color.white)
                )
            )
        Glide.with(mContext).load(path).apply(options).into(imageview)
    }

    fun loadCircleImage(
        mContext: Context,
        path: String?,
        imageView: ImageView
    ) {
        // A null path shows the store logo, because Glide uses the fallback drawable when the
        // model is null.
        val options = options
            .placeholder(DefaultImages.storeLogoRes)
            .fallback(DefaultImages.storeLogoRes)
            .error(DefaultImages.storeLogoRes)
            .centerCrop()
            .transform(CircleCrop())
        Glide.with(mContext).load(path).apply(options).into(imageView)
    }

    /**
     * Blocks like loadBitmap, but returns a Drawable at the original size, decoded with the same
     * shared options.
     */
    fun loadDrawable(context: Context, url: String): Drawable {
        return Glide.with(context)
            .asDrawable()
            .load(url)
            .apply(options)
            .submit(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get()
    }

    /**
     * Only the width is put into the url, so the height is not part of the resize request. Unlike
     * the shared sets, these options set no crop.
     */
    fun loadImageWithPlaceholder(
        context: Context,
        url: String?,
        imageView: ImageView,
        @DrawableRes holderRes: Int = DefaultImages.commodityImageRes,
        @DrawableRes error: Int = DefaultImages.commodityImageRes
    ) {
        val requestOptions = RequestOptions()
            .placeholder(holderRes)
            .fallback(error)
            .error(error)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
        Glide.with(context)
            .load(getWidthResizedUrl(url, imageView))
            .apply(requestOptions)
            .into(ImageTarget(imageView))
    }

    /**
     * Loads the Uri as given, with no url resizing, into the same ImageTarget wrapper used by
     * loadImageWithPlaceholder.
     */
    fun loadUriImage(
        context: Context,
        uri: Uri,
        imageView: ImageView,
        @DrawableRes holderRes: Int = DefaultImages.commodityImageRes,
        @DrawableRes error: Int = DefaultImages.commodityImageRes
    ) {
        val requestOptions = RequestOptions()
            .placeholder(holderRes)
            .fallback(error)
            .error(error)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
        Glide.with(context)
            .load(uri)
            .apply(requestOptions)
            .into(ImageTarget(imageView))
    }

    /**
     * Explicit width and height take precedence over the view's measured size, and holderRes is
     * also passed as the error drawable.
     */
    fun loadImageWithOptions(
        context: Context,
        url: String?,
        imageView: ImageView,
        @DrawableRes holderRes: Int = DefaultImages.commodityImageRes,
        roundedCorner: Boolean = false,
        requestListener: RequestListener<Drawable>? = null,
        width: Int? = null,
        height: Int? = null
    ) {
        loadWithOptions(
            context, getResizedUrl(url, imageView, width, height), imageView, holderRes, holderRes,
            roundedCorner, requestListener
        )
    }
}
