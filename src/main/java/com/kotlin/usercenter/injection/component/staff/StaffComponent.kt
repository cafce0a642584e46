/*
 * Dagger component that injects the staff and role screens. Unlike the other activity components
 * here, it draws only on the staff and authorization modules plus ActivityComponent, so anything
 * these activities inject must come from one of those.
 */
package com.kotlin.usercenter.injection.component.staff

import app.service.di.AuthorizationServiceModule
import com.kotlin.base.injection.component.ActivityComponent
import com.kotlin.usercenter.ui.staff.activity.RolePermissionSelectActivity
import com.kotlin.usercenter.ui.staff.activity.RoleSelectActivity
import com.kotlin.usercenter.ui.staff.activity.StaffUserInfoEditActivity
import com.kotlin.usercenter.ui.staff.activity.StaffUserInfoListActivity
import com.kotlin.usercenter.ui.staff.activity.StockAuthorChooseActivity
import dagger.Component
import scope.ComponentScope
import app.di.module.StaffServiceModule

@ComponentScope
@Component(dependencies = [ActivityComponent::class], modules = [StaffServiceModule::class,AuthorizationServiceModule::class])
interface StaffComponent {

    /**
     * Each of the five methods sets the injected fields of the instance passed in and returns
     * nothing. The host calls it before using those fields.
     */
    fun injectStockAuthorChooseActivity(act: StockAuthorChooseActivity)

    fun injectRoleSelectActivity(editRoleAuthorityActivity: RoleSelectActivity)

    fun injectStaffUserInfoEditActivity(editStaffUserInfoActivity: StaffUserInfoEditActivity)

    fun injectStaffUserInfoListActivity(staffAuthorityListActivity: StaffUserInfoListActivity)

    fun injectRolePermissionSelectActivity(authoritySelectListActivity: RolePermissionSelectActivity)
}
