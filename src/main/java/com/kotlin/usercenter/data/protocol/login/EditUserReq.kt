/*
 * Carries icon, name, gender and sign, all required non-null strings.
 */
package com.kotlin.usercenter.data.protocol.login

data class EditUserReq(
    val userIcon: String,
    val userName: String,
    val gender: String,
    val sign: String
)
