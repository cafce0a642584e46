/*
 * Role id plus a result flag that defaults to false.
 */
package com.kotlin.usercenter.data.protocol.staff

data class RoleBeanResp(
    var roleId: Long? = null,
    var result: Boolean? = false
)
