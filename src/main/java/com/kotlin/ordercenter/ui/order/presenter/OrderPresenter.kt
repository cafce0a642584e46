/*
 * Sends the order screen's requests for orders, carts, finance, staff, printing, authorization,
 * sharing and search to injected services, and hands each reply to the matching OrderView
 * callback. Most public methods follow the same path: check isNetwork, show the loading indicator,
 * then subscribe through subscribeWithLifecycle with a BaseObserver tied to lifecycleProvider.
 * onNext forwards the result, usually tagged with the caller's path. onError hides loading and
 * sends a BaseException's msg and status, or the raw throwable, to view.onError. loadOrderAndCart
 * zips two requests into one result, and loadElectronicDocuments hands back its Observable without
 * subscribing.
 */
package com.kotlin.ordercenter.ui.order.presenter

import com.kotlin.base.data.bus.switchtag.RefreshCarList
import com.kotlin.base.data.net.NetWorkExcept
import com.kotlin.base.data.protocol.authorization.AuthorizationElements
import com.kotlin.base.data.protocol.cart.CartInfo
import com.kotlin.base.data.protocol.goods.StockBean
import com.kotlin.base.data.protocol.order.CommonRemarkReq
import com.kotlin.base.data.protocol.order.OrderBean
import com.kotlin.base.data.protocol.order.OrderListInfo
import com.kotlin.base.data.protocol.order.OrderListReq
import com.kotlin.base.data.protocol.order.OrderSearchSuggestItem
import com.kotlin.base.data.protocol.remark.RemarkHistoryBeanList
import com.kotlin.base.data.protocol.remark.RemarkHistoryReq
import com.kotlin.base.data.protocol.share.OrderShareQrResp
import com.kotlin.base.ext.subscribeWithLifecycle
import com.kotlin.base.ext.subscribeWithLifecycleBinding
import com.kotlin.base.presenter.BasePresenter
import com.kotlin.base.rx.BaseException
import com.kotlin.base.rx.BaseObserver
import com.kotlin.base.rx.bus.Bus
import com.kotlin.base.service.ApiService
import com.kotlin.business.data.finance.AccountReq
import com.kotlin.business.data.finance.BatchReceiptReq
import com.kotlin.business.data.finance.base.CommonFinanceReps
import com.kotlin.business.data.finance.base.DebitReceiptPaymentBean
import com.kotlin.business.data.finance.base.LedgerAccount
import com.kotlin.business.data.finance.base.LedgerClientDetail
import com.kotlin.business.data.finance.payment.PayStatusResult
import com.kotlin.business.data.finance.receipt.FinanceQuickReceiptReq
import com.kotlin.business.service.AuthorizationService
import com.kotlin.business.service.FinanceService
import com.kotlin.business.service.ShareApi
import com.kotlin.goodscenter.data.protocol.GoodsSuggestBean
import com.kotlin.goodscenter.data.protocol.SearchTagReq
import com.kotlin.goodscenter.service.SearchApi
import com.kotlin.ordercenter.data.protocol.cart.CartInfoBean
import com.kotlin.ordercenter.data.protocol.cart.CartInfoListBean
import com.kotlin.ordercenter.data.protocol.cart.CheckoutBean
import com.kotlin.ordercenter.data.protocol.cart.CheckoutReq
import com.kotlin.ordercenter.data.protocol.cart.DraftReq
import com.kotlin.ordercenter.data.protocol.cart.OrderAndCartInfoBean
import com.kotlin.ordercenter.data.protocol.order.CommonOrderReq
import com.kotlin.ordercenter.data.protocol.order.CommonOrderResp
import com.kotlin.ordercenter.data.protocol.order.GetElectronicDocumentsReq
import com.kotlin.ordercenter.data.protocol.order.GetElectronicDocumentsResult
import com.kotlin.ordercenter.data.protocol.order.OrderExportInfo
import com.kotlin.ordercenter.data.protocol.order.OrderOperationLogInfo
import com.kotlin.ordercenter.data.protocol.order.OrderReceiveReq
import com.kotlin.ordercenter.data.protocol.order.OrderSaveBeanReq
import com.kotlin.ordercenter.data.protocol.order.OrderSaveRes
import com.kotlin.ordercenter.data.protocol.order.OrderUpdateReq
import com.kotlin.ordercenter.service.CartService
import com.kotlin.ordercenter.service.OrderService
import com.kotlin.altaria.data.protocol.print.PrintReq
import com.kotlin.altaria.data.protocol.print.PrintResultInfo
import com.kotlin.altaria.service.PrintApi
import com.kotlin.altaria.service.SettingConfigApi
import com.kotlin.usercenter.data.protocol.staff.StaffUserBean
import com.kotlin.usercenter.service.StaffService
import io.reactivex.rxjava3.core.Observable
import javax.inject.Inject
import view.OrderView

