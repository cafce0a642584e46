/*
 * Retrofit GET endpoints for the product list and for a release check keyed on a version string
 * and an integer version code.
 */
package app.api2

import com.kotlin.base.data.protocol.BaseResp
import com.kotlin.base.data.protocol.ProductInfo
import com.kotlin.base.data.protocol.VersionInfo
import io.reactivex.rxjava3.core.Observable
import retrofit2.http.GET
import retrofit2.http.Query

interface ProductVersionApi {
    @GET("web/manager-srv/v0/product/list")
    fun getProductList(): Observable<BaseResp<ProductInfo>>

    /**
     * Both parameters are non-null, so every release check sends both version and versionCode as
     * query values.
     */
    @GET("web/manager-srv/v0/release/check")
    fun checkRelease(
        @Query("version") version: String,
        @Query("versionCode") versionCode: Int
    ): Observable<BaseResp<VersionInfo>>
}
