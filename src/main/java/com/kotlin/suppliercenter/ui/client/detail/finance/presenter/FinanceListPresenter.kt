/*
 * Loads the client finance lists and the order list for a FinanceListView. Each load method checks
 * the network and sends the request through FinanceService or ApiService. It then reports back
 * through the view callback that matches the list, passing along the caller's path so the view can
 * tell which request answered. Failures go to the view's onError, with the server message and
 * status when the error is a BaseException.
 */
package com.kotlin.suppliercenter.ui.client.detail.finance.presenter

import com.kotlin.base.data.protocol.order.OrderListInfo
import com.kotlin.base.data.protocol.order.OrderListReq
import com.kotlin.base.ext.subscribeWithLifecycle
import com.kotlin.base.presenter.BasePresenter
import com.kotlin.base.rx.BaseException
import com.kotlin.base.rx.BaseObserver
import com.kotlin.base.service.ApiService
import com.kotlin.base.utils.JsonUtils
import com.kotlin.business.data.finance.BalanceListInfo
import com.kotlin.business.data.finance.DebitListInfo
import com.kotlin.business.data.finance.ReceiptListInfo
import com.kotlin.business.data.finance.TransListInfo
import com.kotlin.business.data.finance.base.CommonFinanceListReq
import com.kotlin.business.service.FinanceService
import app.finance.view.FinanceListView
import javax.inject.Inject

/**
 * Presenter负责完成View于Model间的交互
 * 客户收付款列表 Presenter
 */
class FinanceListPresenter @Inject constructor() : BasePresenter<FinanceListView>() {
    /**
     * This is injected by Dagger, so calling a loader before injection throws on the lateinit
     * access.
     */
    @Inject
    lateinit var financeService: FinanceService

    @Inject
    lateinit var commonService: ApiService
    /**
     *余额明细
     */
    fun loadBalanceList(path: String, commonFinanceListReq: CommonFinanceListReq) {
        //检查是否有网络
        if (!checkNetwork()) {
            // With no network, this method returns without making any view callback.
            return
        }

        // The request object is flattened to a map that is sent as the request parameters. Unlike
        // the other finance loaders, this one passes no path to the service.
        var map = JsonUtils.toMap(commonFinanceListReq)
        financeService.getBalanceList(map).subscribeWithLifecycle(object : BaseObserver<BalanceListInfo>(view) {
            override fun onNext(result: BalanceListInfo) {
                //通知view处理结果
                view?.onBalanceListLoaded(path, result)
            }

            // The finance loaders never show a loading indicator themselves and hide it only on
            // error, so on success the view is left to hide it.
            override fun onError(e: Throwable) {
                //网络请求结束，关闭界面Loading
                baseView.hideLoading()


                // A BaseException carries the server's msg and status; any other throwable is
                // forwarded as it is, together with the path.
                if (e is BaseException) {
                    view?.onError(e.msg, path, e.status)
                } else {
                    view?.onError(path, e)
                }

            }
        }, lifecycleProvider)
    }

    /**
     *欠款明细
     */
    fun loadDebitList(path: String, commonFinanceListReq: CommonFinanceListReq) {
        //检查是否有网络
        if (!checkNetwork()) {
            return
        }

        var map = JsonUtils.toMap(commonFinanceListReq)
        financeService.getDebitList(path,map).subscribeWithLifecycle(object : BaseObserver<DebitListInfo>(view) {
            override fun onNext(result: DebitListInfo) {
                //通知view处理结果
                view?.onDebitListLoaded(path, result)
            }

            override fun onError(e: Throwable) {
                //网络请求结束，关闭界面Loading
                baseView.hideLoading()


                if (e is BaseException) {
                    view?.onError(e.msg, path, e.status)
                } else {
                    // Here, errors that are not a BaseException reach the view with only the path;
                    // the throwable itself is not passed on, unlike in loadBalanceList.
                    view?.onError(path = path)
                }

            }
        }, lifecycleProvider)


    }

    /**
     * 付款记录
     */
    fun loadReceiptList(path: String, commonFinanceListReq: CommonFinanceListReq) {
        //检查是否有网络
        if (!checkNetwork()) {
            return
        }

        var map = JsonUtils.toMap(commonFinanceListReq)
        financeService.getReceiptList(path,map).subscribeWithLifecycle(object : BaseObserver<ReceiptListInfo>(view) {
            override fun onNext(result: ReceiptListInfo) {
                //通知view处理结果
                view?.onReceiptListLoaded(path, result)
            }

            override fun onError(e: Throwable) {
                //网络请求结束，关闭界面Loading
                baseView.hideLoading()


                if (e is BaseException) {
                    view?.onError(e.msg, path, e.status)
                } else {
                    view?.onError(path, e)
                }

            }
        }, lifecycleProvider)
    }

    /**
     * 交易记录
     */
    fun loadTransList(path: String, commonFinanceListReq: CommonFinanceListReq) {
        //检查是否有网络
        if (!checkNetwork()) {
            return
        }

        var map = JsonUtils.toMap(commonFinanceListReq)
        financeService.getTransList(path,map).subscribeWithLifecycle(object : BaseObserver<TransListInfo>(view) {
            override fun onNext(result: TransListInfo) {
                //通知view处理结果
                view?.onTransListLoaded(path, result)
            }

            override fun onError(e: Throwable) {
                //网络请求结束，关闭界面Loading
                baseView.hideLoading()


                if (e is BaseException) {
                    view?.onError(e.msg, path, e.status)
                } else {
                    view?.onError(path = path)
                }

            }
        }, lifecycleProvider)

    }

    /**
     * 订单列表
     */
    fun loadOrderList(path: String, orderListReq: OrderListReq) {
        //检查是否有网络
        if (!checkNetwork()) {
            return
        }
        // Only the order list turns loading on here, and both onNext and onError turn it off
        // again.
        view?.showLoading(true)
        commonService.fetchOrderList(path, orderListReq.apply {
            // apply changes the caller's OrderListReq in place, so after this call its quick time
            // tag and custom time flag remain null for any later use of that object.
            quickTimeTagId=null
            isCustomTime= null
        }).subscribeWithLifecycle(object : BaseObserver<OrderListInfo>(view) {
            override fun onNext(result: OrderListInfo) {
                //网络请求结束，关闭界面Loading
                view?.hideLoading()
                view?.onOrderListLoaded(path, result)
            }

            override fun onError(e: Throwable) {
                //刷新结束
                view?.hideLoading()
                if (e is BaseException) {
                    view?.onError(e.msg, path, e.status)
                } else {
                    view?.onError(path = path)
                }
            }
        }, lifecycleProvider)

    }
}
