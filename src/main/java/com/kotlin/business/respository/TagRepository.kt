/*
 * Injectable wrapper for the list, create, update and delete calls on TagApi. Each method builds
 * the proxy and returns that call's BaseResp Observable unchanged, so threading is left to the
 * caller.
 */
package com.kotlin.business.respository

import app.api2.TagApi
import com.kotlin.base.data.net.RetrofitFactory
import com.kotlin.base.data.protocol.BaseResp
import com.kotlin.base.data.protocol.tag.TagBean
import io.reactivex.rxjava3.core.Observable
import javax.inject.Inject

class TagRepository @Inject constructor() {

    /**
     * 查询标签列表
     */
    fun getTagList(params: Map<String, String>): Observable<BaseResp<List<TagBean>>> {
        // params are forwarded as given, and the result is a BaseResp holding a list of TagBean.
        return RetrofitFactory.instance.create(TagApi::class.java).getTags(params)
    }

    fun addTag(url: String, tag: TagBean): Observable<BaseResp<TagBean>> {
        // url selects the endpoint; the tag is sent as given and the response carries a TagBean.
        return RetrofitFactory.instance.create(TagApi::class.java).createTag(url, tag)
    }

    fun updateTag(url: String, tagBean: TagBean): Observable<BaseResp<TagBean>> {
        // Same url-plus-bean shape as addTag, routed to the update call.
        return RetrofitFactory.instance.create(TagApi::class.java).updateTag(url, tagBean)
    }


    /**
     * The TagBean named type is sent together with tagId; both are forwarded unchanged to
     * deleteTag.
     */
    fun deleteTag(tagId: String, type: TagBean): Observable<BaseResp<TagBean>> {
        return RetrofitFactory.instance.create(TagApi::class.java)
            .deleteTag(tagId, type)

    }


}
