/*
 * Serializable holder pairing a jobId with an errType, both nullable and null by default.
 */
package com.kotlin.base.data.protocol

import java.io.Serializable

class TagPrintResultInfo(
    var jobId: Long? = null,
    var errType: Int? = null,
) : Serializable {

}
