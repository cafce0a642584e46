/*
 * Fetches supplier and client data, staff, tags, price types, districts, authorization elements,
 * ledger details and share QR codes from injected services, and hands each result to
 * ClientDataView. Every public method runs the same sequence: check the network, optionally show
 * loading, subscribe with lifecycle binding, then pass onNext to a view callback. On error it
 * hides loading and routes BaseException messages and other throwables to different onError
 * overloads. The path argument is echoed back so the view can tell which request answered, and in
 * loadSupplierDetail and saveClient it also chooses the endpoint. All service fields are injected
 * after construction and must be set before any load call.
 */
package com.kotlin.suppliercenter.ui.client.presenter

import app.callback2.ClientDataView
import com.kotlin.base.data.net.NetWorkExcept
import com.kotlin.base.data.protocol.authorization.AuthorizationElements
import com.kotlin.base.data.protocol.goods.PriceTypeListInfo
import com.kotlin.base.data.protocol.share.CompanyShareQrResp
import com.kotlin.base.data.protocol.tag.TagBean
import com.kotlin.base.data.protocol.tag.TagReqBean
import com.kotlin.base.data.protocol.user.DistrictBeanInfo
import com.kotlin.base.ext.subscribeWithLifecycleBinding
import com.kotlin.base.presenter.BasePresenter
import com.kotlin.base.rx.BaseException
import com.kotlin.base.rx.BaseObserver
import com.kotlin.base.service.ApiService
import com.kotlin.base.utils.JsonUtils
import com.kotlin.business.data.finance.base.LedgerClientDetail
import com.kotlin.business.service.AuthorizationService
import com.kotlin.business.service.FinanceService
import com.kotlin.business.service.ShareApi
import com.kotlin.business.service.TagApi
import com.kotlin.altaria.service.GoodsApi
import com.kotlin.suppliercenter.data.protocol.client.Client
import com.kotlin.suppliercenter.data.protocol.client.ClientListInfo
import com.kotlin.suppliercenter.data.protocol.client.ClientListReq
import com.kotlin.suppliercenter.service.ClientService
import com.kotlin.usercenter.data.protocol.staff.StaffUserBean
import com.kotlin.usercenter.service.StaffService
import javax.inject.Inject

/**
 * 描述: 客户presenter
 */
class ClientPresenter @Inject constructor() : BasePresenter<ClientDataView>() {

    /**
     * Each service field is lateinit and filled by injection, so calling a load method before
     * injection throws UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var clientService: ClientService

    @Inject
    lateinit var staffService: StaffService

    @Inject
    lateinit var goodsConfigService: GoodsApi

    @Inject
    lateinit var tagService: TagApi

    @Inject
    lateinit var commonService: ApiService

    @Inject
    lateinit var financeService: FinanceService

    @Inject
    lateinit var authorizationService: AuthorizationService

    @Inject
    lateinit var shareService: ShareApi
    /**
     * Requests the ledger detail for userId; path is not part of the request and only tags the
     * callback and error reports.
     */
    fun loadLedgerDetail(path: String, userId: Long) {
        // Offline calls return silently: no loading is shown and the view gets no callback.
        if (!checkNetwork()) {
            return
        }
        view.showLoading(true)
        financeService.getClientDetail(userId).subscribeWithLifecycleBinding(object : BaseObserver<LedgerClientDetail>(view) {
            override fun onNext(t: LedgerClientDetail) {
                this@ClientPresenter.view?.onLedgerClientDetailLoaded(path, t)
            }

            override fun onError(e: Throwable) {
                baseView.hideLoading()
                // A BaseException carries a message, which is passed as text alongside the path;
                // any other throwable is passed whole so the view can inspect it.
                if (e is BaseException) {
                    this@ClientPresenter.view?.onError(e.msg, path)
                } else {
                    this@ClientPresenter.view?.onError(path, e)
                }
            }
        }, lifecycleProvider)
    }

