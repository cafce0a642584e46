/*
 * Implements TagApi by passing each tag call to the injected TagRepository and returning that
 * Observable after applySchedulers, with no arguments altered, checked or defaulted.
 */
package app.service.impl

import com.kotlin.base.data.protocol.tag.TagBean
import com.kotlin.base.ext.applySchedulers
import com.kotlin.business.respository.TagRepository
import com.kotlin.business.service.TagApi

import io.reactivex.rxjava3.core.Observable

import javax.inject.Inject

class TagServiceImpl @Inject constructor() : TagApi {

    /**
     * lateinit; injected after the constructor runs, and any access before that throws.
     */
    @Inject
    lateinit var repository: TagRepository
    /**
     * params are forwarded unchanged; an empty map is passed on, not rejected.
     */
    override fun listTags(params: Map<String, String>): Observable<List<TagBean>> {
        return repository.getTagList(params).applySchedulers()
    }

    /**
     * Both add and modify take a url from the caller, so the endpoint is chosen outside this
     * class; the TagBean is sent as given.
     */
    override fun addTagAt(url: String, tag: TagBean): Observable<TagBean> {
        return repository.addTag(url, tag).applySchedulers()
    }

    override fun modifyTagAt(url: String, tagBean: TagBean): Observable<TagBean> {
        return repository.updateTag(url, tagBean).applySchedulers()
    }

    override fun updateTag(tagId: String, type: TagBean): Observable<TagBean> {
        return repository.deleteTag(tagId, type).applySchedulers()
    }
}
