/*
 * Immutable result wrapping a non-null list of Attachment values.
 */
package com.kotlin.ordercenter.data.protocol.order

data class ListAttachmentResult(
        val attachments: List<Attachment>
)
