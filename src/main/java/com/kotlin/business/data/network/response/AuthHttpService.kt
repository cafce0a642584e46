/*
 * Provides one shared client for the AuthElementsApi interface.
 */
package com.kotlin.business.data.network.response

import com.kotlin.base.data.net.RetrofitFactory
import app.api2.AuthElementsApi

object AuthHttpService {

    /**
     * Built from RetrofitFactory's shared instance when the object is first accessed.
     */
    val authApi: AuthElementsApi = RetrofitFactory.instance.create(AuthElementsApi::class.java)
}
