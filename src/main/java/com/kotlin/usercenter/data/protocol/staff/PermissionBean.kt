/*
 * Serializable permission tree node: children nest sub-permissions, and the Boolean flags hold a
 * parent's selection state, including whether some or all children are selected.
 */
package com.kotlin.usercenter.data.protocol.staff

import java.io.Serializable

data class PermissionBean(
    var children: MutableList<PermissionBean>? = null,
    var isCategory: String? = null,
    var permissionId: Long? = null,
    var slug: String? = null,
    var title: String? = null,
    var currentSelect: Boolean = false,
    var isCurrentOperate: Boolean = false,//内部判断是否需要操作,如父权限操作时,不操作子权限
    var selectPartChildren: Boolean = false,//当前 parent 是否是部分子权限选中
    var selectAllChildren: Boolean = false//当前 parent 是否是全部子权限选中
) : Serializable
