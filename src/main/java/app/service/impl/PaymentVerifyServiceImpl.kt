/*
 * Implements ManagerApi for merchant verification and payment-account setup: licence and ID OCR,
 * account-opening applications and their results, bank card binding, bank and region lookups,
 * device activation, resource usage and customer service info. Each method passes its arguments to
 * the injected VerifiedRepository and returns that Observable after applySchedulers, so emissions
 * and failures come from the repository unchanged. Interface and repository method names often
 * differ (createVerification reaches verifyBusinessLicense), so trace a call by the repository
 * method it invokes rather than by its name.
 */
package app.service.impl

import com.kotlin.base.data.protocol.setting.CustomerServiceSellInfo
import com.kotlin.base.ext.applySchedulers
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
import com.kotlin.business.respository.VerifiedRepository
import com.kotlin.business.service.ManagerApi

import io.reactivex.rxjava3.core.Observable

import java.util.ArrayList

import javax.inject.Inject

class PaymentVerifyServiceImpl @Inject constructor() : ManagerApi {
    /**
     * lateinit and field-injected after construction; calling any method below before injection
     * throws UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var repository: VerifiedRepository

    /**
     * The BusinessLicens object is sent unchanged, and the result is a VerifiedResp rather than
     * the licence itself.
     */
    override fun createVerification(businessLicensBean: BusinessLicens): Observable<VerifiedResp> {
        return repository.verifyBusinessLicense(businessLicensBean).applySchedulers()
    }

    /**
     * The back and face OCR calls take the same FaceOcrReq and emit FaceOcrResponse but reach
     * different repository methods, so the side is decided by which method is called, not by any
     * field set here.
     */
    override fun recognizeBackOcr(req: FaceOcrReq): Observable<FaceOcrResponse> {
        return repository.uploadFaceOcr(req).applySchedulers()
    }

    override fun recognizeFaceOcr(req: FaceOcrReq): Observable<FaceOcrResponse> {
        return repository.submitFaceOcr(req).applySchedulers()
    }


    /**
     * The String emitted is whatever the repository's getVerifyToken emits; it is not parsed or
     * checked here.
     */
    override fun fetchServiceStatus(): Observable<String> {
        return repository.getVerifyToken().applySchedulers()
    }

    override fun getSystemResourceUsage(companyId: String): Observable<SystemResourceUsage> {
        return repository.getSystemResourceUsage(companyId).applySchedulers()
    }

    override fun getApplyStatus(): Observable<ApplyStatus> {
        return repository.getApplyStatus().applySchedulers()
    }

    override fun getBankList(): Observable<ArrayList<BankInfo>> {
        return repository.getBankList().applySchedulers()
    }

    /**
     * All three account-opening calls emit OpenAccountResponse; this one sends no arguments,
     * submitOpenAccount sends an OpenAccountInfo, and queryAccountApply sends an id.
     */
    override fun applyOpenAccount(): Observable<OpenAccountResponse> {
        return repository.getOpenAccount().applySchedulers()
    }

    override fun submitOpenAccount(req: OpenAccountInfo): Observable<OpenAccountResponse> {
        return repository.submitOpenAccount(req).applySchedulers()
    }

    /**
     * applyId is forwarded as is; zero or negative values are not rejected here.
     */
    override fun queryAccountApply(applyId: Long): Observable<OpenAccountResponse> {
        return repository.getOpenAccountResult(applyId).applySchedulers()
    }

    override fun getBusinessLicense(): Observable<BusinessLicens> {
        return repository.getBusinessLicense().applySchedulers()
    }

    /**
     * Unlike getBusinessLicense, which sends nothing, this sends an OcrReq and emits the
     * recognised BusinessLicens.
     */
    override fun recognizeBusinessLicense(ocrReq: OcrReq): Observable<BusinessLicens> {
        return repository.recognizeBusinessLicense(ocrReq).applySchedulers()
    }

    /**
     * The Map of String to Boolean comes straight from repository.checkDevice; its keys are not
     * read or interpreted here.
     */
    override fun activateDevice(req: DeviceReq): Observable<Map<String, Boolean>> {
        return repository.checkDevice(req).applySchedulers()
    }

    override fun bindCard(req: BindCardInfo): Observable<BindCardResponse> {
        return repository.bindCard(req).applySchedulers()
    }

    /**
     * Confirmation takes its own BindConfirmInfo rather than reusing BindCardInfo, so any link to
     * the earlier bindCard call must travel in that object.
     */
    override fun confirmBindCard(req: BindConfirmInfo): Observable<BindCardResponse> {
        return repository.confirmBindCard(req).applySchedulers()
    }

    override fun getBindCardInfo(): Observable<BindCardInfoResponse> {
        return repository.getBindCardInfo().applySchedulers()
    }

    override fun getPaymentProvinces(): Observable<ArrayList<PaymentProvenceInfo>> {
        return repository.getPaymentProvinces().applySchedulers()
    }

    /**
     * The id string goes to repository.getPaymentAreas unchanged, and the ArrayList of
     * PaymentAreaInfo is emitted as received.
     */
    override fun getCities(id: String): Observable<ArrayList<PaymentAreaInfo>> {
        return repository.getPaymentAreas(id).applySchedulers()
    }

    override fun getCustomerService(): Observable<CustomerServiceSellInfo> {
        return repository.getCustomerService().applySchedulers()
    }

}
