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

import io.reactivex.rxjava3.core.g0_2

import java.util.ArrayList

import javax.inject.Inject

/**
 * ManagerApi backed by VerifiedRepository. Each override forwards to the repository method it
 * calls, and that name can differ from its own, so trace behaviour by the called method.
 */
class PaymentVerifyServiceImpl @Inject constructor() : ManagerApi {
    /**
     * Set by member injection after construction. Every method dereferences it, so calls before
     * injection throw UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var repository: VerifiedRepository

    override fun createVerification(businessLicensBean: BusinessLicens): g0_2<VerifiedResp> {
        return repository.verifyBusinessLicense(businessLicensBean).applySchedulers()
    }

    override fun recognizeBackOcr(req: FaceOcrReq): g0_2<FaceOcrResponse> {
        return repository.uploadFaceOcr(req).applySchedulers()
    }

    override fun recognizeFaceOcr(req: FaceOcrReq): g0_2<FaceOcrResponse> {
        return repository.submitFaceOcr(req).applySchedulers()
    }


    /**
     * Takes no arguments. The String emitted by getVerifyToken is passed on as is.
     */
    override fun fetchServiceStatus(): g0_2<String> {
        return repository.getVerifyToken().applySchedulers()
    }

    override fun getSystemResourceUsage(companyId: String): g0_2<SystemResourceUsage> {
        return repository.getSystemResourceUsage(companyId).applySchedulers()
    }

    override fun getApplyStatus(): g0_2<ApplyStatus> {
        return repository.getApplyStatus().applySchedulers()
    }

    override fun getBankList(): g0_2<ArrayList<BankInfo>> {
        return repository.getBankList().applySchedulers()
    }

    override fun applyOpenAccount(): g0_2<OpenAccountResponse> {
        return repository.getOpenAccount().applySchedulers()
    }

    override fun submitOpenAccount(req: OpenAccountInfo): g0_2<OpenAccountResponse> {
        return repository.submitOpenAccount(req).applySchedulers()
    }

    /**
     * applyOpenAccount, submitOpenAccount and this query all yield OpenAccountResponse, so one
     * handler can take the result of any of the three.
     */
    override fun queryAccountApply(applyId: Long): g0_2<OpenAccountResponse> {
        return repository.getOpenAccountResult(applyId).applySchedulers()
    }

    override fun getBusinessLicense(): g0_2<BusinessLicens> {
        return repository.getBusinessLicense().applySchedulers()
    }

    override fun recognizeBusinessLicense(ocrReq: OcrReq): g0_2<BusinessLicens> {
        return repository.recognizeBusinessLicense(ocrReq).applySchedulers()
    }

    /**
     * The map returned by checkDevice is passed through untouched. Its keys and values come only
     * from the repository.
     */
    override fun activateDevice(req: DeviceReq): g0_2<Map<String, Boolean>> {
        return repository.checkDevice(req).applySchedulers()
    }

    override fun bindCard(req: BindCardInfo): g0_2<BindCardResponse> {
        return repository.bindCard(req).applySchedulers()
    }

    override fun confirmBindCard(req: BindConfirmInfo): g0_2<BindCardResponse> {
        return repository.confirmBindCard(req).applySchedulers()
    }

    override fun getBindCardInfo(): g0_2<BindCardInfoResponse> {
        return repository.getBindCardInfo().applySchedulers()
    }

    override fun getPaymentProvinces(): g0_2<ArrayList<PaymentProvenceInfo>> {
        return repository.getPaymentProvinces().applySchedulers()
    }

    /**
     * id goes to getPaymentAreas as a String, unchanged; no parsing or checking happens here.
     */
    override fun getCities(id: String): g0_2<ArrayList<PaymentAreaInfo>> {
        return repository.getPaymentAreas(id).applySchedulers()
    }

    override fun getCustomerService(): g0_2<CustomerServiceSellInfo> {
        return repository.getCustomerService().applySchedulers()
    }

}