/**
 * Needs an attached OrderView: almost every method calls view.showLoading before the request, and
 * the observers call back into view, baseView and lifecycleProvider from BasePresenter.
 */
class OrderPresenter @Inject constructor(): BasePresenter<OrderView>() {

    /**
     * All services are lateinit and filled by field injection. Calling any request method before
     * injection has run throws UninitializedPropertyAccessException when the service is first
     * read.
     */
    @Inject
    lateinit var cartService: CartService
    @Inject
    lateinit var orderService: OrderService
    @Inject
    lateinit var financeService: FinanceService
    @Inject
    lateinit var staffService: StaffService
    @Inject
    lateinit var printService: PrintApi
    @Inject
    lateinit var authorizationService: AuthorizationService
    @Inject
    lateinit var shareService: ShareApi
    @Inject
    lateinit var commonService : ApiService
    @Inject
    lateinit var searchService: SearchApi

    @Inject
    lateinit var settingService: SettingConfigApi




    //导出订单信息
    fun exportOrder(path:String,orderId: Long)
    {
        // When offline it returns without telling the view, so no loading or error appears.
        // loadOrderList is the one that reports NetWorkExcept instead.
        if (!isNetwork)return
        view.showLoading(true)
        orderService.exportOrder(orderId).subscribeWithLifecycle(object : BaseObserver<OrderExportInfo>(view){
            override fun onNext(result: OrderExportInfo) {
                // The export result goes out without the path, so the view can't tell which caller
                // asked for it. The success branch does not hide loading here.
                view?.onOrderExportResult(result)
            }

            // Shared error routing: hide loading first. A BaseException goes out as its server
            // message and status code, and any other throwable goes out as is, both tagged with
            // path.
            override fun onError(throwable: Throwable) {
                baseView.hideLoading()
                if (throwable is BaseException) {
                    view?.onError(throwable.msg, path, throwable.status)
                } else {
                    view?.onError(path, throwable)
                }
            }
        }, lifecycleProvider)
    }
    //展示订单列表
    fun loadOrderList(path:String,orderListReq: OrderListReq)
    {
        // This is the only offline check that tells the view: it delivers a NetWorkExcept under
        // the same path, so a list screen gets an error callback instead of silence.
        if (!isNetwork) {
            view?.onError(path,NetWorkExcept("网络不可用"))
            return
        }
        view.showLoading()
        // Clears quickTimeTagId and customTime on the caller's own request object before sending.
        // These two fields never reach getOrderList from here, and they stay null in the caller's
        // instance afterwards.
        orderListReq.quickTimeTagId = null
        orderListReq.customTime = null
        orderService.getOrderList(path,orderListReq).subscribeWithLifecycle(object : BaseObserver<OrderListInfo>(view){
            override fun onNext(result: OrderListInfo) {
                // Unlike most methods here, onNext hides loading itself before delivering the page
                // for this path.
                view.hideLoading()
                view?.onOrderListResult(path,result)
            }

            override fun onError(throwable: Throwable) {
                view.hideLoading()
                if (throwable is BaseException) {
                    view?.onError(throwable.msg, path, throwable.status)
                } else {
                    view?.onError(path, throwable)
                }
            }
        }, lifecycleProvider)
    }
    //日志
    fun loadOrderOperationLog(path:String,commonOrderReq: CommonOrderReq)
    {
        if (!isNetwork)return
        view.showLoading(true)
        // orderId must be non-null. If it is null, !! throws NullPointerException here, after
        // showLoading has run and before any request or observer exists.
        orderService.getOrderOperationLog(commonOrderReq.orderId!!).subscribeWithLifecycle(object : BaseObserver<OrderOperationLogInfo>(view){
            override fun onNext(result: OrderOperationLogInfo) {
                view?.onOrderOperationLogResult(path,result)
            }

            override fun onError(throwable: Throwable) {
                baseView.hideLoading()
                if (throwable is BaseException) {
                    view?.onError(throwable.msg, path, throwable.status)
                } else {
                    view?.onError(path, throwable)
                }
            }
        }, lifecycleProvider)
    }
    //签收保存
    fun receiveOrder(path:String,orderSaveBeanReq: OrderReceiveReq){
        if (!isNetwork)return
        view.showLoading(true)
        orderService.receiveOrder(orderSaveBeanReq).subscribeWithLifecycle(object : BaseObserver<OrderSaveRes>(view){
            override fun onNext(result: OrderSaveRes) {
                // Shares onOrderSaveResult with saveOrder, so the view must use path to tell a
                // sign-for-receipt apart from a normal save.
                view?.onOrderSaveResult(path,result)
            }

            override fun onError(throwable: Throwable) {
                baseView.hideLoading()
                if (throwable is BaseException) {
                    view?.onError(throwable.msg, path, throwable.status)
                } else {
                    view?.onError(path, throwable)
                }
            }
        }, lifecycleProvider)
    }
    //确认订单
    fun submitCommonOrder(path:String,commonOrderReq: CommonOrderReq)
    {
        if (!isNetwork)return
        view.showLoading(true)
        // Makes the same confirmOrder call as confirmOrder below, with the same callback, so
        // either method gives the same request and result.
        orderService.confirmOrder(path,commonOrderReq).subscribeWithLifecycle(object : BaseObserver<CommonOrderResp>(view){
            override fun onNext(result: CommonOrderResp) {
                view?.onCommonOrderResult(path,result)
            }

            override fun onError(throwable: Throwable) {
                baseView.hideLoading()
                if (throwable is BaseException) {
                    view?.onError(throwable.msg, path, throwable.status)
                } else {
                    view?.onError(path, throwable)
                }
            }
        }, lifecycleProvider)
    }
    //快速收款操作
    fun quickReceipt(path:String,quickReceiptReq: FinanceQuickReceiptReq)   {
        if (!isNetwork)return
        view.showLoading(true)
        // The reply goes to onFinanceResult, which batchReceipt also uses. The path is the only
        // way the view can tell the two apart.
        financeService.quickReceipt(quickReceiptReq).subscribeWithLifecycle(object : BaseObserver<CommonFinanceReps>(view){
            override fun onNext(result: CommonFinanceReps) {
                view?.onFinanceResult(path,result)
            }

            override fun onError(throwable: Throwable) {
                baseView.hideLoading()
                if (throwable is BaseException) {
                    view?.onError(throwable.msg, path, throwable.status)
                } else {
                    view?.onError(path, throwable)
                }
            }
        }, lifecycleProvider)
    }
    //提交保存订单
    fun saveOrder(path:String,orderSaveBeanReq: OrderSaveBeanReq,showLoding:Boolean = true)
    {
        if (!isNetwork)return
        // With showLoding false, no indicator is shown for the request, but onError still calls
        // hideLoading.
        if (showLoding)
            view.showLoading(true)
        orderService.submitOrder(orderSaveBeanReq).subscribeWithLifecycle(object : BaseObserver<OrderSaveRes>(view){
            override fun onNext(result: OrderSaveRes) {
                view?.onOrderSaveResult(path,result)
            }

            override fun onError(throwable: Throwable) {
                baseView.hideLoading()
                if (throwable is BaseException) {
                    view?.onError(throwable.msg, path, throwable.status)
                } else {
                    view?.onError(path, throwable)
                }
            }
        }, lifecycleProvider)
    }
    //编辑订单
    fun updateOrder(path:String,orderUpdateReq: OrderUpdateReq)
    {
        if (!isNetwork)return
        // Uses the no-argument showLoading overload, unlike the true flag most other requests
        // pass.
        view.showLoading()
        orderService.updateOrder(orderUpdateReq).subscribeWithLifecycle(object : BaseObserver<CommonOrderResp>(view){
            override fun onNext(result: CommonOrderResp) {
                view?.onCommonOrderResult(path,result)
            }

            override fun onError(throwable: Throwable) {
                baseView.hideLoading()
                if (throwable is BaseException) {
                    view?.onError(throwable.msg, path, throwable.status)
                } else {
                    view?.onError(path, throwable)
                }
            }
        }, lifecycleProvider)
    }
    //获取客户的赊账详情
    fun loadLedgerClientDetail(path:String,userId:Long)
    {
        if (!isNetwork)return
        view.showLoading(true)
        // Fetches credit (ledger) details for one client by userId.
        financeService.getClientDetail(userId).subscribeWithLifecycle(object :BaseObserver<LedgerClientDetail>(view){
            override fun onNext(t: LedgerClientDetail) {
                view?.onLedgerClientDetailResult(path,t)
            }

            override fun onError(throwable: Throwable) {
                baseView.hideLoading()
                if (throwable is BaseException) {
                    // This error path drops throwable.status and uses the two-argument onError
                    // overload. loadStockList and batchReceipt do the same.
                    view?.onError(throwable.msg, path)
                } else {
                    view?.onError(path, throwable)
                }
            }

        }, lifecycleProvider)

    }
    //加载商品建议
    fun loadGoodsSuggestions(req: SearchTagReq) {
        // Runs without a loading indicator, and offline calls return without notice.
        if (!isNetwork) return

        searchService.getGoodsSuggest(req).subscribeWithLifecycle(object : BaseObserver<List<GoodsSuggestBean>>(view) {
            override fun onNext(result: List<GoodsSuggestBean>) {
                // Turns each goods suggestion into an OrderSearchSuggestItem. The name must be
                // non-null because of !!, the middle argument is always 0, and a null goodsId
                // becomes 0L. For example, name "A" with a null id gives ("A", 0, 0L).
                val suggestions = result.map { 
                    OrderSearchSuggestItem(
                        it.goodsName!!, 
                        0, 
                        it.goodsId ?: 0L
                    ) 
                }
                view.onOrderSearchSuggestResult(suggestions)
            }

            // Failures are swallowed: only hideLoading runs, even though this method never showed
            // loading, and the view gets no error callback.
            override fun onError(throwable: Throwable) {
                baseView.hideLoading()
                // 搜索建议失败不需要显示错误提示
            }
        }, lifecycleProvider)
    }

