/*
 * Singleton that holds one ClientApi and sends batch status updates through it with
 * applySchedulers attached.
 */
package com.kotlin.suppliercenter.data.respository

import supplier.api.ClientApi
import com.kotlin.base.data.net.RetrofitFactory
import com.kotlin.base.ext.applySchedulers
import com.kotlin.suppliercenter.data.protocol.client.UpdateClientStatusInBatchesResult
import com.kotlin.suppliercenter.data.protocol.client.UpdateClientStatusRequest
import io.reactivex.rxjava3.core.Observable

object ClientStatusRepository {

    /**
     * Built once, on first access to the object, then reused by every call; getApi hands out this
     * same instance.
     */
    private val api: ClientApi =
        RetrofitFactory.instance
            .create(ClientApi::class.java)

    fun getApi(): ClientApi {
        return api
    }

    fun updateClientStatusInBatches(request: UpdateClientStatusRequest): Observable<UpdateClientStatusInBatchesResult> =
        api
            .updateClientStatusInBatches(
                request
            )
            .applySchedulers()
}
