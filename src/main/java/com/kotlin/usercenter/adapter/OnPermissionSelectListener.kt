/*
 * Callback contract for permission lists: reports a tapped permission, which may be null, and
 * whether some or all items are now selected.
 */
package com.kotlin.usercenter.adapter

import com.kotlin.usercenter.data.protocol.staff.PermissionBean

interface OnPermissionSelectListener {
    fun onPermissionClick(item: PermissionBean?)
    fun onSelectChanged(partSelect: Boolean, allSelect: Boolean)
}
