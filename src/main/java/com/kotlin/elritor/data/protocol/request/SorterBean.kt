/*
 * Single-field sort option for order time.
 */
package com.kotlin.elritor.data.protocol.request

/**
 * Mutable, so the sort value can be changed after construction.
 */
data class SorterBean(var orderAtSort: Int)
