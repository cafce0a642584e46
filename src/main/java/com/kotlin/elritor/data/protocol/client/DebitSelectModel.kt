/*
 * Mutable holder pairing an amount with the ids of selected debits.
 */
package com.kotlin.elritor.data.protocol.client

/**
 * Starts at amount 0.0 with an empty, non-null id list, so callers can append without creating
 * one.
 */
data class DebitSelectModel(
    var mAmount: Double = 0.0,
    var selectDebitIds: ArrayList<String>? = ArrayList()
)
