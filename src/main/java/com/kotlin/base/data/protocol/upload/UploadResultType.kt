/*
 * Holds fixed upload type names, exposed through getters. replaceHost rewrites a URL's scheme and
 * host to the domain configured in an UploadTokenConfig.
 */
package com.kotlin.base.data.protocol.upload

import java.net.URL

object UploadResultType {

    private val CommodityImage = "CommodityImage"
    private val Certificate = "Certificate"
    private val ImexportFile = "ImexportFile"
    private val VisitingRecordImage = "VisitingRecordImage"
    private val ContractImage = "ContractImage"
    private val Orders = "Orders"


    fun replaceHost(orgHost : String, replaceHost : UploadTokenConfig?) : String {
        var orgHostTemp = orgHost
        // Returns the input unchanged when no domain is configured or when the URL cannot be
        // parsed.
        if (replaceHost?.DOMMAME.isNullOrEmpty()) {
            return orgHostTemp
        }
        try {
            val url = URL(orgHostTemp)
            // Only the scheme and host are matched, never the port, so a port after the host stays
            // in the result; every case-sensitive occurrence is replaced.
            val host = url.protocol + "://" + url.host
            orgHostTemp = orgHostTemp.replace(host, replaceHost?.DOMMAME!!, false)
            return orgHostTemp
        } catch (e: Exception) {
            return orgHostTemp
        }
    }


    fun getCommodityImage() = CommodityImage

    fun getCertificate() = Certificate

    fun getImexportFile() = ImexportFile

    fun getVisitingRecordImage() = VisitingRecordImage

    fun getContractImage() = ContractImage

    fun getOrders() = Orders
}
