/*
 * Serializable role with its title, description and granted permission ids.
 */
package com.kotlin.usercenter.data.protocol.staff

import com.kotlin.base.data.utils.BooleanStringType
import java.io.Serializable

/**
 * By default isBoss is the NONE key, isDefault is the TRUE key, and permissionIds starts empty.
 */
data class RoleBean(
    var description: String? = null,
    var isBoss: String? = BooleanStringType.NONE.key,
    var isDefault: String? = BooleanStringType.TRUE.key,
    var permissionIds: ArrayList<Long>? = ArrayList<Long>(),
    var roleId: Long? = null,
    var title: String? = null
) : Serializable
