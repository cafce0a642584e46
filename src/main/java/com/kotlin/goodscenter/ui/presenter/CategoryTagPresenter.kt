/*
 * Presenter that fetches child goods categories, enabled custom fields and tags, and passes each
 * result to a GoodsCategoryListener view under a caller-supplied path. Each request checks the
 * network first and returns silently if it is unavailable, shows loading (optional for
 * categories), and binds its subscription to lifecycleProvider. All three error handlers hide the
 * loading indicator before passing the error on, with msg and status for BaseException and the raw
 * throwable otherwise.
 */
package com.kotlin.goodscenter.ui.presenter

import app.goods.view.GoodsCategoryListener
import com.kotlin.base.data.protocol.setting.CustomFieidListInfo
import com.kotlin.base.data.protocol.tag.TagBean
import com.kotlin.base.data.protocol.tag.TagReqBean
import com.kotlin.base.ext.subscribeWithLifecycleBinding
import com.kotlin.base.presenter.BasePresenter
import com.kotlin.base.rx.BaseException
import com.kotlin.base.rx.BaseObserver
import com.kotlin.base.utils.JsonUtils
import com.kotlin.business.service.TagApi
import com.kotlin.goodscenter.data.protocol.GoodsCategoryListInfo
import com.kotlin.goodscenter.service.CategoryApi
import com.kotlin.altaria.data.protocol.goods.FieldListReq
import com.kotlin.altaria.service.GoodsApi
import javax.inject.Inject

class CategoryTagPresenter @Inject constructor(): BasePresenter<GoodsCategoryListener>() {

    @Inject
    lateinit var categoriesService: CategoryApi

    @Inject
    lateinit var tagService: TagApi

    @Inject
    lateinit var goodsConfigService: GoodsApi

    /**
     * extra is not used in the request; it is returned untouched to onGoodsCategoryResult so the
     * caller can tag the response.
     */
    fun loadCategories(path:String,parentId:String? = null,isLoding:Boolean? = false,extra:String? = null){
        if (!checkNetwork()) {
            return
        }
        if(isLoding!=null && isLoding){
            view.showLoading(true)
        }
        // The parent id goes through normalizeParentId, so "" and null ask for the same
        // categories.
        categoriesService.getChildCategories(normalizeParentId(parentId)).subscribeWithLifecycleBinding(object :BaseObserver<GoodsCategoryListInfo>(view){
            override fun onError(it: Throwable) {
                baseView.hideLoading()
                when (it) {
                    is BaseException -> view?.onError(it.msg,path,it.status)
                    else ->  view?.onError(path,it)
                }
            }

            override fun onNext(listInfo: GoodsCategoryListInfo) {
                view?.onGoodsCategoryResult(path,listInfo,extra)
            }
        },lifecycleProvider)
    }

    fun loadCustomFieldList(path:String){
        if (!checkNetwork()) {
            return
        }
        view.showLoading(true)
        val fieldListReq = FieldListReq()
        // Only enabled custom fields are requested; the other FieldListReq fields keep their
        // defaults.
        fieldListReq.enabled = true
        goodsConfigService.getCustomFieldList(fieldListReq).subscribeWithLifecycleBinding(object :BaseObserver<CustomFieidListInfo>(view){
            override fun onError(it: Throwable) {
                baseView.hideLoading()
                when (it) {
                    is BaseException -> view?.onError(it.msg,path,it.status)
                    else ->  view?.onError(path,it)
                }
            }

            override fun onNext(tagBeans: CustomFieidListInfo) {
                view?.onCommonCustomFieidListResult(path,tagBeans)
            }
        },lifecycleProvider)
    }

    fun loadTags(path:String,tagReq: TagReqBean){
        if (!checkNetwork()) {
            return
        }
        view.showLoading(true)
        // The request bean is converted to a map by JsonUtils.toMap, and that map is what listTags
        // receives.
        val map = JsonUtils.toMap(tagReq)
        tagService.listTags(map).subscribeWithLifecycleBinding(object :BaseObserver<List<TagBean>>(view){
            override fun onError(it: Throwable) {
                baseView.hideLoading()
                when (it) {
                    is BaseException -> view?.onError(it.msg,path,it.status)
                    else ->  view?.onError(path,it)
                }
            }

            override fun onNext(tagBeans: List<TagBean>) {
                view?.onTagListResult(path,tagBeans)
            }
        },lifecycleProvider)
    }

    /**
     * Maps both null and the empty string to null and returns any other value unchanged, for
     * example "12" stays "12".
     */
    private fun normalizeParentId(parentId: String?): String? {
        return if (parentId == null || parentId.isEmpty()) null else parentId
    }
}
