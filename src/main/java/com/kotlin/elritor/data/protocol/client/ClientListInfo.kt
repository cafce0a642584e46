/*
 * Holds one page of clients together with the total count the list reports.
 */
package com.kotlin.elritor.data.protocol.client

import java.io.Serializable

data class ClientListInfo(var clients:MutableList<Client>? = null,var total:Int? = null):Serializable{
}
