/*
 * Holds the shared base for the verification screens, which read their options from the launching
 * intent and route presenter results to themselves. initPreData stores the open-account flag and
 * an optional apply id. getTitleBar and isNavigationBarDark then read that flag to pick the
 * toolbar and navigation bar style. injectComponent builds the Dagger component, lets the subclass
 * inject itself, then makes this activity the presenter's view. The callback methods are empty
 * defaults for subclasses to override.
 */
package com.kotlin.usercenter.ui.verified.base

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.kotlin.base.data.protocol.upload.UploadTokenResult
import com.kotlin.base.ext.setVisibleOrGone
import com.kotlin.base.ui.activity.BaseMvpActivity
import com.kotlin.base.widgets.toolbar.HeaderBar
import com.kotlin.base.widgets.toolbar.TextMarketHeaderBar
import com.kotlin.business.data.pay.OpenAccountResponse
import com.kotlin.business.data.verified.BusinessLicens
import com.kotlin.business.data.verified.VerifiedResp
import com.kotlin.usercenter.R
import com.kotlin.usercenter.injection.component.verified.VerifiedComponent
import com.kotlin.usercenter.injection.component.verified.DaggerVerifiedComponent
import com.kotlin.usercenter.ui.verified.presenter.VerifiedPresenter
import app.service.di.ManagerServiceModule
import app.verify.callback2.VerificationCallback

abstract class BaseVerifiedActivity : BaseMvpActivity<VerifiedPresenter>(),VerificationCallback{

    /**
     * Stays null until injectComponent builds it; the same instance is then handed to the
     * subclass.
     */
    var component : VerifiedComponent ?= null

    var openAccountUpload = false
    /**
     * Left null when the intent carries no apply_id, so subclasses must treat null as "no existing
     * application".
     */
    var applyId :Long?=null

    override fun initPreData(savedInstanceState: Bundle?) {
        super.initPreData(savedInstanceState)
        openAccountUpload = intent.getBooleanExtra("isOpenAccountUpload",false)
        val id = intent.getLongExtra("apply_id",-1L)
        // -1L is both the default for a missing extra and the marker for "absent", so an intent
        // that really sends apply_id = -1 also leaves applyId null.
        if(id!=-1L){
            applyId = id
        }
    }

    override fun getTitleBar(): View? {
        // In open-account mode the text header is shown and the plain one hidden, and null is
        // returned so no title bar view is passed back.
        if(openAccountUpload){
            tabBar2.setVisibleOrGone(true)
            tabBar.setVisibleOrGone(false)
            return null
        }
        return tabBar
    }

    abstract fun injectComponent(component: VerifiedComponent?)

    override fun injectComponent() {
        component = DaggerVerifiedComponent.builder().activityComponent(activityComponent)
            .managerServiceModule(ManagerServiceModule())
            .build()
        // Subclass injection runs before setView, so the presenter is wired only after the
        // subclass has received the component.
        injectComponent(component)
        presenter.setView(this)
    }

    /**
     * Each view is looked up on first access, so these must not be touched before the layout is
     * set.
     */
    private val imageUpload:RelativeLayout by lazy { findViewById<RelativeLayout>(R.id.imageUpload) }
    private val upload_icon : ImageView by lazy { findViewById<ImageView>(R.id.upload_icon)}
    private val up_verify_tips : TextView by lazy { findViewById<TextView>(R.id.up_verify_tips)}
    private val tabBar2: TextMarketHeaderBar by lazy { findViewById<TextMarketHeaderBar>(R.id.tabBar2) }
    private val tabBar:HeaderBar by lazy{ findViewById<HeaderBar>(R.id.tabBar)}

    override fun isNavigationBarDark(): Boolean? {
       return openAccountUpload
    }

    /**
     * Empty by default, so a subclass overrides only the results its screen uses.
     */
    override fun onCommonUploadTokenResult(path: String, imagePath: String, result: UploadTokenResult) {}
    override fun onOpenAccount(account: OpenAccountResponse) {}
    override fun onVerified(path: String, result: VerifiedResp) {}
    override fun onBusinessLicense(path: String, result: BusinessLicens) {}

}
