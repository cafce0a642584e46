/*
 * Event that carries a client list request and an optional source tag for client filtering.
 */
package com.kotlin.elritor.data.protocol.bus

import com.kotlin.base.data.bus.BaseEvent
import com.kotlin.elritor.data.protocol.client.ClientListReq
import java.io.Serializable

class ClientFilterEvent(var clientListReq:ClientListReq,var from:String? = null):BaseEvent(), Serializable{
}
