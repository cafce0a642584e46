/*
 * Carries a required success flag plus optional error text, null by default.
 */
package com.kotlin.marketing.data.protocol.client

data class TracketImageCompleteEvent(
    var success:Boolean,
    var errorText:String?=null
)
