/*
 * Pairs an attachment's URL with its file name; either may be null.
 */
package com.kotlin.ordercenter.data.protocol.order

data class UploadAttachment(var attachmentUrl: String?, var filename: String?)
