/*
 * Drives a settings and payment screen through the PaymentView it is bound to. Each public method
 * makes one remote call through one of five injected services and routes the outcome back to the
 * view. Nearly every method follows the same order: it returns at once if checkNetwork() fails,
 * shows the loading indicator, subscribes, and then hands onNext data to a view callback tagged
 * with the caller's path string. Errors take one of two routes: a BaseException passes its message
 * to the view, in some methods with its status code as well, and any other Throwable goes to
 * onError unchanged. Stock create, update and delete, and saveSetting, also post a Bus event after
 * success.
 */
package com.kotlin.altaria.ui.setting.presenter.setting

import com.kotlin.base.common.BaseConstant
import com.kotlin.base.data.bus.switchtag.RefreshPriceTypeList
import com.kotlin.base.data.bus.switchtag.RefreshStockList
import com.kotlin.base.data.protocol.CreatStockReq
import com.kotlin.base.data.protocol.SignInfo
import com.kotlin.base.data.protocol.SignReq
import com.kotlin.base.data.protocol.authorization.AuthorizationElements
import com.kotlin.base.data.protocol.goods.PriceTypeListInfo
import com.kotlin.base.data.protocol.goods.StockBean
import com.kotlin.base.data.protocol.setting.CustomerServiceSellInfo
import com.kotlin.base.data.protocol.setting.SettingOriginalInfo
import com.kotlin.base.data.protocol.upload.UploadTokenResult
import com.kotlin.base.ext.subscribeWithLifecycleBinding
import com.kotlin.base.ext.subscribeWithLifecycle
import com.kotlin.base.presenter.BasePresenter
import com.kotlin.base.rx.BaseException
import com.kotlin.base.rx.BaseObserver
import com.kotlin.base.rx.bus.Bus
import com.kotlin.base.service.ApiService
import com.kotlin.business.data.pay.ApplyStatus
import com.kotlin.business.data.pay.BankInfo
import com.kotlin.business.data.pay.BindCardInfo
import com.kotlin.business.data.pay.BindCardInfoResponse
import com.kotlin.business.data.pay.BindCardResponse
import com.kotlin.business.data.pay.BindConfirmInfo
import com.kotlin.business.data.pay.OpenAccountInfo
import com.kotlin.business.data.pay.OpenAccountResponse
import com.kotlin.business.data.pay.PaymentAreaInfo
import com.kotlin.business.data.pay.PaymentProvenceInfo
import com.kotlin.business.data.verified.FaceOcrReq
import com.kotlin.business.data.verified.FaceOcrResponse
import com.kotlin.business.service.AuthorizationService
import com.kotlin.business.service.ManagerApi
import com.kotlin.altaria.data.protocol.SettingInfoReq
import com.kotlin.altaria.service.GoodsApi
import com.kotlin.altaria.service.SettingConfigApi

import java.util.ArrayList

import javax.inject.Inject

import view.pay.PaymentView

class SettingPresenter @Inject constructor() : BasePresenter<PaymentView>() {

    /**
     * Serves setting reads and writes keyed by path, and is used by fetchSetting,
     * queryOriginalSetting, saveSetting and fetchSettingByCode.
     */
    @Inject
    lateinit var settingService: SettingConfigApi

    /**
     * Only loadPriceTypes uses this service.
     */
    @Inject
    lateinit var goodsConfigService: GoodsApi

    /**
     * Backs customer service, OCR, account opening, card binding, apply status, region and bank
     * lookups.
     */
    @Inject
    lateinit var managerService: ManagerApi

    /**
     * Covers the stock lists, stock create, update and delete, signing and upload tokens.
     */
    @Inject
    lateinit var commonService: ApiService

    /**
     * Only loadAuthorizationElements uses this service.
     */
    @Inject
    lateinit var authorizationService: AuthorizationService

