/*
 * Callback contract, extending BaseView, that receives verification, business licence and
 * upload-token results, each paired with a path string.
 */
package app.verify.callback

import com.kotlin.base.data.protocol.upload.UploadTokenResult
import com.kotlin.business.data.verified.BusinessLicens
import com.kotlin.business.data.verified.VerifiedResp

import app.ui2.BaseView

interface VerifiedUploadListener : BaseView{

    fun onVerifiedResult(path: String,result: VerifiedResp)

    fun onBusinessLicenseResult(path: String,result : BusinessLicens)

    /**
     * Takes two strings, path and imagePath, besides the upload token result.
     */
    fun onCommonUploadTokenResult(path: String,imagePath:String,result:UploadTokenResult)

}
