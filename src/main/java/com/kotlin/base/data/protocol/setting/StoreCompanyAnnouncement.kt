/*
 * Holds a single nullable announcement text, null unless given or assigned.
 */
package com.kotlin.base.data.protocol.setting

data class StoreCompanyAnnouncement(
    var info:String?=null
)