    /**
     * The path is not sent to the server here. It only tags the result and error callbacks so the
     * view can tell which request answered.
     */
    fun loadPriceTypes(path: String) {
        // checkNetwork() runs first, so when it fails no loading indicator is shown and no request
        // is subscribed.
        if (!checkNetwork()) return
        view.showLoading(true)
        goodsConfigService.commonGetPriceTypedList()
            .subscribeWithLifecycle(object : BaseObserver<PriceTypeListInfo>(view) {
                // onError hides the loading indicator itself. No onNext in this presenter calls
                // hideLoading.
                override fun onError(error: Throwable) {
                    baseView.hideLoading()
                    // A BaseException's message goes to onErrorDefault. Any other Throwable is
                    // passed whole to onError together with the path.
                    if (error is BaseException) {
                        view?.onErrorDefault(error.msg, path)
                    } else {
                        view?.onError(path, error)
                    }
                }

                override fun onNext(offerTypes: PriceTypeListInfo) {
                    view?.onPriceTypesResult(path, offerTypes)
                }
            }, lifecycleProvider)
    }

    /**
     * Follows the same check, load and subscribe order as loadPriceTypes and delivers
     * CustomerServiceSellInfo with the path.
     */
    fun loadCustomerServiceInfo(path: String) {
        if (!checkNetwork()) return
        view.showLoading(true)
        managerService.getCustomerService().subscribeWithLifecycle(object : BaseObserver<CustomerServiceSellInfo>(view) {
            override fun onError(error: Throwable) {
                baseView.hideLoading()
                if (error is BaseException) {
                    view?.onErrorDefault(error.msg,path)
                } else {
                    view?.onError(path, error)
                }
            }

            override fun onNext(info: CustomerServiceSellInfo) {
                view?.onCustomerServiceSellResult(path, info)
            }
        }, lifecycleProvider)
    }

    /**
     * The service status arrives as a plain String and is delivered through onResultText.
     */
    fun loadManagerText(path: String) {
        if (!checkNetwork()) return
        view.showLoading(true)
        managerService.fetchServiceStatus().subscribeWithLifecycle(object : BaseObserver<String>(view) {
            override fun onError(error: Throwable) {
                baseView.hideLoading()
                if (error is BaseException) {
                    view?.onErrorDefault(error.msg,path)
                } else {
                    view?.onError(path, error)
                }
            }

            override fun onNext(info: String) {
                view?.onResultText(path, info)
            }
        }, lifecycleProvider)
    }

    /**
     * Fetches only the user's own stocks and gives the view a new mutable list built by
     * toMutableList. Unlike loadStocks, it does not touch the scan prompt tone flag.
     */
    fun loadStockList(path: String) {
        if (!checkNetwork()) return
        view.showLoading(true)
        commonService.getOwnStocks()
            .subscribeWithLifecycle(object : BaseObserver<List<StockBean>>(view) {
                override fun onError(error: Throwable) {
                    baseView.hideLoading()
                    if (error is BaseException) {
                        view.onErrorDefault(error.msg,path)
                    } else {
                        view.onError(path, error)
                    }
                }

                override fun onNext(list: List<StockBean>) {
                    view.onStockResult(list.toMutableList())
                }
            }, lifecycleProvider)
    }

    /**
     * Loads the full stock list and, as a side effect, sets a global scan prompt flag from its
     * size.
     */
    fun loadStocks(path: String) {
        if (!checkNetwork()) return
        view.showLoading(true)
        commonService.getStocks()
            .subscribeWithLifecycle(object : BaseObserver<List<StockBean>>(view) {
                override fun onNext(list: List<StockBean>) {
                    view.onStockResult(list.toMutableList())
                    // The tone is enabled only when more than one stock exists. An empty list or a
                    // single stock sets false, and 2 or more sets true. The flag is written after
                    // the view has received the list.
                    BaseConstant.setCameraScanPromptTone(list.size > 1)
                }

                override fun onError(error: Throwable) {
                    baseView.hideLoading()
                    if (error is BaseException) {
                        view.onErrorDefault(error.msg,path)
                    } else {
                        view.onError(path, error)
                    }
                }
            }, lifecycleProvider)
    }

    /**
     * isBack picks which of two OCR endpoints receives the same request. Both answers reach
     * onFaceOcrResult as FaceOcrResponse, and the callback does not say which endpoint answered.
     */
    fun submitFaceOcr(path: String, req: FaceOcrReq, isBack: Boolean) {
        if (!checkNetwork()) return
        view.showLoading(true)
        val observable = when (isBack) {
            true -> {
                managerService.recognizeFaceOcr(req)
            }
            else -> {
                managerService.recognizeBackOcr(req)
            }
        }
        observable.subscribeWithLifecycle(object : BaseObserver<FaceOcrResponse>(view) {
                override fun onError(error: Throwable) {
                    baseView.hideLoading()
                    if (error is BaseException) {
                        view.onErrorDefault(error.msg, path)
                    } else {
                        view.onError(path, error)
                    }
                }

                override fun onNext(account: FaceOcrResponse) {
                    view.onFaceOcrResult(path, account)
                }
            }, lifecycleProvider)

    }

