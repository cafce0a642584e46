/*
 * Implements AttrApi by handing each call to an injected AttrRepository and returning that
 * repository's Observable after the shared applySchedulers extension. It keeps no state beyond the
 * repository and passes each argument on unchanged.
 */
package com.kotlin.goodscenter.service.impl

import com.kotlin.base.ext.applySchedulers
import com.kotlin.goodscenter.data.protocol.AttrBean
import com.kotlin.goodscenter.data.protocol.AttrBeanInfo
import com.kotlin.goodscenter.data.protocol.AttrBeanReq
import com.kotlin.goodscenter.data.respository.AttrRepository
import com.kotlin.goodscenter.service.AttrApi
import io.reactivex.rxjava3.core.Observable
import javax.inject.Inject

class AttrServiceImpl @Inject constructor() : AttrApi {

    /**
     * Filled by field injection, and lateinit, so calling any method before injection throws
     * UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var repository:AttrRepository
    override fun save(attrBean: AttrBeanReq): Observable<AttrBean> {
        return repository.saveAttr(attrBean).applySchedulers()
    }

    /**
     * The caller's url goes straight to updateAttrByUrl, so the caller alone chooses where the
     * update is sent.
     */
    override fun saveToUrl(url: String, attrBeanReq: AttrBeanReq): Observable<AttrBean> {
        return repository.updateAttrByUrl(url,attrBeanReq).applySchedulers()
    }

    override fun getAttrInfo(): Observable<AttrBeanInfo> {
        return repository.getAttrInfo().applySchedulers()
    }

    override fun getAttr(attrId: String?): Observable<AttrBean> {
        return repository.getAttr(attrId).applySchedulers()
    }
}
