/*
 * Mutable holder for business licence details, plus a verification status, comment, type and a
 * local image path.
 */
package com.kotlin.business.data.verified

import java.io.Serializable

data class BusinessLicens(
    var address: String? = null,
    var business: String? = null,
    var capital: String? = null,
    var certNo: String? = null,
    var companyName: String? = null,
    var establishDate: String? = null,
    var imageUrl: String? = null,
    var legalPerson: String? = null,
    var validPeriod: String? = null,
    var status: Int? = VerifiedStatusType.VerifiedNone.key,// 认证状态
    var comment: String? = null,
    var type: String? = null
) : Serializable {
    /**
     * Declared in the body, so equals, hashCode, toString and copy leave it out.
     */
    var loaclImagePath: String? = null

    // 发送网络请求时，丢掉要不必要的字段
    fun initNetReqData() {
        status = null
        comment = null
        loaclImagePath = null
        type = null
    }
}