    /**
     * Reports the result with type 0, while fetchOpenAccountById and loadOpenAccountStatus pass
     * the caller's type to the same onOpenAccountResult callback.
     */
    fun openAccount(path: String, req: OpenAccountInfo) {
        if (!checkNetwork()) return
        view.showLoading(true)
        managerService.submitOpenAccount(req)
            .subscribeWithLifecycle(object : BaseObserver<OpenAccountResponse>(view) {
                override fun onError(error: Throwable) {
                    baseView.hideLoading()
                    if (error is BaseException) {
                        view.onErrorDefault(error.msg, path)
                    } else {
                        view.onError(path, error)
                    }
                }

                override fun onNext(account: OpenAccountResponse) {
                    view.onOpenAccountResult(account, 0)
                }
            }, lifecycleProvider)
    }

    /**
     * A null id ends the call after the network check without showing loading or calling the view,
     * so the view receives nothing at all.
     */
    fun fetchOpenAccountById(path: String, id: Long?, type: Int) {
        if (!checkNetwork()) return
        if (id == null) return
        view.showLoading(true)
        managerService.queryAccountApply(id).subscribeWithLifecycle(object : BaseObserver<OpenAccountResponse>(view) {
            override fun onNext(account: OpenAccountResponse) {
                view.onOpenAccountResult(account, type)
            }

            override fun onError(error: Throwable) {
                baseView.hideLoading()
                if (error is BaseException) {
                    view.onErrorDefault(error.msg,path)
                } else {
                    view.onError(path, error)
                }
            }
        }, lifecycleProvider)

    }

    /**
     * Sends param through settingService.saveSetting and reports it as "POST", as saveSetting
     * does. It differs from saveSetting in posting no RefreshPriceTypeList event and in
     * subscribing with the explicit lifecycleProvider.
     */
    fun queryOriginalSetting(path: String, param: SettingInfoReq) {
        if (!checkNetwork()) return
        view.showLoading(true)
        settingService.saveSetting(path, param).subscribeWithLifecycle(object : BaseObserver<SettingOriginalInfo>(view) {
                override fun onNext(info: SettingOriginalInfo) {
                    view?.onSettingResult("POST", path, info)
                }

                override fun onError(error: Throwable) {
                    baseView.hideLoading()
                    if (error is BaseException) {
                        view?.onErrorDefault(error.msg, path)
                    } else {
                        view?.onError(path, error)
                    }
                }
            }, lifecycleProvider)
    }

    /**
     * On success, RefreshStockList is posted on the Bus before onDataResult is called. Like the
     * other write calls, it uses the binding subscribe variant with no explicit lifecycle
     * provider.
     */
    fun updateStock(path: String, req: CreatStockReq, id: Int) {
        if (!checkNetwork()) return
        view.showLoading(true)
        // The id is the first argument to updateWarehouse, while this method takes it last.
        commonService.updateWarehouse(id, req)
            .subscribeWithLifecycleBinding(object : BaseObserver<Any>(view) {
                override fun onError(error: Throwable) {
                    baseView.hideLoading()
                    if (error is BaseException) {
                        view.onErrorDefault(error.msg,path)
                    } else {
                        view.onError(path, error)
                    }
                }

                override fun onNext(result: Any) {
                    Bus.post(RefreshStockList())
                    view.onDataResult(path, result)
                }
            })
    }

    /**
     * Shares the onBindCardSubmitResult callback with bindCard. Only the path argument tells the
     * view which of the two calls answered.
     */
    fun confirmBindCard(path: String, req: BindConfirmInfo) {
        if (!checkNetwork()) return
        view.showLoading(true)
        managerService.confirmBindCard(req)
            .subscribeWithLifecycle(object : BaseObserver<BindCardResponse>(view) {
                override fun onError(error: Throwable) {
                    baseView.hideLoading()
                    if (error is BaseException) {
                        view.onErrorDefault(error.msg, path)
                    } else {
                        view.onError(path, error)
                    }
                }

                override fun onNext(account: BindCardResponse) {
                    view.onBindCardSubmitResult(path, account)
                }
            }, lifecycleProvider)
    }

