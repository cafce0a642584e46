/*
 * Retrofit GET endpoints for account info, which takes no arguments, and for a company's info by
 * numeric id, each wrapped in BaseResp inside an Observable.
 */
package app.api2

import com.kotlin.base.data.protocol.BaseResp
import com.kotlin.business.data.business.AccountInfoBean
import com.kotlin.business.data.business.CompanyInfoBean
import io.reactivex.rxjava3.core.Observable
import retrofit2.http.GET
import retrofit2.http.Path

interface CompanyAccountApi {
    @GET("web/ucenter-srv/v0/account/info")
    fun getAccountInfo(): Observable<BaseResp<AccountInfoBean>>

    /**
     * companyId is placed into the URL path segment, not sent as a query parameter.
     */
    @GET("web/ucenter-srv/v0/company/get/{companyId}")
    fun getCompanyInfo(@Path("companyId") companyId: Long): Observable<BaseResp<CompanyInfoBean>>
}
