/*
 * Dagger component that injects five login and registration activities from the user, upload and
 * common service modules plus what ActivityComponent exposes.
 */
package com.kotlin.usercenter.injection.component.user

import com.kotlin.base.injection.component.ActivityComponent
import com.kotlin.usercenter.ui.logininfo.login.LoginActivity
import com.kotlin.usercenter.ui.logininfo.regsister.RegisterInfoActivity
import com.kotlin.usercenter.ui.logininfo.verify.PhoneAndEmailLoginActivity
import com.kotlin.usercenter.ui.logininfo.verify.PhoneAndEmailResisterActivity
import com.kotlin.usercenter.ui.logininfo.verify.WxVerifyCodeBindActivity
import di.module.CommonServiceModule
import dagger.Component
import scope.ComponentScope
import app.di.module.UploadServiceModule
import app.di.module.UserServiceModule

/**
 * Of the components shown, only this one lists UploadServiceModule, so its bindings reach these
 * five activities and none of the other activity components.
 */
@ComponentScope
@Component(dependencies = [ActivityComponent::class], modules = [UserServiceModule::class,UploadServiceModule::class,CommonServiceModule::class])
interface UserComponent {

    fun injectRegisterInfoActivity(infoActivity: RegisterInfoActivity)
    fun injectPhoneAndEmailResisterActivity(activity: PhoneAndEmailResisterActivity)
    fun injectLoginActivity(activity: LoginActivity)
    fun injectWxVerifyCodeBindActivity(activity: WxVerifyCodeBindActivity)
    fun injectPhoneAndEmailLoginActivity(activity: PhoneAndEmailLoginActivity)
}
