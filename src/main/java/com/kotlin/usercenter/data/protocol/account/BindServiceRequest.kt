/*
 * Holds one required, non-null device code; as a data class it compares by value.
 */
package com.kotlin.usercenter.data.protocol.account

data class BindServiceRequest(
    var deviceCode: String
)
