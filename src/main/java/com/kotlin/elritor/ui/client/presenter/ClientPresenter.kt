/*
 * Presenter for a client screen that fetches data from several injected services and hands each
 * result to the view, keyed by a path string. Most loaders follow one pattern: check the network,
 * optionally show loading, then subscribe with lifecycle binding through a BaseObserver. On error
 * that observer hides loading and sends a BaseException's message to the view, or sends any other
 * throwable whole. In loadClientDetail and saveClient the path also picks which endpoint is
 * called. Status changes go through ElriTorRepository with an observer the caller supplies, and
 * getSettingResult returns an Observable instead of subscribing.
 */
package com.kotlin.elritor.ui.client.presenter

import com.kotlin.base.data.net.NetWorkExcept
import com.kotlin.base.data.protocol.authorization.AuthorizationElements
import com.kotlin.base.data.protocol.goods.PriceTypeListInfo
import com.kotlin.base.data.protocol.setting.CostingMethodSetting
import com.kotlin.base.data.protocol.setting.OperationSetting
import com.kotlin.base.data.protocol.setting.PayMethodInfo
import com.kotlin.base.data.protocol.setting.PeopleNum
import com.kotlin.base.data.protocol.setting.PriceDecimalSetting
import com.kotlin.base.data.protocol.setting.ProcurementSetting
import com.kotlin.base.data.protocol.setting.QuantityDecimalSetting
import com.kotlin.base.data.protocol.setting.SaleSetting
import com.kotlin.base.data.protocol.setting.SettingOriginalInfo
import com.kotlin.base.data.protocol.setting.SettingResultlInfo
import com.kotlin.base.data.protocol.setting.StoreCompanyAnnouncement
import com.kotlin.base.data.protocol.setting.StoreInfo
import com.kotlin.base.data.protocol.setting.StoreSetting
import com.kotlin.base.data.protocol.setting.StoreShowPriceSetting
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
import com.kotlin.elritor.data.protocol.client.Client
import com.kotlin.elritor.data.protocol.client.ClientListInfo
import com.kotlin.elritor.data.protocol.client.ClientListReq
import com.kotlin.elritor.data.protocol.request.UpdateClientStatusRequest
import com.kotlin.elritor.data.protocol.response.UpdateClientStatusInBatchesResult
import com.kotlin.elritor.data.respository.ElriTorRepository
import com.kotlin.clientcenter.service.ClientApi
import com.kotlin.altaria.service.GoodsApi
import com.kotlin.altaria.service.SettingConfigApi
import com.kotlin.usercenter.data.protocol.staff.StaffUserBean
import com.kotlin.usercenter.service.StaffService
import io.reactivex.rxjava3.core.Observable
import view.client.ClientView
import javax.inject.Inject

/**
 * Relies on view, lifecycleProvider and checkNetwork from BasePresenter; every loader reports back
 * through ClientView callbacks that take the same path the caller passed in.
 */
class ClientPresenter @Inject constructor() : BasePresenter<ClientView>() {

