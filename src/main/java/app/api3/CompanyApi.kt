/*
 * Retrofit declarations for company records in the user-center service, each returning an RxJava
 * Observable of a BaseResp envelope. Lookup, mini-program code and update put the numeric company
 * id into the path, while switch and create send only a request body. CompanyInfoBean serves both
 * as the create and update payload and as the read result.
 */
package app.api3

import com.kotlin.base.data.protocol.BaseResp
import com.kotlin.business.data.business.CompanyInfoBean
import com.kotlin.usercenter.data.protocol.company.CommonCompayReq
import com.kotlin.usercenter.data.protocol.company.CommonCompayResp
import com.kotlin.usercenter.data.protocol.company.WxaQrcode
import io.reactivex.rxjava3.core.Observable
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

interface CompanyApi {
    /**
     * The Long id fills the {companyId} segment, so 42 yields .../company/get/42.
     */
    @GET("web/ucenter-srv/v0/company/get/{companyId}")
    fun getCompany(@Path("companyId") companyId: Long): Observable<BaseResp<CompanyInfoBean>>

    @GET("web/ucenter-srv/v0/company/wxaqrcode/{companyId}")
    fun getWxaQrcode(@Path("companyId") companyId: Long): Observable<BaseResp<WxaQrcode>>

    @POST("web/ucenter-srv/v0/company/switch")
    fun switchCompany(@Body commonCompayreq: CommonCompayReq): Observable<BaseResp<CommonCompayResp>>

    @POST("web/ucenter-srv/v0/company/create")
    fun createCompany(@Body companyinfoBean: CompanyInfoBean): Observable<BaseResp<CommonCompayResp>>

    @GET("web/ucenter-srv/v0/company/names")
    fun getCompanyNames(): Observable<BaseResp<List<CompanyInfoBean>>>

    /**
     * Updates go by POST, with the id in the path and the whole bean as the body.
     */
    @POST("web/ucenter-srv/v0/company/update/{companyId}")
    fun updateCompany(
        @Path("companyId") companyId: Long,
        @Body companyinfoBean: CompanyInfoBean
    ): Observable<BaseResp<CommonCompayResp>>
}
