/*
 * Declares a multipart print-job upload that returns an untyped Observable<Any>.
 */
package com.kotlin.business.service

import io.reactivex.rxjava3.core.Observable
import java.util.HashMap
import okhttp3.MultipartBody
import okhttp3.RequestBody

interface PrinterJobService {
    companion object PrinterJobServiceCompanion{
        /**
         * An absolute URL, unlike the relative paths in the other services.
         */
        const val printJobUrl = "https://cloud-api.wisiyilink.com/api/printer/job"
    }

    fun createPrintJob(
        partMap: HashMap<String, RequestBody>,
        file: MultipartBody.Part
    ): Observable<Any>
}
