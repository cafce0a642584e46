/*
 * Defines the client-center request paths and an RxJava interface for listing, reading, creating,
 * merging and updating clients and for deleting a client tag. Each call returns an Observable that
 * carries the parsed result.
 */
package com.kotlin.clientcenter.service

import com.kotlin.base.data.protocol.tag.TagBean
import com.kotlin.elritor.data.protocol.client.Client
import com.kotlin.elritor.data.protocol.client.ClientListInfo
import io.reactivex.rxjava3.core.Observable

interface ClientApi {
    companion object {
        /**
         * Every path below starts with this prefix; a segment in braces stands for the id given to
         * the matching call.
         */
        const val basePath = "web/ucenter-srv/"
        const val clientsPath = "web/ucenter-srv/v0/client/clients"
        const val guestsPath = "web/ucenter-srv/v0/client/guests"
        const val clientDetailPath = "web/ucenter-srv/v0/client/detail/{clientId}"
        const val getClientPath = "web/ucenter-srv/v0/client/get/{clientId}"
        const val updateClientPath = "web/ucenter-srv/v1/client/update/{clientId}"
        const val mergeClientPath = "web/ucenter-srv/v0/client/merge"
        const val createClientPath = "web/ucenter-srv/v0/client/create"
        const val clientTagPath = "web/ucenter-srv/v0/client/tag/{tagId}"
    }

    /**
     * The path is a parameter so one call can serve more than one list, such as clientsPath or
     * guestsPath.
     */
    fun getClientList(path:String, params:Map<String, String>):
            Observable<ClientListInfo>

    fun deleteClientTag(tagId:String): Observable<TagBean>

    fun getClient(clientId:String): Observable<Client>

    fun getClientDetail(clientId:String): Observable<Client>

    fun createClient(client:Client): Observable<Client>

    fun mergeClient(client:Client): Observable<Client>

    /**
     * Unlike the other calls, this one takes the id as a Long.
     */
    fun updateClient(clientId:Long, client:Client):
            Observable<Client>
}
