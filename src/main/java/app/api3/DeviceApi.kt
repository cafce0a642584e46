/*
 * Retrofit declarations for listing, binding and unbinding devices on the current account in the
 * user-center service.
 */
package app.api3

import com.kotlin.base.data.protocol.BaseResp
import com.kotlin.usercenter.data.protocol.account.BindServiceRequest
import com.kotlin.usercenter.data.protocol.account.DeviceListResult
import com.kotlin.usercenter.data.protocol.account.UnbindDeviceRequest
import io.reactivex.rxjava3.core.Observable
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

interface DeviceApi {
    @GET("web/ucenter-srv/v0/account/deviceList")
    fun getDeviceList(): Observable<BaseResp<DeviceListResult>>

    /**
     * Bind and unbind type their payload as Any, so callers get no typed result and can read only
     * the BaseResp envelope fields.
     */
    @POST("web/ucenter-srv/v0/account/unbindDevice")
    fun unbindDevice(@Body unbindDeviceRequest: UnbindDeviceRequest): Observable<BaseResp<Any>>

    @POST("web/ucenter-srv/v0/account/bindDevice")
    fun bindDevice(@Body bindServiceRequest: BindServiceRequest): Observable<BaseResp<Any>>
}
