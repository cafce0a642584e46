/*
 * Implements PrinterJobService by handing the multipart form fields and file part straight to the
 * field-injected FileUploadRepository; injection must set repository before createPrintJob runs,
 * or lateinit access throws.
 */
package com.nk.mytest.service.impl

import com.kotlin.business.respository.FileUploadRepository
import com.kotlin.business.service.PrinterJobService
import io.reactivex.rxjava3.core.Observable
import java.util.HashMap
import javax.inject.Inject
import okhttp3.MultipartBody
import okhttp3.RequestBody

class MultipartUploadServiceImpl @Inject constructor() :PrinterJobService{
   @Inject
   lateinit var repository: FileUploadRepository
    override fun createPrintJob(
        partMap: HashMap<String, RequestBody>,
        file: MultipartBody.Part
    ): Observable<Any> {
        return repository.uploadFile(partMap,file)
    }
}
