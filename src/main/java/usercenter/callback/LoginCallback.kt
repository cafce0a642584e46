/*
 * View callback that receives a login verification image and login results, each passed along with
 * a path string.
 */
package usercenter.callback

import app.ui2.BaseView
import com.kotlin.usercenter.data.protocol.login.LoginInfo
import com.kotlin.usercenter.data.protocol.login.VerifyImgInfo

interface LoginCallback : BaseView{
    fun onVerifyImage(path: String,result: VerifyImgInfo)
    fun onLoginSuccess(path: String,result: LoginInfo)
    fun onLoginRefresh(path: String,result: LoginInfo)
}
