/*
 * Counts of clients overall, logged in and not logged in.
 */
package com.kotlin.marketing.data.protocol.company

import java.io.Serializable

data class Total(
        val clients: Int? = null,
        val logins: Int? = null,
        val unLogins: Int? = null
): Serializable
