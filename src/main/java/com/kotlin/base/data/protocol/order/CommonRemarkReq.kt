/*
 * Request wrapper carrying one optional remark string, which is null by default.
 */
package com.kotlin.base.data.protocol.order

data class CommonRemarkReq(var remark: String? = null)