    //获取支付状态
    fun loadPayStatus(path: String, id: Long) {
        if (!isNetwork) return
        // Asks for the pay status of record id with showLoading(false), a different flag from the
        // true most requests pass.
        view.showLoading(false)
        financeService.getPayStatus(id).subscribeWithLifecycle(object : BaseObserver<PayStatusResult>(view) {
            override fun onNext(result: PayStatusResult) {
                // The status is sent without the path, so one handler in the view receives every
                // pay status reply.
                view?.onPayStatusResult(result)
            }

            override fun onError(throwable: Throwable) {
                baseView.hideLoading()
                if (throwable is BaseException) {
                    view?.onError(throwable.msg, path, throwable.status)
                } else {
                    view?.onError(path, throwable)
                }
            }
        }, lifecycleProvider)
    }
    //加载历史备注列表
    fun loadRemarkHistory(path:String,remarkHistoryReq: RemarkHistoryReq)
    {
        if (!isNetwork)return
        view.showLoading(true)

        // Only remarkHistoryType is read from the request. Any other fields of RemarkHistoryReq
        // are not sent.
        commonService.getRemarkHistory(remarkHistoryReq.remarkHistoryType).subscribeWithLifecycle(
            object : BaseObserver<RemarkHistoryBeanList>(view){
                override fun onNext(remarkHistory: RemarkHistoryBeanList) {
                    view?.onCommonRemarkHistoryListResult(path,remarkHistory)
                }

                override fun onError(throwable: Throwable) {
                    baseView.hideLoading()
                    if (throwable is BaseException) {
                        view?.onError(throwable.msg, path, throwable.status)
                    } else {
                        view?.onError(path, throwable)
                    }
                }
            }, lifecycleProvider)
    }

