/*
 * Queries the permission elements for a single page and returns the raw BaseResp Observable, with
 * no schedulers and no caching.
 */
package com.kotlin.business.respository

import com.kotlin.base.data.net.RetrofitFactory
import com.kotlin.base.data.protocol.BaseResp
import com.kotlin.base.data.protocol.authorization.AuthorizationElements
import io.reactivex.rxjava3.core.Observable
import javax.inject.Inject
import app.network.api.AuthorizationApi

/**
 * 权限系统仓库
 */
class PageAuthRepository @Inject constructor() {

    /**
     * Builds a new proxy on every call; page is forwarded unchanged.
     */
    fun getPageAuthorization(page: String): Observable<BaseResp<AuthorizationElements>> =
        RetrofitFactory.instance.create(AuthorizationApi::class.java)
            .queryAuthorizationElements(page)
}
