/*
 * Declares RxJava calls for keyword place search within an optional boundary and for address
 * lookup from a full URL, plus base URLs for both.
 */
package com.zenvidex.xstore.service

import com.kotlin.base.data.protocol.user.AdressInfo
import com.kotlin.base.data.protocol.user.SearchAressResult

import io.reactivex.rxjava3.core.Observable

interface MapSearchService {
    
    fun searchPlaces(keyword: String, boundary: String?): Observable<SearchAressResult>

    fun geocodeAddress(url: String): Observable<AdressInfo>

    companion object {
        // Asks for the first page of up to 100 places, sorted by distance.
        const val PLACE_SEARCH_URL = "https://apis.map.qq.com/ws/place/v1/search?" +
                "page_size=100&page_index=1&orderby=_distance" +
                "&key=YOUR_MAP_API_KEY"

        // Ends with location= so the coordinates must be appended last.
        const val GEOCODER_URL = "https://apis.map.qq.com/ws/geocoder/v1/?" +
                "poi_options=radius=5000;page_size=100;page_index=1&get_poi=1" +
                "&key=YOUR_MAP_API_KEY&location="
    }
}
