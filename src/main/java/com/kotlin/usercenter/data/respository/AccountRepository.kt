/*
 * Wraps account endpoints of AccountApi as RxJava Observables. Each method creates the service
 * from the shared RetrofitFactory instance and returns the call's BaseResp stream unchanged.
 * Nothing here subscribes, sets threads or unwraps the response, so callers choose schedulers and
 * read BaseResp themselves.
 */
package com.kotlin.usercenter.data.respository

import app.api3.AccountApi
import com.kotlin.base.data.net.RetrofitFactory
import com.kotlin.base.data.protocol.BaseResp
import com.kotlin.base.data.protocol.user.InviteInfoBean
import com.kotlin.business.data.business.AccountInfoBean
import com.kotlin.usercenter.data.protocol.account.CommonAccountReps
import com.kotlin.usercenter.data.protocol.account.CommonAccountReq
import com.kotlin.usercenter.data.protocol.account.UpdateHeadImgReq

import io.reactivex.rxjava3.core.Observable

import javax.inject.Inject

class AccountRepository @Inject constructor() {

    /**
     * The caller passes the endpoint path, which goes to submitAccount unchanged. The body and
     * reply types stay CommonAccountReq and CommonAccountReps whatever path is given.
     */
    fun postAccountCommon(
        path: String,
        commonAccountReq: CommonAccountReq
    ): Observable<BaseResp<CommonAccountReps>> {
        return RetrofitFactory.instance.create(AccountApi::class.java)
            .submitAccount(path, commonAccountReq)
    }

    /**
     * url is forwarded as given to AccountApi.updateHeadImg together with the request body, and
     * the reply shares the CommonAccountReps type used by postAccountCommon.
     */
    fun updateHeadImg(
        url: String,
        updateHeadImgReq: UpdateHeadImgReq,
    ): Observable<BaseResp<CommonAccountReps>> {
        return RetrofitFactory.instance.create(AccountApi::class.java)
            .updateHeadImg(url, updateHeadImgReq)
    }

    fun getAccountInfo(): Observable<BaseResp<AccountInfoBean>> {
        return RetrofitFactory
            .instance.create(AccountApi::class.java)
            .getAccountInfo()

    }

    fun getInviteInfo(): Observable<BaseResp<InviteInfoBean>> {
        return RetrofitFactory
            .instance.create(AccountApi::class.java)
            .getInviteInfo()

    }
}
