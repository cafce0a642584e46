/*
 * Dagger component that performs members injection for three account-area activities. It resolves
 * their dependencies from the account, user and common service modules plus what ActivityComponent
 * exposes, and each activity calls its own inject method.
 */
package com.kotlin.usercenter.injection.component.account

import com.kotlin.base.injection.component.ActivityComponent
import com.kotlin.usercenter.ui.account.activity.BindPhoneAndEmailActivity
import com.kotlin.usercenter.ui.account.activity.UserAccountInfoActivity
import com.kotlin.usercenter.ui.account.invite.InviteRegisiterActivity
import di.module.CommonServiceModule
import dagger.Component
import scope.ComponentScope
import app.di.module.AccountServiceModule
import app.di.module.UserServiceModule

/**
 * Scoped bindings are shared across these activities only when they are injected through the same
 * component instance.
 */
@ComponentScope
@Component(dependencies = [ActivityComponent::class], modules = [AccountServiceModule::class,UserServiceModule::class,CommonServiceModule::class])
interface AccountComponent {
    fun injectUserAccountInfoActivity(userAccountInfoActivity: UserAccountInfoActivity)

    fun injectInviteRegisterActivity(inviteRegisiterActivity: InviteRegisiterActivity)

    fun injectBindPhoneAndEmailActivity(bindPhoneAndEmailActivity: BindPhoneAndEmailActivity)
}
