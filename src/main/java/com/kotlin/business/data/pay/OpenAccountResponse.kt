/*
 * Serializable holder for an account-opening result: the same applyId, userType, retailer and attr
 * as OpenAccountInfo, plus status, submitted flag, ledger id, timestamps and creator/updater ids.
 */
package com.kotlin.business.data.pay

import java.io.Serializable
import java.util.ArrayList

/**
 * Every field defaults to null, including userType, unlike OpenAccountInfo's default of 3.
 */
data class OpenAccountResponse(
        var applyId:Long?=null,
        var applyStatus:Int?=null,
        var submited:Boolean?=null,
        var ledgerId:Long?=null,
        var userType:Int?=null,
        var createdAt:String?=null,
        var updatedAt:String?=null,
        var createdUid:Long?=null,
        var updatedUid:Long?=null,
        var retailer:RetailerInfo?=null,
        var attr:ArrayList<AttrInfo>?=null
):Serializable
