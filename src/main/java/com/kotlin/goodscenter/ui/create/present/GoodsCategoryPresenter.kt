/*
 * Connects the goods category screens to the category and authorization services. Each subscribing
 * method first checks the network, usually shows the loading indicator, and subscribes through
 * subscribeWithLifecycle with lifecycleProvider. It then reports the result to a CategoryView
 * callback along with the caller's path, which tags the request. Failures split into
 * BaseException, whose message and status are forwarded, and other throwables, which are forwarded
 * whole. The lateinit services must be injected before any method runs, and the last two methods
 * only return service streams.
 */
package com.kotlin.goodscenter.ui.create.present

import app.goods.category.CategoryView
import com.kotlin.base.data.protocol.authorization.AuthorizationElements
import com.kotlin.base.ext.subscribeWithLifecycle
import com.kotlin.base.presenter.BasePresenter
import com.kotlin.base.rx.BaseException
import com.kotlin.base.rx.BaseObserver
import com.kotlin.business.service.AuthorizationService
import com.kotlin.goodscenter.data.protocol.BatchMovePositionReq
import com.kotlin.goodscenter.data.protocol.CategoeyMoveReq
import com.kotlin.goodscenter.data.protocol.CategoryBatchCreateReq
import com.kotlin.goodscenter.data.protocol.CategoryCommonReq
import com.kotlin.goodscenter.data.protocol.CategoryCommonResp
import com.kotlin.goodscenter.data.protocol.GoodsCategory
import com.kotlin.goodscenter.data.protocol.GoodsCategoryListInfo
import com.kotlin.goodscenter.service.CategoryApi
import javax.inject.Inject

/**
 * 商品类目
 */
class GoodsCategoryPresenter @Inject constructor() : BasePresenter<CategoryView>() {

    /**
     * 获取查询类目的接口
     */
    @Inject
    lateinit var categoriesService: CategoryApi

    /**
     * 权限实例
     */
    @Inject
    lateinit var authorizationService: AuthorizationService

    /**
     * 获取资源权限
     */
    fun loadAuthorizationElements(path: String, page: String) {
        // When checkNetwork returns false the call ends before the loading indicator is shown, so
        // no view callback fires for that request.
        if (!checkNetwork()) return
        view.showLoading(true)
        // The page string selects which authorization elements are fetched, and the result goes
        // back with path so the view can tell which request answered.
        authorizationService.commonGetAuthorizationElements(page).subscribeWithLifecycle(object : BaseObserver<AuthorizationElements>(view) {
            override fun onNext(t: AuthorizationElements) {
                view.onAuthorizationElementsResult(path, t)
            }

            override fun onError(e: Throwable) {
                // Loading is hidden before either error branch, so BaseException and other
                // failures both clear the indicator.
                baseView.hideLoading()
                e.let { it ->
                    when (it) {
                        is BaseException -> {
                            // A BaseException carries a server message and status, which are
                            // forwarded; any other throwable goes whole to the two-argument
                            // onError.
                            view?.onError(it.msg, path, it.status)
                        }
                        else -> {
                            view?.onError(path, it)
                        }
                    }
                }
            }
        }, lifecycleProvider)
    }

    /**
     * 查询子类目(一级类目和普通的子类目)
     */
    fun loadChildCategories(path: String, parentId: String? = null, isLoding: Boolean? = true) {
        // isLoding is a nullable Boolean compared with == true: true shows the indicator, while
        // false or null skips it, for example during a silent reload.
        if (!checkNetwork()) return
        if (isLoding == true) {
            view.showLoading(true)
        }
        categoriesService.getChildCategories(parentId).subscribeWithLifecycle(object : BaseObserver<GoodsCategoryListInfo>(view) {

            override fun onError(e: Throwable) {
                e.let { it ->
                    when (it) {
                        is BaseException -> {
                            baseView.hideLoading()
                            view?.onError(it.msg, path, it.status)
                        }
                        else -> {
                            baseView.hideLoading()
                            view?.onError(path, it)
                        }

                    }
                }
            }

            // The list is reported through onCategoryListLoaded, the same callback
            // batchCreateCategories uses, so the view tells the two apart by path.
            override fun onNext(t: GoodsCategoryListInfo) {
                view?.onCategoryListLoaded(path, t)
            }
        }, lifecycleProvider)
    }