    /**
     * Loads the user's own stock list. It calls view directly, not view?., and reports
     * BaseException without a status.
     */
    fun loadStockList(path: String) {
        if (!isNetwork) return
        view.showLoading(true)
        commonService.getOwnStocks().subscribeWithLifecycle(object : BaseObserver<List<StockBean>>(view) {
            override fun onNext(t: List<StockBean>) {
                view.onStockListResult(t)
            }

            override fun onError(throwable: Throwable) {
                baseView.hideLoading()
                if (throwable is BaseException) {
                    view.onError(throwable.msg, path)
                } else {
                    view.onError(path, throwable)
                }
            }
        }, lifecycleProvider)
    }

    //加载结算账户接口
    fun loadLedgerAccounts(path:String)
    {
        // There is no isNetwork check here, so offline calls still show loading and rely on
        // onError to hide it. The request is always a default AccountReq().
        view.showLoading(true)

        financeService.getLedgerAccounts(AccountReq()).subscribeWithLifecycle(object : BaseObserver<List<LedgerAccount>>(view){
            override fun onNext(result: List<LedgerAccount>) {
                view?.onLedgerAccountListResult(path,result)
            }

            override fun onError(throwable: Throwable) {
                baseView.hideLoading()
                if (throwable is BaseException) {
                    view?.onError(throwable.msg, path, throwable.status)
                } else {
                    view?.onError(path, throwable)
                }
            }
        }, lifecycleProvider)
    }
    //打印
    fun printOrder(path: String,orderId: Long) {
        if (!isNetwork) return
        // Calls the two-argument showLoading overload. The print request always carries
        // PrintReq(0) for the given orderId.
        view.showLoading(true, false)
        printService.printOrder(orderId,PrintReq(0)).subscribeWithLifecycle(object : BaseObserver<PrintResultInfo>(view){
            override fun onNext(result: PrintResultInfo) {
                view.onPrintResult(path,result)
            }

            override fun onError(throwable: Throwable) {
                baseView.hideLoading()
                if (throwable is BaseException) {
                    view?.onError(throwable.msg, path, throwable.status)
                } else {
                    view?.onError(path, throwable)
                }
            }
        }, lifecycleProvider)
    }

