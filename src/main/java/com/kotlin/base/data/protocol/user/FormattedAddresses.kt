/*
 * Data record holding two nullable address strings, recommend and rough, both null by default.
 */
package com.kotlin.base.data.protocol.user

data class FormattedAddresses(
    val recommend: String? = null,
    val rough: String? = null
)
