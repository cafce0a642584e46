/*
 * Carries a paging cursor and a flag for whether more results follow.
 */
package com.zenvidex.xstore.talrinor.home.data.network.response

data class Page(
    val endCursor: String,
    val hasNextPage: Boolean
)
