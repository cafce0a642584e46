/*
 * Pairs each integer style type with a text color and background drawable resource; the lookup
 * scans values() for a matching type.
 */
package com.kotlin.base.data.protocol.itembean

import com.kotlin.base.R

// 副标题颜色
enum class MultTextTitleTextBgType(var type: Int, var textColor: Int, var bgShape: Int) {
    orign(
        0,
        R.color.theme_color_main_orange_770F,
        R.drawable.shape_bg_tips
    ),
    purple(
        1,
        R.color.theme_color_main_blue_4071F9,
        R.drawable.shape_bg_shallow_purple
    );

    companion object {
        /**
         * A null or unmatched type yields null; 1 yields purple.
         */
        fun getTextBgTypeByType(type: Int?): MultTextTitleTextBgType? {
            for (value in values()) {
                if (type != null && value.type == type) {
                    return value
                }
            }
            return null
        }
    }
}
