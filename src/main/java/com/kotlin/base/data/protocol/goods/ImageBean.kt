package com.kotlin.base.data.protocol.goods

import com.luck.picture.lib.entity.LocalMedia
import java.io.Serializable

/**
 * 图片: 已上传的(id, url) 或本地选择的(local, 上传用的对象名 key/ossKey)
 */
data class ImageBean(
    var id: Long? = null,
    var url: String? = null,
    var name: String? = null,
    var isDefault: Boolean? = false,
    var media: LocalMedia? = null,
    var key: String? = null,
    var local: LocalMedia? = media,
    var ossKey: String? = null
) : Serializable
