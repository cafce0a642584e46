/*
 * Describes the client requests as RxJava Observables, one per operation, with the endpoint path
 * strings kept in the companion object.
 */
package com.kotlin.suppliercenter.service

import com.kotlin.base.data.protocol.tag.TagBean
import com.kotlin.suppliercenter.data.protocol.client.Client
import com.kotlin.suppliercenter.data.protocol.client.ClientListInfo
import io.reactivex.rxjava3.core.Observable

/**
 * 此类负责客户模块中供应商和访客列表访问:
 *  1、供应商列表;
 *  2、供应商详情;
 *  3、供应商修改;
 *  4、供应商创建;
 *  5、标签信息;
 */
interface ClientService {

    /**
     * The caller supplies the endpoint path, so one method can list from either suppliersPath or
     * guestsPath.
     */
    fun listClients(path: String, params: Map<String, String>): Observable<ClientListInfo>

    fun deleteClientTag(tagId: String): Observable<TagBean>

    fun getClientDetail(clientId: String): Observable<Client>

    /**
     * Unlike the lookup calls, which take the id as a String, update takes it as a Long alongside
     * the full Client body.
     */
    fun updateClient(
        clientId: Long,
        client: Client
    ): Observable<Client>

    fun createClient(
        client: Client
    ): Observable<Client>

    fun getClient(clientId: String): Observable<Client>

    /**
     * Every path repeats the baseUrl prefix as literal text, so editing baseUrl alone changes none
     * of them; braced segments are placeholders filled per request.
     */
    companion object {
        const val baseUrl = "web/ucenter-srv/"
        const val suppliersPath = "web/ucenter-srv/v0/supplier/suppliers"
        const val guestsPath = "web/ucenter-srv/v0/client/guests"
        const val detailPath = "web/ucenter-srv/v0/supplier/detail/{clientId}" // 供应商详情
        const val getPath = "web/ucenter-srv/v0/supplier/get/{clientId}" // 供应商详情,查询某个供应商详情
        const val updatePath = "web/ucenter-srv/v0/supplier/update/{clientId}" //供应商修改,编辑修改某个供应商
        const val createPath = "web/ucenter-srv/v0/supplier/create" // 新增供应商, 创建单个供应商
        const val tagPath = "web/ucenter-srv/v0/supplier/tag/{tagId}" // 标签信息
    }
}
