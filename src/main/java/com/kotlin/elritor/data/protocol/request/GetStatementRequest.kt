/*
 * Paged statement query model with mutable fields.
 */
package com.kotlin.elritor.data.protocol.request

class GetStatementRequest {
    /**
     * Starts at -1 until a real user id is assigned.
     */
    var userId: Long = -1
    var endCreateAt: String ?=null
    var offset: Int ?= null
    var startCreateAt: String ?=null
    /**
     * Nullable page size that defaults to 10.
     */
    var limit: Int ? = 10
    var orderBy = 1
}
