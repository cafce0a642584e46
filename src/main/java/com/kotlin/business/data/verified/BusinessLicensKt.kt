/*
 * Builds a new BusinessLicens and copies each constructor field into it one by one, so clearing
 * fields on the copy leaves the source unchanged.
 */
@file:JvmName("BusinessLicensKt")

package com.kotlin.business.data.verified

fun BusinessLicens.copyDeep(): BusinessLicens {
    val businessCopy = BusinessLicens()
    businessCopy.address = address
    businessCopy.business = business
    businessCopy.capital = capital
    businessCopy.certNo = certNo
    businessCopy.companyName = companyName
    businessCopy.establishDate = establishDate
    businessCopy.imageUrl = imageUrl
    businessCopy.legalPerson = legalPerson
    businessCopy.validPeriod = validPeriod
    businessCopy.status = status
    businessCopy.comment = comment
    // loaclImagePath is not copied and keeps its null default.
    businessCopy.type = type
    return businessCopy
}
