/*
 * Builds a vertical list of goods rows, each a fixed-size picture beside the goods name, and drops
 * the old rows on every call to showGoodsList.
 */
package com.kotlin.marketing.widgets

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.image.DefaultImages
import com.kotlin.base.data.protocol.goods.detail.GoodsDetailBean
import com.kotlin.base.ext.loadImageWithOptions
import com.kotlin.base.utils.DisplayUtils

/**
 * The goods of a poster, one row each: picture and name.
 */
class GoodsPosterListView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    init {
        // Rows stack top to bottom, while each row keeps LinearLayout's default horizontal
        // orientation.
        orientation = VERTICAL
    }

    fun showGoodsList(goodsList: List<GoodsDetailBean>) {
        removeAllViews()
        val size = DisplayUtils.dpToPx(64f, context)
        for (goods in goodsList) {
            val row = LinearLayout(context)
            val picture = ImageView(context)
            picture.loadImageWithOptions(goods.picture, DefaultImages.goodsPictureRes)
            row.addView(picture, LayoutParams(size, size))
            val name = TextView(context)
            name.text = goods.goodsName
            // Width 0 with weight 1 gives the name all the row width left after the 64 dp picture.
            row.addView(name, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
            addView(row)
        }
    }
}
