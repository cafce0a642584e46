/*
 * Measures OkHttp calls for photo traffic the same way as the other listeners, but reports only to
 * the local log file and never to Bugly. A call that ends after 30 seconds or more, or any failed
 * call, produces one text entry. That entry holds the DNS and total times or the stack trace, plus
 * the URL and body. The callStart and dns callbacks must fire before callEnd so that okHttpEvent
 * holds real timestamps.
 */
package com.kotlin.base.data.net

import android.util.Log
import com.kotlin.base.common.BaseApplication
import com.kotlin.base.utils.FileUtils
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

class OkHttpPhotoEventListener : EventListener() {

    companion object {
        val FACTORY = EventListener.Factory { OkHttpPhotoEventListener() }
    }

    private val TAG = OkHttpPhotoEventListener::class.java.simpleName
    private val okHttpEvent = OKHttpEvent()

    /**
     * Decodes the request body with the charset from its Content-Type, defaulting to UTF-8.
     * Returns null when there is no body or no Content-Type.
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
     * If the body cannot be read, the exception is printed and the partial "url:...---params:"
     * text is still returned.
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
     * All entries for a given day share one file name built from the yyyy_MM_dd pattern. The
     * actual write is moved onto an RxJava IO thread.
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
        // Seconds as a Double. For example, 30000 ms gives 30.0, which meets the >= 30 threshold,
        // while 29500 ms gives 29.5 and is skipped.
        val requestCost = (okHttpEvent.getRequestEndTime() - okHttpEvent.getRequestStartTime())/1000.toDouble()
        if (requestCost >= 30) {
            val content =
                "REQUEST_SLOW:DNS:$dnsCost" +
                        ":CALL:$requestCost" +
                        ":REQUEST:${getRequest(call.request())}"
            // Slow calls here are only written to the file, unlike the other listeners, which also
            // post them to Bugly.
            saveLog(content)
        }
    }

    override fun callFailed(call: Call, ioe: IOException) {
        super.callFailed(call, ioe)
        okHttpEvent.setRequestSuccess(false)
        okHttpEvent.setErrorStack(Log.getStackTraceString(ioe))
        val error = okHttpEvent.getErrorStack()
        // Places the stack trace first and the request URL and body after it.
        val content = "EXCEPTION:${error}" +
                ":REQUEST:${getRequest(call.request())}"
        "content==\n error==" + okHttpEvent.getErrorStack()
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
