/*
 * Holds an account-opening application's id, retailer and attributes; every field is nullable, and
 * userType defaults to 3.
 */
package com.kotlin.business.data.pay

import java.io.Serializable
import java.util.ArrayList

data class OpenAccountInfo(
        var applyId:Long?=null,
        var userType:Int?=3,
        var retailer:RetailerInfo?=null,
        var attr:ArrayList<AttrInfo>?=null
):Serializable
