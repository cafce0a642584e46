/*
 * Dagger component that injects the three verification activities using only ManagerServiceModule,
 * CommonServiceModule and ActivityComponent. Any binding those activities request must come from
 * one of these three sources.
 */
package com.kotlin.usercenter.injection.component.verified

import app.service.di.ManagerServiceModule
import com.kotlin.base.injection.component.ActivityComponent
import com.kotlin.usercenter.ui.verified.VerifiedOcrActivity
import com.kotlin.usercenter.ui.verified.VerifiedResultActivity
import com.kotlin.usercenter.ui.verified.VerifiedSubmitActivity
import di.module.CommonServiceModule
import dagger.Component
import scope.ComponentScope

/**
 * Scoped objects live as long as the component instance, so they are shared only among activities
 * injected through that same instance.
 */
@ComponentScope
@Component(dependencies = [ActivityComponent::class], modules = [ManagerServiceModule::class,CommonServiceModule::class])
interface VerifiedComponent {

    //实名认证 OCR 识别
    fun injectVerifiedOcrActivity(verifiedOcrUploadActivity: VerifiedOcrActivity)


    //提交识别信息
    fun injectVerifiedSubmitActivity(verifiedOcrResultSubmitActivity: VerifiedSubmitActivity)


    //查看认证结果
    fun injectVerifiedResultActivity(verifiedOcrUploadActivity: VerifiedResultActivity)
}
