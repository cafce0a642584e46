/*
 * Serializable print-job record: template id, job id, content, type, status and printNum, each
 * nullable and defaulting to null.
 */
package com.kotlin.altaria.data.protocol.print

import java.io.Serializable

class PrintResultInfo(
        var templateId: Int? = null,
        var jobId: Long? = null,
        var content: String? = null,
        var type: Int? = null,
        var status: Int? = null,
        var printNum: Int? = null) : Serializable {
}