    /**
     * Same flow as confirmBindCard, but it sends a BindCardInfo request instead of a
     * BindConfirmInfo.
     */
    fun bindCard(path: String, req: BindCardInfo) {
        if (!checkNetwork()) return
        view.showLoading(true)
        managerService.bindCard(req)
            .subscribeWithLifecycle(object : BaseObserver<BindCardResponse>(view) {
                override fun onError(error: Throwable) {
                    baseView.hideLoading()
                    if (error is BaseException) {
                        view.onErrorDefault(error.msg,path)
                    } else {
                        view.onError(path, error)
                    }
                }

                override fun onNext(account: BindCardResponse) {
                    view.onBindCardSubmitResult(path, account)
                }
            }, lifecycleProvider)
    }

    /**
     * Calls showLoading() with no argument, where the other methods pass true. signType is not
     * sent to the server; it is handed back in onCustomSignResult so the view knows which sign
     * flow asked.
     */
    fun loadSignInfo(path: String, signType: Int) {
        if (!checkNetwork()) return
        view.showLoading()
        commonService.getSignInfo()
            .subscribeWithLifecycle(object : BaseObserver<SignInfo>(view) {
                override fun onNext(info: SignInfo) {
                    view.onCustomSignResult(info, signType)
                }

                override fun onError(error: Throwable) {
                    baseView.hideLoading()
                    // For a BaseException the status code is forwarded too, through the
                    // three-argument onError rather than onErrorDefault.
                    if (error is BaseException) {
                        view.onError(error.msg, path, error.status)
                    } else {
                        view.onError(path, error)
                    }
                }
            }, lifecycleProvider)
    }

    /**
     * Posts the SignReq and delivers the returned SignInfo to onSignResult, a callback that takes
     * no path.
     */
    fun submitSign(path: String, req: SignReq) {
        if (!checkNetwork()) return
        view.showLoading(true)
        commonService.signIn(req)
            .subscribeWithLifecycle(object : BaseObserver<SignInfo>(view) {
                override fun onError(error: Throwable) {
                    baseView.hideLoading()
                    if (error is BaseException) {
                        view.onError(error.msg, path, error.status)
                    } else {
                        view.onError(path, error)
                    }
                }

                override fun onNext(info: SignInfo) {
                    view.onSignResult(info)
                }
            }, lifecycleProvider)
    }

    /**
     * page is the only value sent to the server, and it selects which element set comes back. path
     * only tags the callbacks.
     */
    fun loadAuthorizationElements(path: String, page: String) {
        if (!checkNetwork()) return
        view.showLoading(true)
        authorizationService.commonGetAuthorizationElements(page).subscribeWithLifecycle(object : BaseObserver<AuthorizationElements>(view) {
            override fun onError(error: Throwable) {
                baseView.hideLoading()
                if (error is BaseException) {
                    view?.onError(error.msg, path, error.status)
                } else {
                    view?.onError(path, error)
                }
            }

            override fun onNext(info: AuthorizationElements) {
                view.onAuthorizationElementsResult(path, info)
            }
        }, lifecycleProvider)

    }

    /**
     * Read counterpart of saveSetting. The "GET" tag lets onSettingResult, which the save calls
     * share, tell a read from a write on the same path.
     */
    fun fetchSetting(path: String) {
        if (!checkNetwork()) return
        view.showLoading(true)
        settingService.getSettingOriginal(path)
            .subscribeWithLifecycle(object : BaseObserver<SettingOriginalInfo>(view) {
                override fun onNext(client: SettingOriginalInfo) {
                    view?.onSettingResult("GET",path, client)
                }

                override fun onError(error: Throwable) {
                    baseView.hideLoading()
                    if (error is BaseException) {
                        view?.onErrorDefault(error.msg,path)
                    } else {
                        view?.onError(path, error)
                    }
                }
            }, lifecycleProvider)
    }


