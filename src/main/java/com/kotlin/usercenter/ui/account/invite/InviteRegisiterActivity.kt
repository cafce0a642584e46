/*
 * Screen that loads the current user's invite data and turns it into two sharing actions.
 * initDataAfterViews asks the presenter for the invite path, and onInviteInfo forwards the bean to
 * showInviteInfo only when that same path comes back. showInviteInfo shows the invite count and
 * wires the QR button to a single reused InviteQrPopup. It also wires the friend button to share a
 * web page through WxShareManager. Results arriving through onActivityResult are passed on to
 * UMShareAPI.
 */
package com.kotlin.usercenter.ui.account.invite

import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Route
import com.kotlin.base.common.BaseApplication
import com.kotlin.base.data.protocol.user.InviteInfoBean
import imaging.PrintBitmapUtils
import com.kotlin.base.widgets.toolbar.HeaderBar
import com.kotlin.usercenter.R
import com.kotlin.usercenter.injection.component.account.AccountComponent
import com.kotlin.usercenter.ui.account.base.BaseAccountActivity
import com.umeng.socialize.UMShareAPI
import sharing.WxShareManager

@Route(path = "/userCenter/account/invite")
class InviteRegisiterActivity : BaseAccountActivity() {
    private val btnLayout: LinearLayout by lazy {
        findViewById<LinearLayout>(R.id.btn_layout)
    }
    private val codeInviteButton: Button by lazy {
        findViewById<Button>(R.id.codeinvite)
    }
    private val wxFriendButton: Button by lazy {
        findViewById<Button>(R.id.wxFirend)

    }

    private val scrollLayout: ScrollView by lazy {
        findViewById<ScrollView>(R.id.sc_layout)
    }
    private val inviteNumView: TextView by lazy {
        findViewById<TextView>(R.id.inviteNumTv)
    }
    private val headerBar: HeaderBar by lazy {
        findViewById<HeaderBar>(R.id.mHeaderBar)
    }
    /**
     * The popup is created on the first QR click and then kept, so the full-screen and blur setup
     * runs only once. Later clicks only rebind the data and show the popup again.
     */
    var popup: InviteQrPopup? = null
    private fun showInviteInfo(inviteInfoBean: InviteInfoBean?) {
        // A null bean leaves the screen unchanged, and a null inviteNum is shown as 0.
        inviteInfoBean?.let { info ->
            inviteNumView?.text = (info.inviteNum ?: 0).toString()
            codeInviteButton?.setOnClickListener { v ->
                if (popup == null) {
                    popup = InviteQrPopup(this, info)
                    popup?.setPopupWindowFullScreen(true)
                    popup?.setBlurBackgroundEnable(true)
                }
                // Rebinding on every click keeps a reused popup in step with the latest bean
                // passed to showInviteInfo.
                popup?.bindInviteInfo(info)
                popup?.showPopupWindow()
            }
            val shareTitle =
                "我是" + info.name + "，" + "邀你一起来使用" + getString(com.kotlin.base.R.string.application_name) + "；" + "注册即可免费体验"
            // Nothing is shared when the bean has no url. Otherwise the logo is decoded and scaled
            // to 512 by 512, then passed as the page thumbnail along with the title and the slogan
            // text.
            wxFriendButton?.setOnClickListener { v ->
                info.url?.let { url ->
                    var bitmap = BitmapFactory.decodeResource(
                        BaseApplication.appComponent.getResources(),
                        R.drawable.logo_512
                    )
                    bitmap = PrintBitmapUtils.scaleBitmap(bitmap, 512, 512)
                    WxShareManager.sendWebPageToWX(
                        false,
                        url,
                        bitmap,
                        shareTitle,
                        "${getString(com.kotlin.base.R.string.application_name)}：${getString(R.string.share_slogan)}"
                    )
                }
            }
        }
    }
    /**
     * The path must exactly match the literal used in initDataAfterViews. Any other path is
     * ignored.
     */
    override fun onInviteInfo(path: String, inviteInfoBean: InviteInfoBean) {
        when (path) {
            "web/ucenter-srv/v0/common/invite" -> showInviteInfo(inviteInfoBean)
            else -> {
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // This runs after super, so UMShareAPI receives every result this activity is given.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data)
    }

    override fun initPreData(savedInstanceState: Bundle?) {
        WxShareManager.register(this)
    }

    override fun getTitleBar(): View? = headerBar

    override fun getLayoutResId(): Int = R.layout.activity_invite_regisiter
    override fun initDataAfterViews() {
        presenter.loadInviteInfo("web/ucenter-srv/v0/common/invite")
    }
    override fun injectDependencies(accountComponent: AccountComponent?) {
        accountComponent?.injectInviteRegisterActivity(this)
    }
}