    /**
     * Setting isShowLoding to false lets a caller refresh silently, for example on a background
     * reload, without a loading indicator.
     */
    fun loadAuthorizationElements(path: String, page: String, isShowLoding: Boolean = true) {
        if (!checkNetwork()) {
            return
        }
        if (isShowLoding) {
            view.showLoading(true)
        }
        authorizationService.commonGetAuthorizationElements(page).subscribeWithLifecycleBinding(
            object : BaseObserver<AuthorizationElements>(view) {
                override fun onNext(info: AuthorizationElements) {
                    this@ClientPresenter.view.onAuthorizationElementsResult(path, info)
                }

                override fun onError(e: Throwable) {
                    baseView.hideLoading()
                    if (e is BaseException) {
                        // Unlike most handlers here, this one also passes e.status, so the view
                        // can react to the status code and not just the message.
                        this@ClientPresenter.view?.onError(e.msg, path, e.status)
                    } else {
                        this@ClientPresenter.view?.onError(path, e)
                    }
                }
            }, lifecycleProvider)
    }

    fun loadSupplierDetail(path: String, clientId: String, showLoding: Boolean = true) {
        if (!checkNetwork()) {
            return
        }
        if (showLoding) {
            view.showLoading(true)
        }
        // The path must equal one of these templates exactly, including the literal {clientId}.
        // The "detail" template calls getClient and the "get" template calls getClientDetail, and
        // both results are delivered as a Client.
        val observable = if (path == "web/ucenter-srv/v0/supplier/detail/{clientId}") {
            clientService.getClient(clientId)
        } else if (path == "web/ucenter-srv/v0/supplier/get/{clientId}") {
            clientService.getClientDetail(clientId)
        }else{
            // Any other path yields null, so no request is made and no callback reaches the view.
            null
        }
        observable?.let {
            it.subscribeWithLifecycleBinding(object : BaseObserver<Client>(view) {
                override fun onNext(client: Client) {
                    this@ClientPresenter.view?.onClientLoaded(path, client)
                }

                override fun onError(e: Throwable) {
                    baseView.hideLoading()
                    if (e is BaseException) {
                        this@ClientPresenter.view?.onError(e.msg, path)
                    } else {
                        this@ClientPresenter.view?.onError(path, e)
                    }
                }
            }, lifecycleProvider)
        }
    }

    /**
     * Defaults to no loading indicator. Unlike the other methods, it reports being offline to the
     * view as a NetWorkExcept rather than returning silently.
     */
    fun loadClientList(path: String, clientReq: ClientListReq,isShowLoding: Boolean = false) {
        if (!checkNetwork()) {
            view?.onError(path, NetWorkExcept("网络不可用"))
            return
        }
        if (isShowLoding){
            view.showLoading(true)
        }
        // Flattens the request object into a key/value map for the service. Because path is also
        // passed to listClients, one method serves several list endpoints.
        val map = JsonUtils.toMap(clientReq)
        clientService.listClients(path,map).subscribeWithLifecycleBinding(
            object : BaseObserver<ClientListInfo>(view) {
                override fun onNext(t: ClientListInfo) {
                    this@ClientPresenter.view?.onClientListLoaded(path, t)
                }

                override fun onError(e: Throwable) {
                    baseView.hideLoading()
                    if (e is BaseException) {
                        this@ClientPresenter.view?.onError(e.msg, path)
                    } else {
                        this@ClientPresenter.view?.onError(path, e)
                    }
                }
            }, lifecycleProvider
        )
    }

    /**
     * 获取分享二维码
     */
    fun loadCompanyShareQr(path: String, companyId: String) {
        if (!checkNetwork()) {
            return
        }
        // Calls showLoading with no argument, unlike the showLoading(true) used elsewhere.
        view.showLoading()
        shareService.getCompanyShareQr(companyId).subscribeWithLifecycleBinding(object : BaseObserver<CompanyShareQrResp>(view) {
            override fun onNext(info: CompanyShareQrResp) {
                this@ClientPresenter.view?.onShareQrLoaded(path, info)
            }

            override fun onError(e: Throwable) {
                baseView.hideLoading()
                if (e is BaseException) {
                    // Forwards e.status as well, matching the authorization-elements handler.
                    this@ClientPresenter.view?.onError(e.msg, path, e.status)
                } else {
                    this@ClientPresenter.view?.onError(path, e)
                }
            }
        }, lifecycleProvider)
    }

