/*
 * Builds an independent ClientListReq so that changing its fields leaves the source request
 * untouched.
 */
package com.kotlin.elritor.data.protocol.client

/**
 * Assigns all twelve constructor properties to a new instance. The data-class equals therefore
 * reports the copy equal to the original.
 */
fun ClientListReq.copyDeep():ClientListReq{
    val clientListReq = ClientListReq()
    clientListReq.createAtMin = createAtMin
    clientListReq.createAtMax = createAtMax
    clientListReq.tagId = tagId
    clientListReq.status = status
    clientListReq.source = source
    clientListReq.staffId = staffId
    clientListReq.orderBy = orderBy
    clientListReq.sort = sort
    clientListReq.keyword = keyword
    clientListReq.page = page
    clientListReq.limit = limit
    clientListReq.quickTimeTagId = quickTimeTagId
    return clientListReq
}
