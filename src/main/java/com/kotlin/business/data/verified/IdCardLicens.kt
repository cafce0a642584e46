/*
 * Pairs front and back image URLs with local paths; all nullable, Serializable.
 */
package com.kotlin.business.data.verified

import java.io.Serializable

data class IdCardLicens(
    var frontImageUrl: String? = null,
    var backImageUrl: String? = null,
    //本地图片路径
    var frontLocalImagePath:String?=null,
    var backLocalImagePath:String?=null
) : Serializable
