/*
 * A foreground service that listens for PDA scan broadcasts and routes each scanned code. The
 * receiver asks the presenter to activate the device if needed. It then lets PdaScanManager handle
 * the code first, and only after that either starts a presenter lookup or posts the raw data on
 * the Bus under "pda_scan_data". The activate reply arrives in onCommonResult, which repeats the
 * same routing. Lookup results come back through the GoodsDetailView callbacks and are posted on
 * the Bus. Other parts of the app set the needFind and needFindCode flags by posting Maps on the
 * Bus.
 */
package com.kotlin.business.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.IBinder
import androidx.core.app.NotificationCompat
import com.kotlin.base.common.ScanBroadcast
import com.kotlin.base.data.protocol.goods.detail.GoodsDetailBeanListInfo
import com.kotlin.base.data.protocol.goods.detail.GoodsInLib
import com.kotlin.base.ext.showContextToast
import com.kotlin.base.rx.bus.Bus
import com.kotlin.base.rx.bus.addToBus
import com.kotlin.base.ui.activity.BaseMvpService
import com.kotlin.base.utils.AppPrefsUtils
import com.kotlin.base.utils.LogUtils
import com.kotlin.base.utils.StringValidator
import com.kotlin.business.injection.DaggerPdaScanComponent
import com.kotlin.business.ui.present.ScanPresenter
import app.view.product.GoodsDetailView
import app.pda.PdaScanManager

class PDAScanService : BaseMvpService<ScanPresenter>(), GoodsDetailView {

    companion object {
        /**
         * On Android O and above the foreground variant is used, and onCreate then calls
         * startForeground. A null context makes this a no-op.
         */
        fun start(context: Activity?) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context?.startForegroundService(
                    Intent(
                        context.applicationContext,
                        PDAScanService()::class.java
                    )
                )
            } else {
                context?.startService(
                    Intent(
                        context.applicationContext,
                        PDAScanService()::class.java
                    )
                )
            }
        }
    }

    /**
     * Guards subscribeBus so that repeated calls do not add duplicate subscriptions.
     */
    @Volatile
    var subscribed = false
    /**
     * Read in onGoodsInLibResult to choose between posting the result object as is or wrapping it
     * under "pda_scan_data".
     */
    var needFind = true
    /**
     * When true, scanned codes go to a presenter lookup. When false, they are posted raw on the
     * Bus.
     */
    var needFindCode = true
    private val scanReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (ScanBroadcast.isScanAction(intent.action)) {
                // A null or empty scan shows a toast and nothing is routed.
                val scanData = ScanBroadcast.getScanData(intent)
                if (!StringValidator.isNullOrEmpty(scanData)) {
                    // When this returns false, routing stops here. onCommonResult handles the
                    // activate path's reply.
                    if (presenter.activateIfNeeded(scanData)) {
                        // Routing continues only when PdaScanManager.scan returns false for the
                        // code.
                        if (!PdaScanManager.scan(scanData)) {
                            if (needFindCode) {
                                presenter.handleScanCode(scanData as String)
                            } else {
                                Bus.post(mutableMapOf<String, Any?>("pda_scan_data" to scanData))
                            }
                        }
                    }
                }else{
                    baseContext.showContextToast("未扫描到任何信息")
                }

            }
        }
    }
    @SuppressLint("AutoDispose")
    private fun subscribeBus(){
        if(subscribed)  return
        subscribed = true
        // Each subscription sees every Map posted on the Bus, including this service's own
        // "pda_scan_data" maps. A map without the key, or with a null value, leaves the flag
        // unchanged.
        Bus.bus.ofType(
            Map::class.java)
            .subscribe {
                (it["need_find"] as Boolean?)?.also { needFind ->
                    this.needFind = needFind
                }
            }
            .addToBus(this)
        Bus.bus.ofType(
            Map::class.java)
            .subscribe {
                (it["need_find_code"] as Boolean?)?.also { needFind ->
                    this.needFindCode = needFind
                }
            }
            .addToBus(this)
    }
    /**
     * Below O this does nothing. Above it, the channel and the notification share the same id.
     */
    private fun startForegroundNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            val channel = NotificationChannel("168",
                "PDA Service",
                NotificationManager.IMPORTANCE_DEFAULT)
            manager.createNotificationChannel(channel)
            startForeground(168,
                NotificationCompat.Builder(this, "168").build())
        }
    }

    private fun registerScanReceiver() {
        ScanBroadcast.registerScanReceiver(this, scanReceiver)
        val intent = Intent("com.android.service_settings")
        intent.putExtra("pda_sn", "string")
        sendBroadcast(intent)
    }

    /**
     * When needFind is false, a map carrying the goods object is posted instead.
     */
    override fun onGoodsInLibResult(goods: GoodsInLib) {
        if(needFind) {//如果需要查询，则查询完数据返回
            Bus.post(goods)
        }else{//如果不需要查询，则直接返回扫描到的条码信息
            Bus.post(mutableMapOf<String, Any?>("pda_scan_data" to goods))
        }
    }

    override fun initView() {
        DaggerPdaScanComponent.builder().serviceComponent(serviceComponent).build().inject(this)
        presenter.setView(this)
    }

    /**
     * Only the activate path is handled. Success requires activateStatus to be the Boolean true.
     * On success, check_pda is stored as 1 and data is treated as the scanned String, routed
     * exactly like the receiver does. Any other status shows a toast.
     */
    override fun onCommonResult(path: String, obj: Any, data: Any?) {
        if (path == "web/manager-srv/v0/device/activate") {
            if (obj is Map<*, *>) {
                val activateStatus = obj["activateStatus"]
                if (activateStatus is Boolean && activateStatus) {
                    AppPrefsUtils.putInt("check_pda", 1)
                    if (!PdaScanManager.scan(data as String)) {
                        if (needFindCode) {
                            presenter.handleScanCode(data)
                        } else {
                            Bus.post(mutableMapOf<String, Any?>("pda_scan_data" to data))
                        }
                    }
                } else {
                    baseContext.showContextToast("此扫码设备未授权\n请购买授权的扫码设备\n或联系客服授权适配")
                }
            }
        }
    }

    /**
     * The foreground notification comes first so the startForegroundService call is followed by
     * startForeground. The receiver and the Bus subscriptions come after it.
     */
    override fun onCreate() {
        super.onCreate()
        startForegroundNotification()
        registerScanReceiver()
        init()
        LogUtils.log("handleScan","onCreate")
    }

    /**
     * Unregisters the receiver registered in onCreate and drops every Bus subscription tied to
     * this service.
     */
    override fun onDestroy() {
        super.onDestroy()
        unregisterScanReceiver()
        Bus.removeSubscriptions(this)
        LogUtils.log("handleScan","onDestroy")
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        LogUtils.log("handleScan","onStartCommand")
        return super.onStartCommand(intent, flags, startId)
    }
    private fun init() {
        subscribeBus()
    }

    private fun unregisterScanReceiver() {
        unregisterReceiver(scanReceiver)
    }

    /**
     * Posts the presenter's detail result on the Bus unchanged.
     */
    override fun onGoodsDetailResult(goodsDetailBeanListInfo: GoodsDetailBeanListInfo) {
        Bus.post(goodsDetailBeanListInfo)
    }

    override fun onBind(intent: Intent?): IBinder? {
        return super.onBind(intent)
    }

}
