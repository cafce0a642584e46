/*
 * Wraps one image string for a request, null unless set.
 */
package com.kotlin.business.data.verified

data class OcrReq(var image: String? = null)
