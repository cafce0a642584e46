/*
 * Builds OkHttp multipart request pieces, all tagged with the multipart/form-data media type: a
 * form-data part that wraps a file read from a path, and plain-text bodies. putText turns a string
 * into such a body and passes it to putPart, which stores it in the caller's map.
 */
package com.kotlin.business.ui

import android.text.TextUtils

import java.io.File

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody

class MultipartHelper {
    companion object MultipartFactory {
        const val CONTENT_TYPE = "multipart/form-data"
        fun createFormPart(partName: String, fileUrl: String): MultipartBody.Part {
            val file = File(fileUrl)
            val imageBody = RequestBody.create(CONTENT_TYPE.toMediaTypeOrNull(), file)
            return MultipartBody.Part.createFormData(partName, file.name, imageBody)
        }

        fun createTextBody(descriptionString: String): RequestBody {
            return RequestBody.create(CONTENT_TYPE.toMediaTypeOrNull(), descriptionString)
        }

        fun putText(map: MutableMap<String, RequestBody>, key: String, value: String) {
            putPart(map, key, createTextBody(value))
        }

        fun putPart(map: MutableMap<String, RequestBody>, key: String, body: RequestBody) {
            // An empty key is skipped without error, while a repeated key replaces the body stored
            // before it.
            if (!TextUtils.isEmpty(key)) {
                map.put(key, body)
            }
        }
    }
}
