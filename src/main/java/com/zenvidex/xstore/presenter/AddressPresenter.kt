/*
 * Presenter that turns map lookups into AddressView callbacks. Each public method checks
 * connectivity, gets an Observable from MapSearchService and subscribes with the lifecycle
 * provider. Results go to onAddressInfo or onSearchResult. Failures hide loading and report either
 * the server message and status or the raw error, each tagged with the path.
 */
package com.zenvidex.xstore.presenter

import address.view.AddressView
import com.kotlin.base.data.protocol.user.AdressInfo
import com.kotlin.base.data.protocol.user.Location
import com.kotlin.base.data.protocol.user.SearchAressResult
import com.kotlin.base.ext.subscribeWithLifecycle
import com.kotlin.base.presenter.BasePresenter
import com.kotlin.base.rx.BaseException
import com.kotlin.base.rx.BaseObserver
import com.zenvidex.xstore.service.MapSearchService
import javax.inject.Inject

class AddressPresenter @Inject constructor() : BasePresenter<AddressView>() {
    @Inject
    lateinit var appService: MapSearchService

    fun loadAddressByLocation(path: String,location: Location){
        // The check returns before showLoading, so there is no indicator to hide on this path.
        if(!checkNetwork()){
            return
        }
        view.showLoading()
        // Path is followed by "lat,lng", so path "geo?loc=" with 31.2 and 121.5 gives
        // "geo?loc=31.2,121.5".
        val observable=appService.geocodeAddress(path+location.lat+","+location.lng)
        observable.subscribeWithLifecycle(object : BaseObserver<AdressInfo>(view) {
            override fun onError(e: Throwable) {
                baseView.hideLoading()
                // BaseException carries a server message and status; any other throwable goes to
                // the overload taking path and the error.
                if (e is BaseException) {
                    view?.onError(e.msg, path,e.status)
                } else {
                    view?.onError(path, e)
                }
            }
            override fun onNext(t: AdressInfo) {
                view.onAddressInfo(t)
            }
        },lifecycleProvider)
    }

    /**
     * Here path is not sent to the service; it only tags errors passed to the view.
     */
    fun searchAddress(path: String,keyword:String, boundary: String?=null){
        if(!checkNetwork()){
            return
        }
        val observable=appService.searchPlaces(keyword,boundary)
        observable.subscribeWithLifecycle(object : BaseObserver<SearchAressResult>(view) {
            override fun onError(e: Throwable) {
                baseView.hideLoading()
                if (e is BaseException) {
                    view?.onError(e.msg, path,e.status)
                } else {
                    view?.onError(path, e)
                }
            }
            override fun onNext(t: SearchAressResult) {
                view.onSearchResult(t)
            }
        },lifecycleProvider)
    }
}
