/*
 * Serializable invite record in which inviteNum starts at 0 while every other field, probation
 * included, defaults to null.
 */
package com.kotlin.base.data.protocol.user

import java.io.Serializable

data class InviteInfoBean(
    var inviteCode: String? = null,
    var inviteNum: Long? = 0,
    var name: String? = null,
    var probation: Long? = null,
    var qrCode: String? = null,
    var url: String? = null
): Serializable
