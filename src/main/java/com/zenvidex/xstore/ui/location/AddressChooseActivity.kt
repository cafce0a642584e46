/*
 * Lets the user pick an address on a Tencent map: the map centres on the device location, and each
 * recentre (a location fix, a drag release or a search pick) sends either the map centre or a
 * given coordinate to the presenter for reverse geocoding. The presenter answers in onAddressInfo,
 * whose POI list fills the adapter. A search screen is opened for result with addressRequestCode,
 * and its returned Poi is held in selectedPoi until the next list arrives. Both the header's text
 * button and back press finish with the adapter's chosen Poi under the "ADRESS_SELECT" extra.
 */
package com.zenvidex.xstore.ui.location

import android.app.Activity
import android.content.Intent
import android.location.Location
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.annotation.Route
import com.kotlin.base.data.protocol.user.AdressInfo
import com.kotlin.base.data.protocol.user.Poi
import com.kotlin.base.data.protocol.user.SearchAressResult
import com.kotlin.base.ext.showContextToast
import com.kotlin.base.ui.activity.BaseMvpActivity
import com.kotlin.base.widgets.RecyclerViewDivider
import com.kotlin.base.widgets.toolbar.HeaderBar
import com.zenvidex.xstore.R
import com.zenvidex.xstore.adapter.AdressChooseAdapter
import com.zenvidex.xstore.injection.component.DaggerLocationComponent
import com.zenvidex.xstore.presenter.AddressPresenter
import address.view.AddressView
import app.client.di.ClientServiceModule
import com.tencent.map.geolocation.TencentLocation
import com.tencent.tencentmap.mapsdk.map.MapView
import com.tencent.tencentmap.mapsdk.map.TencentMap
import org.jetbrains.anko.internals.AnkoInternals

@Route(path = "/main/home/localtion")
class AddressChooseActivity : com.kotlin.base.ui.activity.BaseMvpActivity<AddressPresenter>(), View.OnTouchListener, AddressView {
    private var mapView: MapView? = null
    private var tencentMap: TencentMap? = null

    private var positionText: TextView? = null

    /**
     * Set from a search result and used once by onAddressInfo, which puts it at the top of the
     * list and then clears it; it is nulled before opening search so an earlier pick is not
     * prepended again.
     */
    var selectedPoi: Poi? = null
    private lateinit var mAdapter: AdressChooseAdapter
    private var locationHelper: LocationHelper? = null
    /**
     * Request code for the search screen, matched again in onActivityResult.
     */
    val addressRequestCode = 100

    /**
     * 上次请求地址的位置
     */
    private val lastLocation = Location("")

    private val mAddressGoodsRv: RecyclerView by lazy { findViewById<RecyclerView>(R.id.mAddressGoodsRv) }
    private val top_container: RelativeLayout by lazy { findViewById<RelativeLayout>(R.id.top_container) }
    private val iv_local: ImageView by lazy { findViewById<ImageView>(R.id.iv_local) }
    private val position: TextView by lazy { findViewById<TextView>(R.id.position) }
    private val center: ImageView by lazy { findViewById<ImageView>(R.id.center) }
    private val map: MapView by lazy { findViewById<MapView>(R.id.map) }
    private val mHeaderBar: HeaderBar by lazy { findViewById<HeaderBar>(R.id.mHeaderBar) }

    override fun getTitleBarHeight(): Int? {
        return R.color.theme_color_bg_up_pda_gery
    }

    override fun getTitleBar(): View? {
        return mHeaderBar
    }

    /**
     * 移动地图到定位点，并请求该位置的地址
     */
    private fun moveToLocation(location: TencentLocation?) {
        if (location == null)
            return

        centerMap(location.latitude, location.longitude)
        requestAddressAt(location)
    }

    override fun injectComponent() {
        DaggerLocationComponent.builder()
                .activityComponent(activityComponent)
                .clientServiceModule(ClientServiceModule())
                .build()
                .injectAddressChooseActivity(this)
        // The presenter is only available after injection, so setView has to come after
        // injectAddressChooseActivity.
        presenter.setView(this)
    }

    override fun getLayoutResId(): Int = R.layout.activity_address_choose

    override fun initPreViews(savedInstanceState: Bundle?) {
        // The recycler view is set up before the map because a location fix can reach
        // onAddressInfo, which writes to the lateinit mAdapter.
        initHeaderListeners()
        initRecyclerView()
        initMap()
    }

    private fun initHeaderListeners() {
        mHeaderBar.getRightImageView().setOnClickListener {
            // With no location fix yet, lat and lng are null and the search screen receives null
            // extras.
            val lat = locationHelper?.currentLocation()?.latitude
            val lng = locationHelper?.currentLocation()?.longitude
            selectedPoi = null
            AnkoInternals.internalStartActivityForResult(this@AddressChooseActivity, SearchAdressActivity::class.java, addressRequestCode, arrayOf("varlat" to lat?.toString(), "varlng" to lng?.toString()))
        }
        mHeaderBar.getRightTextView().setOnClickListener {
            returnSelectedAddress()
        }
    }

    private fun returnSelectedAddress() {
        // If no row has been chosen, the adapter builds a new item, so a result is still returned.
        val poi = mAdapter.selectedPoi ?: mAdapter.createNewItem()
        val returnIntent = Intent().apply { putExtra("ADRESS_SELECT", poi) }
        setResult(Activity.RESULT_OK, returnIntent)
        finish()
    }

