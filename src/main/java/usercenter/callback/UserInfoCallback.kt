/*
 * View callback for the industry and district reference lists and for user info, each delivered
 * with a path string beside the result.
 */
package usercenter.callback

import app.ui2.BaseView
import com.kotlin.base.data.protocol.user.DistrictBeanInfo
import com.kotlin.base.data.protocol.user.IndustryInfo
import com.kotlin.usercenter.data.protocol.login.LoginInfo

interface UserInfoCallback: BaseView{
    fun onIndustryList(path: String,result: IndustryInfo)
    fun onUserInfo(path: String,result: LoginInfo)
    fun onDistrictList(path: String,result: DistrictBeanInfo)
}
