/*
 * Sends marketing, sharing, tag, client and upload-token requests and hands each result or failure
 * back to the MarketingCallback view, always tagged with the caller's path string so one view can
 * tell its requests apart. Most methods share one shape: return early when checkNetwork fails,
 * optionally show the default loading indicator, build an Observable from one injected service,
 * and subscribe with a BaseObserver through subscribeWithLifecycleBinding. onNext forwards the
 * typed result to one view callback; onError hides loading and then reports the failure. Some
 * requests are first flattened into a map with JsonUtils.toMap. The five injected services must be
 * set before any method runs.
 */
package com.kotlin.marketing.ui.base.presenter

import app.marketing.callback.MarketingCallback

import com.kotlin.base.data.protocol.share.CompanyShareQrResp
import com.kotlin.base.data.protocol.share.GoodsShareQrResp
import com.kotlin.base.data.protocol.tag.TagBean
import com.kotlin.base.data.protocol.tag.TagReqBean
import com.kotlin.base.data.protocol.upload.UploadTokenResult
import com.kotlin.base.ext.subscribeWithLifecycleBinding
import com.kotlin.base.presenter.BasePresenter
import com.kotlin.base.rx.BaseException
import com.kotlin.base.rx.BaseObserver
import com.kotlin.base.service.ApiService
import com.kotlin.base.utils.JsonUtils
import com.kotlin.business.data.share.GoodsListQrcodeReq
import com.kotlin.business.service.ShareApi as ShareService
import com.kotlin.business.service.TagApi as TagService
import com.kotlin.elritor.data.protocol.client.Client
import com.kotlin.clientcenter.service.ClientApi
import com.kotlin.marketing.data.protocol.HomePageInfo
import com.kotlin.marketing.data.protocol.client.ClientInteractionsListReq
import com.kotlin.marketing.data.protocol.client.ClientInteractionsListResp
import com.kotlin.marketing.data.protocol.client.CommonClientRep
import com.kotlin.marketing.data.protocol.client.FollowLogSaveReq
import com.kotlin.marketing.data.protocol.client.InteractionLogsReq
import com.kotlin.marketing.data.protocol.client.InteractionLogsResp
import com.kotlin.marketing.data.protocol.client.PhoneLogSaveReq
import com.kotlin.marketing.data.protocol.client.TransactionReq
import com.kotlin.marketing.data.protocol.client.TransactionResp
import com.kotlin.marketing.data.protocol.company.CompanyClientInfo
import com.kotlin.marketing.data.protocol.company.CompanyClientReq
import com.kotlin.marketing.data.protocol.goods.ShareGoodsClientsInfo
import com.kotlin.marketing.data.protocol.goods.ShareGoodsPromotionReq
import com.kotlin.marketing.data.protocol.goods.ShareGoodsStaffsInfo
import com.kotlin.marketing.service.PromotionApi

import io.reactivex.rxjava3.core.Observable

import javax.inject.Inject

/**
 * 营销模块接口化P管理
 */
class MarketingPresenter @Inject constructor() : BasePresenter<MarketingCallback>() {

    /**
     * Injected after construction; reading any of these lateinit services before injection has
     * filled it throws UninitializedPropertyAccessException, so no load method may run until
     * injection is done.
     */
    @Inject
    lateinit var marketingService: PromotionApi

    @Inject
    lateinit var shareService: ShareService

    @Inject
    lateinit var tagService: TagService

    @Inject
    lateinit var commonService: ApiService

    @Inject
    lateinit var clientService: ClientApi

    /**
     * 客户互动记录表 分页
     */
    fun listClientInteractions(
        path: String,
        clientInteractionsListReq: ClientInteractionsListReq,
        isLoding: Boolean = true
    ) {
        // When checkNetwork reports no connection the method returns before any loading indicator
        // or request, so this call sends the view no callback at all.
        if (!checkNetwork()) {
            return
        }
        // The indicator is shown only on request; the error path hides it, so callers passing
        // false still get a hideLoading call on failure.
        if (isLoding) {
            view.showLoadingDefault(true)
        }
        // The request object is passed to the service as is, unlike the methods below that first
        // turn it into a map.
        val observable = marketingService.listInteractions(clientInteractionsListReq)
        // The subscription is handed lifecycleProvider so it is bound to the presenter's
        // lifecycle; view is also passed to BaseObserver.
        observable.subscribeWithLifecycleBinding(object : BaseObserver<ClientInteractionsListResp>(view) {
            override fun onError(error: Throwable) {
                // Loading is hidden before the view is told about the error, so the view's error
                // handler runs with the indicator already gone.
                baseView.hideLoading()
                // A BaseException carries a message and status, which go to the three-argument
                // onError; any other Throwable goes to the two-argument onError unchanged.
                if (error is BaseException) {
                    view?.onError(error.msg, path, error.status)
                } else {
                    view?.onError(path, error)
                }
            }

            // The whole response object is forwarded; the view decides how to read paging data out
            // of it.
            override fun onNext(result: ClientInteractionsListResp) {
                view?.onClientInteractionsList(path, result)
            }
        }, lifecycleProvider)
    }

