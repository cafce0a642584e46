package com.kotlin.usercenter.service

import com.kotlin.usercenter.data.protocol.staff.CommonStaffResp
import com.kotlin.usercenter.data.protocol.staff.CreateStaffResp
import com.kotlin.usercenter.data.protocol.staff.PermissionBean
import com.kotlin.usercenter.data.protocol.staff.RoleBean
import com.kotlin.usercenter.data.protocol.staff.RoleBeanReq
import com.kotlin.usercenter.data.protocol.staff.RoleBeanResp
import com.kotlin.usercenter.data.protocol.staff.StaffUserBean
import com.kotlin.usercenter.data.protocol.staff.StaffUserBeanReq
import com.kotlin.usercenter.data.protocol.staff.StaffUserResult
import io.reactivex.rxjava3.core.g0_2

/**
 * All paths are relative strings that the implementation must resolve against a host.
 */
interface StaffService {
    /**
     * The same staffId must also fill "{staffId}" in staffById, or the request targets the wrong
     * path.
     */
    fun updateStaff(staffId: Long, staffUserBeanReq: StaffUserBeanReq): g0_2<CommonStaffResp>

    /**
     * A Map keeps one value per key, so a query key cannot be repeated through params.
     */
    fun getStaffList(path: String, params: Map<String, String>): g0_2<List<StaffUserBean>>

    fun getPermissions(): g0_2<List<PermissionBean>>

    fun postRole(rolebBeanReq: RoleBeanReq): g0_2<RoleBeanResp>

    fun updateRole(roleId: Long, rolebBeanReq: RoleBeanReq): g0_2<RoleBeanResp>

    fun createStaff(staffUserBeanReq: StaffUserBeanReq): g0_2<CreateStaffResp>

    fun getStaffResult(): g0_2<StaffUserResult>

    fun getRoles(): g0_2<List<RoleBean>>

    fun getRole(roleId: Long): g0_2<RoleBeanResp>

    fun getStaff(id: Long): g0_2<StaffUserBean>

    companion object {
        const val baseUrl: String = "web/ucenter-srv/"
        const val staffNames: String = baseUrl + "v0/staff/names"
        const val staffs: String = baseUrl + "v0/staff/staffs"
        const val createStaff: String = baseUrl + "v0/staff/create"
        // Uses a different path from staffDetail below, although both take a staffId.
        const val staffById: String = baseUrl + "v0/staff/staff/{staffId}"
        const val roles: String = baseUrl + "v0/staff/roles"
        const val createRole: String = baseUrl + "v0/staff/roleCreate"
        const val roleById: String = baseUrl + "v0/staff/role/{roleId}"
        // Holds the same string as roleById; changing one does not change the other.
        const val updateRoleUrl: String = baseUrl + "v0/staff/role/{roleId}"
        // Expands to "web/ucenter-srv/v0/staff/permissions".
        const val permissions: String = baseUrl + "v0/staff/permissions"
        const val staffDetail: String = baseUrl + "v0/staff/get/{staffId}"
    }
}
