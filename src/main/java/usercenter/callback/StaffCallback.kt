/*
 * View callback through which staff, role and permission results reach the view, with most methods
 * passing a path string alongside the result.
 */
package usercenter.callback

import app.ui2.BaseView
import com.kotlin.usercenter.data.protocol.staff.CommonStaffResp
import com.kotlin.usercenter.data.protocol.staff.CreateStaffResp
import com.kotlin.usercenter.data.protocol.staff.PermissionBean
import com.kotlin.usercenter.data.protocol.staff.RoleBean
import com.kotlin.usercenter.data.protocol.staff.RoleBeanResp
import com.kotlin.usercenter.data.protocol.staff.StaffUserBean
import com.kotlin.usercenter.data.protocol.staff.StaffUserResult

interface StaffCallback : BaseView{
    /**
     * onStaffUpdated and onStaffCreated have empty default bodies, so implementers override them
     * only when needed; every other method here must be implemented.
     */
    fun onStaffUpdated(data: StaffUserBean) {}
    fun onRoleList(path: String, result: List<RoleBean>)
    fun onPermissionList(path: String, result: List<PermissionBean>)
    fun onStaffList(path: String, result: StaffUserResult)
    fun onRoleDetail(path: String, result: RoleBeanResp)
    fun onStaffResult(path: String, result: CommonStaffResp)
    fun onStaffCreated(path: String, result: CreateStaffResp) {}
}
