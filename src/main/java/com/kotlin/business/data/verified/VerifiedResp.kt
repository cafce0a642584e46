/*
 * Holds one nullable submission flag, where null differs from false.
 */
package com.kotlin.business.data.verified

data class VerifiedResp(
    var submited: Boolean? = null
)
