/*
 * Shows a list of image URLs as a horizontal row of square pictures, rebuilding its children on
 * each call.
 */
package com.kotlin.marketing.widgets

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.LinearLayout
import com.kotlin.base.ext.loadImageWithOptions
import com.kotlin.base.utils.DisplayUtils

/**
 * The pictures of a follow-up log, in a row.
 */
class ClientPromotionLogImageListView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    fun showImages(images: List<String>) {
        // Earlier pictures are cleared first, so each call replaces the row; an empty list leaves
        // it blank.
        removeAllViews()
        val size = DisplayUtils.dpToPx(72f, context)
        for (url in images) {
            val image = ImageView(context)
            image.loadImageWithOptions(url)
            addView(image, LayoutParams(size, size))
        }
    }
}
