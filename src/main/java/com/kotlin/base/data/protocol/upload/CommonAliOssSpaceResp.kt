/*
 * Holds two non-null flags, allowUpload and hasGoodsSpace, and each defaults to true.
 */
package com.kotlin.base.data.protocol.upload

import java.io.Serializable

data class CommonAliOssSpaceResp(
    var allowUpload: Boolean = true,
    var hasGoodsSpace: Boolean = true
) : Serializable
