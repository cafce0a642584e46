/*
 * Presenter that loads, saves and updates product attributes through AttrApi, and loads
 * authorization elements either from AuthorizationService or from the local
 * AuthorizationRepository, reporting each result to an AttrListener view. Each network call first
 * checks connectivity and returns without notifying the view when it fails, shows the loading
 * indicator (conditionally in loadAttrInfo), then subscribes with lifecycleProvider so the
 * subscription follows the view's lifecycle. Every callback carries the caller's path string back
 * to the view, so one listener can tell which request answered. BaseException errors pass their
 * msg and status on, while other throwables are forwarded as they are.
 */
package com.kotlin.goodscenter.ui.presenter

import app.attr.AttrListener
import com.kotlin.base.data.protocol.authorization.AuthorizationElements
import com.kotlin.base.ext.subscribeWithLifecycleBinding
import com.kotlin.base.presenter.BasePresenter
import com.kotlin.base.rx.BaseException
import com.kotlin.base.rx.BaseObserver
import com.kotlin.business.respository.AuthorizationRepository
import com.kotlin.business.service.AuthorizationService
import com.kotlin.goodscenter.data.protocol.AttrBean
import com.kotlin.goodscenter.data.protocol.AttrBeanInfo
import com.kotlin.goodscenter.data.protocol.AttrBeanReq
import com.kotlin.goodscenter.data.protocol.AttrOption
import com.kotlin.goodscenter.service.AttrApi
import javax.inject.Inject

/**
 * The injected service fields are lateinit, so all request methods rely on injection having run
 * before their first call.
 */
class AttrPresenter @Inject constructor(): BasePresenter<AttrListener>() {

    @Inject
    lateinit var attrService: AttrApi

    @Inject
    lateinit var authorizationService: AuthorizationService

    /**
     * attrId defaults to null and is handed to getAttr unchanged, so a null id is passed straight
     * through to the API call.
     */
    fun loadAttr(path:String,attrId:String? = null) {
        if (!checkNetwork()) {
            return
        }
        view.showLoading(true)
        attrService.getAttr(attrId).subscribeWithLifecycleBinding(object: BaseObserver<AttrBean>(view) {
            // The loading indicator is hidden here only in the BaseException branch, and other
            // throwables go straight to the view's onError(path, it).
            override fun onError(it: Throwable) {
                when (it) {
                    is BaseException -> {
                        baseView.hideLoading()
                        view?.onError(it.msg,path,it.status)
                    }
                    else ->  view?.onError(path,it)
                }
            }

            override fun onNext(attrBean: AttrBean) {
                view?.onAttrResult(path,attrBean)
            }
        },lifecycleProvider)
    }

    /**
     * isLoding is nullable and defaults to false, so the indicator appears only when true is
     * passed explicitly, for example for a silent background refresh.
     */
    fun loadAttrInfo(path:String,isLoding:Boolean? = false) {
        if (!checkNetwork()) {
            return
        }
        if(isLoding!=null && isLoding){
            view.showLoading(true)
        }
        attrService.getAttrInfo().subscribeWithLifecycleBinding(object: BaseObserver<AttrBeanInfo>(view) {
            override fun onError(it: Throwable) {
                when (it) {
                    is BaseException -> {
                        baseView.hideLoading()
                        view?.onError(it.msg,path,it.status)
                    }
                    else -> view?.onError(path,it)
                }
            }

            override fun onNext(attrs: AttrBeanInfo) {
                view?.onAttrInfoResult(path,attrs)
            }
        },lifecycleProvider)
    }

    /**
     * Fetches the elements for one page from the server, while loadLocalAuthorizationElements
     * reads the same kind of data without a network request.
     */
    fun loadAuthorizationElements(path:String,page:String) {
        if (!checkNetwork()) {
            return
        }
        view.showLoading(true)
        authorizationService.commonGetAuthorizationElements(page).subscribeWithLifecycleBinding(
                object:BaseObserver<AuthorizationElements>(view){
                    override fun onError(it: Throwable) {
                        // Unlike the attribute calls, this handler hides loading for every error
                        // before branching on its type.
                        baseView.hideLoading()
                        when (it) {
                            is BaseException -> view?.onError(it.msg,path,it.status)
                            else -> view?.onError(path,it)
                        }
                    }

                    override fun onNext(info: AuthorizationElements) {
                        view.onAuthorizationElementsResult(path,info)
                    }
                },lifecycleProvider)
    }

    /**
     * A successful save reports through the same onAttrResult callback as loadAttr, so the view
     * tells the two apart only by path.
     */
    fun addAttr(path:String,attrBean: AttrBeanReq) {
        if (!checkNetwork()) {
            return
        }
        view.showLoading(true)
        attrService.save(attrBean).subscribeWithLifecycleBinding(object: BaseObserver<AttrBean>(view) {
            override fun onError(it: Throwable) {
                when (it) {
                    is BaseException -> {
                        baseView.hideLoading()
                        view?.onError(it.msg,path,it.status)
                    }
                    else -> view?.onError(path,it)
                }
            }

            override fun onNext(bean: AttrBean) {
                view?.onAttrResult(path,bean)
            }
        },lifecycleProvider)
    }

    /**
     * url is both the endpoint passed to saveToUrl and the path tag in every callback to the view.
     */
    fun updateAttr(url:String,attrBeanReq: AttrBeanReq) {
        if (!checkNetwork()) {
            return
        }
        view.showLoading(true)
        attrService.saveToUrl(url,attrBeanReq).subscribeWithLifecycleBinding(object: BaseObserver<AttrBean>(view) {
            override fun onError(it: Throwable) {
                when (it) {
                    is BaseException -> {
                        baseView.hideLoading()
                        // Errors here go to onErrorDefault with only a message and the url, so no
                        // status code reaches the view.
                        view?.onErrorDefault(it.msg,url)
                    }
                    else -> view?.onErrorDefault(path = url)
                }
            }

            override fun onNext(attrBean: AttrBean) {
                view?.onAttrResult(url,attrBean)
            }
        },lifecycleProvider)
    }

    /**
     * Returns true only if every option has select set to true, and an empty list returns true;
     * for example [true, null] gives false at the second item.
     */
    fun allOptionsSelected(list:List<AttrOption>):Boolean{
        list.forEach {
            if(it.select==null || !it.select!!){
                return false
            }
        }
        return true
    }

    /**
     * No connectivity check and no loading indicator, because the result comes synchronously from
     * AuthorizationRepository and is delivered before the method returns.
     */
    fun loadLocalAuthorizationElements(path:String,page:String) {
        val authorizationElements = AuthorizationRepository.getAuthorizationElements(page)
        view.onAuthorizationElementsResult(path,authorizationElements)
    }
}
