/*
 * Retrofit declarations for account endpoints in the user-center service. Each call returns an
 * RxJava Observable that emits the server's BaseResp envelope once subscribed. The two reads use
 * fixed relative paths, while the head-image and account writes take their address from the
 * caller.
 */
package app.api3

import com.kotlin.base.data.protocol.BaseResp
import com.kotlin.base.data.protocol.user.InviteInfoBean
import com.kotlin.business.data.business.AccountInfoBean
import com.kotlin.usercenter.data.protocol.account.CommonAccountReps
import com.kotlin.usercenter.data.protocol.account.CommonAccountReq
import com.kotlin.usercenter.data.protocol.account.UpdateHeadImgReq
import io.reactivex.rxjava3.core.Observable
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Url

interface AccountApi {
    @GET("web/ucenter-srv/v0/account/info")
    fun getAccountInfo(): Observable<BaseResp<AccountInfoBean>>

    @POST
    fun updateHeadImg(@Url url: String, @Body req: UpdateHeadImgReq): Observable<BaseResp<CommonAccountReps>>

    @POST
    fun submitAccount(@Url url: String, @Body req: CommonAccountReq): Observable<BaseResp<CommonAccountReps>>

    @GET("web/ucenter-srv/v0/common/invite")
    fun getInviteInfo(): Observable<BaseResp<InviteInfoBean>>
}
