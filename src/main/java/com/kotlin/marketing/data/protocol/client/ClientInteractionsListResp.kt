/*
 * Response mapping string keys to ClientInteractionBean values; the map may be null.
 */
package com.kotlin.marketing.data.protocol.client

import java.io.Serializable
import java.util.HashMap

data class ClientInteractionsListResp(
        var clients: HashMap<String, ClientInteractionBean>? = null
) : Serializable
