/*
 * Declares the account calls as RxJava Observables that callers subscribe to. The relative
 * endpoint paths are kept as compile-time constants, and several calls take the path as an
 * argument, so these constants supply it.
 */
package com.kotlin.usercenter.service

import com.kotlin.base.data.protocol.user.InviteInfoBean
import com.kotlin.business.data.business.AccountInfoBean
import com.kotlin.usercenter.data.protocol.account.CommonAccountReps
import com.kotlin.usercenter.data.protocol.account.CommonAccountReq
import com.kotlin.usercenter.data.protocol.account.UpdateHeadImgReq
import io.reactivex.rxjava3.core.Observable

interface AccountService {
    fun getAccountInfo(): Observable<AccountInfoBean>

    /**
     * Because the endpoint is a parameter, one signature can serve every path that accepts
     * CommonAccountReq and answers with CommonAccountReps.
     */
    fun postAccount(path: String, req: CommonAccountReq): Observable<CommonAccountReps>

    fun updateHeadImg(url: String, updateHeadImgReq: UpdateHeadImgReq): Observable<CommonAccountReps>

    fun getInviteInfo(): Observable<InviteInfoBean>

    /**
     * Has an empty default body, so implementations may skip it, and calling it then does nothing.
     */
    fun refresh(){}

    companion object {
        /**
         * Relative path with no scheme or leading slash. Each constant below is concatenated at
         * compile time; for example, accountInfo is web/ucenter-srv/v0/account/info.
         */
        const val baseUrl: String = "web/ucenter-srv/"
        const val accountInfo: String = baseUrl + "v0/account/info"
        const val updateHeadImg: String = baseUrl + "v0/account/updateHeadImg"
        const val bindSendMobileCode: String = baseUrl + "v0/account/bindSendMobileCode"
        const val bindCheckMobileCode: String = baseUrl + "v0/account/bindCheckMobileCode"
        const val bindSendEmailCode: String = baseUrl + "v0/account/bindSendEmailCode"
        const val bindCheckEmailCode: String = baseUrl + "v0/account/bindCheckEmailCode"
        const val bindWechat: String = baseUrl + "v0/account/bindWechat"
        const val unbindWechat: String = baseUrl + "v0/account/unbindWechat"
        const val bindDevice: String = baseUrl + "v0/account/bindDevice"
        const val unbindDevice: String = baseUrl + "v0/account/unbindDevice"
        const val commonInvite: String = baseUrl + "v0/common/invite"
        const val updateInfo: String = baseUrl + "v0/account/updateInfo"
    }
}
