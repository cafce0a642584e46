/*
 * Loads the finance lists for a FinanceListView. Each load method first checks the network, then
 * calls FinanceService or, for orders, ApiService, and subscribes with the lifecycleProvider
 * binding. A result goes to the view's matching callback with the same path, so the view can tell
 * which request answered. Errors hide loading and go to onError: a BaseException passes its
 * message, path and status, while other errors pass the path, and only the balance and receipt
 * lists pass the throwable too.
 */
package com.kotlin.elritor.ui.client.detail.finance.presenter

import com.kotlin.base.data.protocol.order.OrderListInfo
import com.kotlin.base.data.protocol.order.OrderListReq
import com.kotlin.base.ext.subscribeWithLifecycleBinding
import com.kotlin.base.presenter.BasePresenter
import com.kotlin.base.rx.BaseException
import com.kotlin.base.rx.BaseObserver
import com.kotlin.base.service.ApiService
import com.kotlin.base.utils.JsonUtils.toMap
import com.kotlin.business.data.finance.BalanceListInfo
import com.kotlin.business.data.finance.DebitListInfo
import com.kotlin.business.data.finance.ReceiptListInfo
import com.kotlin.business.data.finance.TransListInfo
import com.kotlin.business.data.finance.base.CommonFinanceListReq
import com.kotlin.business.service.FinanceService
import view.finance.FinanceListView
import javax.inject.Inject

class FinancePresenter @Inject constructor():BasePresenter<FinanceListView>(){

    /**
     * Both services are field-injected, so they can be used only after the component has injected
     * this presenter.
     */
    @Inject
    lateinit var financeService:FinanceService

    @Inject
    lateinit var commonService:ApiService

    /**
     * 获取余额明细
     */
    fun loadBalanceList(path: String, commonFinanceListReq:CommonFinanceListReq){
        // Offline, the method returns at once: no request is made and no view callback runs, not
        // even hideLoading.
        if (!checkNetwork()){
            return
        }
        // The request object is converted to a map, and that map is passed to the service instead
        // of the object itself.
        val map=toMap(commonFinanceListReq)
        // Unlike the other lists, the balance call does not take path; here path only tags the
        // callbacks.
        val observable=financeService.getBalanceList(map)
        observable.subscribeWithLifecycleBinding(object :BaseObserver<BalanceListInfo>(view){
            override fun onError(throwable: Throwable) {
                view.hideLoading()
                // A BaseException carries a message and a status, which are forwarded together
                // with the path.
                if(throwable is BaseException){
                    view?.onError(throwable.msg,path,throwable.status)
                }else{
                    view?.onError(path,throwable)
                }
            }

            override fun onNext(result: BalanceListInfo) {
                view?.onBalanceListResult(path,result)
            }

        },lifecycleProvider)
    }

    /**
     * 获取欠款明细
     */
    fun loadDebitList(path: String, commonFinanceListReq: CommonFinanceListReq) {
        if (!checkNetwork()){
            return
        }
        val map=toMap(commonFinanceListReq)
        val observable=financeService.getDebitList(path, map)
        observable.subscribeWithLifecycleBinding(object :BaseObserver<DebitListInfo>(view){
            override fun onError(throwable: Throwable) {
                view.hideLoading()
                if(throwable is BaseException){
                    view?.onError(throwable.msg,path,throwable.status)
                }else{
                    // This branch passes only the path by name and leaves the throwable out,
                    // unlike the balance and receipt lists.
                    view?.onError(path=path)
                }
            }

            override fun onNext(result: DebitListInfo) {
                view?.onDebitListResult(path,result)
            }

        },lifecycleProvider)
    }

    /**
     * 获取收款记录
     */
    fun loadReceiptList(path: String, commonFinanceListReq: CommonFinanceListReq) {
        if (!checkNetwork()){
            return
        }
        val map=toMap(commonFinanceListReq)
        val observable=financeService.getReceiptList(path, map)
        observable.subscribeWithLifecycleBinding(object :BaseObserver<ReceiptListInfo>(view){
            override fun onError(throwable: Throwable) {
                view.hideLoading()
                if(throwable is BaseException){
                    view?.onError(throwable.msg,path,throwable.status)
                }else{
                    view?.onError(path,throwable)
                }
            }

            override fun onNext(result: ReceiptListInfo) {
                view?.onReceiptListResult(path,result)
            }

        },lifecycleProvider)
    }

    /**
     * 获取交易记录
     */
    fun loadTransList(path: String, commonFinanceListReq: CommonFinanceListReq) {
        if (!checkNetwork()){
            return
        }
        val map=toMap(commonFinanceListReq)
        val observable=financeService.getTransList(path, map)
        observable.subscribeWithLifecycleBinding(object :BaseObserver<TransListInfo>(view){
            override fun onError(throwable: Throwable) {
                view.hideLoading()
                if(throwable is BaseException){
                    view?.onError(throwable.msg,path,throwable.status)
                }else{
                    view?.onError(path=path)
                }
            }

            override fun onNext(result: TransListInfo) {
                view?.onTransListResult(path,result)
            }

        },lifecycleProvider)
    }

    /**
     * 获取核销订单明细数据
     */
    fun loadOrderList(path:String, orderListReq: OrderListReq){
        if (!checkNetwork()){
            return
        }
        // Both fields are set to null on the caller's own OrderListReq before it is sent. Quick
        // time and custom time filters therefore never reach the order request, and the caller's
        // object keeps these nulls afterwards.
        orderListReq.quickTimeTagId = null
        orderListReq.isCustomTime = null
        // The order list comes from the common ApiService rather than FinanceService, and the call
        // takes the request object directly rather than a map.
        val observable=commonService.fetchOrderList(path, orderListReq)
        observable.subscribeWithLifecycleBinding(object: BaseObserver<OrderListInfo>(view){
            override fun onError(throwable: Throwable) {
                view.hideLoading()
                if(throwable is BaseException){
                    view?.onError(throwable.msg,path,throwable.status)
                }else{
                    view?.onError(path=path)
                }
            }

            override fun onNext(result: OrderListInfo) {
                view?.onOrderListResult(path,result)
            }
        },lifecycleProvider)
    }
}
