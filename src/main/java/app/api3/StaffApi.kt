/*
 * Retrofit declarations for staff members, roles, permissions and per-staff settings, each
 * returning an RxJava Observable of a BaseResp envelope. Create and update share the
 * StaffUserBeanReq and RoleBeanReq payloads. Updates put the numeric id in the path and are sent
 * by POST. Staff and role endpoints sit under the user-center service, while the settings pair
 * sits under the config service.
 */
package app.api3

import com.kotlin.base.data.protocol.BaseResp
import com.kotlin.usercenter.data.protocol.staff.CommonStaffResp
import com.kotlin.usercenter.data.protocol.staff.CreateStaffResp
import com.kotlin.usercenter.data.protocol.staff.PermissionBean
import com.kotlin.usercenter.data.protocol.staff.RoleBean
import com.kotlin.usercenter.data.protocol.staff.RoleBeanReq
import com.kotlin.usercenter.data.protocol.staff.RoleBeanResp
import com.kotlin.usercenter.data.protocol.staff.SaveStaffSettingRequest
import com.kotlin.usercenter.data.protocol.staff.StaffSettingBean
import com.kotlin.usercenter.data.protocol.staff.StaffUserBean
import com.kotlin.usercenter.data.protocol.staff.StaffUserBeanReq
import com.kotlin.usercenter.data.protocol.staff.StaffUserResult
import io.reactivex.rxjava3.core.Observable
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.QueryMap
import retrofit2.http.Url

interface StaffApi {
    @POST("web/ucenter-srv/v0/staff/create")
    fun createStaff(@Body staffUserBean: StaffUserBeanReq): Observable<BaseResp<CreateStaffResp>>

    @POST("web/ucenter-srv/v0/staff/roleCreate")
    fun createRole(@Body rolebbean: RoleBeanReq): Observable<BaseResp<RoleBeanResp>>

    /**
     * The only DELETE here: the role id goes into the path and no body is sent.
     */
    @DELETE("web/ucenter-srv/v0/staff/role/{roleId}")
    fun deleteRole(@Path("roleId") roleId: Long): Observable<BaseResp<RoleBeanResp>>

    @GET("web/ucenter-srv/v0/staff/get/{staffId}")
    fun getStaff(@Path("staffId") staffId: Long): Observable<BaseResp<StaffUserBean>>

    @GET("web/ucenter-srv/v0/staff/permissions")
    fun getPermissions(): Observable<BaseResp<List<PermissionBean>>>

    @GET("web/ucenter-srv/v0/staff/roles")
    fun getRoles(): Observable<BaseResp<List<RoleBean>>>

    @GET("web/ucenter-srv/v0/staff/staffs")
    fun getStaffs(): Observable<BaseResp<StaffUserResult>>

    @POST("web/ucenter-srv/v0/staff/staff/{staffId}")
    fun updateStaff(
        @Path("staffId") staffId: Long,
        @Body staffUserBean: StaffUserBeanReq
    ): Observable<BaseResp<CommonStaffResp>>

    @POST("web/ucenter-srv/v0/staff/role/{roleId}")
    fun updateRole(
        @Path("roleId") roleId: Long,
        @Body rolebean: RoleBeanReq
    ): Observable<BaseResp<RoleBeanResp>>

    /**
     * The caller supplies both the address and the query; each map entry becomes one query
     * parameter, so {page=1} appends page=1 to the url.
     */
    @GET
    fun queryStaffUsers(
        @Url url: String,
        @QueryMap metadata: Map<String, String>
    ): Observable<BaseResp<List<StaffUserBean>>>

    /**
     * Read and write share one path and differ by HTTP method: GET passes the staff id as a query
     * parameter, POST sends a request body instead.
     */
    @GET("web/config-srv/v0/staff/setting")
    fun getStaffSetting(@Query("staffId") staffId: Long): Observable<BaseResp<StaffSettingBean>>

    @POST("web/config-srv/v0/staff/setting")
    fun saveStaffSetting(@Body saveStaffSettingRequest: SaveStaffSettingRequest): Observable<BaseResp<Any>>
}
