/*
 * Times each OkHttp call and writes a report when a finished call took more than five seconds or
 * when a call failed. Each report goes to Bugly as a caught exception and to a per-day file under
 * the app's external files directory. The callbacks callStart, dnsStart and dnsEnd store
 * timestamps in okHttpEvent, and callEnd or callFailed reads them back.
 */
package com.kotlin.base.data.net

import android.util.Log
import com.kotlin.base.common.BaseApplication
import com.kotlin.base.data.utils.HttpFailException
import com.kotlin.base.data.utils.HttpSlowException
import com.kotlin.base.utils.FileUtils
import com.tencent.bugly.crashreport.CrashReport
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers
import java.io.IOException
import java.net.InetAddress
import java.nio.charset.StandardCharsets
import okhttp3.Call
import okhttp3.EventListener
import okhttp3.Request
import okhttp3.RequestBody
import okio.Buffer
import com.kotlin.base.utils.DateUtils
import java.util.Date

class OkHttpEventListener : EventListener() {

    companion object {
        /**
         * OkHttp asks this factory for a listener once per call, so the timing state in
         * okHttpEvent belongs to a single call.
         */
        val FACTORY = EventListener.Factory { OkHttpEventListener() }
    }

    private val TAG = OkHttpEventListener::class.java.simpleName
    private val okHttpEvent = OKHttpEvent()

    /**
     * Writes the body into a buffer and decodes it with the Content-Type charset, or UTF-8 when
     * the type names none. Returns null when there is no body or no Content-Type.
     */
    private fun getJsonParams(body: RequestBody?): String? {
        if (body != null) {
            val buffer = Buffer()
            body.writeTo(buffer)
            val charset = StandardCharsets.UTF_8
            val contentType = body.contentType()
            return contentType?.charset(charset)
                ?.let { buffer.readString(it) }
        }
        return null
    }

    /**
     * Produces "url:<url>---params:<body>". A null body result is appended as the text "null". If
     * reading the body throws, the exception is printed and the text built so far is returned.
     */
    private fun getRequest(request: Request): String {
        val builder = StringBuilder()
        try {
            builder.append("url:")
                .append(request.url.toString())
                .append("---")
            builder.append("params:")
                .append(getJsonParams(request.body))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return builder.toString()
    }

    /**
     * The yyyy_MM_dd pattern sends all reports from one day to the same file name. The write runs
     * on an RxJava IO thread instead of the OkHttp callback thread.
     */
    private fun saveLog(content: String) {
        val path = BaseApplication.appComponent.getExternalFilesDir(null).toString()
        val dirPath = path + "/XStoreLog"
        val date = Date()
        val time = DateUtils.formatDateWithPattern(date, "yyyy_MM_dd")
        val fileName = "/exception_log_${time}.txt"
        Observable.just(1)
            .observeOn(Schedulers.io())
            .subscribe {
                FileUtils.saveFile(content, fileName, dirPath)
            }
    }

    override fun callEnd(call: Call) {
        super.callEnd(call)
        okHttpEvent.setRequestSuccess(true)
        okHttpEvent.setRequestEndTime(System.currentTimeMillis())
        // Dividing a millisecond difference by 1000.0 gives seconds as a Double. For example, 6500
        // ms gives 6.5, which is reported, while exactly 5000 ms gives 5.0, which is not.
        val dnsCost = (okHttpEvent.getDnsEndTime() - okHttpEvent.getDnsStartTime())/1000.toDouble()
        val requestCost = (okHttpEvent.getRequestEndTime() - okHttpEvent.getRequestStartTime())/1000.toDouble()
        if (requestCost > 5) {
            val content =
                "REQUEST_SLOW:DNS:$dnsCost" +
                        ":CALL:$requestCost" +
                        ":REQUEST:${getRequest(call.request())}"
            CrashReport.postCatchedException(HttpSlowException(content))
            saveLog(content)
        }
    }

    override fun callFailed(call: Call, ioe: IOException) {
        super.callFailed(call, ioe)
        okHttpEvent.setRequestSuccess(false)
        okHttpEvent.setErrorStack(Log.getStackTraceString(ioe))
        // The message embeds the full stack trace that was stored on okHttpEvent just above.
        val content = "REQUEST:${getRequest(call.request())}" +
                "\nEXCEPTION:${okHttpEvent.getErrorStack()}" +
                ":"
        CrashReport.postCatchedException(HttpFailException(content))
        okHttpEvent.getErrorStack()
        saveLog(content)
    }

    override fun callStart(call: Call) {
        super.callStart(call)
        okHttpEvent.setRequestStartTime(System.currentTimeMillis())
    }

    override fun dnsEnd(call: Call, domainName: String, inetAddressList: List<InetAddress>) {
        super.dnsEnd(call, domainName, inetAddressList)
        okHttpEvent.setDnsEndTime(System.currentTimeMillis())
    }

    override fun dnsStart(call: Call, domainName: String) {
        super.dnsStart(call, domainName)
        okHttpEvent.setDnsStartTime(System.currentTimeMillis())
    }

    override fun responseBodyEnd(call: Call, byteCount: Long) {
        super.responseBodyEnd(call, byteCount)
        okHttpEvent.setResponseBodySize(byteCount)
    }
}
