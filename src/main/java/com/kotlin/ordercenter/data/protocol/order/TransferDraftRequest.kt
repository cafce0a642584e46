/*
 * Holds two non-null ids: the draft and the user receiving it.
 */
package com.kotlin.ordercenter.data.protocol.order

data class TransferDraftRequest(val toUserId: Long, val draftId: Long)
