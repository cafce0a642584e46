/*
 * Base for account screens that builds the account Dagger component when injection runs. It then
 * lets the subclass inject itself and attaches itself as the presenter's view. The
 * UserCenterCallback methods are empty defaults, so a subclass overrides only the results its
 * screen uses.
 */
package com.kotlin.usercenter.ui.account.base

import app.callback.UserCenterCallback
import app.di.module.AccountServiceModule
import com.kotlin.base.data.protocol.upload.UploadTokenResult
import com.kotlin.base.data.protocol.user.InviteInfoBean
import com.kotlin.base.ui.activity.BaseMvpActivity
import com.kotlin.business.data.business.AccountInfoBean
import com.kotlin.usercenter.data.protocol.account.CommonAccountReps
import com.kotlin.usercenter.data.protocol.login.LoginInfo
import com.kotlin.usercenter.injection.component.account.AccountComponent
import com.kotlin.usercenter.injection.component.account.DaggerAccountComponent
import com.kotlin.usercenter.ui.account.presenter.AccountPresenter

abstract class BaseAccountActivity : BaseMvpActivity<AccountPresenter>(), UserCenterCallback {



    /**
     * Stays null until injectComponent runs.
     */
    var accountComponent: AccountComponent? = null


    /**
     * The component is built from the activity's activityComponent plus a new
     * AccountServiceModule, and the order of steps matters. The component is assigned first, then
     * the subclass injects, and only then can the presenter be used.
     */
    override fun injectComponent() {
        accountComponent = DaggerAccountComponent.builder()
            .activityComponent(activityComponent)
            .accountServiceModule(AccountServiceModule())
            .build()

        // The subclass binds before presenter.setView runs, because presenter is used right
        // after this call.
        injectDependencies(accountComponent)
        presenter.setView(this)
    }

    /**
     * 子类必须实现的接口
     */
    abstract fun injectDependencies(accountComponent: AccountComponent?)



    /**
     * No-op defaults. A result for a callback the subclass does not override is dropped.
     */
    override fun onAccountInfo(path: String, accountInfoBean: AccountInfoBean) {
    }

    override fun onLoginInfo(path: String, result: LoginInfo) {
    }

    override fun onInviteInfo(path: String, inviteInfoBean: InviteInfoBean) {
    }

    override fun onCommonAccountResult(path: String, result: CommonAccountReps) {
    }

    override fun onCommonUploadTokenResult(path: String, imagePath: String, result: UploadTokenResult) {
    }

    /**
     * Every account screen asks for a dark navigation bar unless a subclass overrides this.
     */
    override fun isNavigationBarDark(): Boolean? {
        return true
    }
}