    //销售授权
    fun loadAuthorizationElements(path: String,page:String,isShowLoding:Boolean = true) {
        // There is no network guard. isShowLoding false skips the indicator, but both onNext and
        // onError still call hideLoading.
        if (isShowLoding)
            view.showLoading(true)
        // Binds with subscribeWithLifecycleBinding and no lifecycleProvider argument, unlike every
        // other request in this class.
        authorizationService.commonGetAuthorizationElements(page).subscribeWithLifecycleBinding(object : BaseObserver<AuthorizationElements>(view) {
            override fun onNext(info: AuthorizationElements) {
                baseView.hideLoading()
                // Writes the requested page onto the returned elements before delivering them, so
                // the view knows which page the authorization set belongs to.
                view.onAuthorizationElementsResult(path, info.apply { this.page = page })
            }
            // onComplete is overridden with an empty body, so BaseObserver's own completion
            // handling does not run for this request.
            override fun onComplete() {
            }
            override fun onError(throwable: Throwable) {
                baseView.hideLoading()
                if (throwable is BaseException) {
                    view?.onError(throwable.msg, path, throwable.status)
                } else {
                    view?.onError(path, throwable)
                }
            }
        })
    }

   //加载订单回款明细
   fun loadDebitReceipts(path:String,orderId:Long)  {
       if (!isNetwork) return
       view.showLoading(true)

       // Loads the repayment records recorded against one order. The path goes to the service as
       // well as to the callback.
       financeService.getDebitReceiptPayments(path,orderId).subscribeWithLifecycle(object : BaseObserver<List<DebitReceiptPaymentBean>>(view){
           override fun onNext(result: List<DebitReceiptPaymentBean>){
                view?.onDebitReceiptListResult(path,result)
           }

           override fun onError(throwable: Throwable) {
               baseView.hideLoading()
               //空指针异常不提示
               if (throwable !is NullPointerException) {
                   if (throwable is BaseException) {
                       view?.onError(throwable.msg, path, throwable.status)
                   } else {
                       view?.onError(path, throwable)
                   }
               }
           }
       }, lifecycleProvider)
   }
   //订单确认
    fun confirmOrder(path:String,commonOrderReq: CommonOrderReq)
    {
        if (!isNetwork)return
        view.showLoading(true)
        // Same request and callback as submitCommonOrder: confirmOrder(path, req) goes to
        // onCommonOrderResult.
        orderService.confirmOrder(path,commonOrderReq).subscribeWithLifecycle(object : BaseObserver<CommonOrderResp>(view){
            override fun onNext(result: CommonOrderResp) {
                view?.onCommonOrderResult(path,result)
            }

            override fun onError(throwable: Throwable) {
                baseView.hideLoading()
                if (throwable is BaseException) {
                    view?.onError(throwable.msg, path, throwable.status)
                } else {
                    view?.onError(path, throwable)
                }
            }

        }, lifecycleProvider)
    }

