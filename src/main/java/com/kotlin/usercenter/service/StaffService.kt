/*
 * Declares the staff and role calls as RxJava Observables, with relative endpoint paths as
 * compile-time constants on the same base as the account and company services. Roles are created,
 * updated, listed and deleted. Staff members are created, updated, listed and fetched by id.
 */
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
import io.reactivex.rxjava3.core.Observable

interface StaffService {
    fun updateStaff(staffId: Long, staffUserBeanReq: StaffUserBeanReq): Observable<CommonStaffResp>

    /**
     * The caller supplies both the path and the parameter map, so the same call can reach any list
     * endpoint that returns StaffUserBean items.
     */
    fun getStaffList(path: String, params: Map<String, String>): Observable<List<StaffUserBean>>

    fun getPermissions(): Observable<List<PermissionBean>>

    fun postRole(rolebBeanReq: RoleBeanReq): Observable<RoleBeanResp>

    fun updateRole(roleId: Long, rolebBeanReq: RoleBeanReq): Observable<RoleBeanResp>

    fun createStaff(staffUserBeanReq: StaffUserBeanReq): Observable<CreateStaffResp>

    fun getStaffResult(): Observable<StaffUserResult>

    fun getRoles(): Observable<List<RoleBean>>

    fun deleteRole(roleId: Long): Observable<RoleBeanResp>

    fun getStaff(id: Long): Observable<StaffUserBean>

    companion object {
        const val baseUrl: String = "web/ucenter-srv/"
        const val staffNames: String = baseUrl + "v0/staff/names"
        const val staffs: String = baseUrl + "v0/staff/staffs"
        const val createStaff: String = baseUrl + "v0/staff/create"
        const val staffById: String = baseUrl + "v0/staff/staff/{staffId}"
        const val roles: String = baseUrl + "v0/staff/roles"
        const val createRole: String = baseUrl + "v0/staff/roleCreate"
        // roleById and updateRoleUrl expand to the same string,
        // web/ucenter-srv/v0/staff/role/{roleId}, so the path alone does not tell a read from an
        // update.
        const val roleById: String = baseUrl + "v0/staff/role/{roleId}"
        const val updateRoleUrl: String = baseUrl + "v0/staff/role/{roleId}"
        const val permissions: String = baseUrl + "v0/staff/permissions"
        // Differs from staffById: both take a {staffId} placeholder, but this one ends in
        // get/{staffId} and that one in staff/{staffId}.
        const val staffDetail: String = baseUrl + "v0/staff/get/{staffId}"
    }
}
