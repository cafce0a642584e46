/*
 * Base for staff screens: it builds the Dagger StaffComponent, lets the concrete screen inject
 * itself, and then attaches this activity as the StaffRolePresenter's view. The StaffCallback
 * methods have empty bodies here, so subclasses override only the callbacks they use.
 */
package com.kotlin.usercenter.ui.staff.base

import app.di.module.StaffServiceModule
import com.kotlin.base.ui.activity.BaseMvpActivity
import com.kotlin.usercenter.data.protocol.staff.CommonStaffResp
import com.kotlin.usercenter.data.protocol.staff.PermissionBean
import com.kotlin.usercenter.data.protocol.staff.RoleBean
import com.kotlin.usercenter.data.protocol.staff.RoleBeanResp
import com.kotlin.usercenter.data.protocol.staff.StaffUserResult
import com.kotlin.usercenter.injection.component.staff.StaffComponent
import com.kotlin.usercenter.injection.component.staff.DaggerStaffComponent
import com.kotlin.usercenter.ui.logininfo.presenter.StaffRolePresenter
import usercenter.callback.StaffCallback

abstract class BaseStaffActivity : BaseMvpActivity<StaffRolePresenter>(), StaffCallback {
    override fun injectComponent() {
        // Built from the inherited activityComponent and a new StaffServiceModule, and stored in
        // staffComponent before the subclass receives it.
        staffComponent = DaggerStaffComponent.builder()
            .activityComponent(activityComponent)
            .staffServiceModule(StaffServiceModule())
            .build()
        // Subclass injection runs before presenter is touched on the next line.
        injectComponent(staffComponent)
        presenter.setView(this)
    }

    /**
     * Gets the component built in injectComponent. Implementations should null-check it.
     */
    abstract fun injectComponent(staffComponent: StaffComponent?)

    override fun isNavigationBarDark(): Boolean? {
        return true
    }

    /**
     * Null until injectComponent has run.
     */
    var staffComponent: StaffComponent? = null

    /**
     * The callbacks below are no-op defaults; a result whose callback a subclass does not override
     * is silently dropped.
     */
    override fun onRoleList(path: String, result: List<RoleBean>) {

    }

    override fun onPermissionList(path: String, result: List<PermissionBean>) {
    }

    override fun onStaffList(path: String, result: StaffUserResult) {

    }

    override fun onRoleDetail(path: String, result: RoleBeanResp) {

    }

    override fun onStaffResult(path: String, result: CommonStaffResp) {

    }

}