    // 合并订单和购物车信息的辅助函数
    private fun combineOrderAndCart(orderBean: OrderBean, cartInfoBean: CartInfoBean): OrderAndCartInfoBean {
        // Pairs the order header and its goods into one OrderAndCartInfoBean for the zipped
        // request below.
        return OrderAndCartInfoBean(orderBean, cartInfoBean)
    }

    //订单+商品信息
    fun loadOrderAndCart(orderId: Long) {
        // There is no network check, and showLoading(false) is used as in loadPayStatus.
        view.showLoading(false)

        // zip waits until both the order detail and the order goods have emitted before combining
        // them. If either source fails, the zipped stream errors once. If either completes without
        // emitting, onNext never runs.
        Observable.zip(
            orderService.getOrderDetail(orderId),
            orderService.getOrderGoods(orderId)
        ) { orderBean, cartInfoBean ->
            combineOrderAndCart(orderBean, cartInfoBean)
        }.subscribeWithLifecycle(
            object : BaseObserver<OrderAndCartInfoBean>(view) {
                override fun onNext(result: OrderAndCartInfoBean) {
                    view?.onOrderAndCartResult(result)
                }

                override fun onError(throwable: Throwable) {
                    baseView.hideLoading()
                    // onCombineFailed fires before the error report. Since this method takes no
                    // path, errors are tagged with an empty string.
                    view.onCombineFailed()
                    if (throwable is BaseException) {
                        view?.onError(throwable.msg, "", throwable.status)
                    } else {
                        view?.onError("", throwable)
                    }
                }
            }, lifecycleProvider
        )
    }

