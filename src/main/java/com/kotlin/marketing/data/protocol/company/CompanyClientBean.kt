/*
 * Holds one company client's profile, contact, login and order activity fields, all nullable and
 * defaulting to null, so a partly filled record still constructs.
 */
package com.kotlin.marketing.data.protocol.company

import java.io.Serializable

class CompanyClientBean(
        var clientId: Long ? = null,
        var companyName: String ? = null,
        var headImgUrl: String ? = null,
        var lastLoginAt: String ? = null,
        var lastOrderAt: String ? = null,
        var mobile: String ? = null,
        var name: String ? = null,
        var onlineOrderTimes: Long ? = null,
        var orderTimes: Long ? = null,
        var registerDays: Long? = null
): Serializable