    /**
     * 类目位置上移或下移
     */
    fun moveCategory(path: String, req: CategoeyMoveReq, isLoding: Boolean? = true) {
        if (!checkNetwork()) return
        if (isLoding == true) {
            view.showLoading(true)
        }
        categoriesService.moveCategory(req).subscribeWithLifecycle(object : BaseObserver<GoodsCategory>(view){

            override fun onError(e: Throwable) {
                e.let { it->
                    when(it){
                        is BaseException->{
                            baseView.hideLoading()
                            view?.onError(it.msg, path, it.status)
                        }
                        else->{
                            view?.onError(path, it)
                        }
                    }
                }
                // onRefreshComplete runs after either error branch, so a refresh state ends on
                // failure; on success only onCategoryLoaded is called.
                view.onRefreshComplete()
            }

            override fun onNext(t: GoodsCategory) {
                    view.onCategoryLoaded(path, t)
            }

        }, lifecycleProvider)
    }

    /**
     * 批量新增商品类目
     */
    fun batchCreateCategories(path: String, category: CategoryBatchCreateReq) {
        // There is no isLoding flag here, so the indicator is shown on every call that passes the
        // network check.
        if (!checkNetwork()) return
            view.showLoading(true)
        categoriesService.batchCreateCategories(category).subscribeWithLifecycle(object : BaseObserver<GoodsCategoryListInfo>(view) {
            override fun onNext(t: GoodsCategoryListInfo) {
                view?.onCategoryListLoaded(path, t)
            }

            override fun onError(e: Throwable) {
                e.let { it ->
                    when (it) {
                        is BaseException -> {
                            baseView.hideLoading()
                            view?.onError(it.msg, path, it.status)
                        }
                        else -> {
                            view?.onError(path, it)
                        }

                    }
                }
            }
        }, lifecycleProvider)
    }

    /**
     * 新增或保存商品类目
     */
    fun saveCategory(path: String, category: GoodsCategory) {
        if (!checkNetwork()) return
            view.showLoading(true)
        categoriesService.saveCategory(category).subscribeWithLifecycle(object : BaseObserver<GoodsCategory>(view) {
            override fun onNext(t: GoodsCategory) {
                // The saved category comes back through onSubCategoryLoaded, whether it was newly
                // added or updated.
                view?.onSubCategoryLoaded(path, t)
            }

            override fun onError(e: Throwable) {
                e.let { it ->
                    when (it) {
                        is BaseException -> {
                            baseView.hideLoading()
                            view?.onError(it.msg, path, it.status)
                        }
                        else -> {
                            view?.onError(path, it)
                        }

                    }
                }
            }
        }, lifecycleProvider)
    }

    /**
    *判断是不是常用类目
     */
    fun requestCommonCategory(path: String, categoryCommonReq: CategoryCommonReq,category: GoodsCategory) {
        if (!checkNetwork()) return
        view.showLoading(true)
        categoriesService.checkCategoryGoods(categoryCommonReq).subscribeWithLifecycle(object : BaseObserver<CategoryCommonResp>(view) {
            override fun onNext(t: CategoryCommonResp) {
                // apply writes the caller's category into the response's goodsCategory before
                // delivery, so the view gets the check result together with the category it
                // concerns.
                view?.onCategoryCommonLoaded(path, t.apply { goodsCategory = category })
            }

            override fun onError(e: Throwable) {
                e.let { it ->
                    when (it) {
                        is BaseException -> {
                            baseView.hideLoading()
                            view?.onError(it.msg, path, it.status)
                        }
                        else -> {
                            view?.onError(path, it)
                        }

                    }
                }
                // As in moveCategory, onRefreshComplete follows both error branches.
                view.onRefreshComplete()
            }
        }, lifecycleProvider)
    }

    /**
     * 类目批量移动
     */
    fun batchMovePosition(req: BatchMovePositionReq) = categoriesService.batchMovePosition(req)

    /**
     * Likewise returns the stream from movePositionAfter for the given category, leaving
     * subscription to the caller.
     */
    fun queryCategory(path: String, category: GoodsCategory)=categoriesService.movePositionAfter(category)
}