    /**
     * All service fields are lateinit and filled by injection, so calling any method that touches
     * one before injection throws UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var clientService: ClientApi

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

    @Inject
    lateinit var settingService: SettingConfigApi

    /**
     * Converts each setting section of the raw response on its own with JsonUtils. A null result
     * still yields a SettingResultlInfo, built from a null input for every section.
     */
    private fun buildSettingResult(result: SettingOriginalInfo?): SettingResultlInfo {
        val costingMethodSetting =
            JsonUtils.fromJson(result?.costingMethodSetting, CostingMethodSetting::class.java)
        val priceDecimalSetting =
            JsonUtils.fromJson(result?.priceDecimalSetting, PriceDecimalSetting::class.java)
        val quantityDecimalSetting =
            JsonUtils.fromJson(result?.quantityDecimalSetting, QuantityDecimalSetting::class.java)
        val saleSetting = JsonUtils.fromJson(result?.saleSetting, SaleSetting::class.java)
        val operationSetting =
            JsonUtils.fromJson(result?.operationSetting, OperationSetting::class.java)
        val peopleNum = JsonUtils.fromJson(result?.peopleNum, PeopleNum::class.java)
        val procurementSetting =
            JsonUtils.fromJson(result?.procurementSetting, ProcurementSetting::class.java)
        val announcement = JsonUtils.fromJson(
            result?.storeCompanyAnnouncement,
            StoreCompanyAnnouncement::class.java
        )
        val storeSetting = JsonUtils.fromJson(result?.storeSetting, StoreSetting::class.java)
        val storeShowPriceSetting = JsonUtils.fromJson(
            result?.storeShowPriceSetting,
            StoreShowPriceSetting::class.java
        )
        val storeInfo = JsonUtils.fromJson(result?.storeInfo, StoreInfo::class.java)
        val payChannel = JsonUtils.fromJson(result?.payChannel, PayMethodInfo::class.java)

        // contact and mobile are passed through as they come, with no JSON conversion; a null
        // result makes both null through the safe calls.
        return SettingResultlInfo(
            costingMethodSetting,
            priceDecimalSetting,
            quantityDecimalSetting,
            saleSetting,
            operationSetting,
            peopleNum,
            procurementSetting,
            announcement,
            storeSetting,
            storeShowPriceSetting,
            storeInfo,
            result?.contact,
            result?.mobile,
            payChannel
        )
    }
    /**
     * 加载省市区列表
     */
    fun loadDistrict(path: String) {
        // When checkNetwork fails, this loader does nothing at all: the view gets neither loading
        // nor an error callback.
        if (checkNetwork()) {
            view.showLoading(true)
            commonService.getDistrictList().subscribeWithLifecycleBinding(
                object : BaseObserver<DistrictBeanInfo>(view) {
                    override fun onError(e: Throwable) {
                        // Only the error path calls hideLoading here; onNext delivers the result
                        // without calling it.
                        view.hideLoading()
                        if (e is BaseException) {
                            // A BaseException's msg goes to onErrorDefault together with the path,
                            // while other throwables go to onError with the path so the view can
                            // tell which request failed.
                            view?.onErrorDefault(e.msg, path)
                        } else {
                            view?.onError(path, e)
                        }
                    }

                    // The district result is passed to the view unchanged, tagged with the
                    // caller's path.
                    override fun onNext(result: DistrictBeanInfo) {
                        view.onDistrictResult(path, result)
                    }
                },
                lifecycleProvider
            )
        }
    }


    /**
     * 加载供货企业明细
     */
    fun loadLedgerClientDetail(path: String, userId: Long) {
        if (checkNetwork()) {
            view.showLoading(true)
            // userId is passed straight to getClientDetail; the response reaches the view as a
            // LedgerClientDetail.
            financeService.getClientDetail(userId).subscribeWithLifecycleBinding(
                object : BaseObserver<LedgerClientDetail>(view) {
                    override fun onError(e: Throwable) {
                        view.hideLoading()
                        if (e is BaseException) {
                            view?.onErrorDefault(e.msg, path)
                        } else {
                            view?.onError(path, e)
                        }
                    }

                    override fun onNext(result: LedgerClientDetail) {
                        view?.onLedgerClientDetailResult(path, result)
                    }
                },
                lifecycleProvider
            )
        }
    }


    /**
     * isShowLoding defaults to true, but onError still calls hideLoading when the indicator was
     * never shown.
     */
    fun loadAuthorizationElements(path: String, page: String,isShowLoding:Boolean=true) {
        if (checkNetwork()) {
            if(isShowLoding) {
                view.showLoading(true)
            }
            authorizationService.commonGetAuthorizationElements(page).subscribeWithLifecycleBinding(
                object : BaseObserver<AuthorizationElements>(view) {
                    override fun onError(e: Throwable) {
                        view.hideLoading()
                        if (e is BaseException) {
                            // Unlike the loaders that use onErrorDefault, this one also passes
                            // e.status, so the view gets the server's status along with the
                            // message.
                            view?.onError(e.msg, path, e.status)

                        }
                        else {
                            view?.onError(path, e)
                        }
                    }

                    override fun onNext(t: AuthorizationElements) {
                        // page selects which authorization elements are fetched; the view receives
                        // them under the caller's path.
                        view.onAuthorizationElementsResult(path, t)

                    }
                },
                lifecycleProvider
            )
        }
    }


