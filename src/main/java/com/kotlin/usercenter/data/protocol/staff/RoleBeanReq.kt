/*
 * Role title and permission ids to send; both default to null.
 */
package com.kotlin.usercenter.data.protocol.staff

data class RoleBeanReq(
    var permissionIds: ArrayList<Long>? = null,
    var title: String? = null
)
