/*
 * Bundles optional images, company info, a logo path and board paths, plus volatile fields that
 * take results after construction. Only the images and the logo path count toward uploadTaskCount
 * when it is derived.
 */
package com.kotlin.usercenter.data.protocol.company

import com.kotlin.base.data.protocol.goods.ImageBean
import com.kotlin.business.data.business.CompanyInfoBean

data class CompanyInfoUploadTask(val upImageInfo:ArrayList<ImageBean>? = null,
                                 val companyInfoBean:CompanyInfoBean?= null,
                                 val logoPath:String?= null,
                                 val boardPath:ArrayList<String>?= null) {


    @Volatile var urls:ArrayList<String>?= null

    @Volatile
    var logo:String?= null

    @Volatile
    var boards:ArrayList<String> = ArrayList()

    @Volatile
    var uploadTaskCount:Int? = null
        get() {
            // Any assigned value, including 0, overrides the derived count.
            if (field != null) {
                return field
            }
            // Example: non-empty images and a logo path give 2, only one of them gives 1, and
            // neither gives 0.
            if (!upImageInfo.isNullOrEmpty() && !logoPath.isNullOrEmpty()) {
                return 2
            } else if (!upImageInfo.isNullOrEmpty() || !logoPath.isNullOrEmpty()) {
                return 1
            } else {
                return 0
            }
        }
}
