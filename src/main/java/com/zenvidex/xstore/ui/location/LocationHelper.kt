/*
 * Runs one Tencent location request at a time and keeps the first good fix until resetLocation
 * clears it. startLocation stores the callback and registers this object as the listener.
 * onLocationChanged unregisters at once, so each request yields at most one callback. Only a
 * successful result replaces the stored location and triggers the callback. A failed result just
 * ends the request, leaving the earlier location in place.
 */
package com.zenvidex.xstore.ui.location

import android.content.Context
import com.tencent.map.geolocation.TencentLocation
import com.tencent.map.geolocation.TencentLocationListener
import com.tencent.map.geolocation.TencentLocationManager
import com.tencent.map.geolocation.TencentLocationRequest
import com.tencent.mapsdk.raster.model.LatLng

/**
 * 选址页的定位：一次定位，定位成功后缓存结果直到 resetLocation
 */
class LocationHelper(context: Context) : TencentLocationListener {
    private val manager = TencentLocationManager.getInstance(context.applicationContext)
    private var location: TencentLocation? = null
    private var locating = false
    private var onLocated: (() -> Unit)? = null

    fun currentLocation(): TencentLocation? = location

    fun isLocating(): Boolean = locating

    /** 开始定位，定位成功后回调一次 */
    fun startLocation(onLocated: () -> Unit) {
        // A later call replaces the callback, so only the most recent caller is told.
        this.onLocated = onLocated
        locating = true
        manager.requestLocationUpdates(TencentLocationRequest.create(), this)
    }

    fun stopLocation() {
        manager.removeUpdates(this)
        locating = false
    }

    fun resetLocation() {
        location = null
    }

    override fun onLocationChanged(result: TencentLocation?, error: Int, reason: String?) {
        // Stopping first ends the update stream after the first answer, whether it succeeded or
        // not, and clears the locating flag.
        stopLocation()
        if (error == TencentLocation.ERROR_OK && result != null) {
            location = result
            onLocated?.invoke()
        }
    }

    override fun onStatusUpdate(name: String?, status: Int, desc: String?) {
    }
}

/** 纬度 + 经度 -> 地图坐标 */
fun Double.toLatLng(longitude: Double): LatLng = LatLng(this, longitude)
