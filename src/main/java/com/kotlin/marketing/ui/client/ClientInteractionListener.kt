/*
 * Callback that delivers a fetched client interactions result together with the request path it
 * came from.
 */
package com.kotlin.marketing.ui.client

import com.kotlin.marketing.data.protocol.client.ClientInteractionsListResp

interface ClientInteractionListener {
    fun onInteractionsLoaded(
        path: String,
        result: ClientInteractionsListResp
    )
}
