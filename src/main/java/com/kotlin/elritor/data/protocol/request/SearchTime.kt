/*
 * Mutable start and end strings describing a time range.
 */
package com.kotlin.elritor.data.protocol.request

/**
 * Both bounds start null and can be set independently.
 */
class SearchTime {
    var startedAt: String? = null
    var endedAt: String? = null
}
