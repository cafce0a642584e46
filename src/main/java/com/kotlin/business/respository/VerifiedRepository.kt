/*
 * Wraps MerchantApi for merchant verification and payment-account setup: face and business-licence
 * OCR, licence verification, opening an account, binding a bank card, device activation, bank and
 * region lists, customer service and resource usage. Every method asks RetrofitFactory for a new
 * MerchantApi client and returns its Observable<BaseResp<…>> as is, with no caching, scheduling or
 * error mapping. The class keeps no fields, so any ordering of steps is left to callers. Several
 * wrapper names differ from the API methods they call, so check the forwarded call before changing
 * one.
 */
package com.kotlin.business.respository

import app.api2.MerchantApi
import com.kotlin.base.data.net.RetrofitFactory
import com.kotlin.base.data.protocol.BaseResp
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
import javax.inject.Inject

class VerifiedRepository @Inject constructor(){

    /**
     * Forwards to the API's backOcr. uploadFaceOcr below takes the same FaceOcrReq and returns the
     * same FaceOcrResponse but calls faceOcr, so the two reach different API methods.
     */
    fun submitFaceOcr(req: FaceOcrReq): Observable<BaseResp<FaceOcrResponse>> {
        return RetrofitFactory.getInstance()
            .create(MerchantApi::class.java)
            .backOcr(req)
    }

    fun bindCard(req: BindCardInfo): Observable<BaseResp<BindCardResponse>> {
        return RetrofitFactory.getInstance()
            .create(MerchantApi::class.java)
            .bindCard(req)
    }

    /**
     * Forwards to activateDevice, and the result is a map of string keys to boolean flags inside
     * BaseResp.
     */
    fun checkDevice(req: DeviceReq): Observable<BaseResp<Map<String,Boolean>>> {
        return RetrofitFactory.getInstance()
            .create(MerchantApi::class.java)
            .activateDevice(req)
    }

    /**
     * Takes a BindConfirmInfo, not the BindCardInfo that bindCard sends, but yields the same
     * BindCardResponse.
     */
    fun confirmBindCard(req: BindConfirmInfo): Observable<BaseResp<BindCardResponse>> {
        return RetrofitFactory.getInstance()
            .create(MerchantApi::class.java)
            .confirmBindCard(req)
    }

    fun uploadFaceOcr(req: FaceOcrReq): Observable<BaseResp<FaceOcrResponse>> {
        return RetrofitFactory.getInstance()
            .create(MerchantApi::class.java)
            .faceOcr(req)
    }

    /**
     * Account opening spans three calls that all return OpenAccountResponse: this one reads
     * through getAccountApply, submitOpenAccount sends applyAccount, and getOpenAccountResult
     * passes an applyId to putAccountApply.
     */
    fun getOpenAccount(): Observable<BaseResp<OpenAccountResponse>> {
        return RetrofitFactory.getInstance()
            .create(MerchantApi::class.java)
            .getAccountApply()
    }


    fun getApplyStatus(): Observable<BaseResp<ApplyStatus>> {
        return  RetrofitFactory.getInstance()
            .create(MerchantApi::class.java)
            .getApplyStatus()
    }

    fun getBankList(): Observable<BaseResp<ArrayList<BankInfo>>>{
        return  RetrofitFactory.getInstance()
            .create(MerchantApi::class.java)
            .getBankList()
    }

    fun getBindCardInfo(): Observable<BaseResp<BindCardInfoResponse>>{
        return  RetrofitFactory.getInstance()
            .create(MerchantApi::class.java)
            .getBindCard()
    }

    /**
     * The id string goes unchanged to the API's getCities.
     */
    fun getPaymentAreas(id: String): Observable<BaseResp<ArrayList<PaymentAreaInfo>>>{
        return  RetrofitFactory.getInstance()
            .create(MerchantApi::class.java)
            .getCities(id)
    }

    /**
     * Forwards to getHelperContact and yields a bare String in BaseResp.
     */
    fun getVerifyToken(): Observable<BaseResp<String>>{
        return  RetrofitFactory.getInstance()
            .create(MerchantApi::class.java)
            .getHelperContact()
    }

    fun getCustomerService(): Observable<BaseResp<CustomerServiceSellInfo>>{
        return  RetrofitFactory.getInstance()
            .create(MerchantApi::class.java)
            .getCustomerService()
    }

    fun getPaymentProvinces(): Observable<BaseResp<ArrayList<PaymentProvenceInfo>>>{
        return  RetrofitFactory.getInstance()
            .create(MerchantApi::class.java)
            .getProvinces()
    }

    /**
     * The only method here scoped by a companyId.
     */
    fun getSystemResourceUsage(companyId: String): Observable<BaseResp<SystemResourceUsage>>{
        return  RetrofitFactory.getInstance()
            .create(MerchantApi::class.java).getSystemResourceUsage(companyId)
    }

    fun submitOpenAccount(req: OpenAccountInfo): Observable<BaseResp<OpenAccountResponse>> {
        return RetrofitFactory.getInstance()
            .create(MerchantApi::class.java)
            .applyAccount(req)
    }

    /**
     * applyId is a Long, unlike the String ids used elsewhere in this class.
     */
    fun getOpenAccountResult(applyId : Long): Observable<BaseResp<OpenAccountResponse>> {
        return RetrofitFactory.getInstance()
            .create(MerchantApi::class.java)
            .putAccountApply(applyId)
    }

    fun getBusinessLicense(): Observable<BaseResp<BusinessLicens>> {
        return RetrofitFactory.getInstance()
            .create(MerchantApi::class.java)
            .getVerifiedQuery()
    }

    fun verifyBusinessLicense(businessLicensBean: BusinessLicens): Observable<BaseResp<VerifiedResp>> {
        return RetrofitFactory.getInstance()
            .create(MerchantApi::class.java)
            .createVerification(businessLicensBean)
    }

    /**
     * Turns an OcrReq into a BusinessLicens, the same type that verifyBusinessLicense sends and
     * that getBusinessLicense returns through getVerifiedQuery. A recognized licence can therefore
     * be passed straight on for verification.
     */
    fun recognizeBusinessLicense(ocrReq: OcrReq): Observable<BaseResp<BusinessLicens>> {
        return RetrofitFactory.getInstance()
            .create(MerchantApi::class.java)
            .recognizeBusinessLicense(ocrReq)
    }

}
