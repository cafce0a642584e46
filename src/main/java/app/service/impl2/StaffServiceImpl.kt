/*
 * Implements StaffService for staff users, roles and permissions by forwarding each call to
 * StaffUserRepository and returning its Observable wrapped by applySchedulers. Reads cover the
 * staff list, a single staff member, the overview, roles and permissions. Writes create or update
 * staff and create, update or delete roles. Nothing is cached or changed between the caller and
 * the repository.
 */
package app.service.impl2

import com.kotlin.usercenter.data.protocol.staff.CommonStaffResp
import com.kotlin.usercenter.data.protocol.staff.CreateStaffResp
import com.kotlin.usercenter.data.protocol.staff.PermissionBean
import com.kotlin.usercenter.data.protocol.staff.RoleBean
import com.kotlin.usercenter.data.protocol.staff.RoleBeanReq
import com.kotlin.usercenter.data.protocol.staff.RoleBeanResp
import com.kotlin.usercenter.data.protocol.staff.StaffUserBean
import com.kotlin.usercenter.data.protocol.staff.StaffUserBeanReq
import com.kotlin.usercenter.data.protocol.staff.StaffUserResult
import com.kotlin.usercenter.data.respository.StaffUserRepository
import com.kotlin.usercenter.service.StaffService
import com.kotlin.base.ext.applySchedulers
import io.reactivex.rxjava3.core.Observable
import javax.inject.Inject

class StaffServiceImpl @Inject constructor() : StaffService {

    /**
     * Injected by Dagger after construction; it is unset on an instance not built by the graph,
     * and using it then throws.
     */
    @Inject
    lateinit var repository: StaffUserRepository




    /**
     * path and params reach queryStaffUsers as given; this layer neither validates nor copies the
     * map.
     */
    override fun getStaffList(
        path:String, params: Map<String, String>
    ): Observable<List<StaffUserBean>> {
        return repository.queryStaffUsers(path, params).applySchedulers()
    }

    override fun getStaff(id:Long): Observable<StaffUserBean> {
        return repository.getStaffUser(id).applySchedulers()
    }

    /**
     * Creation answers with CreateStaffResp, while updateStaff answers with CommonStaffResp, so
     * callers handle two result types.
     */
    override fun createStaff(staffUserBeanReq: StaffUserBeanReq): Observable<CreateStaffResp> {
        return repository.createStaff(staffUserBeanReq).applySchedulers()
    }

    override fun updateStaff(staffId:Long,staffUserBeanReq: StaffUserBeanReq): Observable<CommonStaffResp> {
        return repository.updateStaff(staffId,staffUserBeanReq).applySchedulers()
    }


    override fun getRoles(): Observable<List<RoleBean>> {
        return repository.getRoles().applySchedulers()
    }

    override fun getPermissions(): Observable<List<PermissionBean>> {
        return repository.getPermissions().applySchedulers()
    }

    override fun deleteRole(roleId:Long): Observable<RoleBeanResp> {
        return repository.deleteRole(roleId).applySchedulers()
    }

    /**
     * Delegates to getStaffOverview; only the name differs between the two layers.
     */
    override fun getStaffResult(): Observable<StaffUserResult> {
        return repository.getStaffOverview().applySchedulers()
    }

    override fun updateRole(
            roleId:Long,
            rolebBeanReq: RoleBeanReq
    ): Observable<RoleBeanResp> {
        return repository.updateRole(roleId,rolebBeanReq).applySchedulers()
    }


    /**
     * Role creation goes to createRole; updateRole, deleteRole and this call all answer with
     * RoleBeanResp.
     */
    override fun postRole(rolebBeanReq: RoleBeanReq): Observable<RoleBeanResp> {
        return repository.createRole(rolebBeanReq).applySchedulers()
    }
}
