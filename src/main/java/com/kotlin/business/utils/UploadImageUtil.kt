/*
 * Uploads local images through UploadUtils. uploadImage can compress first, names the object from
 * the original path and returns the location only on success. uploadImages skips failures, while
 * uploadTitleImages gives up on the first one.
 */
package com.kotlin.business.utils

import com.kotlin.base.common.BaseApplication
import com.kotlin.base.data.protocol.goods.ImageBean
import com.kotlin.base.data.protocol.upload.UploadFileReq
import com.kotlin.base.data.protocol.upload.UploadTokenConfig
import com.kotlin.base.data.utils.ResultType
import com.kotlin.base.utils.GlideUtils
import com.kotlin.base.utils.LogUtils
import com.kotlin.base.utils.MediaPathHelper
import com.kotlin.base.utils.UploadUtils
import com.luck.picture.lib.entity.LocalMedia

/**
 * 图片上传到 OSS(凭证见 UploadTokenConfig)。对象名由本地路径生成(FileNameUtils.buildOssKey，含路径的 hash)，
 * 调用方据此把返回的地址对回各自的图片
 */
object UploadImageUtil {

    /**
     * 上传一张本地图片，compress 时先压缩再上传(对象名仍按原路径)；返回文件地址，失败返回 null
     */
    suspend fun uploadImage(path: String, compress: Boolean = true, config: UploadTokenConfig?): String? {
        // If compression throws, the original file is uploaded instead, so a compression failure
        // never stops the upload.
        val uploadPath = if (compress) {
            try {
                GlideUtils.compressImgAndGetCachePath(path, null, null)
            } catch (e: Exception) {
                LogUtils.printThrowable(e)
                path
            }
        } else path
        val result = UploadUtils.uploadFile(BaseApplication.context, UploadFileReq(config).apply {
            // The key comes from the original path, not the compressed copy, so it is the same
            // whether or not compress is set.
            fileName = FileNameUtils.buildOssKey(path)
            filePath = uploadPath
        })
        return if (result?.type == ResultType.SUCESS) result.result?.location else null
    }

    /**
     * 逐张上传选择的图片，返回上传成功的地址
     */
    suspend fun uploadImages(medias: List<LocalMedia>, compress: Boolean, config: UploadTokenConfig?): ArrayList<String> {
        val urls = ArrayList<String>()
        for (media in medias) {
            // Media with no usable path are skipped, as are failed uploads, so the result can be
            // shorter than medias.
            val path = MediaPathHelper.getAvailableMediaPath(media) ?: continue
            uploadImage(path, compress, config)?.let { urls.add(it) }
        }
        return urls
    }

    /**
     * 上传商品/门店图片中的本地图片；有一张失败则返回 null(调用方不保存)
     */
    suspend fun uploadTitleImages(images: List<ImageBean>, compress: Boolean, config: UploadTokenConfig?): ArrayList<String>? {
        val urls = ArrayList<String>()
        for (image in images) {
            val path = MediaPathHelper.getAvailableMediaPath(image.local) ?: continue
            // One failed upload discards the URLs gathered so far, while images with no local path
            // are skipped rather than treated as failures.
            val url = uploadImage(path, compress, config) ?: return null
            urls.add(url)
        }
        return urls
    }
}
