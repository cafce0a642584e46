package app.map

import com.kotlin.base.data.protocol.user.AdressInfo
import com.kotlin.base.data.protocol.user.SearchAressResult
import io.reactivex.rxjava3.core.Observable
import retrofit2.http.GET
import retrofit2.http.Query
import retrofit2.http.Url

interface MapApi {
    /**
     * Relative to the gateway, whose place search looks through the addresses it holds; fixed query
     * asks for 100 results, first page, sorted by distance.
     */
    @GET("ws/place/v1/search?page_size=100&page_index=1&orderby=_distance&key=YOUR_MAP_API_KEY")
    fun searchPlaces(
        @Query("keyword") keyword: String,
        @Query("boundary") boundary: String?
    ): Observable<SearchAressResult>

    @GET
    fun fetchAddressInfo(@Url url: String): Observable<AdressInfo>
}
