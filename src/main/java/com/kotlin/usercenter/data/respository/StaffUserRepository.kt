/*
 * Wraps StaffApi for staff members, roles and permissions. Each method makes a new service via
 * RetrofitFactory.instance and returns that call's Observable of BaseResp unchanged. Unlike
 * StaffManager, no threading is applied, so callers must pick schedulers before subscribing.
 * Creating and updating are separate calls, and updates are keyed by the staff or role id passed
 * first.
 */
package com.kotlin.usercenter.data.respository

import app.api3.StaffApi
import com.kotlin.base.data.net.RetrofitFactory
import com.kotlin.base.data.protocol.BaseResp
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

import javax.inject.Inject

class StaffUserRepository @Inject constructor() {


    /**
     * path and params go straight to queryStaffUsers, so which staff come back depends on the path
     * and the keys the caller puts in params.
     */
    fun queryStaffUsers(
        path: String,
        params: Map<String, String>
    ): Observable<BaseResp<List<StaffUserBean>>> {
        return RetrofitFactory.instance.create(StaffApi::class.java)
            .queryStaffUsers(path , params)
    }



    /**
     * Hits the StaffApi.getStaffs endpoint that StaffManager.fetchStaffOverview also uses, but
     * without schedulers and typed with the BaseResp wrapper.
     */
    fun getStaffOverview(): Observable<BaseResp<StaffUserResult>> {
        return RetrofitFactory.instance.create(StaffApi::class.java)
            .getStaffs()
    }

    fun createRole(rolebBeanReq: RoleBeanReq): Observable<BaseResp<RoleBeanResp>> {
        return RetrofitFactory.instance.create(StaffApi::class.java)
            .createRole(rolebBeanReq)
    }

    /**
     * roleId picks the role to change, and the same RoleBeanReq shape as createRole carries the
     * new values.
     */
    fun updateRole(
        roleId: Long,
        rolebBeanReq: RoleBeanReq
    ): Observable<BaseResp<RoleBeanResp>> {
        return RetrofitFactory.instance.create(StaffApi::class.java)
            .updateRole(roleId, rolebBeanReq)
    }

    fun createStaff(staffUserBeanReq: StaffUserBeanReq): Observable<BaseResp<CreateStaffResp>> {
        return RetrofitFactory.instance.create(StaffApi::class.java)
            .createStaff(staffUserBeanReq)
    }

    /**
     * updateStaff replies with CommonStaffResp, while createStaff replies with CreateStaffResp, so
     * the two results have different types.
     */
    fun updateStaff(
        staffId: Long,
        staffUserBeanReq: StaffUserBeanReq
    ): Observable<BaseResp<CommonStaffResp>> {
        return RetrofitFactory.instance.create(StaffApi::class.java)
            .updateStaff(staffId, staffUserBeanReq)
    }

    /**
     * Returns the same RoleBeanResp type as createRole and updateRole.
     */
    fun deleteRole(roleId: Long): Observable<BaseResp<RoleBeanResp>> {
        return RetrofitFactory.instance.create(StaffApi::class.java)
            .deleteRole(roleId)
    }

    fun getPermissions(): Observable<BaseResp<List<PermissionBean>>> {
        return RetrofitFactory.instance.create(StaffApi::class.java)
            .getPermissions()
    }

    fun getRoles(): Observable<BaseResp<List<RoleBean>>> {
        return RetrofitFactory.instance.create(StaffApi::class.java)
            .getRoles()
    }

    /**
     * id is passed to StaffApi.getStaff to fetch a single member, while queryStaffUsers returns a
     * list.
     */
    fun getStaffUser(id: Long): Observable<BaseResp<StaffUserBean>> {
        return RetrofitFactory.instance.create(StaffApi::class.java)
            .getStaff(id)
    }
}
