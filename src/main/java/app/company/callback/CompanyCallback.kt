/*
 * Callbacks that carry company-related results back to a view: company info and lists, resource
 * usage, industry and district data, a mini-program QR code, common company replies and upload
 * token results. Each arrives with a String tag as its first argument, so one implementation can
 * handle many requests by comparing the tag.
 */
package app.company.callback

import app.ui2.BaseView
import com.kotlin.base.data.protocol.upload.UploadTokenResult
import com.kotlin.base.data.protocol.user.DistrictBeanInfo
import com.kotlin.base.data.protocol.user.IndustryInfo
import com.kotlin.business.data.business.CompanyInfoBean
import com.kotlin.business.data.business.SystemResourceUsage
import com.kotlin.usercenter.data.protocol.company.CommonCompayResp
import com.kotlin.usercenter.data.protocol.company.WxaQrcode

interface CompanyCallback : BaseView {
    fun onCompanyInfo(resultSourceTag:String, companyInfo: CompanyInfoBean)
    fun onSystemResourceUsage(resultSourceTag:String, systemResourceUsage: SystemResourceUsage)
    /**
     * The result is typed as Any, so an implementer must check or cast its type before using it.
     */
    fun onObjectInfo(resultSourceTag:String, reInfo: Any)
    fun onCompanyInfoList(resultSourceTag:String, companyInfoList: List<CompanyInfoBean>)
    fun onCommonCompanyResult(resultSourceTag:String, commonCompanyReps: CommonCompayResp)
    fun onIndustryInfo(resultSourceTag:String, industryInfo: IndustryInfo)
    fun onDistrictInfo(resultSourceTag:String, districtInfo: DistrictBeanInfo)
    fun onWxaQrcode(resultSourceTag:String, wxaQrcode: WxaQrcode)
    /**
     * This has the same signature as onCommonUploadTokenResult in UserCenterCallback, so a class
     * implementing both interfaces provides a single method that serves both.
     */
    fun onCommonUploadTokenResult(resultSourceTag:String,imagePath: String, result: UploadTokenResult)
}
