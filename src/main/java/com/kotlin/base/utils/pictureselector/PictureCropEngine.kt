/*
 * Decodes the chosen image, optionally cuts the largest centred region of the configured aspect
 * ratio, shrinks it to fit the maximum size, writes it as JPEG to the destination uri and reports
 * success to the fragment. The builder methods only store settings on this instance and return it
 * for chaining. They therefore take effect only if called before the selector invokes onStartCrop.
 */
package com.kotlin.base.utils.pictureselector

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.provider.MediaStore
import androidx.fragment.app.Fragment
import com.luck.picture.lib.engine.CropFileEngine

/**
 * 相册选择器的裁剪引擎：按 withAspectRatio 的比例居中裁剪、按 withMaxResultSize 缩小后写入目标 uri，
 * 再以裁剪结果回到选择器（与裁剪页返回 RESULT_OK 相同）。自由裁剪、底部控制栏只对交互式裁剪页有意义，此处仅记录。
 */
class PictureCropEngine : CropFileEngine {
    /**
     * When true, the ratio crop is skipped and only the size limit applies.
     */
    private var freeStyleCropEnabled = false
    private var hideBottomControls = false
    /**
     * Ratio parts; a zero or negative value in either one disables the crop.
     */
    private var aspectX = 0f
    private var aspectY = 0f
    /**
     * Result limits in pixels; both must be positive for any scaling to happen.
     */
    private var maxWidth = 0
    private var maxHeight = 0

    fun setFreeStyleCropEnabled(enabled: Boolean) = apply { freeStyleCropEnabled = enabled }

    fun setHideBottomControls(hide: Boolean) = apply { hideBottomControls = hide }

    fun withAspectRatio(x: Float, y: Float) = apply { aspectX = x; aspectY = y }

    fun withMaxResultSize(width: Int, height: Int) = apply { maxWidth = width; maxHeight = height }

    override fun onStartCrop(fragment: Fragment, srcUri: Uri, destinationUri: Uri, dataSource: ArrayList<String>?, requestCode: Int) {
        val resolver = fragment.requireContext().contentResolver
        // An unreadable or undecodable source returns here without writing the destination or
        // calling back.
        val source = resolver.openInputStream(srcUri)?.use { BitmapFactory.decodeStream(it) } ?: return
        var result = source
        if (!freeStyleCropEnabled && aspectX > 0 && aspectY > 0) {
            // the largest centred area with the requested ratio
            val ratio = aspectX / aspectY
            // Example: a 3000x4000 source with 16:9 gives w = min(3000, 7111) = 3000 and h = 3000
            // / 1.78 = 1687, at offset (0, 1156).
            val w = minOf(source.width, (source.height * ratio).toInt()).coerceAtLeast(1)
            val h = minOf(source.height, (w / ratio).toInt()).coerceAtLeast(1)
            result = Bitmap.createBitmap(source, (source.width - w) / 2, (source.height - h) / 2, w, h)
        }
        if (maxWidth > 0 && maxHeight > 0 && (result.width > maxWidth || result.height > maxHeight)) {
            // The smaller factor keeps the ratio, and images already within both limits are left
            // as they are. Example: 3000x1687 with limits 1080x1920 scales by 0.36 to 1080x607.
            val scale = minOf(maxWidth.toFloat() / result.width, maxHeight.toFloat() / result.height)
            result = Bitmap.createScaledBitmap(result, (result.width * scale).toInt().coerceAtLeast(1), (result.height * scale).toInt().coerceAtLeast(1), true)
        }
        resolver.openOutputStream(destinationUri)?.use { result.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        // Calls the fragment's onActivityResult directly, with no activity launched, passing the
        // destination uri under EXTRA_OUTPUT.
        fragment.onActivityResult(requestCode, Activity.RESULT_OK, Intent().putExtra(MediaStore.EXTRA_OUTPUT, destinationUri))
    }
}
