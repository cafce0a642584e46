/*
 * Chooses which file path of a picked LocalMedia to use, depending on whether the media was
 * cropped, compressed or neither. Other image utilities use it to locate the file they read.
 */
package com.kotlin.base.utils

import com.luck.picture.lib.entity.LocalMedia
import java.io.File

object MediaPathHelper {

    /**
     * 是否裁剪 是否压缩
     * 裁剪过且未压缩,取裁剪路径
     * 压缩过,取压缩路径
     * 都没有,取原图路径
     */
    fun getAvailableMediaPath(media: LocalMedia?): String? {
        media ?: return null
        // Compression wins over cropping: a cropped and compressed item yields compressPath,
        // cropped-only yields cutPath, and anything else yields availablePath.
        val path: String? = when {
            media.isCut && !media.isCompressed -> {
                // 取裁剪后路径
                media.cutPath
            }
            media.isCompressed || media.isCut && media.isCompressed -> {
                // 压缩过,或者裁剪同时压缩过,以最终压缩过图片为准
                media.compressPath
            }
            else -> {
                // 原图
                media.availablePath
            }
        }
        if (media.isCompressed) {
            "compress image result:${File(media.compressPath).length() / 1024}k"
            "压缩地址::${media.compressPath}"
        }
        if (media.isCut) {
            "裁剪地址::${media.cutPath}"
        }

        "path::$path"

        return path
    }

}
