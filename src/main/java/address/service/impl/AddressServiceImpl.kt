/*
 * Serves MapSearchService by handing geocoding and place-search requests straight to an injected
 * AddressRepository and returning its Observables as they are, with no scheduler operator added
 * here.
 */
package address.service.impl

import com.kotlin.base.data.protocol.user.AdressInfo
import com.kotlin.base.data.protocol.user.SearchAressResult
import com.zenvidex.xstore.data.respository.AddressRepository
import com.zenvidex.xstore.service.MapSearchService

import io.reactivex.rxjava3.core.Observable

import javax.inject.Inject

class AddressServiceImpl @Inject constructor() : MapSearchService {

    @Inject
    lateinit var repository: AddressRepository

    override fun geocodeAddress(path: String): Observable<AdressInfo> = repository.fetchAddress(path)

    /**
     * A null boundary is forwarded as null.
     */
    override fun searchPlaces(keyword: String, boundary: String?): Observable<SearchAressResult> =
        repository.searchAddress(keyword, boundary)
}
