/*
 * Presenter that turns OrderView requests into calls on the injected order, cart, finance, staff,
 * print, authorization, share, search and common services, then passes each result to a matching
 * OrderView callback. Almost every method follows one pattern: check the network, show loading,
 * subscribe through subscribeWithLifecycleBinding with a BaseObserver, send onNext to a view
 * callback, and on failure hide loading and route the error. A BaseException becomes onError(msg,
 * path, status), and any other throwable becomes onError(path, throwable). The caller's path
 * string is handed back unchanged with results and errors, so one view can tell apart calls that
 * share a callback. batchPay uses SimpleObserver and ErrorUtils instead, and
 * getElectronicDocuments returns its Observable without subscribing.
 */
package com.kotlin.purchaseorder.ui.order.presenter

import app.view.order.OrderView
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
import com.kotlin.base.data.protocol.remark.RemarkHistoryMessages
import com.kotlin.base.data.protocol.share.OrderShareQrResp
import com.kotlin.base.ext.subscribeWithLifecycleBinding
import com.kotlin.base.presenter.BasePresenter
import com.kotlin.base.rx.BaseException
import com.kotlin.base.rx.BaseObserver
import com.kotlin.base.rx.SimpleObserver
import com.kotlin.base.rx.bus.Bus
import com.kotlin.base.service.ApiService
import com.kotlin.base.utils.ErrorUtils
import com.kotlin.business.data.finance.AccountReq
import com.kotlin.business.data.finance.BatchPaymentReq
import com.kotlin.business.data.finance.base.BatchPaymentResult
import com.kotlin.business.data.finance.base.CommonFinanceReps
import com.kotlin.business.data.finance.base.DebitReceiptPaymentBean
import com.kotlin.business.data.finance.base.LedgerAccount
import com.kotlin.business.data.finance.base.LedgerClientDetail
import com.kotlin.business.data.finance.payment.FinanceQuickPaymentReq
import com.kotlin.business.service.AuthorizationService
import com.kotlin.business.service.FinanceService
import com.kotlin.business.service.ShareApi
import com.kotlin.goodscenter.data.protocol.GoodsSuggestBean
import com.kotlin.goodscenter.data.protocol.SearchTagReq
import com.kotlin.goodscenter.service.SearchApi
import com.kotlin.ordercenter.data.protocol.order.GetElectronicDocumentsReq
import com.kotlin.ordercenter.data.protocol.order.GetElectronicDocumentsResult
import com.kotlin.purchaseorder.data.protocol.cart.CartInfoBean
import com.kotlin.purchaseorder.data.protocol.cart.CartInfoListBean
import com.kotlin.purchaseorder.data.protocol.cart.CheckoutBean
import com.kotlin.purchaseorder.data.protocol.cart.CheckoutReq
import com.kotlin.purchaseorder.data.protocol.cart.DraftReq
import com.kotlin.purchaseorder.data.protocol.order.CommonOrderReq
import com.kotlin.purchaseorder.data.protocol.order.CommonOrderResp
import com.kotlin.purchaseorder.data.protocol.order.OrderOperationLogInfo
import com.kotlin.purchaseorder.data.protocol.order.OrderReceiveReq
import com.kotlin.purchaseorder.data.protocol.order.OrderSaveBeanReq
import com.kotlin.purchaseorder.data.protocol.order.OrderSaveRes
import com.kotlin.purchaseorder.data.protocol.order.OrderUpdateReq
import com.kotlin.purchaseorder.service.PurchaseCartService
import com.kotlin.purchaseorder.service.PurchaseOrderService
import com.kotlin.altaria.data.protocol.print.PrintReq
import com.kotlin.altaria.data.protocol.print.PrintResultInfo
import com.kotlin.altaria.service.PrintApi
import com.kotlin.usercenter.data.protocol.staff.StaffUserBean
import com.kotlin.usercenter.service.StaffService
import io.reactivex.rxjava3.core.Observable
import javax.inject.Inject

/**
 * Built by constructor injection, but its services arrive through field injection, so none of its
 * methods can run until the injector has filled the lateinit fields below.
 */
class OrderPresenter @Inject constructor() : BasePresenter<OrderView>() {

