/*
 * Implements ClientApi by handing each call to an injected ClientRepository and passing the
 * repository's result through applySchedulers before returning it. Dagger builds the instance with
 * the empty @Inject constructor and then sets repository by field injection, so no method may run
 * before that injection is done.
 */
package app.elritor

import com.kotlin.base.data.protocol.tag.TagBean
import com.kotlin.elritor.data.protocol.client.Client
import com.kotlin.elritor.data.protocol.client.ClientListInfo
import com.kotlin.elritor.data.respository.ClientRepository
import com.kotlin.clientcenter.service.ClientApi
import com.kotlin.base.ext.applySchedulers
import javax.inject.Inject

class ClientServiceImpl @Inject constructor(): ClientApi {

    /**
     * This is lateinit, so reading it before Dagger injects it throws
     * UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var repository: ClientRepository

    override fun getClientList(path: String, params: Map<String, String>) = repository.fetchClientList(path, params).applySchedulers()

    override fun getClient(clientId: String) = repository.fetchClientProfile(clientId).applySchedulers()

    override fun deleteClientTag(tagId: String) =   repository.deleteClientTag(tagId).applySchedulers()

    /**
     * getClientDetail calls fetchClient, while getClient above calls fetchClientProfile, so the
     * two use different repository methods.
     */
    override fun getClientDetail(clientId: String) = repository.fetchClient(clientId).applySchedulers()

    /**
     * createClient maps to saveClient (v0/client/create); mergeClient posts v0/client/merge.
     */
    override fun createClient(client: Client) = repository.saveClient(client).applySchedulers()

    override fun mergeClient(client: Client) = repository.mergeClient(client).applySchedulers()

    override fun updateClient(clientId: Long, client: Client) = repository.updateClient(clientId, client).applySchedulers()

}
