/*
 * Builds the Dagger SettingComponent for print-setting screens and binds PrintSettingPresenter to
 * this activity as its view. The component combines the base activityComponent with new
 * ClientServiceModule and CommonServiceModule instances. The subclass receives it through
 * injectComponent(mSettingComponent).
 */
package com.kotlin.settingcenter.ui.setting.print

import app.result.ResultView
import com.kotlin.base.ui.activity.BaseMvpActivity
import com.kotlin.altaria.injection.component.DaggerSettingComponent
import com.kotlin.altaria.injection.component.SettingComponent
import com.kotlin.altaria.ui.presenter.setting.PrintSettingPresenter
import di.module.CommonServiceModule
import settings.di.module.ClientServiceModule

abstract class BasePrintSettingMvpActivity : BaseMvpActivity<PrintSettingPresenter>(), ResultView {

    override fun injectComponent() {
        val mSettingComponent = DaggerSettingComponent.builder()
            .activityComponent(activityComponent)
            .clientServiceModule(ClientServiceModule())
            .commonServiceModule(CommonServiceModule())
            .build()

        // Injection must come before setView, since the subclass's injection is what fills
        // presenter.
        injectComponent(mSettingComponent)
        presenter.setView(this)
    }

    /**
     * The subclass injects itself here, and presenter must be filled when this returns.
     */
    abstract fun injectComponent(mSettingComponent: SettingComponent)


    /**
     * Results are ignored at this level unless a subclass overrides this.
     */
    override fun <T> onDataResult(path: String, result: T) {
    }
}
