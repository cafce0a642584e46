/*
 * Attribute calls over AttrApi: fetch one attribute, fetch the attribute list, save, and save to a
 * caller-given url. Each method asks RetrofitFactory for an AttrApi on every call and returns its
 * Observable<BaseResp<…>> unchanged, with no scheduler switching, so callers subscribe and pick
 * threads themselves.
 */
package com.kotlin.goodscenter.data.respository

import app.goods.api.AttrApi
import com.kotlin.base.data.net.RetrofitFactory
import com.kotlin.base.data.protocol.BaseResp
import com.kotlin.goodscenter.data.protocol.AttrBean
import com.kotlin.goodscenter.data.protocol.AttrBeanInfo
import com.kotlin.goodscenter.data.protocol.AttrBeanReq
import io.reactivex.rxjava3.core.Observable
import javax.inject.Inject

class AttrRepository @Inject constructor() {
    /**
     * A null attrId sends null; a non-numeric string makes toLong throw NumberFormatException
     * right here, before any Observable exists.
     */
    fun getAttr(attrId: String? = null): Observable<BaseResp<AttrBean>> {
        return RetrofitFactory.instance.create(AttrApi::class.java).commonGetAttrDetail(attrId?.toLong())
    }

    fun getAttrInfo(): Observable<BaseResp<AttrBeanInfo>> {
        return RetrofitFactory.instance.create(AttrApi::class.java).getAttrList()
    }

    fun saveAttr(attrBean: AttrBeanReq): Observable<BaseResp<AttrBean>> {
        return RetrofitFactory.instance.create(AttrApi::class.java).saveAttr(attrBean)
    }

    fun updateAttrByUrl(url: String, attrBeanReq: AttrBeanReq): Observable<BaseResp<AttrBean>> {
        return RetrofitFactory.instance.create(AttrApi::class.java).saveAttrByUrl(url, attrBeanReq)
    }
}
