/*
 * Exposes client operations as Observables by forwarding each call to an injected ClientRepository
 * and passing the result through applySchedulers; no state is kept apart from the repository,
 * which must be injected before any method runs.
 */
package app.supplier.impl

import com.kotlin.base.data.protocol.tag.TagBean
import com.kotlin.base.ext.applySchedulers
import com.kotlin.suppliercenter.data.protocol.client.Client
import com.kotlin.suppliercenter.data.protocol.client.ClientListInfo
import com.kotlin.suppliercenter.data.respository.ClientRepository
import com.kotlin.suppliercenter.service.ClientService
import io.reactivex.rxjava3.core.Observable
import javax.inject.Inject

class ClientServiceImpl @Inject constructor(): ClientService{
    /**
     * Field-injected lateinit, so calling any method before injection throws
     * UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var repository: ClientRepository

    /**
     * Calls the repository's getClientDetail, while getClientDetail below calls
     * repository.getClient.
     */
    override fun getClient(clientId: String): Observable<Client> {
        return repository.getClientDetail(clientId).applySchedulers()
    }

    override fun listClients(path:String,params: Map<String,String>): Observable<ClientListInfo> {
        return repository.getClientList(path,params).applySchedulers()
    }


    override fun deleteClientTag(tagId: String): Observable<TagBean> {
        return repository.deleteClientTag(tagId).applySchedulers()
    }

    override fun getClientDetail(clientId: String): Observable<Client> {
        return  repository.getClient(clientId).applySchedulers()
    }

    /**
     * clientId is a Long here, although getClient takes a String id.
     */
    override fun updateClient(clientId: Long, client: Client): Observable<Client> {
        return  repository.updateClient(clientId,client).applySchedulers()
    }

    override fun createClient(client: Client): Observable<Client> {
        return  repository.saveClient(client).applySchedulers()
    }


}