    /**
     * Runs without a network check and without showing the loading indicator, yet onError still
     * calls hideLoading. A non-BaseException error goes to onErrorDefault with only the path, not
     * to onError with the Throwable as elsewhere.
     */
    fun requestUploadToken(path: String, fileType: String) {
        commonService.getUploadToken(fileType)
            .subscribeWithLifecycle(object : BaseObserver<UploadTokenResult>(view) {
                override fun onError(error: Throwable) {
                    baseView.hideLoading()
                    if (error is BaseException) {
                        view?.onError(error.msg,path, error.status)
                    } else {
                        view?.onErrorDefault(path = path)
                    }
                }

                override fun onNext(result: UploadTokenResult) {
                    view?.onUploadTokenResult(path, result)
                }
            }, lifecycleProvider)
    }

    /**
     * On success it posts RefreshPriceTypeList before reporting "POST" to the view, so Bus
     * subscribers to that event hear of the change first.
     */
    fun saveSetting(path: String, param: SettingInfoReq) {
        if (!checkNetwork()) return
        view.showLoading(true)
        settingService.saveSetting(path, param).subscribeWithLifecycleBinding(object : BaseObserver<SettingOriginalInfo>(view) {
                override fun onNext(info: SettingOriginalInfo) {
                    Bus.post(RefreshPriceTypeList())
                    view?.onSettingResult("POST", path, info)
                }

                override fun onError(error: Throwable) {
                    baseView.hideLoading()
                    if (error is BaseException) {
                        view?.onErrorDefault(error.msg,path)
                    } else {
                        view?.onError(path, error)
                    }
                }
            })
    }

    /**
     * path goes to createStockItem as well as to the callbacks. updateStock and deleteStock send
     * only an id and a request.
     */
    fun createStock(path: String, req: CreatStockReq) {
        if (!checkNetwork()) return
        view.showLoading(true)
        commonService.createStockItem(path,req).subscribeWithLifecycleBinding(
            object : BaseObserver<Any>(view) {
                override fun onError(error: Throwable) {
                    baseView.hideLoading()
                    if (error is BaseException) {
                        view.onErrorDefault(error.msg,path)
                    } else {
                        view.onError(path, error)
                    }
                }

                override fun onNext(result: Any) {
                    Bus.post(RefreshStockList())
                    view.onDataResult(path, result)
                }
            })
    }

    /**
     * Deletes by id and, on success, posts RefreshStockList before onDataResult, as the other
     * stock writes do.
     */
    fun deleteStock(path: String, id: Int) {
        if (!checkNetwork()) return
        view.showLoading(true)
        commonService.deleteWarehouse(id)
            .subscribeWithLifecycleBinding(object : BaseObserver<Any>(view) {
                override fun onError(error: Throwable) {
                    baseView.hideLoading()
                    if (error is BaseException) {
                        // These three server status codes are routed to onMessageResult instead of
                        // the error route. For example, status 108002009 calls
                        // onMessageResult(path, msg), while any other BaseException status goes to
                        // onErrorDefault.
                        if (error.status == 108002008L || error.status == 108002009L || error.status == 108002011L) {
                            view.onMessageResult(path, error.msg)
                        } else {
                            view.onErrorDefault(error.msg,path)
                        }
                    } else {
                        view.onError(path, error)
                    }
                }

                override fun onNext(result: Any) {
                    Bus.post(RefreshStockList())
                    view.onDataResult(path, result)
                }
            })
    }

    /**
     * Uses the same onOpenAccountResult callback as fetchOpenAccountById but needs no id. type is
     * passed through untouched.
     */
    fun loadOpenAccountStatus(path: String, type: Int) {
        if (!checkNetwork()) return
        view.showLoading(true)
        managerService.applyOpenAccount().subscribeWithLifecycle(object : BaseObserver<OpenAccountResponse>(view) {
            override fun onNext(account: OpenAccountResponse) {
                view.onOpenAccountResult(account, type)
            }

            override fun onError(error: Throwable) {
                baseView.hideLoading()
                if (error is BaseException) {
                    view.onErrorDefault(error.msg,path)
                } else {
                    view.onError(path, error)
                }
            }
        }, lifecycleProvider)
    }

