/*
 * Declares the manager service's calls for business licence verification, face and bank-card OCR,
 * opening a payment account, binding a bank card, region and bank look-ups, device activation and
 * customer service, each typed as an RxJava Observable of its response. The Paths companion builds
 * every endpoint string from managerBaseUrl with string templates, so all are compile-time
 * constants that move together if that prefix changes. The interface holds no state and fixes no
 * order between its calls.
 */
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

import io.reactivex.rxjava3.core.Observable

import java.util.ArrayList

/**
 * Each call returns a Observable stream typed by the response body. The paths in Paths have no leading
 * slash, so they are meant to be joined after a base address.
 */
interface ManagerApi {

    /**
     * Returns the body as a plain String rather than a parsed object.
     */
    fun fetchServiceStatus(): Observable<String>

    fun createVerification(businessLicensBean: BusinessLicens): Observable<VerifiedResp>

    fun getPaymentProvinces(): Observable<ArrayList<PaymentProvenceInfo>>

    fun confirmBindCard(req: BindConfirmInfo): Observable<BindCardResponse>

    fun recognizeFaceOcr(req: FaceOcrReq): Observable<FaceOcrResponse>

    fun getBindCardInfo(): Observable<BindCardInfoResponse>

    fun getSystemResourceUsage(companyId: String): Observable<SystemResourceUsage>

    fun recognizeBusinessLicense(
        ocrReq: OcrReq
    ): Observable<BusinessLicens>

    fun queryAccountApply(
        applyId: Long
    ): Observable<OpenAccountResponse>


    /**
     * Takes the same FaceOcrReq and answers with the same FaceOcrResponse type as
     * recognizeFaceOcr, so callers build and read both the same way.
     */
    fun recognizeBackOcr(req: FaceOcrReq): Observable<FaceOcrResponse>

    fun getBankList(): Observable<ArrayList<BankInfo>>

    /**
     * Answers with a map of String keys to Boolean flags rather than a typed response class.
     */
    fun activateDevice(req: DeviceReq): Observable<Map<String, Boolean>>

    /**
     * Takes no request argument, unlike submitOpenAccount, which sends an OpenAccountInfo; both
     * answer with OpenAccountResponse.
     */
    fun applyOpenAccount(): Observable<OpenAccountResponse>


    fun getCities(
        id: String
    ): Observable<ArrayList<PaymentAreaInfo>>


    fun getCustomerService(): Observable<CustomerServiceSellInfo>

    fun bindCard(req: BindCardInfo): Observable<BindCardResponse>



    fun getBusinessLicense(): Observable<BusinessLicens>

    fun getApplyStatus(): Observable<ApplyStatus>



    fun submitOpenAccount(
        req: OpenAccountInfo
    ): Observable<OpenAccountResponse>




    /**
     * A named companion, so each constant can be read as ManagerApi.activateDeviceUrl or
     * ManagerApi.Paths.activateDeviceUrl.
     */
    companion object Paths {
        // Ends in a slash so each path below appends its version segment directly, giving for
        // example web/manager-srv/v0/device/activate.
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
        // Holds exactly the same string as accountApplyUrl, so both constants name one endpoint.
        const val accountApplyAltUrl = "${managerBaseUrl}v0/account/apply"
        // The {applyId} segment is kept in braces as a placeholder for a concrete id per request.
        const val accountApplyByIdUrl = "${managerBaseUrl}v0/account/apply/{applyId}"
        const val bindCardUrl = "${managerBaseUrl}v0/account/bindCard"
        const val confirmBindCardUrl = "${managerBaseUrl}v0/account/confirmBindCard"
        // Holds exactly the same string as bindCardUrl.
        const val bindCardAltUrl = "${managerBaseUrl}v0/account/bindCard"
        const val applyStatusUrl = "${managerBaseUrl}v0/account/applyStatus"
        const val cashUrl = "${managerBaseUrl}v0/account/cashUrl"

        // Tool APIs
        const val faceOcrUrl = "${managerBaseUrl}v0/tools/faceOcr"
        const val backOcrUrl = "${managerBaseUrl}v0/tools/backOcr"
        const val provinceUrl = "${managerBaseUrl}v0/tools/getProvince"
        // Ends in a {parentId} placeholder segment, in the same brace form as accountApplyByIdUrl.
        const val cityUrl = "${managerBaseUrl}v0/tools/getCity/{parentId}"
        const val bankListUrl = "${managerBaseUrl}v0/tools/getBankList"
        // Grouped with the tool paths but sits under v0/company/ rather than v0/tools/.
        const val systemResourceUsageUrl = "${managerBaseUrl}v0/company/SystemResourceUsage"
        const val cardBinUrl = "${managerBaseUrl}v0/tools/getCardBin"
    }
}