    //订单详情接口
    fun loadOrder(path:String, orderId: Long) {
        if (!isNetwork) return
        view.showLoading(true)
        // Fetches only the order detail, which is one half of what loadOrderAndCart combines.
        orderService.getOrderDetail(orderId).subscribeWithLifecycle(object : BaseObserver<OrderBean>(view){
            override fun onNext(result: OrderBean) {
                view?.onOrderResult(path,result)
            }

            override fun onError(throwable: Throwable) {
                baseView.hideLoading()
                if (throwable is BaseException) {
                    view?.onError(throwable.msg, path, throwable.status)
                } else {
                    view?.onError(path, throwable)
                }
            }

        }, lifecycleProvider)
    }
    //获取订单商品信息
    fun loadCartInfo(path: String,orderId: Long){
        if (!isNetwork)return
        view.showLoading(true)
        // Fetches only the order goods, which is the other half of loadOrderAndCart.
        orderService.getOrderGoods(orderId).subscribeWithLifecycle(object : BaseObserver<CartInfoBean>(view){
            override fun onNext(result: CartInfoBean) {
                view?.onCartInfoResult(path,result)
            }

            override fun onError(throwable: Throwable) {
                baseView.hideLoading()
                if (throwable is BaseException) {
                    view?.onError(throwable.msg, path, throwable.status)
                } else {
                    view?.onError(path, throwable)
                }
            }

        }, lifecycleProvider)
    }
    //获取分享二维码
    fun loadShareQr(path: String,orderId: String,isShare:Boolean = true){
        if (!isNetwork) return
        view.showLoading()
        shareService.getOrderShareQr(orderId).subscribeWithLifecycle(
            object : BaseObserver<OrderShareQrResp>(view){
                override fun onNext(info: OrderShareQrResp) {
                    // Copies the caller's isShare flag onto the response before delivering it. The
                    // default is true, so the view learns why the QR code was requested.
                    info.isShare = isShare
                    view?.onShareQrResult(path,info)
                }

                override fun onError(throwable: Throwable) {
                    baseView.hideLoading()
                    if (throwable is BaseException) {
                        view?.onError(throwable.msg, path, throwable.status)
                    } else {
                        view?.onError(path, throwable)
                    }
                }
            }, lifecycleProvider)
    }
    //获取员工列表
    fun loadStaffList(path: String,status:String? = "T") {
        if (!isNetwork) {
            return
        }
        // Builds the query map. The default status "T" sends {"status": "T"}, and a null status
        // sends an empty map with no status key.
        val params = HashMap<String, String>()
        status?.let {
            params["status"] = status
        }
        // Loading is shown only after the map is built, and offline calls return before either
        // step.
        view.showLoading(true)

        staffService.getStaffList(path, params).subscribeWithLifecycle(
            object : BaseObserver<List<StaffUserBean>>(view) {
                override fun onNext(staffList: List<StaffUserBean>) {
                    view?.onCommonStaffResult(path, staffList)
                }

                override fun onError(throwable: Throwable) {
                    baseView.hideLoading()
                    if (throwable is BaseException) {
                        view?.onError(throwable.msg, path, throwable.status)
                    } else {
                        view?.onError(path, throwable)
                    }
                }
            }, lifecycleProvider
        )
    }

    // 批量回款
    fun batchReceipt(path: String, batchReceiptReq: BatchReceiptReq) {
        if (!isNetwork) return
        view.showLoading(true)
        // Submits a repayment covering several receipts at once. Like quickReceipt, the reply goes
        // to onFinanceResult.
        financeService.batchReceipt(batchReceiptReq).subscribeWithLifecycle(
            object : BaseObserver<CommonFinanceReps>(view) {
                override fun onNext(result: CommonFinanceReps) {
                    view?.onFinanceResult(path, result)
                }
                override fun onError(throwable: Throwable) {
                    baseView.hideLoading()
                    if (throwable is BaseException) {
                        // BaseException is reported without its status here, unlike quickReceipt's
                        // error path.
                        view?.onError(throwable.msg, path)
                    } else {
                        view?.onError(path, throwable)
                    }
                }
            }, lifecycleProvider)
    }


    //保存草稿备注
    fun saveRemarkDraft(path: String,commonRemarkReq: CommonRemarkReq)
    {
        if (!isNetwork) return
        view.showLoading(true)
        // Saves a remark on the draft through the cart service. The returned DraftReq goes to
        // onDraftResult, which saveDraft shares, so path is what tells them apart.
        cartService.saveRemark(commonRemarkReq).subscribeWithLifecycle(object : BaseObserver<DraftReq>(view){
            override fun onNext(result: DraftReq) {
                view?.onDraftResult(path,result)
            }

            override fun onError(throwable: Throwable) {
                baseView.hideLoading()
                if (throwable is BaseException) {
                    view?.onError(throwable.msg, path, throwable.status)
                } else {
                    view?.onError(path, throwable)
                }

            }

        }, lifecycleProvider)

    }

