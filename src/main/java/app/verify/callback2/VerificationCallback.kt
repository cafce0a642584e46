/*
 * Declares the callbacks, on top of BaseView, through which a view receives results for
 * business-account verification, payment-account opening, business-license data and upload tokens.
 */
package app.verify.callback2

import app.ui2.BaseView
import com.kotlin.base.data.protocol.upload.UploadTokenResult
import com.kotlin.business.data.pay.OpenAccountResponse
import com.kotlin.business.data.verified.BusinessLicens
import com.kotlin.business.data.verified.VerifiedResp

/**
 * Every callback except onOpenAccount also takes a path string before its result, and the
 * upload-token callback adds an imagePath.
 */
interface VerificationCallback : BaseView {

    /**
     * 企业账户验证开户
     *
     * @param result 企业账户验证数据
     */
    fun onVerified(path: String,result: VerifiedResp)

    /**
     * 提交开通支付账户
     */
    fun onOpenAccount(account: OpenAccountResponse)

    /**
     * 营业执照信息
     *
     * @param result 营业执照数据
     */
    fun onBusinessLicense(path: String,result: BusinessLicens)


    /**
     * 获取上传oss的token数据结果
     */
    fun onCommonUploadTokenResult(path: String,imagePath: String, result: UploadTokenResult)
}
