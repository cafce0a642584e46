package com.kotlin.base.utils

import com.kotlin.base.common.BaseApplication

/**
 * 尺寸
 */
object DimenConstants {
    /**
     * These values are computed once, on first access, from the density at that moment.
     * BaseApplication.context must already exist by then.
     */
    val smallSize = DisplayUtils.dpToPx(86f, BaseApplication.context)
    val largeSize = DisplayUtils.dpToPx(128f, BaseApplication.context)
}