    //结算信息
    fun checkout(path: String, params: CheckoutReq) {
        if (!isNetwork) {
            return
        }

        view.showLoading(true)

        // Asks the cart service to compute settlement for params and delivers the CheckoutBean
        // under path.
        cartService.checkout(params).subscribeWithLifecycle(
            object : BaseObserver<CheckoutBean>(view) {
                override fun onNext(result: CheckoutBean) {
                    view?.onCheckoutResult(path, result)
                }

                override fun onError(throwable: Throwable) {
                    baseView.hideLoading()
                    if (throwable is BaseException) {
                        view?.onError(throwable.msg, path, throwable.status)
                    } else {
                        view?.onError(path, throwable)
                    }
                }

            }, lifecycleProvider
        )
    }

    //清空购物车
    fun clearCart(path: String)
    {
        if (!isNetwork) return
        view.showLoading(true)
        cartService.clearCart().subscribeWithLifecycle(
            object : BaseObserver<CartInfo>(view){
                override fun onNext(result: CartInfo) {
                    // Posts RefreshCarList with a new empty CartInfo(), not the server's reply, to
                    // Bus subscribers before the view gets the real result. Other screens holding
                    // the cart see it as empty.
                    Bus.post(RefreshCarList(CartInfo()))
                    view?.onCommonCartInfoResult(path,result)
                }

                override fun onError(throwable: Throwable) {
                    baseView.hideLoading()
                    if (throwable is BaseException) {
                        view?.onError(throwable.msg, path, throwable.status)
                    } else {
                        view?.onError(path, throwable)
                    }
                }
            }, lifecycleProvider)
    }
    //保存草稿
    fun saveDraft(path: String,draftReq: DraftReq)
    {
        if (!isNetwork) return
        view.showLoading(true)
        // Saves the current order as a draft. The server's DraftReq comes back through
        // onDraftResult.
        cartService.saveAsDraft(draftReq).subscribeWithLifecycle(
        object : BaseObserver<DraftReq>(view){
            override fun onNext(result: DraftReq) {
                view?.onDraftResult(path,result)
            }

            override fun onError(throwable: Throwable) {
                baseView.hideLoading()
                if (throwable is BaseException) {
                    view?.onError(throwable.msg, path, throwable.status)
                } else {
                    view?.onError(path, throwable)
                }
            }

        }, lifecycleProvider)
    }
    //获取商品列表
    fun loadCartInfoList(path: String,commonOrderReq: CommonOrderReq)
    {
        if (!isNetwork) return
        view.showLoading(true)
        // Gets the goods list by calling the service's copyOrder with the given order request. The
        // CartInfoListBean it returns goes to onCartInfoListResult.
        orderService.copyOrder(commonOrderReq).subscribeWithLifecycle(object : BaseObserver<CartInfoListBean>(view) {
            override fun onNext(result: CartInfoListBean) {
                view?.onCartInfoListResult(path,result)
            }

            override fun onError(throwable: Throwable) {
                baseView.hideLoading()
                if (throwable is BaseException) {
                    view?.onError(throwable.msg, path, throwable.status)
                } else {
                    view?.onError(path, throwable)
                }
            }

        }, lifecycleProvider)
    }

    /**
     * Returns the service Observable unchanged. This method does not check the network, show
     * loading, bind to the lifecycle or handle errors, so the caller must subscribe and do all of
     * that.
     */
    fun loadElectronicDocuments(getElectronicDocumentsReq: GetElectronicDocumentsReq): Observable<GetElectronicDocumentsResult> {
        return orderService.getElectronicDocuments(getElectronicDocumentsReq)
    }
}
