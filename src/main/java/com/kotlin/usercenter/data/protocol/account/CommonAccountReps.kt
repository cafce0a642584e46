/*
 * Each of the four fields is nullable and defaults to null, and customData accepts any type.
 */
package com.kotlin.usercenter.data.protocol.account

class CommonAccountReps(
    var result:Boolean? =null,
    var message:String? =null,
    var token:String? =null,
    var customData: Any? =null
)
