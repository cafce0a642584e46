/*
 * Returns the version-check and product-list observables of ProductVersionApi, building the API
 * from the shared RetrofitFactory on every call and passing results on unchanged, still wrapped in
 * BaseResp for the caller to unwrap.
 */
package com.nk.mytest.respository

import app.api2.ProductVersionApi
import com.kotlin.base.data.net.RetrofitFactory
import com.kotlin.base.data.protocol.BaseResp
import com.kotlin.base.data.protocol.ProductInfo
import com.kotlin.base.data.protocol.VersionInfo
import io.reactivex.rxjava3.core.Observable
import javax.inject.Inject

class AppInfoRepository @Inject constructor(){
    fun getVersionInfo(version:String,versionCode: Int): Observable<BaseResp<VersionInfo>> {
        return RetrofitFactory.instance.create(ProductVersionApi::class.java).checkRelease(version,versionCode)
    }
    fun getProductInfo(): Observable<BaseResp<ProductInfo>> {
        return RetrofitFactory.instance.create(ProductVersionApi::class.java).getProductList()
    }
}
