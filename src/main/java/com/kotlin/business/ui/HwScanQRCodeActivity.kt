package com.kotlin.business.ui

import android.app.Activity
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView

import views.CloudPrintView

import com.huawei.hms.hmsscankit.RemoteView
import com.kotlin.base.common.BaseConstant
import com.kotlin.base.ui.activity.BaseMvpActivity
import com.kotlin.base.widgets.ScanWaveView
import com.kotlin.business.R
import com.kotlin.business.injection.DaggerScanUploadComponent
import com.kotlin.business.ui.present.CloudPrintPresenter
import com.kotlin.business.utils.ScanSoundPool

/**
 * 华为Ml Kit App扫描  皮肤
 */
class HwScanQRCodeActivity : BaseMvpActivity<CloudPrintPresenter>(), CloudPrintView,
    View.OnClickListener {

    private val rootLayout: RelativeLayout by lazy {
        findViewById<RelativeLayout>(R.id.root_layout)
    }

    private val scanLight: TextView by lazy {
        findViewById<TextView>(R.id.scan_light)
    }

    private val scanBack: TextView by lazy {
        findViewById<TextView>(R.id.scan_back)
    }

    private val scanArea: ScanWaveView by lazy {
        findViewById<ScanWaveView>(R.id.scan_area)
    }

    private val tips: TextView by lazy {
        findViewById<TextView>(R.id.tips)
    }

    private val rim: FrameLayout by lazy {
        findViewById<FrameLayout>(R.id.rim)
    }

    /**
     * Both sizes stay null until initRemoteView runs.
     */
    var screenWidth: Int? = null
    var screenHeight: Int? = null
    /**
     * This stays null until permission is granted, so every lifecycle forward below uses ?. and
     * does nothing before that.
     */
    var remoteView: RemoteView? = null

    //Scan type. The value 1 indicates the continuous code scanning mode, and other value indicates the default mode.
    var scanType = 0

    override fun getTitleBarHeight(): Int? = R.color.theme_color_text_vice_99
    override fun isNavigationBarDark(): Boolean? = true

    /**
     * The tone is optional. Any failure while playing it is swallowed so the result is still
     * delivered.
     */
    private fun handleScanResult(result: String?) {
        if (BaseConstant.isCameraScanPromptToneEnabled()) {
            try {
                ScanSoundPool.playSuccessTone()
            } catch (e: Exception) {
            }
        }

        if (scanType == 0) {

            // Default mode
            val intent = Intent()
            // The caller reads the scanned text under "ScanQRCode" when it gets RESULT_OK. A null
            // result is passed through as is.
            intent.putExtra("ScanQRCode", result)
            setResult(Activity.RESULT_OK, intent)
            finish()
        } else {

            // The value 1 indicates the continuous code scanning mode.
            remoteView?.pauseContinuouslyScan()
            postDelayedTask(500L) {
                remoteView?.resumeContinuouslyScan()
            }
        }
    }

    private fun initRemoteView(savedInstanceState: Bundle?) {
        val density = resources.displayMetrics.density//屏幕密度
        screenWidth = resources.displayMetrics.widthPixels //屏幕宽
        screenHeight = resources.displayMetrics.heightPixels
        // This is a 300 dp frame in pixels. For example, density 3 gives 900 px.
        val scanFrameSize =
            300 * density

        val rect = Rect()
        // The box is centred on the screen. With width 1080 and a 900 px frame, left = 540 - 450 =
        // 90 and right = 540 + 450 = 990.
        rect.left = screenWidth!! / 2 - scanFrameSize.toInt() / 2
        rect.right = screenWidth!! / 2 + scanFrameSize.toInt() / 2
        rect.top = screenHeight!! / 2 - scanFrameSize.toInt() / 2
        rect.bottom = screenHeight!! / 2 + scanFrameSize.toInt() / 2

        /*
         * Customize the layout file for the ScanView implementation.
         * To start the camera preview, you must apply for camera permissions.
         * Your app will access the camera, and the user needs to manually grant the permissions.
         */
        remoteView = RemoteView.Builder().setContext(this).setBoundingBox(
            rect
        ).setContinuouslyScan(scanType == 1)
            .build()
        // When creating a remoteView instance, add the onCreate lifecycle callback.
        remoteView?.onCreate(savedInstanceState)
        // Set the parameters for implementing the ScanView layout.
        val params =
            FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        // Set the scanning result callback.
        remoteView?.setOnResultCallback { result -> //Check the result.
            for (i in result.indices) {
                "hmsScan $i == ${result[i].originalValue} ${result[i].scanType}"
            }
            // Only the first code is used, and an empty result is ignored.
            if (result.isNotEmpty()) {
                handleScanResult(result[0].originalValue)
            }
        }
        // Add the customView parameter to the activity.
        rim.addView(remoteView, params)
    }

    override fun initPreViews(savedInstanceState: Bundle?) {
        super.initPreViews(savedInstanceState)
        scanBack.setOnClickListener(this)
        scanLight.setOnClickListener(this)
        // Obtain the phone screen density and set the view width and height.

        requestCameraPermission {
            // The scan view is built only when the callback reports true. Otherwise remoteView
            // stays null.
            if (it) initRemoteView(savedInstanceState)
        }
    }

    override fun getLayoutResId(): Int = R.layout.activity_scan_qr_code_hw

    /**
     * scanType must be set before initRemoteView, because the continuous flag is read only when
     * the view is built.
     */
    override fun initPreData(savedInstanceState: Bundle?) {
        // 0: default; 1: continuous scanning mode
        scanType = intent.getIntExtra("SCANQRETYPE", 0)
    }

    override fun injectComponent() {
        DaggerScanUploadComponent.builder()
            .activityComponent(activityComponent)
            .build()
            .injectQrScan(this)
        presenter.setView(this)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.scan_back -> finish()
            R.id.scan_light -> {
                // The selected state tracks the light toggle. Both flip on each tap.
                scanLight.isSelected = !scanLight.isSelected
                remoteView?.switchLight()
            }
        }
    }

    /**
     * RemoteView needs each activity lifecycle event forwarded to it.
     */
    override fun onDestroy() {
        super.onDestroy()
        remoteView?.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        remoteView?.onPause()
    }

    override fun onResume() {
        super.onResume()
        remoteView?.onResume()
    }

    override fun onStart() {
        super.onStart()
        remoteView?.onStart()
    }

    override fun onStop() {
        super.onStop()
        remoteView?.onStop()
    }


    companion object{
        const val TAG = "HwScanQRCodeActivity"
        /**
         * These match the values read from the "SCANQRETYPE" extra into scanType.
         */
        const val SCAN_TYPE_DEFAULT = 0
        const val SCAN_TYPE_CONTINUOUS = 1
    }

}
