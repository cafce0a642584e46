/*
 * Fetches, lists, creates and updates clients, and deletes client tags. Each method asks the
 * shared Retrofit factory for a new ClientApi and returns that call's Observable unchanged. Unlike
 * ClientStatusRepository, no scheduler is applied here, so threading is left to the subscriber.
 */
package com.kotlin.suppliercenter.data.respository

import supplier.api.ClientApi
import com.kotlin.base.data.net.RetrofitFactory
import com.kotlin.base.data.protocol.BaseResp
import com.kotlin.base.data.protocol.tag.TagBean
import com.kotlin.suppliercenter.data.protocol.client.Client
import com.kotlin.suppliercenter.data.protocol.client.ClientListInfo
import io.reactivex.rxjava3.core.Observable
import javax.inject.Inject

class ClientRepository @Inject constructor() {
    fun getClient(clientId: String): Observable<BaseResp<Client>> {
        return RetrofitFactory.instance.create(ClientApi::class.java).getClient(clientId)
    }

    fun getClientDetail(clientId: String): Observable<BaseResp<Client>> {
        return RetrofitFactory.instance.create(ClientApi::class.java).getClientDetail(clientId)
    }


    /**
     * The caller supplies both the endpoint path and the parameter map, so this one method can
     * serve different list endpoints.
     */
    fun getClientList(
        path: String,
        params: Map<String, String>,
    ): Observable<BaseResp<ClientListInfo>> {
        return RetrofitFactory.instance.create(ClientApi::class.java)
            .getClientListByUrl(path, params)
    }

    fun saveClient(client: Client): Observable<BaseResp<Client>> {
        return RetrofitFactory.instance.create(ClientApi::class.java).createClient(client)
    }

    /**
     * The id is sent as a separate argument next to the client object.
     */
    fun updateClient(clientId: Long, client: Client): Observable<BaseResp<Client>> {
        return RetrofitFactory.instance.create(ClientApi::class.java).updateClient(clientId, client)
    }

    fun deleteClientTag(tagId: String): Observable<BaseResp<TagBean>> {
        return RetrofitFactory.instance.create(ClientApi::class.java).deleteTag(tagId)
    }

}
