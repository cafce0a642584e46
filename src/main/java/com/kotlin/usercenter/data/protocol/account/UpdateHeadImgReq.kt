/*
 * Both fields are nullable with null defaults, so either one may be set on its own.
 */
package com.kotlin.usercenter.data.protocol.account

class UpdateHeadImgReq (

    var headImgUrl: String? = null,
    var name: String? = null
)
