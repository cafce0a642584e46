/*
 * Lets the client list ask an outside party for interaction data for a batch of clients.
 */
package com.kotlin.marketing.ui.client

import com.kotlin.marketing.data.protocol.client.ClientInteractionsListReq

interface ClientInteractionRequester {
    fun requestInteractions(req: ClientInteractionsListReq)
}
