package com.nk.mytest.service.impl

import com.kotlin.base.data.protocol.ProductInfo
import com.kotlin.base.data.protocol.VersionInfo
import com.kotlin.base.ext.flatMapBaseResp
import com.kotlin.business.service.ManagerService
import com.nk.mytest.respository.AppInfoRepository
import io.reactivex.rxjava3.core.Observable
import javax.inject.Inject

class ProductServiceImpl @Inject constructor():ManagerService{
    @Inject
    lateinit var repository: AppInfoRepository
    /**
     * flatMapBaseResp turns the Observable of BaseResp into an Observable of the payload type. The
     * field-injected repository must be set before either method runs.
     */
    override fun getProductList(): Observable<ProductInfo> {
         return repository.getProductInfo().flatMapBaseResp()
    }

    override fun checkVersion(version:String,versionCode: Int): Observable<VersionInfo> {
        return repository.getVersionInfo(version,versionCode).flatMapBaseResp()
    }
}
