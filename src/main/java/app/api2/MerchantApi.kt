/*
 * Retrofit endpoints on manager-srv for merchant setup. They cover customer service and contact
 * lookups, system resource usage, business-license and ID-card OCR, verification, account opening,
 * province, city and bank lists, bank card binding, a cash-out link and device activation. Each
 * method returns an RxJava Observable wrapping BaseResp. With Retrofit's RxJava adapter the
 * request runs only when something subscribes, and it runs again on each new subscription. Request
 * bodies are serialized by the converter configured on the Retrofit instance that creates this
 * interface.
 */
package app.api2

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
import com.kotlin.business.data.pay.CashUrlResponse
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
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Several endpoints share a path and differ by HTTP method. account/apply is a POST in
 * applyAccount and a GET in getAccountApply, and putAccountApply adds applyId to the path; all
 * three return OpenAccountResponse. account/bindCard is a POST in bindCard and a GET in
 * getBindCard. faceOcr and backOcr take the same FaceOcrReq and return FaceOcrResponse, differing
 * only by path. getHelperContact is a POST with no body. getSystemResourceUsage sends companyId as
 * a String query value. getCities puts its id into the path. activateDevice returns a map of
 * String to Boolean.
 */
interface MerchantApi {
    /**
     * 查询客服信息
     */
    @GET("web/manager-srv/v0/helper/csr")
    fun getCustomerService(): Observable<BaseResp<CustomerServiceSellInfo>>

    /**
     * 企业系统资源使用情况
     */
    @GET("web/manager-srv/v0/company/SystemResourceUsage")
    fun getSystemResourceUsage(@Query("companyId") companyId: String): Observable<BaseResp<SystemResourceUsage>>

    /**
     * 营业执照OCR识别
     */
    @POST("web/manager-srv/v0/verified/ocr")
    fun recognizeBusinessLicense(@Body ocrReq: OcrReq): Observable<BaseResp<BusinessLicens>>

    /**
     * 查询认证信息
     */
    @GET("web/manager-srv/v0/verified/query")
    fun getVerifiedQuery(): Observable<BaseResp<BusinessLicens>>

    /**
     * 创建认证
     */
    @POST("web/manager-srv/v0/verified/create")
    fun createVerification(@Body businessLicensBean: BusinessLicens): Observable<BaseResp<VerifiedResp>>

    /**
     * 提交开通账户
     */
    @POST("web/manager-srv/v0/account/apply")
    fun applyAccount(@Body req: OpenAccountInfo): Observable<BaseResp<OpenAccountResponse>>

    /**
     * 查询申请状态
     */
    @GET("web/manager-srv/v0/account/applyStatus")
    fun getApplyStatus(): Observable<BaseResp<ApplyStatus>>

    /**
     * 开户信息查询
     */
    @GET("web/manager-srv/v0/account/apply")
    fun getAccountApply(): Observable<BaseResp<OpenAccountResponse>>

    /**
     * 更新开户申请
     */
    @PUT("web/manager-srv/v0/account/apply/{applyId}")
    fun putAccountApply(@Path("applyId") applyId: Long): Observable<BaseResp<OpenAccountResponse>>

    /**
     * 身份证正面OCR识别
     */
    @POST("web/manager-srv/v0/tools/faceOcr")
    fun faceOcr(@Body req: FaceOcrReq): Observable<BaseResp<FaceOcrResponse>>

    /**
     * 身份证反面OCR识别
     */
    @POST("web/manager-srv/v0/tools/backOcr")
    fun backOcr(@Body req: FaceOcrReq): Observable<BaseResp<FaceOcrResponse>>

    /**
     * 获取省列表
     */
    @GET("web/manager-srv/v0/tools/getProvince")
    fun getProvinces(): Observable<BaseResp<ArrayList<PaymentProvenceInfo>>>

    /**
     * 获取市列表
     */
    @GET("web/manager-srv/v0/tools/getCity/{parentId}")
    fun getCities(@Path("parentId") id: String): Observable<BaseResp<ArrayList<PaymentAreaInfo>>>

    /**
     * 获取银行列表
     */
    @GET("web/manager-srv/v0/tools/getBankList")
    fun getBankList(): Observable<BaseResp<ArrayList<BankInfo>>>

    /**
     * 绑定银行卡
     */
    @POST("web/manager-srv/v0/account/bindCard")
    fun bindCard(@Body req: BindCardInfo): Observable<BaseResp<BindCardResponse>>

    /**
     * 获取绑定的银行卡
     */
    @GET("web/manager-srv/v0/account/bindCard")
    fun getBindCard(): Observable<BaseResp<BindCardInfoResponse>>

    /**
     * 确认绑定银行卡
     */
    @POST("web/manager-srv/v0/account/confirmBindCard")
    fun confirmBindCard(@Body req: BindConfirmInfo): Observable<BaseResp<BindCardResponse>>

    /**
     * 获取提现链接
     */
    @GET("web/manager-srv/v0/account/cashUrl")
    fun getCashUrl(): Observable<BaseResp<CashUrlResponse>>

    /**
     * 获取联系方式
     */
    @POST("web/manager-srv/v0/helper/contact")
    fun getHelperContact(): Observable<BaseResp<String>>

    /**
     * 设备激活
     */
    @POST("web/manager-srv/v0/device/activate")
    fun activateDevice(@Body req: DeviceReq): Observable<BaseResp<Map<String, Boolean>>>
}
