/*
 * Holds the filter, sort and paging fields for a client list query.
 */
package com.kotlin.elritor.data.protocol.client

import java.io.Serializable

/**
 * When no arguments are passed, page starts at 1 and limit is 100. Every other field stays null.
 */
data class ClientListReq(
    var createAtMin: String? = null,
    var createAtMax: String? = null,
    var tagId: Long? = null,
    var status: String? = null,
    var source: String? = null,
    var staffId: Long? = null,
    var orderBy: String? = null,
    var sort: String? = null,
    var keyword: String? = null,
    var page: Int = 1,
    var limit: Int? = 100,
    var quickTimeTagId:String? = null
):Serializable{
    companion object{
        /**
         * The result has status "T", orderBy "createdAt" and sort "desc", with page 1 and limit
         * 100.
         */
        fun buldClientListReq():ClientListReq{
            return ClientListReq(status="T",orderBy = "createdAt",sort="desc")
        }
    }
}