    /**
     * 申请商品列表分享二维码
     */
    fun loadGoodsShareQrcode(
        path: String,
        goodsListQrcodeReq: GoodsListQrcodeReq,
        isLoding: Boolean = true
    ) {
        if (!checkNetwork()) {
            return
        }
        if (isLoding) {
            view.showLoadingDefault(true)
        }
        // Same flow as the interaction list, using the share service to request a goods-list QR
        // code.
        val observable = shareService.getGoodsListShareQr(goodsListQrcodeReq)
        observable.subscribeWithLifecycleBinding(object : BaseObserver<GoodsShareQrResp>(view) {
            override fun onError(error: Throwable) {
                baseView.hideLoading()
                if (error is BaseException) {
                    view?.onError(error.msg, path, error.status)
                } else {
                    view?.onError(path, error)
                }
            }

            override fun onNext(result: GoodsShareQrResp) {
                view?.onGoodsShareQr(path, result)
            }
        }, lifecycleProvider)
    }

    /**
     * 保存被联系方的联系记录
     */
    fun saveFollowLog(
        path: String,
        followLogSaveReq: FollowLogSaveReq,
        isLoding: Boolean = true,
        needLifecycle: Boolean? = true
    ) {
        if (!checkNetwork()) {
            return
        }
        // needLifecycle below picks the lifecycle binding: true or null bind to lifecycleProvider,
        // while false passes null so the subscription is not tied to it.
        if (isLoding) {
            view.showLoadingDefault(true)
        }
        val observable = marketingService.saveFollowLog(followLogSaveReq)
        // Both save methods report success through onCommonClientResult, so a view running both
        // tells them apart by path.
        observable.subscribeWithLifecycleBinding(object : BaseObserver<CommonClientRep>(view) {
            override fun onError(error: Throwable) {
                baseView.hideLoading()
                if (error is BaseException) {
                    view?.onError(error.msg, path, error.status)
                } else {
                    view?.onError(path, error)
                }
            }

            override fun onNext(result: CommonClientRep) {
                view?.onCommonClientResult(path, result)
            }
        }, if (needLifecycle != null) {
            // Worked cases: needLifecycle = false gives null; true gives lifecycleProvider; null
            // falls to the outer else and also gives lifecycleProvider.
            if (needLifecycle) {
                lifecycleProvider
            } else {
                null
            }
        } else {
            lifecycleProvider
        })
    }

    /**
     * 保存拨打电话记录
     */
    fun savePhoneLog(path: String, phoneLogSaveReq: PhoneLogSaveReq, isLoding: Boolean = true) {
        if (!checkNetwork()) {
            return
        }
        if (isLoding) {
            view.showLoadingDefault(true)
        }
        // Unlike saveFollowLog this always binds to lifecycleProvider and has no needLifecycle
        // option.
        val observable = marketingService.savePhoneLog(phoneLogSaveReq)
        observable.subscribeWithLifecycleBinding(object : BaseObserver<CommonClientRep>(view) {
            override fun onError(error: Throwable) {
                baseView.hideLoading()
                if (error is BaseException) {
                    view?.onError(error.msg, path, error.status)
                } else {
                    view?.onError(path, error)
                }
            }

            override fun onNext(result: CommonClientRep) {
                view?.onCommonClientResult(path, result)
            }
        }, lifecycleProvider)
    }

    /**
     * 加载客户详情
     */
    fun loadClient(path: String, clientId: String, showLoding: Boolean = true) {
        if (!checkNetwork()) {
            return
        }
        if (showLoding) {
            view.showLoadingDefault(true)
        }
        // The path argument doubles as a selector of which client endpoint to call, so it must
        // match one of the two literal strings exactly.
        var observable: Observable<Client>? = null
        // The path ending in detail calls getClient and the path ending in get calls
        // getClientDetail.
        if (path == "web/ucenter-srv/v0/client/detail/{clientId}") {
            observable = clientService.getClient(clientId)
        } else if (path == "web/ucenter-srv/v0/client/get/{clientId}") {
            // Any other path leaves observable null; the safe call below then skips subscribing,
            // so no request is sent and neither onNext nor onError reaches the view.
            observable = clientService.getClientDetail(clientId)
        }
        observable?.subscribeWithLifecycleBinding(object : BaseObserver<Client>(view) {
            override fun onError(error: Throwable) {
                baseView.hideLoading()
                if (error is BaseException) {
                    // This method reports a BaseException through onErrorDefault with message and
                    // path only, dropping the status that most other methods pass on.
                    view?.onErrorDefault(error.msg, path)
                } else {
                    view?.onError(path, error)
                }
            }

            override fun onNext(client: Client) {
                view?.onClientLoaded(path, client)
            }
        }, lifecycleProvider)
    }

