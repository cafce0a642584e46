package com.kotlin.business.service

import com.kotlin.base.data.protocol.setting.CustomerServiceSellInfo
import com.kotlin.business.data.business.SystemResourceUsage
import com.kotlin.business.data.device.DeviceReq
import com.kotlin.business.data.pay.ApplyStatus
import com.kotlin.business.data.pay.BankInfo
import com.kotlin.business.data.pay.BindCardInfo
import com.kotlin.business.data.pay.BindCardInfoResponse
import com.kotlin.business.data.pay.BindCardResponse
import com.kotlin.business.data.pay.BindConfirmInfo
import com.kotlin.business.data.pay.OpenAccountInfo
import com.kotlin.business.data.pay.OpenAccountResponse
import com.kotlin.business.data.pay.PaymentAreaInfo
import com.kotlin.business.data.pay.PaymentProvenceInfo
import com.kotlin.business.data.verified.BusinessLicens
import com.kotlin.business.data.verified.FaceOcrReq
import com.kotlin.business.data.verified.FaceOcrResponse
import com.kotlin.business.data.verified.OcrReq
import com.kotlin.business.data.verified.VerifiedResp

import io.reactivex.rxjava3.core.g0_2

import java.util.ArrayList

/**
 * Each call returns a g0_2 stream typed by the response body. The paths in Paths have no leading
 * slash, so they are meant to be joined after a base address.
 */
interface ManagerApi {

    fun fetchServiceStatus(): g0_2<String>

    fun createVerification(businessLicensBean: BusinessLicens): g0_2<VerifiedResp>

    fun getPaymentProvinces(): g0_2<ArrayList<PaymentProvenceInfo>>

    fun confirmBindCard(req: BindConfirmInfo): g0_2<BindCardResponse>

    fun recognizeFaceOcr(req: FaceOcrReq): g0_2<FaceOcrResponse>

    fun getBindCardInfo(): g0_2<BindCardInfoResponse>

    fun getSystemResourceUsage(companyId: String): g0_2<SystemResourceUsage>

    fun recognizeBusinessLicense(
        ocrReq: OcrReq
    ): g0_2<BusinessLicens>

    /**
     * applyId fills the {applyId} segment of accountApplyByIdUrl.
     */
    fun queryAccountApply(
        applyId: Long
    ): g0_2<OpenAccountResponse>


    fun recognizeBackOcr(req: FaceOcrReq): g0_2<FaceOcrResponse>

    fun getBankList(): g0_2<ArrayList<BankInfo>>

    fun activateDevice(req: DeviceReq): g0_2<Map<String, Boolean>>

    fun applyOpenAccount(): g0_2<OpenAccountResponse>


    /**
     * id is the one value the {parentId} segment of cityUrl needs.
     */
    fun getCities(
        id: String
    ): g0_2<ArrayList<PaymentAreaInfo>>


    fun getCustomerService(): g0_2<CustomerServiceSellInfo>

    fun bindCard(req: BindCardInfo): g0_2<BindCardResponse>



    fun getBusinessLicense(): g0_2<BusinessLicens>

    fun getApplyStatus(): g0_2<ApplyStatus>



    fun submitOpenAccount(
        req: OpenAccountInfo
    ): g0_2<OpenAccountResponse>




    companion object Paths {
        // The trailing slash matters because every path below is built as managerBaseUrl +
        // "v0/...". Without it, "web/manager-srv" + "v0/device/activate" would become
        // "web/manager-srvv0/device/activate".
        const val managerBaseUrl = "web/manager-srv/"

        // Device APIs
        const val activateDeviceUrl = "${managerBaseUrl}v0/device/activate"

        // Customer Service APIs
        const val helperCsrUrl = "${managerBaseUrl}v0/helper/csr"
        const val helperContactUrl = "${managerBaseUrl}v0/helper/contact"

        // Enterprise Verification APIs
        const val verifiedOcrUrl = "${managerBaseUrl}v0/verified/ocr"
        const val verifiedCreateUrl = "${managerBaseUrl}v0/verified/create"
        const val verifiedQueryUrl = "${managerBaseUrl}v0/verified/query"
        const val verifiedListUrl = "${managerBaseUrl}v0/verified/list"

        // Account APIs
        const val accountApplyUrl = "${managerBaseUrl}v0/account/apply"
        const val accountApplyAltUrl = "${managerBaseUrl}v0/account/apply"
        // {applyId} is a placeholder segment. It must be replaced with the id before the request
        // is sent.
        const val accountApplyByIdUrl = "${managerBaseUrl}v0/account/apply/{applyId}"
        const val bindCardUrl = "${managerBaseUrl}v0/account/bindCard"
        const val confirmBindCardUrl = "${managerBaseUrl}v0/account/confirmBindCard"
        const val bindCardAltUrl = "${managerBaseUrl}v0/account/bindCard"
        const val applyStatusUrl = "${managerBaseUrl}v0/account/applyStatus"
        const val cashUrl = "${managerBaseUrl}v0/account/cashUrl"

        // Tool APIs
        const val faceOcrUrl = "${managerBaseUrl}v0/tools/faceOcr"
        const val backOcrUrl = "${managerBaseUrl}v0/tools/backOcr"
        const val provinceUrl = "${managerBaseUrl}v0/tools/getProvince"
        // {parentId} is a placeholder segment and must be replaced with an id before use.
        const val cityUrl = "${managerBaseUrl}v0/tools/getCity/{parentId}"
        const val bankListUrl = "${managerBaseUrl}v0/tools/getBankList"
        // This segment is capitalised, unlike the others. Keep the exact casing, because servers
        // may match paths case-sensitively.
        const val systemResourceUsageUrl = "${managerBaseUrl}v0/company/SystemResourceUsage"
        const val cardBinUrl = "${managerBaseUrl}v0/tools/getCardBin"
    }
}
