/*
 * Upload state given as a ResultType, with optional progress, typed result or error code.
 */
package com.kotlin.base.data.protocol.upload

import com.kotlin.base.data.utils.ResultType

data class UploadResult<T>(
        var type : ResultType,
        var process : Int? = null,
        var result : T? = null,
        var errorCode : String? = null
)
