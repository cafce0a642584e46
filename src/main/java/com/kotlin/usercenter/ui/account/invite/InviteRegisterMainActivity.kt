/*
 * Entry screen offering two invite choices, each shown as an image that navigates through ARouter
 * without passing extras. The friends image opens "/userCenter/account/invite", the route declared
 * by InviteRegisiterActivity, and the client image opens "/marketingcenter/client/invite".
 * Listeners are set in initPreViews after the superclass call, and the lazy view lookups resolve
 * on that first access.
 */
package com.kotlin.usercenter.ui.account.invite

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.kotlin.base.ui.activity.BaseActivity
import com.kotlin.base.widgets.toolbar.HeaderBar
import com.kotlin.usercenter.R

@Route(path = "/userCenter/account/inviteMain")
class InviteRegisterMainActivity : BaseActivity() {

    private val imgViewInviteFriends: ImageView by lazy {
        findViewById<ImageView>(R.id.imgViewInviteFriends)
    }
    private val imgViewInviteClient: ImageView by lazy {
        findViewById<ImageView>(R.id.imgViewInviteClient)
    }
    private val headerBar: HeaderBar by lazy {
        findViewById<HeaderBar>(R.id.mHeaderBar)
    }

    private fun onInviteClientClick(view: View) {
        ARouter.getInstance()
            .build("/marketingcenter/client/invite")
            .navigation()
    }

    private fun onInviteFriendsClick(view: View) {
        ARouter
            .getInstance()
            .build("/userCenter/account/invite")
            .navigation()
    }

    override fun initPreViews(savedInstanceState: Bundle?) {
        super.initPreViews(savedInstanceState)
        imgViewInviteClient.setOnClickListener { v -> onInviteClientClick(v) }
        imgViewInviteFriends.setOnClickListener { v -> onInviteFriendsClick(v) }
    }

    /**
     * This reports a dark navigation bar to the base class, and headerBar is supplied as the title
     * bar.
     */
    override fun isNavigationBarDark(): Boolean? = true
    override fun getTitleBar(): View? = headerBar
    override fun getLayoutResId(): Int = R.layout.activity_invite_register_main
}