    /**
     * 加载互动记录
     */
    fun loadInteractionLogs(path: String, params: InteractionLogsReq, isLoding: Boolean = false) {
        if (!checkNetwork()) {
            return
        }
        // Loading defaults to false here, unlike most methods, so callers must ask for the
        // indicator.
        if (isLoding) {
            view.showLoadingDefault(true)
        }
        // The request object is flattened into a map by JsonUtils.toMap before the call, so
        // listInteractionLogs receives its fields as a map rather than as the object.
        val map = JsonUtils.toMap(params)
        val observable = marketingService.listInteractionLogs(map)
        observable.subscribeWithLifecycleBinding(object : BaseObserver<InteractionLogsResp>(view) {
            override fun onError(error: Throwable) {
                baseView.hideLoading()
                if (error is BaseException) {
                    view?.onError(error.msg, path, error.status)
                } else {
                    view?.onError(path, error)
                }
            }

            override fun onNext(result: InteractionLogsResp) {
                // A null logs field becomes an empty list, so onInteractionLogsLoaded always
                // receives a non-null list, empty when the server sent none.
                view?.onInteractionLogsLoaded(path, result.logs ?: arrayListOf())
            }
        }, lifecycleProvider)
    }

    /**
     * 加载企业客户列表
     */
    fun loadCompanyClients(path: String, companyClientReq: CompanyClientReq, isLoding: Boolean = true) {
        if (!checkNetwork()) {
            return
        }
        if (isLoding) {
            view.showLoadingDefault(true)
        }
        // As with interaction logs, the request is turned into a map with JsonUtils.toMap before
        // listCompanyClients is called.
        val map = JsonUtils.toMap(companyClientReq)
        val observable = marketingService.listCompanyClients(map)
        observable.subscribeWithLifecycleBinding(object : BaseObserver<CompanyClientInfo>(view) {
            override fun onError(error: Throwable) {
                baseView.hideLoading()
                if (error is BaseException) {
                    view?.onError(error.msg, path, error.status)
                } else {
                    view?.onError(path, error)
                }
            }

            override fun onNext(result: CompanyClientInfo) {
                view?.onCompanyClientInfo(path, result)
            }
        }, lifecycleProvider)
    }

    /**
     * 加载企业码（二维码）
     */
    fun loadCompanyShareQrcode(path: String, companyId: String, isLoding: Boolean = false) {
        if (!checkNetwork()) {
            return
        }
        if (isLoding) {
            view.showLoadingDefault(true)
        }
        // Only the company id is sent; loading is off by default for this QR request.
        val observable = shareService.getCompanyShareQr(companyId)
        observable.subscribeWithLifecycleBinding(object : BaseObserver<CompanyShareQrResp>(view) {
            override fun onError(error: Throwable) {
                baseView.hideLoading()
                if (error is BaseException) {
                    view?.onError(error.msg, path, error.status)
                } else {
                    view?.onError(path, error)
                }
            }

            override fun onNext(info: CompanyShareQrResp) {
                view?.onCompanyShareQr(path, info)
            }
        }, lifecycleProvider)
    }

    /**
     * 加载营销首页数据
     */
    fun loadHomePage(path: String, isLoding: Boolean = true) {
        if (!checkNetwork()) {
            return
        }
        if (isLoding) {
            // This method reaches the view with a safe call when showing loading, while the other
            // methods call view directly.
            view?.showLoadingDefault(true)
        }
        // The home page call takes no request parameters.
        val observable = marketingService.getHomePage()
        observable.subscribeWithLifecycleBinding(object : BaseObserver<HomePageInfo>(view) {
            override fun onError(error: Throwable) {
                baseView.hideLoading()
                if (error is BaseException) {
                    view?.onError(error.msg, path, error.status)
                } else {
                    view?.onError(path, error)
                }
            }

            override fun onNext(result: HomePageInfo) {
                view?.onHomePageInfo(path, result)
            }
        }, lifecycleProvider)
    }

