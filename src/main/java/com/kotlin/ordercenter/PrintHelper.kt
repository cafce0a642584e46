/*
 * Fetches an order's print content from the repository and prints it on a Bluetooth printer by
 * starting BluetoothPrintService. Control runs from doPrint through the Bluetooth permission
 * request, the session and printer readiness checks, and the copy count. It then goes to doLoop,
 * which calls printOrderByBt once per copy. printOrderByBt decodes the content JSON, loads any QR
 * images off the main thread, and starts the service. printSession is created with the helper, and
 * release() unregisters it.
 */
package com.kotlin.ordercenter

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import com.kotlin.base.data.bus.PrintContentEvent
import com.kotlin.base.ext.subscribeWithLifecycleBinding
import com.kotlin.base.permissions.Permission
import com.kotlin.base.rx.SimpleObserver
import com.kotlin.base.rx.bus.Bus
import com.kotlin.base.utils.ErrorUtils
import com.kotlin.base.utils.FileUtils
import com.kotlin.base.utils.JsonUtils
import com.kotlin.base.utils.ToastUtils
import com.kotlin.base.utils.print.BitmapPrinter
import com.kotlin.base.utils.print.PrinterManager
import com.kotlin.ordercenter.data.respository.OrderCenterRepository
import com.kotlin.ordercenter.ui.order.cashier.QuickReceiptReturnActivity
import com.kotlin.ordercenter.ui.order.detail.BluetoothPrintService
import com.kotlin.ordercenter.ui.order.presenter.PrintBluetoothSession
import com.kotlin.altaria.data.protocol.print.PrintReq
import com.kotlin.altaria.data.protocol.print.PrintResult
import com.kotlin.altaria.data.protocol.print.PrintResultInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PrintHelper(var activity: Activity) {

    var printSession: PrintBluetoothSession = PrintBluetoothSession(activity)


    /**
     * orderType is sent unchanged in the PrintReq. Each emitted PrintResultInfo either posts a bus
     * event or goes on to the Bluetooth print path.
     */
    fun doPrint(orderId: Long, context: Context, orderType:Int = 5) {

        OrderCenterRepository.printOrder(
            orderId, PrintReq(orderType = orderType)
        ).subscribeWithLifecycleBinding(object : SimpleObserver<PrintResultInfo>() {
            override fun onNext(printContent: PrintResultInfo) {

                // When the content is empty or null, nothing is printed locally. Only a
                // PrintContentEvent carrying the jobId is posted, and the method returns.
                if(printContent.content == null || printContent.content.isNullOrEmpty()){
                    Bus.post(PrintContentEvent(printContent.jobId))
                    return
                }


                Permission.request(activity, Permission.bluetoothPermissions) { hasPermission ->

                    if (!hasPermission) {
                        ToastUtils.showMessage("请在应用权限设置页面授予'开启蓝牙'和'连接附近设备'的权限")
                        return@request
                    }

                    printSession.onPrinterConnected {
                    }

                    // Returns silently when the session reports the device is not ready, so no
                    // copy is printed.
                    if (!printSession.isDeviceReady()) {
                        return@request
                    }

                    // When the printer is not connected, a connect attempt starts and the print is
                    // dropped rather than queued, so the user has to trigger doPrint again.
                    if (!PrinterManager.getInstance(context).isConnected()){
                        ToastUtils.showMessage("正在连接蓝牙打印设备，请稍后重试")
                        PrinterManager.getInstance(context).connect()
                        return@request
                    }

                    // Clamps the copy count to the range 1 to 5. For example, a null or 0 value
                    // becomes 1 and a value of 8 becomes 5.
                    var printNum = printContent.printNum
                    if(printNum == null || printNum<=0){
                        printNum = 1
                    }
                    if(printNum > 5){
                        printNum=5
                    }
                    // With imd true and a delay of 500, the first copy waits 100 ms and each later
                    // copy waits 500 ms. Three copies start at about 100, 600 and 1100 ms.
                    doLoop(printNum,true,500,{
                        printOrderByBt(printContent)
                    },{
                    })
                }
            }

            override fun onError(e: Throwable) {
                ErrorUtils.showError(e)

            }
        })
    }


    /**
     * Builds one print intent per call. The decoded PrintResult fields become extras, and empty
     * title or content get placeholder text so the service always receives values.
     */
    private fun printOrderByBt(result: PrintResultInfo){
        QuickReceiptReturnActivity.getTag()

        val intent: Intent =
            Intent(activity.applicationContext, BluetoothPrintService::class.java)
        intent.action = "order_detail_print"

        val printResult =  JsonUtils.fromJson(result.content, PrintResult::class.java)
        if(printResult.title.isNullOrEmpty())
            printResult.title = "标题"
        if(printResult.content.isNullOrEmpty())
            printResult.content = "内容"


        intent.putExtra("title", printResult.title)
        intent.putExtra("content", printResult.content)
        intent.putExtra("qrcodeTitle", printResult.qrcodeTitle)
        intent.putExtra("printTime", printResult.printTime)
        intent.putExtra("companyLOGO", printResult.companyLOGO)

        // When there is no QR URL, the service starts at once. Otherwise, the start waits until
        // both bitmaps have been attempted.
        if(printResult.qrcode.isNullOrEmpty() && printResult.qrcode2.isNullOrEmpty()){
            activity.startService(intent)
        }else{
            loadQrBitmaps(printResult.qrcode, printResult.qrcode2) { qr1, qr2 ->
                qr1?.let { b1 ->
                    val printer = BitmapPrinter()
                    // Each QR bitmap is scaled with 192 and converted to bytes. A failed load
                    // yields null, which simply omits that extra.
                    intent.putExtra("img", printer.bitmapToBytes(BitmapPrinter.scaleBitmap(b1, 192)))
                }
                qr2?.let { b2 ->
                    val printer = BitmapPrinter()
                    intent.putExtra("img2", printer.bitmapToBytes(BitmapPrinter.scaleBitmap(b2, 192)))
                }
                activity.startService(intent)
            }
        }
    }


    /** 在 IO 线程获取二维码 Bitmap，然后在主线程回调 */
    private fun loadQrBitmaps(
        qrcode: String?,
        qrcode2: String?,
        callback: (Bitmap?, Bitmap?) -> Unit
    ) {
        GlobalScope.launch(Dispatchers.IO) {
            val bmp1 = if (!qrcode.isNullOrEmpty()) {
                FileUtils.loadBitmapSync(activity, qrcode, 192, 192)
            } else null
            val bmp2 = if (!qrcode2.isNullOrEmpty()) {
                FileUtils.loadBitmapSync(activity, qrcode2, 192, 192)
            } else null
            withContext(Dispatchers.Main) {
                callback(bmp1, bmp2)
            }
        }
    }

    /**
     * Runs in GlobalScope's default dispatcher, so method and onComplete run off the main thread.
     * With times of 0 or less, method never runs and onComplete runs immediately.
     */
    private fun doLoop(times: Int, imd:Boolean, delayMillis: Long = 100, method: () -> Unit, onComplete: () -> Unit) {
        GlobalScope.launch {
            var counter = 0
            // This initial value is always replaced inside the loop before delay is called.
            var timed = delayMillis;
            while (counter < times) {
                counter++
                if(counter == 1 && imd){
                    timed = 100
                }else{
                    timed = delayMillis
                }
                delay(timed)
                method()
            }
            onComplete()
        }
    }

    /**
     * Unregisters the Bluetooth session. Call this when the owning screen is finished, since the
     * session was created with that activity.
     */
    fun release(){
        printSession.unregister()
    }

}
