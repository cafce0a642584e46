/*
 * Singleton access to staff and device endpoints. Unlike the injectable repositories, its methods
 * return Observables typed as payloads rather than BaseResp. deviceApi and staffApi are created
 * once when the object first loads and are reused, while getStaffSetting and saveStaffSetting
 * build a new StaffApi on each call. Every method ends with applySchedulers, so subscribers get
 * whatever threading that extension sets without adding their own.
 */
package com.kotlin.usercenter.data.respository

import app.api3.DeviceApi
import app.api3.StaffApi
import com.kotlin.base.data.net.RetrofitFactory
import com.kotlin.base.ext.applySchedulers
import com.kotlin.usercenter.data.protocol.account.BindServiceRequest
import com.kotlin.usercenter.data.protocol.account.DeviceListResult
import com.kotlin.usercenter.data.protocol.account.UnbindDeviceRequest
import com.kotlin.usercenter.data.protocol.staff.RoleBean
import com.kotlin.usercenter.data.protocol.staff.SaveStaffSettingRequest
import com.kotlin.usercenter.data.protocol.staff.StaffSettingBean
import com.kotlin.usercenter.data.protocol.staff.StaffUserResult

import io.reactivex.rxjava3.core.Observable

/** 客服管理接口统一管理类 */
object StaffManager {

    /**
     * Created during object initialization, so RetrofitFactory.instance must be usable by the
     * first access to StaffManager.
     */
    val deviceApi = RetrofitFactory.instance.create(
        DeviceApi::class.java)

    val staffApi = RetrofitFactory.instance.create(
        StaffApi::class.java)

    /**
     * 客服概览
     */
    fun fetchStaffOverview(): Observable<StaffUserResult> {
        // Calls the same getStaffs endpoint as StaffUserRepository.getStaffOverview, but is typed
        // here as the bare StaffUserResult.
        return staffApi.getStaffs().applySchedulers()
    }

    /** 绑定设备 */
    fun bindService(bindServiceRequest: BindServiceRequest): Observable<Any> {
        return deviceApi.bindDevice(bindServiceRequest).applySchedulers()
    }

    /** 角色列表 */
    fun getRoles(): Observable<List<RoleBean>> {
        return staffApi.getRoles().applySchedulers()
    }

    /** 设备列表 */
    fun getDeviceList(): Observable<DeviceListResult> {
        return deviceApi.getDeviceList().applySchedulers()
    }

    /**
     * Creates its own StaffApi instead of reusing staffApi. The request and the scheduling match
     * the other methods.
     */
    fun getStaffSetting(staffId: Long): Observable<StaffSettingBean> {
        return RetrofitFactory.instance.create(
            StaffApi::class.java).getStaffSetting(staffId).applySchedulers()
    }

    fun saveStaffSetting(saveStaffSettingRequest: SaveStaffSettingRequest): Observable<Any> {
        return RetrofitFactory.instance.create(
            StaffApi::class.java).saveStaffSetting(saveStaffSettingRequest).applySchedulers()
    }

    //解绑设备
    fun unbindDevice(unbindDeviceRequest: UnbindDeviceRequest): Observable<Any> {
        // Unbinding goes through the cached deviceApi, just like bindService, so both use the one
        // service instance.
        return deviceApi.unbindDevice(unbindDeviceRequest).applySchedulers()
    }
}
