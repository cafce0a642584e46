/*
 * Declares the version check and product list calls with their manager-srv paths.
 */
package com.kotlin.business.service

import com.kotlin.base.data.protocol.ProductInfo
import com.kotlin.base.data.protocol.VersionInfo
import io.reactivex.rxjava3.core.Observable

interface ManagerService {
    companion object ManagerServiceCompanion{
        /**
         * There is no trailing slash here, so each path adds one: releaseCheckPath is
         * web/manager-srv/v0/release/check.
         */
        const val basePath = "web/manager-srv"
        const val releaseCheckPath = "${basePath}/v0/release/check"
        const val productListPath = "${basePath}/v0/product/list"
    }

    fun checkVersion(
        version: String,
        versionCode: Int,
    ): Observable<VersionInfo>

    fun getProductList(): Observable<ProductInfo>
}