    /**
     * Delivers ApplyStatus through onApplyStatusResult, which takes no path.
     */
    fun loadApplyStatus(path: String) {
        if (!checkNetwork()) return
        view.showLoading(true)
        managerService.getApplyStatus().subscribeWithLifecycle(object : BaseObserver<ApplyStatus>(view) {
            override fun onError(error: Throwable) {
                baseView.hideLoading()
                if (error is BaseException) {
                    view.onErrorDefault(error.msg,path)
                } else {
                    view.onError(path, error)
                }
            }

            override fun onNext(account: ApplyStatus) {
                view.onApplyStatusResult(account)
            }
        }, lifecycleProvider)
    }

    /**
     * type 0 loads the province list, and any other value loads cities for id. id defaults to
     * null, so a call with a nonzero type must pass it, or id!! throws NullPointerException after
     * the loading indicator is already shown.
     */
    fun loadPaymentInfo(path: String, id: String? = null, type: Int) {
        if (!checkNetwork()) return
        view.showLoading(true)
        if (type == 0) {
            managerService.getPaymentProvinces().subscribeWithLifecycle(object : BaseObserver<ArrayList<PaymentProvenceInfo>>(view) {
                override fun onError(error: Throwable) {
                    baseView.hideLoading()
                    if (error is BaseException) {
                        view.onErrorDefault(error.msg, path)
                    } else {
                        view.onError(path, error)
                    }
                }

                override fun onNext(account: ArrayList<PaymentProvenceInfo>) {
                    view.onPaymentProvinceResult(path, account)
                }
            }, lifecycleProvider)
        } else {
            // The non-zero branch delivers PaymentAreaInfo items to onPaymentAreasResult with the
            // path.
            managerService.getCities(id!!).subscribeWithLifecycle(object : BaseObserver<ArrayList<PaymentAreaInfo>>(view) {
                override fun onError(error: Throwable) {
                    baseView.hideLoading()
                    if (error is BaseException) {
                        view.onErrorDefault(error.msg,path)
                    } else {
                        view.onError(path, error)
                    }
                }

                override fun onNext(account: ArrayList<PaymentAreaInfo>) {
                    view.onPaymentAreasResult(path, account)
                }
            }, lifecycleProvider)
        }


    }

    /**
     * The bank list goes to onBankListResult without the path, so the view cannot tell concurrent
     * bank requests apart.
     */
    fun loadBankList(path: String) {
        if (!checkNetwork()) return
        view.showLoading(true)
        managerService.getBankList().subscribeWithLifecycle(object : BaseObserver<ArrayList<BankInfo>>(view) {
            override fun onError(error: Throwable) {
                baseView.hideLoading()
                if (error is BaseException) {
                    view.onErrorDefault(error.msg,path)
                } else {
                    view.onError(path, error)
                }
            }

            override fun onNext(account: ArrayList<BankInfo>) {
                view.onBankListResult(account)
            }
        }, lifecycleProvider)

    }

    /**
     * Delivers BindCardInfoResponse with the path through onBindCardInfoResult.
     */
    fun loadBindCardInfo(path: String) {
        if (!checkNetwork()) return
        view.showLoading(true)
        managerService.getBindCardInfo().subscribeWithLifecycle(object : BaseObserver<BindCardInfoResponse>(view) {
            override fun onError(error: Throwable) {
                baseView.hideLoading()
                if (error is BaseException) {
                    view.onErrorDefault(error.msg, path)
                } else {
                    view.onError(path, error)
                }

            }

            override fun onNext(account: BindCardInfoResponse) {
                view.onBindCardInfoResult(path, account)
            }
        }, lifecycleProvider)
    }

    /**
     * Shows no loading indicator and never calls the view's error callbacks. Once the request is
     * sent, the view gets exactly one onOriginalSettingResult call, whether the request succeeds
     * or fails.
     */
    fun fetchSettingByCode(path: String, code: String) {
        if (!checkNetwork()) return
        settingService.getSettingByParam(path, code)
            .subscribeWithLifecycleBinding(object : BaseObserver<SettingOriginalInfo>(view) {
                override fun onNext(info: SettingOriginalInfo) {
                    view.onOriginalSettingResult(info)
                }

                override fun onError(error: Throwable) {
                    // Any failure, whatever its type, is replaced by a default-constructed
                    // SettingOriginalInfo.
                    view.onOriginalSettingResult(SettingOriginalInfo())
                }
            })
    }

}
