/*
 * Holds a manager's identity details and a retailer's registration and location details in one
 * mutable, serializable object. Every field is nullable, and all but the Int credential type are
 * strings. Three methods each null out a separate group of fields in place and leave the rest
 * untouched.
 */
package com.kotlin.business.data.pay

import java.io.Serializable

data class RetailerInfo(
    //管理人信息
    var managerName: String? = null,
    var managerCredentialType: Int? = 0,
    var managerCredentialNumber: String? = null,
    var managerIssDate: String? = null,
    var managerExpiryDate: String? = null,
    var managerContactNumber: String? = null,
    var managerEmail: String? = null,
    //商家信息
    var retailerRegNumber: String? = null,  //注册号
    var retailerName: String? = null,
    var retailerLicenseIssDate: String? = null,
    var retailerLicenseExpiryDate: String? = null,
    var retailerFormation: String? = null,
    var retailerAddress: String? = null,
    var retailerProvince: String? = null,//code
    var retailerProvinceName: String? = null,
    var retailerCity: String? = null,
    var retailerCityName: String? = null,
    var retailerBusinessScope: String? = null,
) : Serializable {
    /**
     * Clears the contact fields and both province and city pairs, so a code and its display name
     * are always cleared together.
     */
    fun removeBCXX() {
        managerContactNumber = null
        managerEmail = null
        retailerProvince = null
        retailerProvinceName = null
        retailerCity = null
        retailerCityName = null
    }

    /**
     * The credential type becomes null here rather than its default 0, so afterwards it reads as
     * absent like the other cleared fields.
     */
    fun removeSFZ() {
        managerCredentialType = null
        managerCredentialNumber = null
        managerIssDate = null
        managerExpiryDate = null
    }

    /**
     * retailerFormation is kept here and is reset by none of the three methods.
     */
    fun removeYYZZ() {
        retailerRegNumber = null
        retailerName= null
        retailerAddress = null
        retailerLicenseIssDate = null
        retailerLicenseExpiryDate = null
        retailerBusinessScope = null
    }
}
