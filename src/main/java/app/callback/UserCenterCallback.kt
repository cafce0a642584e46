/*
 * Callbacks that carry user-center results back to a view: invite info, account info, upload token
 * results, login info and common account replies, each passed after a String tag.
 */
package app.callback

import app.ui2.BaseView
import com.kotlin.base.data.protocol.upload.UploadTokenResult
import com.kotlin.base.data.protocol.user.InviteInfoBean
import com.kotlin.business.data.business.AccountInfoBean
import com.kotlin.usercenter.data.protocol.account.CommonAccountReps
import com.kotlin.usercenter.data.protocol.login.LoginInfo

interface UserCenterCallback: BaseView {
    fun onInviteInfo(resultSourceTag:String, inviteInfo: InviteInfoBean)
    fun onAccountInfo(resultSourceTag:String,accountInfo: AccountInfoBean)
    /**
     * Unlike the other methods, this one also receives an image path next to the token result.
     */
    fun onCommonUploadTokenResult(resultSourceTag:String,imagePath: String, result: UploadTokenResult)
    fun onLoginInfo(resultSourceTag:String,loginInfo: LoginInfo)
    fun onCommonAccountResult(resultSourceTag:String,accountInfo: CommonAccountReps)
}
