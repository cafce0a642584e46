/*
 * Uploads a print job through PrinterApi as multipart: text parts from partMap plus one file part.
 */
package com.kotlin.business.respository

import com.kotlin.base.data.net.RetrofitFactory
import io.reactivex.rxjava3.core.Observable
import java.util.HashMap
import javax.inject.Inject
import app.network.api.PrinterApi
import okhttp3.MultipartBody
import okhttp3.RequestBody

class FileUploadRepository @Inject constructor() {

    fun uploadFile(partMap: HashMap<String, RequestBody>, file: MultipartBody.Part): Observable<Any> {
        // Builds the API proxy on every call and applies no schedulers, so the caller picks the
        // threads.
        return RetrofitFactory.instance.create(PrinterApi::class.java)
            .uploadPrintJob(partMap, file)
    }
}