    /**
     * showLoding defaults to true; passing false skips the indicator but not the request.
     */
    fun loadClientDetail(path: String, clientId: String,showLoding:Boolean=true) {
        if (checkNetwork()) {
            if(showLoding) {
                view.showLoading(true)
            }
            var observable: Observable<Client>? = null
            // The path string decides the call: the "detail" path uses getClient and the "get"
            // path uses getClientDetail. Any other path leaves observable null, so no request is
            // sent and the view gets no callback.
            when {
                "web/ucenter-srv/v0/client/detail/{clientId}" == path -> {
                    observable = clientService.getClient(clientId)
                }
                "web/ucenter-srv/v0/client/get/{clientId}" == path -> {
                    observable = clientService.getClientDetail(clientId)
                }
            }
            // The let block runs only when one of the two known paths matched.
            observable?.let {
                it.subscribeWithLifecycleBinding(
                    object : BaseObserver<Client>(view) {
                        override fun onError(e: Throwable) {
                            view.hideLoading()
                            if (e is BaseException) {
                                view?.onErrorDefault(e.msg, path)
                            } else {
                                view?.onError(path, e)
                            }
                        }

                        override fun onNext(t: Client) {
                            // Both endpoints deliver a Client to the same onClientResult callback,
                            // so the view relies on the path to tell them apart.
                            view?.onClientResult(path, t)

                        }
                    },
                    lifecycleProvider
                )
            }
        }
    }

    /**
     * 加载供货企业列表
     */
    fun loadClientList(path: String, clientReq: ClientListReq,isShowLoding:Boolean=false) {
        // Unlike the other loaders, loading stays hidden unless isShowLoding is true, since it
        // defaults to false.
        if (checkNetwork()) {
            if(isShowLoding) {
                view.showLoading(true)
            }
            // The request object is flattened into a map and sent with the path to getClientList,
            // so here the path is both the endpoint and the key the result comes back under.
            val requestMap = JsonUtils.toMap(clientReq)
            clientService.getClientList(path, requestMap).subscribeWithLifecycleBinding(
                object : BaseObserver<ClientListInfo>(view) {

                    override fun onError(e: Throwable) {
                        view.hideLoading()
                        if (e is BaseException) {
                            view?.onErrorDefault(e.msg, path)
                        } else {
                            view?.onError(path, e)
                        }
                    }

                    override fun onNext(result: ClientListInfo) {
                        view?.onClientListResult(path, result)

                    }
                },
                lifecycleProvider
            )
        } else {
            // This is the one loader that tells the view when it is offline, passing a
            // NetWorkExcept to onError instead of returning silently.
            view?.onError(path, NetWorkExcept("网络不可用"))
        }
    }

    /** 批量启用、停用客户: one status for all the given clients; the observer hears the result. */
    private fun updateStatus(status: String, clientIds: List<Long>, observer: BaseObserver<UpdateClientStatusInBatchesResult>) =
        ElriTorRepository.updateClientStatusInBatches(UpdateClientStatusRequest(status, clientIds))
            .subscribeWithLifecycleBinding(observer, lifecycleProvider)

    /**
     * "T" is the enabled status and "F" the disabled one; every id in the list gets the same
     * status in one request. No network check or loading indicator is involved, so the caller's
     * observer handles both outcomes.
     */
    fun batchEnable(clientIds: List<Long>, observer: BaseObserver<UpdateClientStatusInBatchesResult>) = updateStatus("T", clientIds, observer)

    fun batchDisable(clientIds: List<Long>, observer: BaseObserver<UpdateClientStatusInBatchesResult>) = updateStatus("F", clientIds, observer)

    /**
     * client.clientId must be non-null: the !! throws a NullPointerException before any request is
     * built. The single id is wrapped in a one-element list so the batch endpoint is reused.
     */
    fun startClient(client: Client, observer: BaseObserver<UpdateClientStatusInBatchesResult>) = updateStatus("T", listOf(client.clientId!!), observer)

    fun stopClient(client: Client, observer: BaseObserver<UpdateClientStatusInBatchesResult>) = updateStatus("F", listOf(client.clientId!!), observer)