    /**
     * The status defaults to "T", so loadStaffUsers(p) sends {status=T}. Passing null leaves the
     * map empty, so no status filter is sent.
     */
    fun loadStaffUsers(path: String, status: String? = "T") {
        if (!checkNetwork()) {
            return
        }
        val map = hashMapOf<String, String>()
        status?.let {
            map["status"] = it
        }
        view.showLoading(true)
        staffService.getStaffList(path, map).subscribeWithLifecycleBinding(object : BaseObserver<List<StaffUserBean>>(view) {
            override fun onNext(list: List<StaffUserBean>) {
                this@ClientPresenter.view?.onStaffListLoaded(path, list)
            }

            override fun onError(e: Throwable) {
                baseView.hideLoading()
                if (e is BaseException) {
                    this@ClientPresenter.view?.onError(e.msg, path)
                } else {
                    this@ClientPresenter.view?.onError(path, e)
                }
            }
        }, lifecycleProvider)
    }

    fun loadTags(path: String, tagReq: TagReqBean) {
        if (!checkNetwork()) {
            return
        }
        view.showLoading(true)
        // Flattened the same way as the client list request; the path is not sent to listTags and
        // only tags the result.
        val map = JsonUtils.toMap(tagReq)
        tagService.listTags(map).subscribeWithLifecycleBinding(object : BaseObserver<List<TagBean>>(view) {
            override fun onNext(tagBeans: List<TagBean>) {
                this@ClientPresenter.view?.onTagsLoaded(path, tagBeans)
            }

            override fun onError(e: Throwable) {
                baseView.hideLoading()
                if (e is BaseException) {
                    this@ClientPresenter.view?.onError(e.msg, path)
                } else {
                    this@ClientPresenter.view?.onError(path, e)
                }
            }
        }, lifecycleProvider)
    }

    /**
     * Like loadSupplierDetail, the path picks the call: the update template needs clientId, and
     * the create template ignores it.
     */
    fun saveClient(path: String, client: Client, clientId: Long? = null) {
        if (!checkNetwork()) return
        view.showLoading(true)
        val observable = if (path == "web/ucenter-srv/v0/supplier/update/{clientId}") {
            if (clientId != null){
                clientService.updateClient(clientId, client)
            }else{
                null
            }
        } else if (path == "web/ucenter-srv/v0/supplier/create") {
            clientService.createClient(client)
        } else {
            null
        }

        observable?.let {
            it.subscribeWithLifecycleBinding(object : BaseObserver<Client>(view) {
                override fun onNext(clientResult: Client) {
                    // Both create and update results go to onClientLoaded, the same callback
                    // loadSupplierDetail uses, so the view tells them apart only by path.
                    this@ClientPresenter.view?.onClientLoaded(path, clientResult)
                }

                override fun onError(e: Throwable) {
                    baseView.hideLoading()
                    if (e is BaseException) {
                        this@ClientPresenter.view?.onError(e.msg, path)
                    } else {
                        this@ClientPresenter.view?.onError(path, e)
                    }
                }
            }, lifecycleProvider)
        }
    }

    /**
     * Price types come from the goods API and take no parameters; path only tags the result.
     */
    fun loadPriceTypes(path: String) {
        if (!checkNetwork()) return
        view.showLoading(true)
        goodsConfigService.commonGetPriceTypedList().subscribeWithLifecycleBinding(object : BaseObserver<PriceTypeListInfo>(view) {
            override fun onNext(priceType: PriceTypeListInfo) {
                this@ClientPresenter.view?.onPriceTypeResult(path, priceType)
            }

            override fun onError(e: Throwable) {
                baseView.hideLoading()
                if (e is BaseException) {
                    this@ClientPresenter.view?.onError(e.msg, path)
                } else {
                    this@ClientPresenter.view?.onError(path, e)
                }
            }
        }, lifecycleProvider)
    }

    /**
     * 获取地区数据
     */
    fun loadDistricts(path: String) {
        if (!checkNetwork()) return
        view.showLoading(true)
        // District data is requested with no parameters and arrives as a single DistrictBeanInfo
        // passed to onDistrictLoaded.
        commonService.getDistrictList().subscribeWithLifecycleBinding(object : BaseObserver<DistrictBeanInfo>(view) {
            override fun onNext(t: DistrictBeanInfo) {
                this@ClientPresenter.view.onDistrictLoaded(path, t)
            }

            override fun onError(e: Throwable) {
                baseView.hideLoading()
                if (e is BaseException) {
                    this@ClientPresenter.view?.onError(e.msg, path)
                } else {
                    this@ClientPresenter.view?.onError(path, e)
                }
            }
        }, lifecycleProvider)
    }
}
