/*
 * Wraps a single nullable title, which defaults to null when absent.
 */
package com.kotlin.base.data.protocol.user

data class Region(
    val title: String? = null
)
