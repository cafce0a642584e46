/*
 * Sends a cloud print job. buildPrintParams turns the printer and page settings into multipart
 * text parts. printTestPage adds a file part to those parts and submits them through the injected
 * PrinterJobService. The reply goes to a local BaseObserver tied to the presenter's view and
 * lifecycleProvider, which logs both the success value and any error message under the
 * "cloudPrint" tag. cloudService is a lateinit injected field, so injection must finish before
 * printTestPage runs.
 */
package com.kotlin.business.ui.present

import android.os.Environment
import views.CloudPrintView
import com.kotlin.base.ext.subscribeWithLifecycle
import com.kotlin.base.presenter.BasePresenter
import com.kotlin.base.rx.BaseObserver
import com.kotlin.base.utils.LogUtils
import com.kotlin.business.service.PrinterJobService
import com.kotlin.business.ui.MultipartHelper
import javax.inject.Inject
import okhttp3.RequestBody

class CloudPrintPresenter @Inject constructor():BasePresenter<CloudPrintView>() {
    @Inject
    lateinit var cloudService: PrinterJobService

    /**
     * Each call builds a new map whose keys are form field names. putText adds one entry per
     * field, and in a HashMap a repeated key replaces the earlier value.
     */
    fun buildPrintParams():HashMap<String, RequestBody>{
        val params = HashMap<String, RequestBody>()
        MultipartHelper.MultipartFactory.let {
            it.putText(params, "deviceId", "YOUR_DEVICE_ID")  // 设备号
            it.putText(params, "deviceKey", "YOUR_DEVICE_KEY") // 设备 key
            it.putText(params, "devicePort", "2") // 设备端口号
            it.putText(params, "printerModel", "XP-58C") // 打印机型号名称
            // A new value is drawn on every call, from 0 to 100 inclusive.
            it.putText(params, "jobId", (0..100).random().toString())  // 打印任务 ID
            it.putText(params, "dmPaperSize", "257") // 纸张大小
            it.putText(params, "dmOrientation", "1") // 垂直方向
            it.putText(params, "dmCopies", "1") // 复制
            it.putText(params, "dmDefaultSource", "15") // 纸张来源
            it.putText(params, "dmColor", "1") // 颜色
            it.putText(params, "dmDuplex", "1") // 双工模式
            it.putText(params, "dmMediaType", "1") // 纸张类型
            it.putText(params, "jpPageRange", "1") // 页面范围
            it.putText(params, "jpAutoRotate", "0") // 自动旋转
            it.putText(params, "jpAutoScale", "2") // 自动缩放
            it.putText(params, "jpAutoAlign", "0") // 自动对齐
        }
        return params
    }

    fun printTestPage() {
        // The file part is named jobFile and points to test.html in the Download folder under the
        // external storage root.
        val call = cloudService.createPrintJob(buildPrintParams(),
            MultipartHelper.MultipartFactory.createFormPart("jobFile", Environment.getExternalStorageDirectory().path+"/Download/test.html"))
        // The observer is a local class so that it can capture the presenter's view and log the
        // outcome. The view is also passed to BaseObserver, which gets the first call in each
        // override.
        class CloudPrintObserver:BaseObserver<Any>(view){
            override fun onError(e: Throwable) {
                super.onError(e)
                e?.printStackTrace()
                LogUtils.log("cloudPrint", e?.message)
            }
            override fun onNext(t: Any) {
                super.onNext(t)
                LogUtils.log("cloudPrint", t.toString())

            }
        }
        // The subscription is bound to lifecycleProvider, so the request's lifetime follows the
        // screen's lifecycle.
        call.subscribeWithLifecycle(CloudPrintObserver(), lifecycleProvider)
    }
}