    /**
     * 加载商品推广已分享的客户列表
     */
    fun loadShareGoodsClients(
        path: String,
        shareGoodsClientReq: ShareGoodsPromotionReq,
        isLoding: Boolean = true
    ) {
        if (!checkNetwork()) {
            return
        }
        if (isLoding) {
            view.showLoadingDefault(true)
        }
        // Both share-goods methods take the same ShareGoodsPromotionReq type, flatten it to a map,
        // and differ only in the service call and the view callback.
        val map = JsonUtils.toMap(shareGoodsClientReq)
        val observable = marketingService.listShareGoodsClients(map)
        observable.subscribeWithLifecycleBinding(object : BaseObserver<ShareGoodsClientsInfo>(view) {
            override fun onError(error: Throwable) {
                baseView.hideLoading()
                if (error is BaseException) {
                    view?.onError(error.msg, path, error.status)
                } else {
                    view?.onError(path, error)
                }
            }

            override fun onNext(result: ShareGoodsClientsInfo) {
                view?.onShareGoodsClientsInfo(path, result)
            }
        }, lifecycleProvider)
    }

    /**
     * 加载商品推广员工分享的客户列表
     */
    fun loadShareGoodsStaffs(
        path: String,
        shareGoodsClientReq: ShareGoodsPromotionReq,
        isLoding: Boolean = true
    ) {
        if (!checkNetwork()) {
            return
        }
        if (isLoding) {
            view.showLoadingDefault(true)
        }
        val map = JsonUtils.toMap(shareGoodsClientReq)
        // listShareStaffs returns ShareGoodsStaffsInfo, sent to onShareGoodsStaffsInfo.
        val observable = marketingService.listShareStaffs(map)
        observable.subscribeWithLifecycleBinding(object : BaseObserver<ShareGoodsStaffsInfo>(view) {
            override fun onError(error: Throwable) {
                baseView.hideLoading()
                if (error is BaseException) {
                    view?.onError(error.msg, path, error.status)
                } else {
                    view?.onError(path, error)
                }
            }

            override fun onNext(result: ShareGoodsStaffsInfo) {
                view?.onShareGoodsStaffsInfo(path, result)
            }
        }, lifecycleProvider)
    }

    /**
     * Loads tags from the tag service. There is no loading flag, so the indicator is always shown
     * once the network check passes, and a BaseException is reported through onErrorDefault
     * without its status.
     */
    fun loadTags(path: String, tagReq: TagReqBean) {
        if (!checkNetwork()) {
            return
        }
        view.showLoadingDefault(true)
        // The TagReqBean is flattened into a map by JsonUtils.toMap before listTags is called.
        val map = JsonUtils.toMap(tagReq)
        val observable = tagService.listTags(map)
        observable.subscribeWithLifecycleBinding(object : BaseObserver<List<TagBean>>(view) {
            override fun onError(error: Throwable) {
                baseView.hideLoading()
                if (error is BaseException) {
                    view?.onErrorDefault(error.msg, path)
                } else {
                    view?.onError(path, error)
                }
            }

            // The result is a plain list of TagBean, passed through as received.
            override fun onNext(tagBeans: List<TagBean>) {
                view?.onTagsLoaded(path, tagBeans)
            }
        }, lifecycleProvider)
    }

    /**
     * 加载交易记录
     */
    fun loadTransactions(path: String, transactionReq: TransactionReq, isLoding: Boolean = true) {
        if (!checkNetwork()) {
            return
        }
        // The single-line if has the same effect as the block form used by the other methods.
        if (isLoding) view.showLoadingDefault(true)
        // The transaction request is flattened into a map with JsonUtils.toMap before
        // listTransactions is called.
        val map = JsonUtils.toMap(transactionReq)
        val observable = marketingService.listTransactions(map)
        observable.subscribeWithLifecycleBinding(object : BaseObserver<TransactionResp>(view) {
            override fun onError(error: Throwable) {
                baseView.hideLoading()
                if (error is BaseException) {
                    view?.onError(error.msg, path, error.status)
                } else {
                    view?.onError(path, error)
                }
            }

            override fun onNext(result: TransactionResp) {
                view?.onTransactionResult(path, result)
            }
        }, lifecycleProvider)
    }

    /**
     * Fetches an upload token for the given file type. It has no network check and never shows
     * loading, yet onError still calls hideLoading.
     */
    fun loadUploadToken(path: String, fileType: String) {
        val observable = commonService.getUploadToken(fileType)
        // No lifecycleProvider is passed here, so this subscription is not bound the way the other
        // methods bind theirs.
        observable.subscribeWithLifecycleBinding(object : BaseObserver<UploadTokenResult>(view) {
            override fun onError(error: Throwable) {
                baseView.hideLoading()
                if (error is BaseException) {
                    view?.onError(error.msg, path, error.status)
                } else {
                    // Non-BaseException errors go to onErrorDefault with only path set by name,
                    // the other parameters keeping their defaults, instead of the two-argument
                    // onError used elsewhere.
                    view?.onErrorDefault(path = path)
                }
            }

            // The token result is forwarded unchanged under the caller's path.
            override fun onNext(t: UploadTokenResult) {
                view?.onUploadTokenResult(path, t)
            }
        })
    }
}
