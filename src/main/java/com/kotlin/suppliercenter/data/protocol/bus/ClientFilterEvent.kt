/*
 * Carries a client list request and an optional source tag, as a serializable base event.
 */
package com.kotlin.suppliercenter.data.protocol.bus

import com.kotlin.base.data.bus.BaseEvent
import com.kotlin.suppliercenter.data.protocol.client.ClientListReq
import java.io.Serializable

class ClientFilterEvent(
        var clientListReq: ClientListReq,
        var from: String? = null
) : BaseEvent(), Serializable
