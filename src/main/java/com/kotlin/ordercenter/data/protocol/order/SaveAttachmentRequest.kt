/*
 * Pairs one order id with the list of attachments to save.
 */
package com.kotlin.ordercenter.data.protocol.order

data class SaveAttachmentRequest(val orderId: Long, val attachments: List<UploadAttachment>)
