/*
 * Records the start and end times of OkHttp calls and their DNS lookups, and reports only very
 * long calls, those lasting 35 seconds or more, plus every failed call. Each report is sent to
 * Bugly as HttpSlowException or HttpFailException and also handed to a background write into a
 * per-day log file. Because FACTORY builds one listener per call, the okHttpEvent timestamps are
 * never shared between calls.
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

class OkHttpLongEventListener : EventListener() {

    companion object {
        val FACTORY = EventListener.Factory { OkHttpLongEventListener() }
    }

    private val TAG = OkHttpLongEventListener::class.java.simpleName
    private val okHttpEvent = OKHttpEvent()

    /**
     * Returns the body decoded with its declared charset, or UTF-8 when that type names none.
     * Returns null when the body or its Content-Type is missing.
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
     * Any exception while reading the body is caught and printed, so the returned text always
     * keeps at least the "url:" prefix.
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
     * Everything before the subscribe runs on the caller's thread. Only FileUtils.saveFile runs on
     * Schedulers.io(), and the file name changes once per calendar day.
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
        val dnsCost = (okHttpEvent.getDnsEndTime() - okHttpEvent.getDnsStartTime())/1000.toDouble()
        // Converts milliseconds to seconds. For example, a start of 0 and an end of 35000 give
        // 35.0, which meets the >= 35 test and is reported, while 34999 ms gives 34.999 and is
        // not.
        val requestCost = (okHttpEvent.getRequestEndTime() - okHttpEvent.getRequestStartTime())/1000.toDouble()
        if (requestCost >= 35) {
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
        // The stored trace is read back on the next line and placed at the front of the message,
        // before the request text.
        okHttpEvent.setErrorStack(Log.getStackTraceString(ioe))
        val error = okHttpEvent.getErrorStack()
        val content = "EXCEPTION:${error}" +
                ":REQUEST:${getRequest(call.request())}"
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
