package com.kotlin.elritor.data.respository

import app.elritor.api.ClientApi
import com.kotlin.base.data.net.RetrofitFactory
import com.kotlin.base.data.protocol.BaseResp
import com.kotlin.base.data.protocol.tag.TagBean
import com.kotlin.elritor.data.protocol.client.Client
import com.kotlin.elritor.data.protocol.client.ClientListInfo
import io.reactivex.rxjava3.core.Observable
import javax.inject.Inject

/**
 * 客户模块的仓库类，用来处理和客户相关的数据请求
 * Client module, used to handle customer-related data requests
 */
class ClientRepository @Inject constructor(){

    /**
     * 通过客户id获取当前客户的信息
     * Get current client profile by client ID
     *
     * @param clientId 客户对应的id 对客户来说是唯一标识 Client ID which represents a unique identity for client
     * @return 服务器返回的当前id的客户信息 Server responses the client profile information
     */
    fun fetchClient(clientId: String): Observable<BaseResp<Client>> =
        RetrofitFactory.instance.create(ClientApi::class.java).getClientInfo(clientId)

    /**
     * 通过客户id获取当前客户完整信息
     * Get full client profile by client ID
     *
     * @param clientId 客户对应的id 对客户来说是唯一标识 Client ID which represents a unique identity for client
     * @return 服务器返回的当前id的客户信息 Server responses the client profile information
     */
    fun fetchClientProfile(clientId: String): Observable<BaseResp<Client>> =
            RetrofitFactory.instance.create(ClientApi::class.java).getClientDetail(clientId)

    /**
     * 获取客户列表信息 / Get client list information
     *
     * @return 服务器返回的客户列表 Server responses the client list
     */
    fun fetchClientList(path: String, params: Map<String, String>): Observable<BaseResp<ClientListInfo>> =
            RetrofitFactory.instance.create(ClientApi::class.java).getClientListByUrl(path, params)

    /**
     * 新增一个客户 / Add client Data
     *
     * @param client 创建好的用户数据结构请求体 The request body generated from user input
     * @return 服务器返回的客户信息 Server responses the client information
     */
    fun saveClient(client: Client): Observable<BaseResp<Client>> =
        RetrofitFactory.instance.create(ClientApi::class.java).createClient(client)

    /**
     * 更新一个客户 / Update one client Data
     *
     * @param clientId 客户对应的id Client ID
     * @param client 创建好的用户数据结构请求体 The request body generated from user input
     * @return 服务器返回的客户信息 Server responses the client information
     */
    fun updateClient(clientId: Long, client: Client): Observable<BaseResp<Client>> =
            RetrofitFactory.instance.create(ClientApi::class.java).updateClient(clientId, client)

    /**
     * 合并客户 / Merge  client Data
     *
     * @param client 创建好的用户数据结构请求体 The request body generated from user input
     * @return 服务器返回的客户信息 Server responses the client information
     */
    fun mergeClient(client: Client): Observable<BaseResp<Client>> =
            RetrofitFactory.instance.create(ClientApi::class.java).mergeClient(client)

    /**
     * 根据标签id删除标签 / Delete tag by tag ID
     *
     * @param tagId 标签id Tag ID
     * @return 服务器返回的标签信息 Server responses the tag information
     */
    fun deleteClientTag(tagId: String): Observable<BaseResp<TagBean>> =
            RetrofitFactory.instance.create(ClientApi::class.java).deleteClientTag(tagId)
}