    /**
     * companyId is passed to getCompanyShareQr; errors carry the BaseException status, as in
     * loadAuthorizationElements.
     */
    fun loadCompanyShareQr(path: String, companyId: String) {
        if (checkNetwork()) {
            // Calls showLoading with no argument, unlike the other loaders, which pass true.
            view.showLoading()
            shareService.getCompanyShareQr(companyId).subscribeWithLifecycleBinding(
                object : BaseObserver<CompanyShareQrResp>(view) {

                    override fun onError(e: Throwable) {
                        view.hideLoading()
                        if (e is BaseException) {
                            view?.onError(e.msg, path, e.status)
                        } else {
                            view?.onError(path, e)
                        }

                    }

                    override fun onNext(t: CompanyShareQrResp) {
                        view?.onShareQrResult(path, t)
                    }
                },
                lifecycleProvider
            )
        }

    }
    /**
     * There is no network check here and nothing subscribes: the caller receives the Observable
     * and must subscribe and hide loading itself. map turns each raw SettingOriginalInfo into a
     * SettingResultlInfo via buildSettingResult.
     */
    fun getSettingResult(path: String): Observable<SettingResultlInfo> {
        view.showLoading(true)
        return settingService.getSettingOriginal(path)
            .map {
                buildSettingResult(it)
            }
    }
    /**
     * status defaults to "T"; passing null leaves the map empty, so the request carries no status
     * parameter at all.
     */
    fun loadStaffUsers(path: String, status: String? = "T") {
        if (checkNetwork()) {
            // The map is built before loading is shown; with status "F" it holds exactly one
            // entry, status to "F".
            val requestMap = HashMap<String, String>()
            if (null != status) {
                requestMap["status"] = status
            }
            view.showLoading(true)
            staffService.getStaffList(path, requestMap).subscribeWithLifecycleBinding(
                object : BaseObserver<List<StaffUserBean>>(view) {

                    override fun onError(e: Throwable) {
                        view.hideLoading()
                        if (e is BaseException) {
                            view?.onErrorDefault(e.msg, path)
                        } else {
                            view?.onError(path, e)
                        }
                    }

                    override fun onNext(result: List<StaffUserBean>) {
                        // The list is copied into a mutable list because onStaffListResult is
                        // called with one.
                        view?.onStaffListResult(path, result.toMutableList())

                    }
                },
                lifecycleProvider
            )


        }
    }


    /**
     * 加载标签
     */
    fun loadTags(path: String, tagReq: TagReqBean) {
        if (checkNetwork()) {
            view.showLoading(true)
            // The tag request bean is flattened into a map for listTags; the path is used only to
            // key the result and error callbacks.
            val requestMap = JsonUtils.toMap(tagReq)
            tagService.listTags(requestMap).subscribeWithLifecycleBinding(
                object : BaseObserver<List<TagBean>>(view) {

                    override fun onError(e: Throwable) {
                        view.hideLoading()
                        if (e is BaseException) {
                            view?.onErrorDefault(e.msg, path)
                        } else {
                            view?.onError(path, e)
                        }
                    }

                    override fun onNext(result: List<TagBean>) {
                        view?.onTagsResult(path, result)

                    }
                },
                lifecycleProvider
            )
        }
    }

    /**
     * clientId is needed only for the update path and defaults to null.
     */
    fun saveClient(path: String, client: Client, clientId: Long? = null) {

        if (checkNetwork()) {
            view.showLoading(true)

            var observable: Observable<Client>? = null
            // The path picks the operation: create and merge send the client as is, and update
            // also needs clientId. Any other path leaves observable null, so no request is sent
            // and the view gets no callback.
            when (path) {
                "web/ucenter-srv/v0/client/create" -> {
                    //创建new client

                    observable = clientService.createClient(client)
                }
                "web/ucenter-srv/v0/client/merge" -> {
                    observable = clientService.mergeClient(client)
                }
                "web/ucenter-srv/v1/client/update/{clientId}" -> {
                    //修改供货客户


                    if (clientId != null) {
                        // With a null clientId on the update path observable stays null, so
                        // nothing is sent.
                        observable = clientService.updateClient(clientId, client)
                    }
                }
            }
            observable?.let {
                it.subscribeWithLifecycleBinding(
                    object : BaseObserver<Client>(view) {
                        override fun onError(e: Throwable) {
                            view.hideLoading()
                            if (e is BaseException) {
                                view?.onErrorDefault(e.msg, path)
                            } else {
                                view?.onError(path, e)
                            }
                        }

                        override fun onNext(t: Client) {
                            // Create, merge and update all return a Client through onClientResult,
                            // and the view tells them apart by path.
                            view?.onClientResult(path, t)

                        }
                    },
                    lifecycleProvider
                )
            }
        }

    }

    /**
     * 加载全部价格类型列表
     */
    fun loadPriceTypes(path: String) {
        // Fetches the full price type list with no parameters; path is only the key for the view's
        // callbacks.
        if (checkNetwork()) {
            view.showLoading(true)
            goodsConfigService.commonGetPriceTypedList().subscribeWithLifecycleBinding(
                object : BaseObserver<PriceTypeListInfo>(view) {

                    override fun onError(e: Throwable) {
                        view.hideLoading()
                        if (e is BaseException) {
                            view?.onErrorDefault(e.msg, path)
                        } else {
                            view?.onError(path, e)
                        }
                    }

                    // The PriceTypeListInfo is passed to the view unchanged.
                    override fun onNext(priceType: PriceTypeListInfo) {
                        view?.onPriceTypeResult(path, priceType)
                    }
                },
                lifecycleProvider
            )
        }
    }
}