    /**
     * Used only by saveRemarkDraft, checkout, clearCart and loadFromDraft. Reading it, or any
     * other lateinit field here, before injection throws UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var cartService: PurchaseCartService

    /**
     * Backs every order call: finish, submit, update, switchWarehouse, detail, goods, goods list,
     * list, operation log, receive and electronic documents.
     */
    @Inject
    lateinit var orderService: PurchaseOrderService

    /**
     * Used by quickPay, loadLedgerClientDetail, loadLedgerAccounts, batchPay and
     * loadDebitReceipts.
     */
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

    /**
     * Serves the remark history, remark history result and own-stock calls.
     */
    @Inject
    lateinit var commonService: ApiService

    @Inject
    lateinit var searchService: SearchApi

    /**
     * Sends the request to orderService.finish. Here path is both an argument to the service and
     * the tag returned with the result to onCommonOrderResult, which updateOrder and
     * fetchCommonOrder also use.
     */
    fun queryCommonOrder(path: String, commonOrderReq: CommonOrderReq) {
        // When checkNetwork() is false the method returns before showing loading, so nothing is
        // sent and the view gets no callback. loadOrderList is the only method that reports the
        // offline case.
        if (!checkNetwork())
            return
        view.showLoading(true)
        orderService
                .finish(path, commonOrderReq).subscribeWithLifecycleBinding(
                object : BaseObserver<CommonOrderResp>(view) {
                    override fun onNext(res: CommonOrderResp) {
                        view?.onCommonOrderResult(path, res)
                    }

                    // Loading is hidden before the error goes out, so the indicator does not stay
                    // up after a failure. The status code is available only on BaseException,
                    // which explains the two onError overloads.
                    override fun onError(e: Throwable) {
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
     * Only the request goes to quickPayment. The path stays local and comes back with the
     * CommonFinanceReps in onFinanceResult.
     */
    fun quickPay(path: String, financeQuickPaymentReq: FinanceQuickPaymentReq) {
        if (!checkNetwork())
            return
        view.showLoading(true)
        financeService.quickPayment(financeQuickPaymentReq).subscribeWithLifecycleBinding(object : BaseObserver<CommonFinanceReps>(view) {

            override fun onNext(res: CommonFinanceReps) {
                view?.onFinanceResult(path, res)
            }

            override fun onError(e: Throwable) {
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
     * With showLoding = false no indicator is shown, but the error branch still calls hideLoading.
     * On success the view gets onOrderSaveResult, which receiveOrder also uses, so path tells the
     * two apart.
     */
    fun saveOrder(path: String, orderSaveBeanReq: OrderSaveBeanReq, showLoding: Boolean = true) {
        if (!checkNetwork())
            return
        if (showLoding) {
            view.showLoading(true)
        }
        orderService
                .submit(orderSaveBeanReq).subscribeWithLifecycleBinding(
                object : BaseObserver<OrderSaveRes>(view) {

                    override fun onNext(product: OrderSaveRes) {
                        view?.onOrderSaveResult(path, product)
                    }

                    override fun onError(e: Throwable) {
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
     * Calls showLoading() without the true flag that the other order calls pass. Its result
     * reaches the same onCommonOrderResult as queryCommonOrder, keyed by path.
     */
    fun updateOrder(path: String, orderUpdateReq: OrderUpdateReq) {
        if (!checkNetwork())
            return
        view.showLoading()
        orderService.update(orderUpdateReq).subscribeWithLifecycleBinding(
                object : BaseObserver<CommonOrderResp>(view) {

                    override fun onNext(product: CommonOrderResp) {
                        view?.onCommonOrderResult(path, product)
                    }

                    override fun onError(e: Throwable) {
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
     * Service errors go to onErrorDefault without the status code, unlike the order calls, which
     * pass e.status to onError.
     */
    fun loadLedgerClientDetail(path: String, userId: Long) {

        if (!checkNetwork())
            return

        view.showLoading(true)

        // Only userId goes to the service. The path is used purely to tag the detail delivered to
        // onLedgerClientDetailResult.
        financeService.getClientDetail(userId).subscribeWithLifecycleBinding(object : BaseObserver<LedgerClientDetail>(view) {
            override fun onNext(detail: LedgerClientDetail) {
                view?.onLedgerClientDetailResult(path, detail)
            }

            override fun onError(e: Throwable) {
                baseView.hideLoading()
                if (e is BaseException) {
                    view?.onErrorDefault(e.msg, path)
                } else {
                    view?.onError(path, e)
                }
            }
        }, lifecycleProvider)

    }

    /**
     * Shows no loading and sends the view no error. A failure only calls hideLoading, so the view
     * sees nothing when suggestions cannot be fetched.
     */
    fun searchGoodsSuggestions(req: SearchTagReq) {
        if (!checkNetwork())
            return

        searchService.getGoodsSuggest(req).subscribeWithLifecycleBinding(object : BaseObserver<List<GoodsSuggestBean>>(view) {
            override fun onNext(result: List<GoodsSuggestBean>) {
                // Converts each GoodsSuggestBean into an OrderSearchSuggestItem, keeping the order
                // of the list. An empty result gives an empty list that is still delivered.
                val resultSuggestList = ArrayList<OrderSearchSuggestItem>()
                result.forEach {
                    // The goods name is copied as is, the middle value is always 0, and a missing
                    // goodsId becomes id 0 rather than being skipped.
                    resultSuggestList.add(OrderSearchSuggestItem(it.goodsName!!, 0, it.goodsId?.toLong()
                            ?: 0))
                }
                view.onOrderSearchSuggestResult(resultSuggestList)
            }

            override fun onError(e: Throwable) {
                baseView.hideLoading()
            }
        }, lifecycleProvider)
    }

    /**
     * Of the request object, only remarkHistoryType is sent to the service. The path tags both the
     * history result and errors.
     */
    fun loadRemarkHistory(path: String, remarkHistoryReq: RemarkHistoryReq) {

        if (!checkNetwork())
            return

        view.showLoading(true)
        commonService.getRemarkHistory(remarkHistoryReq.remarkHistoryType).subscribeWithLifecycleBinding(
                object : BaseObserver<RemarkHistoryBeanList>(view) {
                    override fun onNext(history: RemarkHistoryBeanList) {
                        view?.onCommonRemarkHistoryListResult(path, history)
                    }

                    override fun onError(e: Throwable) {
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
     * Has no path parameter, so both error branches pass an empty path tag instead of one from the
     * caller. Success goes to onRemarkHistoryResult without any tag.
     */
    fun loadRemarkHistoryResult() {

        if (!checkNetwork())
            return

        view.showLoading(true)
        commonService.getRemarkHistoryResult().subscribeWithLifecycleBinding(
                object : BaseObserver<RemarkHistoryMessages>(view) {
                    override fun onNext(history: RemarkHistoryMessages) {
                        view?.onRemarkHistoryResult(history)
                    }

                    override fun onError(e: Throwable) {
                        baseView.hideLoading()
                        if (e is BaseException) {
                            view?.onError(e.msg, "", e.status)
                        } else {
                            view?.onError("", e)
                        }
                    }
                }, lifecycleProvider)
    }

    /**
     * The path is used only for errors, because onStockListResult receives the list untagged. Like
     * loadLedgerClientDetail, a BaseException is reported through onErrorDefault without its
     * status.
     */
    fun loadStockList(path: String) {

        if (!checkNetwork())
            return

        view.showLoading(true)

        commonService.getOwnStocks().subscribeWithLifecycleBinding(object : BaseObserver<List<StockBean>>(view) {
            override fun onNext(list: List<StockBean>) {
                view.onStockListResult(list)
            }

            override fun onError(e: Throwable) {
                baseView.hideLoading()
                if (e is BaseException) {
                    view.onErrorDefault(e.msg, path)
                } else {
                    view.onError(path, e)
                }
            }
        }, lifecycleProvider)
    }

    /**
     * Always sends a freshly built AccountReq(), so callers cannot narrow the account list.
     * Results return tagged with path.
     */
    fun loadLedgerAccounts(path: String) {

        if (!checkNetwork())
            return

        view.showLoading(true)

        financeService.getLedgerAccounts(AccountReq()).subscribeWithLifecycleBinding(object : BaseObserver<List<LedgerAccount>>(view) {
            override fun onNext(result: List<LedgerAccount>) {
                view?.onLedgerAccountListResult(path, result)
            }

            override fun onError(e: Throwable) {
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
     * Every print request is built with orderType fixed at 1, whatever order is passed. The
     * PrintResultInfo goes to onPrintResult with the path.
     */
    fun printOrder(path: String, orderId: Long) {

        if (!checkNetwork())
            return

        view.showLoading(true, false)

        // printService.printOrder takes the order id as a separate argument beside the PrintReq
        // body.
        printService.printOrder(orderId, PrintReq(orderType = 1)).subscribeWithLifecycleBinding(
                object : BaseObserver<PrintResultInfo>(view) {
                    override fun onError(e: Throwable) {
                        baseView.hideLoading()
                        if (e is BaseException) {
                            view?.onError(e.msg, path, e.status)
                        } else {
                            view?.onError(path, e)
                        }
                    }

                    override fun onNext(t: PrintResultInfo) {
                        view.onPrintResult(path, t)
                    }

                }, lifecycleProvider)
    }

    /**
     * Sends the same CommonOrderReq type as queryCommonOrder, but to switchWarehouse. The path is
     * not passed to the service here and serves only as the tag for onCommonOrderResult.
     */
    fun fetchCommonOrder(path: String, commonOrderReq: CommonOrderReq) {
        if (!checkNetwork())
            return
        view.showLoading(true)
        orderService
                .switchWarehouse(commonOrderReq).subscribeWithLifecycleBinding(
                object : BaseObserver<CommonOrderResp>(view) {
                    override fun onNext(res: CommonOrderResp) {
                        view?.onCommonOrderResult(path, res)
                    }

                    override fun onError(e: Throwable) {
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
     * Skips the network check and uses SimpleObserver, which is not handed the view. The presenter
     * therefore hides loading itself in both branches, and errors go to ErrorUtils.showError
     * instead of the view's onError.
     */
    fun batchPay(req: BatchPaymentReq) {

        view.showLoading()

        financeService.batchPayment(req)
                .subscribeWithLifecycleBinding(object : SimpleObserver<BatchPaymentResult>() {
                    override fun onNext(t: BatchPaymentResult) {
                        // The result is delivered before loading is hidden, so the view handles
                        // onBatchPaymentResult while the indicator is still showing.
                        view.onBatchPaymentResult(t)
                        view.hideLoading()
                    }

                    override fun onError(e: Throwable) {
                        ErrorUtils.showError(e)
                        view.hideLoading()
                    }
                }, lifecycleProvider)
    }

    /**
     * Runs without a network check. When isShowLoding is false no indicator is shown, but a
     * failure still calls hideLoading.
     */
    fun loadAuthorizationElements(path: String, page: String, isShowLoding: Boolean = true) {

        if (isShowLoding)
            view.showLoading(true)
        authorizationService.commonGetAuthorizationElements(page).subscribeWithLifecycleBinding(object : BaseObserver<AuthorizationElements>(view) {
            override fun onNext(result: AuthorizationElements) {
                // Writes the requested page onto the response before delivering it, so the
                // callback knows which page the authorization elements belong to even when several
                // pages are loaded under one path.
                result.page = page
                view.onAuthorizationElementsResult(path, result)
            }

            override fun onError(e: Throwable) {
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
     * The path is passed to getDebitReceiptPayments together with orderId, and also tags the list
     * delivered to onDebitReceiptListResult.
     */
    fun loadDebitReceipts(path: String, orderId: Long) {

        if (!checkNetwork())
            return
        view.showLoading(true)

        financeService.getDebitReceiptPayments(path, orderId).subscribeWithLifecycleBinding(object : BaseObserver<List<DebitReceiptPaymentBean>>(view) {
            override fun onNext(list: List<DebitReceiptPaymentBean>) {
                view?.onDebitReceiptListResult(path, list)
            }

            override fun onError(e: Throwable) {
                baseView.hideLoading()
                // A NullPointerException that reaches this observer only hides loading and is not
                // reported to the view. Every other error is split into BaseException and other
                // throwables as usual.
                if (e is NullPointerException) {
                    // do nothing..
                } else {
                    if (e is BaseException) {
                        view?.onError(e.msg, path, e.status)
                    } else {
                        view?.onError(path, e)
                    }
                }
            }
        }, lifecycleProvider)

    }

    /**
     * Fetches one order by id and hands the OrderBean to onOrderResult under the caller's path.
     */
    fun loadOrderDetail(path: String, orderId: Long) {

        if (!checkNetwork())
            return
        view.showLoading(true)

        orderService.orderDetail(orderId).subscribeWithLifecycleBinding(object : BaseObserver<OrderBean>(view) {
            override fun onNext(list: OrderBean) {
                view?.onOrderResult(path, list)
            }

            override fun onError(e: Throwable) {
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
     * Calls orderGoods with the order id, and the goods come back as a CartInfoBean through
     * onCartInfoResult. loadCartInfoList does the same for a CommonOrderReq and returns a list
     * bean.
     */
    fun loadCartInfo(path: String, orderId: Long) {

        if (!checkNetwork())
            return
        view.showLoading(true)

        orderService.orderGoods(orderId).subscribeWithLifecycleBinding(object : BaseObserver<CartInfoBean>(view) {
            override fun onNext(list: CartInfoBean) {
                view?.onCartInfoResult(path, list)
            }

            override fun onError(e: Throwable) {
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
     * Here the order id is a String, while the other order calls take Long. isShare defaults to
     * true and is not sent to the server.
     */
    fun shareOrder(path: String, orderId: String, isShare: Boolean = true) {

        if (!checkNetwork())
            return
        view.showLoading()
        shareService.getOrderShareQr(orderId).subscribeWithLifecycleBinding(object : BaseObserver<OrderShareQrResp>(view) {
            override fun onNext(result: OrderShareQrResp) {
                // The caller's isShare flag is copied onto the QR response, so onShareQrResult
                // receives the flag together with the QR data from one object.
                result.isShare = isShare
                view?.onShareQrResult(path, result)
            }

            override fun onError(e: Throwable) {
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
     * By default it sends status "T". Passing null leaves the status key out, so the service
     * receives an empty parameter map.
     */
    fun loadStaffList(path: String, status: String? = "T") {

        if (!checkNetwork())
            return

        val params = HashMap<String, String>()
        // The map is built per call, so a status from one call never carries over into the next.
        status?.let { params.put("status", status) }
        view.showLoading(true)
        staffService.getStaffList(path, params).subscribeWithLifecycleBinding(object : BaseObserver<List<StaffUserBean>>(view) {
            override fun onNext(staffList: List<StaffUserBean>) {
                view?.onCommonStaffResult(path, staffList)
            }

            override fun onError(e: Throwable) {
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
     * Saves the remark through cartService. The returned DraftReq goes to onDraftResult, which
     * loadFromDraft also uses, so path separates the two.
     */
    fun saveRemarkDraft(path: String, commonRemarkReq: CommonRemarkReq) {

        if (!checkNetwork())
            return
        view.showLoading(true)
        cartService.saveRemark(commonRemarkReq).subscribeWithLifecycleBinding(
                object : BaseObserver<DraftReq>(view) {
                    override fun onError(e: Throwable) {
                        baseView.hideLoading()
                        if (e is BaseException) {
                            view?.onError(e.msg, path, e.status)
                        } else {
                            view?.onError(path, e)
                        }
                    }

                    override fun onNext(result: DraftReq) {
                        view?.onDraftResult(path, result)
                    }
                }, lifecycleProvider)
    }

    /**
     * The CheckoutReq is sent as is, and the CheckoutBean returns through onCheckoutResult tagged
     * with path.
     */
    fun checkout(path: String, params: CheckoutReq) {

        if (!checkNetwork())
            return
        view.showLoading(true)
        cartService.checkout(params).subscribeWithLifecycleBinding(object : BaseObserver<CheckoutBean>(view) {
            override fun onNext(result: CheckoutBean) {
                view?.onCheckoutResult(path, result)
            }

            override fun onError(e: Throwable) {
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
     * Clears the cart on the server. On success it notifies other Bus subscribers before the view
     * itself.
     */
    fun clearCart(path: String) {

        if (!checkNetwork())
            return
        view.showLoading(true)
        cartService.clearCart().subscribeWithLifecycleBinding(object : BaseObserver<CartInfo>(view) {
            override fun onNext(result: CartInfo) {
                // The event carries a new empty CartInfo() instead of the server's response, so
                // Bus listeners always see an empty cart while the view gets the actual result.
                Bus.post(RefreshCarList(CartInfo()))
                view?.onCommonCartInfoResult(path, result)
            }

            override fun onError(e: Throwable) {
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
     * Shares onDraftResult with saveRemarkDraft. Here the DraftReq is the request as well as the
     * response type.
     */
    fun loadFromDraft(path: String, draftReq: DraftReq) {
        if (!checkNetwork())
            return
        view.showLoading(true)
        cartService.loadFromDraft(draftReq).subscribeWithLifecycleBinding(
                object : BaseObserver<DraftReq>(view) {
                    override fun onError(e: Throwable) {
                        baseView.hideLoading()
                        if (e is BaseException) {
                            view?.onError(e.msg, path, e.status)
                        } else {
                            view?.onError(path, e)
                        }
                    }

                    override fun onNext(result: DraftReq) {
                        view?.onDraftResult(path, result)
                    }
                }, lifecycleProvider)
    }

    /**
     * Returns the goods of the orders selected by commonOrderReq as a CartInfoListBean through
     * onCartInfoListResult.
     */
    fun loadCartInfoList(path: String, commonOrderReq: CommonOrderReq) {

        if (!checkNetwork())
            return
        view.showLoading(true)
        orderService.orderGoodsList(commonOrderReq).subscribeWithLifecycleBinding(object : BaseObserver<CartInfoListBean>(view) {
            override fun onNext(list: CartInfoListBean) {
                view?.onCartInfoListResult(path, list)
            }

            override fun onError(e: Throwable) {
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
     * 获取订单列表信息
     * @param path
     * @param orderListReq [OrderListReq]
     */
    fun loadOrderList(path: String, orderListReq: OrderListReq) {
        // Unlike the other methods, it reports the offline case to the view as an onError with a
        // NetWorkExcept, so the caller still gets a callback when no request is sent.
        if (!checkNetwork()) {
            view?.onError(path, NetWorkExcept("网络不可用"))
            return
        }
        //移除快捷时间标签ID和自定义时间
        orderListReq.apply {
            // This changes the caller's own OrderListReq, so quickTimeTagId and isCustomTime stay
            // null on that object after the call returns.
            quickTimeTagId = null
            isCustomTime = null
        }
        // No loading is shown before this request, yet the error branch still calls hideLoading.
        // The path goes to the service and also tags onOrderListResult.
        orderService.orderList(path, orderListReq).subscribeWithLifecycleBinding(object : BaseObserver<OrderListInfo>(view) {
            override fun onNext(result: OrderListInfo) {
                view?.onOrderListResult(path, result)
            }

            override fun onError(e: Throwable) {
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
     * Of the request, only orderId is used.
     */
    fun loadOrderOperationLog(path: String, commonOrderReq: CommonOrderReq) {

        if (!checkNetwork())
            return
        view.showLoading(true)
        // orderId must be set, because a null value throws NullPointerException here after loading
        // is shown and before any request goes out.
        orderService.orderOperationLog(commonOrderReq.orderId!!).subscribeWithLifecycleBinding(object : BaseObserver<OrderOperationLogInfo>(view) {
            override fun onNext(res: OrderOperationLogInfo) {
                view?.onOrderOperationLogResult(path, res)
            }

            override fun onError(e: Throwable) {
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
     * Submits an OrderReceiveReq, and the OrderSaveRes goes to the same onOrderSaveResult that
     * saveOrder uses, keyed by path.
     */
    fun receiveOrder(path: String, orderSaveBeanReq: OrderReceiveReq) {
        if (!checkNetwork())
            return
        view.showLoading(true)
        orderService
                .receive(orderSaveBeanReq).subscribeWithLifecycleBinding(
                object : BaseObserver<OrderSaveRes>(view) {

                    override fun onNext(product: OrderSaveRes) {
                        view?.onOrderSaveResult(path, product)
                    }

                    override fun onError(e: Throwable) {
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
     * Hands back the service Observable without subscribing. There is no network check, no loading
     * and no lifecycle binding, so the caller must subscribe, handle errors and dispose of it.
     */
    fun getElectronicDocuments(getElectronicDocumentsReq: GetElectronicDocumentsReq): Observable<GetElectronicDocumentsResult> {
        return orderService.electronicDocuments(getElectronicDocumentsReq)
    }

}
