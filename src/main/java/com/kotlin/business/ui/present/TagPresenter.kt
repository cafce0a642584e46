/*
 * Drives a tag-management screen: it loads a page's authorization elements, lists, creates and
 * updates tags, and subscribes to a tag Observable supplied by the caller. Every method follows
 * the same steps. It returns early when checkNetwork fails, shows loading, then subscribes a local
 * BaseObserver bound to lifecycleProvider. On error, loading is hidden, a BaseException's msg is
 * sent to the view along with path, and other throwables go to view.onError(path, e). path is
 * echoed in every callback, so one view can tell its requests apart.
 */
package com.kotlin.business.ui.present

import app.view.product.TagManageView
import com.kotlin.base.data.protocol.authorization.AuthorizationElements
import com.kotlin.base.data.protocol.tag.TagBean
import com.kotlin.base.data.protocol.tag.TagReqBean
import com.kotlin.base.ext.subscribeWithLifecycle
import com.kotlin.base.presenter.BasePresenter
import com.kotlin.base.rx.BaseException
import com.kotlin.base.rx.BaseObserver
import com.kotlin.base.utils.JsonUtils
import com.kotlin.business.service.AuthorizationService
import com.kotlin.business.service.TagApi
import io.reactivex.rxjava3.core.Observable
import javax.inject.Inject

class TagPresenter @Inject constructor():BasePresenter<TagManageView>(){
    @Inject
    lateinit var tagService:TagApi
    @Inject
    lateinit var authorizationService:AuthorizationService

    fun loadAuthorizationElements(path:String, page:String){
        if(!checkNetwork())return
        view.showLoading(true)
        class Observer: BaseObserver<AuthorizationElements>(view){
            override fun onError(e: Throwable) {
                baseView.hideLoading()
                if(e is BaseException){
                    // Unlike the other methods, this one also forwards the exception's status to
                    // the view.
                    view?.onError(e.msg, path, e.status)
                }else{
                    view?.onError(path, e)
                }
            }

            override fun onNext(info: AuthorizationElements) {
                view.onAuthorizationElementsResult(path, info)
            }

        }
        authorizationService.commonGetAuthorizationElements(page).subscribeWithLifecycle(Observer(), lifecycleProvider)
    }

    fun loadTags(path: String, tagReq: TagReqBean) {
        if(!checkNetwork())return
        view.showLoading(true)
        class Observer: BaseObserver<List<TagBean>>(view){
            override fun onError(e: Throwable) {
                baseView.hideLoading()
                if(e is BaseException){
                    view?.onErrorDefault(e.msg, path)
                }else{
                    view?.onError(path, e)
                }
            }

            override fun onNext(tagBeans: List<TagBean>) {
                view?.onTagListResult(path, tagBeans)
            }

        }
        // JsonUtils converts the request bean into a map, and listTags receives that map as its
        // parameters.
        val params = JsonUtils.toMap(tagReq)
        tagService.listTags(params).subscribeWithLifecycle(Observer(), lifecycleProvider)
    }

    fun createTag(path: String, tag: TagBean) {
        if(!checkNetwork())return
        view.showLoading(true)
        class Observer: BaseObserver<TagBean>(view){
            override fun onError(e: Throwable) {
                baseView.hideLoading()
                if(e is BaseException){
                    view?.onErrorDefault(e.msg, path)
                }else{
                    view?.onError(path, e)
                }
            }
            override fun onNext(tagBean: TagBean) {
                view?.onAddTagResult(path, tagBean)
            }
        }
        // path serves both as the endpoint target for addTagAt and as the tag echoed back to the
        // view.
        tagService.addTagAt(path, tag).subscribeWithLifecycle(Observer(), lifecycleProvider)
    }

    fun updateTag(path: String, tagId: String, tagBean: TagBean) {
        if(!checkNetwork())return
        view.showLoading(true)
        class Observer: BaseObserver<TagBean>(view){
            override fun onError(e: Throwable) {
                baseView.hideLoading()
                if(e is BaseException){
                    view?.onErrorDefault(e.msg, path)
                }else{
                    view?.onError(path, e)
                }
            }

            override fun onNext(bean: TagBean) {
                view?.onUpdateTagResult(path, bean)
            }
        }
        // path and tagId are joined with no separator, so path must end with one. For example,
        // "tags/" plus "42" gives "tags/42".
        tagService.modifyTagAt(path+tagId, tagBean).subscribeWithLifecycle(Observer(), lifecycleProvider)
    }

    /**
     * The tagService parameter shadows the injected field, so the caller decides which request
     * runs. Its single result is reported through onDeleteTagResult.
     */
    fun loadTagFromObservable(path: String, tagService: Observable<TagBean>) {
        if(!checkNetwork())return
        view.showLoading(true)
        class Observer: BaseObserver<TagBean>(view){
            override fun onError(e: Throwable) {
                baseView.hideLoading()
                if(e is BaseException){
                    view?.onErrorDefault(e.msg, path)
                }else{
                    view?.onError(path, e)
                }
            }
            override fun onNext(tagBean: TagBean) {
                view?.onDeleteTagResult(path, tagBean)
            }
        }
        // This subscribes to the parameter, not to the injected TagApi.
        tagService.subscribeWithLifecycle(Observer(), lifecycleProvider)
    }
}
