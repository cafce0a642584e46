/*
 * Holds share text, a cover image as both a string and a Bitmap, and share parameters; every field
 * is nullable.
 */
package com.kotlin.business.data.share

import android.graphics.Bitmap
import com.kotlin.base.data.protocol.share.ShareParams
import java.io.Serializable

data class MiniShareData(
    var title: String? = null,
    var description: String? = null,
    var corverImag: String? = null,
    var shareParams: ShareParams? = null,
    var corverImgBitmap: Bitmap? = null
) : Serializable
