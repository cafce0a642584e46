/*
 * Carries a nullable list of Client and a nullable total count.
 */
package com.kotlin.suppliercenter.data.protocol.client

import java.io.Serializable

data class ClientListInfo(
    var suppliers: List<Client>? = null,
    var total: Int? = null
):Serializable
