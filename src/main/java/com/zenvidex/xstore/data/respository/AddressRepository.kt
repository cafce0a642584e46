/*
 * Gives map lookups as Observables: each call builds a fresh MapApi proxy from the shared Retrofit
 * factory and returns that API's stream unchanged, with no schedulers applied here.
 */
package com.zenvidex.xstore.data.respository

import app.map.MapApi
import com.kotlin.base.data.net.RetrofitFactory
import com.kotlin.base.data.protocol.user.AdressInfo
import com.kotlin.base.data.protocol.user.SearchAressResult
import io.reactivex.rxjava3.core.Observable
import javax.inject.Inject

class AddressRepository @Inject constructor() {
    fun fetchAddress(url:String):Observable<AdressInfo>{
        return RetrofitFactory.getInstance().create(MapApi::class.java).fetchAddressInfo(url)
    }

    /**
     * A null boundary is passed through to searchPlaces as is.
     */
    fun searchAddress(keyword: String,boundary: String?) : Observable<SearchAressResult> {
        return RetrofitFactory.getInstance().create(MapApi::class.java).searchPlaces(keyword,boundary)
    }
}