    private fun initRecyclerView() {
        mAddressGoodsRv.layoutManager = LinearLayoutManager(this)
        mAdapter = AdressChooseAdapter(this)
        //添加分割线
        val decoration = RecyclerViewDivider(
                this, LinearLayoutManager.VERTICAL, 2,
                ContextCompat.getColor(applicationContext, R.color.theme_color_bg_up_pda_line))
        mAddressGoodsRv.addItemDecoration(decoration)
        mAddressGoodsRv.adapter = mAdapter
        // Starts with an empty list until the first geocoder response arrives.
        mAdapter.setData(ArrayList())
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == addressRequestCode) {
            // A cancelled search gives null data or no extra; the safe cast then yields null and
            // nothing changes.
            val poi = (data?.getSerializableExtra("ADRESS_SELECT") as? Poi)
            if (poi != null) {
                val lat = poi.location?.lat
                val lng = poi.location?.lng
                selectedPoi = poi
                centerMap(lat!!, lng!!)
                // Passes the Poi's own coordinates, so the geocoder uses them rather than the map
                // centre, although the centre is still read and shown.
                requestAddress(lat, lng)
            }
        }
    }

    /**
     * 地图居中
     */
    private fun centerMap(latitude: Double, longitude: Double) {
        // Animates towards the point and then sets the centre directly at the same point.
        mapView?.controller?.animateTo(latitude.toLatLng(longitude))
        mapView?.controller?.setCenter(latitude.toLatLng(longitude))
    }

    /**
     * 重新定位
     */
    private fun restartLocating() {
        // Stopping and resetting clears the cached fix, so locateCurrent starts a new one instead
        // of reusing the old location.
        locationHelper!!.stopLocation()
        locationHelper?.resetLocation()
        locateCurrent()
    }

    /**
     * 定位到当前位置
     */
    private fun locateCurrent() {
        // There are three cases: a cached fix moves the map at once; a fix already in progress
        // only shows a toast and leaves its pending callback to move the map; otherwise a new fix
        // is started.
        if (locationHelper?.currentLocation() != null) {
            //如果有，直接展示。
            moveToLocation(locationHelper!!.currentLocation())
            return
        }
        if (locationHelper!!.isLocating()) {
            //正在定位中
            showContextToast("正在定位")
            return
        }
        showContextToast("开始定位")
        //开始定位，并注册回调
        locationHelper!!.startLocation { moveToLocation(locationHelper!!.currentLocation()) }
    }

    private fun requestAddress(varlat: Double?, varlng: Double?) {
        // The centre is read and displayed on every call, and each null argument falls back to its
        // own centre value. For example, requestAddress(null, null) from a drag release geocodes
        // the current map centre.
        val (centerLatitude, centerLongitude) = refreshMapCenter()
        // Asks for POIs within a 5000 m radius, first page, at most 100 per page.
        presenter.loadAddressByLocation("ws/geocoder/v1/?poi_options=radius=5000;page_size=100;page_index=1&get_poi=1&key=YOUR_TENCENT_MAP_KEY&location=", com.kotlin.base.data.protocol.user.Location(varlat
                ?: centerLatitude, varlng ?: centerLongitude))
    }

    private fun requestAddressAt(location: TencentLocation?) {
        requestAddress(location?.latitude, location?.longitude)
    }

    /**
     * 读取地图中心点，显示并记录下来
     */
    private fun refreshMapCenter(): Pair<Double, Double> {
        // Throws if the map is not yet set, so this must run after initMap.
        val latitude = tencentMap?.mapCenter!!.latitude
        val longitude = tencentMap?.mapCenter!!.longitude
        // Shown as "latitude,longitude" in the position text.
        positionText?.text = latitude.toString() + "," + longitude
        lastLocation.latitude = latitude
        lastLocation.longitude = longitude
        return Pair(latitude, longitude)
    }

    private fun initMap() {
        mapView = findViewById(R.id.map)
        tencentMap = mapView?.map
        tencentMap?.setZoom(15)
        mapView?.setOnTouchListener(this)
        positionText = findViewById(R.id.position) as TextView
        locationHelper = LocationHelper(this)
        // Locating and the relocate button are only set up inside this callback.
        requestCalendarPermission { hasPermission ->
            locateCurrent()
            iv_local.setOnClickListener { restartLocating() }
        }
    }

    override fun onDestroy() {
        mapView?.onDestroy()
        super.onDestroy()
    }

    override fun onPause() {
        mapView?.onPause()
        super.onPause()
    }

    override fun onResume() {
        mapView?.onResume()
        super.onResume()
    }

    override fun onStop() {
        mapView?.onStop()
        super.onStop()
    }

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_UP) {
            // When the finger lifts, the address is looked up for wherever the drag left the map
            // centre.
            requestAddressAt(null)
        }
        // Returns false so the map still receives and handles the gesture.
        return false
    }

    override fun onBackPressed() {
        // Back press returns a result, with the fallback item if nothing was chosen, instead of
        // cancelling.
        returnSelectedAddress()
    }

    override fun onAddressInfo(result: AdressInfo) {
        // If the response has no POIs, data is null and null is passed to setData.
        val data = result.result?.pois?.toMutableList()
        if (selectedPoi != null) {
            // The search pick goes first, and clearing it keeps later drags from repeating it.
            data?.add(0, selectedPoi!!)
            selectedPoi = null
        }
        mAdapter.setData(data)
    }

    /**
     * Search results are not used on this screen.
     */
    override fun onSearchResult(result: SearchAressResult) {
    }
}
