/*
 * Shows a help screen with seller and service-staff contacts, a hotline, message list, feedback
 * and help-page entries. The presenter's customer-service reply reaches
 * onCustomerServiceSellResult, which reveals each contact row and stores that contact's mobile in
 * its chat button's tag. After the views are set up, the cached user id is used to submit a sign
 * request, and onSignResult logs into the chat system with the returned sign. A chat tap needs
 * both the user id and a tag, then requests a help sign tagged 1 or 2, and onCustomSignResult uses
 * that type to pick which contact's conversation opens. Dial taps go through a confirm dialog and
 * a phone permission request before calling.
 */
package com.kotlin.settingcenter.ui.setting.about

import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.kotlin.base.common.BaseApplication
import com.kotlin.base.common.BaseConstant
import com.kotlin.base.data.protocol.SignInfo
import com.kotlin.base.data.protocol.SignReq
import com.kotlin.base.data.protocol.setting.CustomerServiceSellInfo
import com.kotlin.base.ext.showContextToast
import com.kotlin.base.permissions.Permission
import com.kotlin.base.utils.AppPrefsUtils
import com.kotlin.base.utils.makeCall
import com.kotlin.base.widgets.InputTipDialog
import com.kotlin.base.widgets.toolbar.HeaderBar
import com.kotlin.business.ui.MessageListActivity
import com.kotlin.business.utils.AccountInfoCache
import com.kotlin.settingcenter.R
import com.kotlin.altaria.injection.component.SettingComponent
import com.kotlin.settingcenter.ui.setting.base.BaseSettingInfoDarkThemeActivity
import com.tencent.qcloud.tuicore.TUILogin
import com.tencent.qcloud.tuicore.interfaces.TUICallback
import com.tencent.qcloud.tuikit.tuiconversation.bean.ConversationInfo
import com.tencent.qcloud.tuikit.tuiconversation.util.TUIConversationUtils
import com.kotlin.base.widgets.keyboard.DisplayUtils
import org.jetbrains.anko.startActivity

/**
 * 帮助中心
 */
@Route(path = "/altaRia/help/center")
class HelpActivity : BaseSettingInfoDarkThemeActivity() {

    /**
     * Filled in initDataAfterViews from the account cache, and left null when no account is
     * cached; while it is null, no sign is submitted and both chat buttons only show a toast.
     */
    var remark: String? = null
    var userId: String? = null

    /**
     * Each view is looked up on its first access and cached after that, so none of these may be
     * read before the content view holding these ids is in place.
     */
    private val serviceStuffLayout: ConstraintLayout by lazy { findViewById<ConstraintLayout>(R.id.service_stuff_layout) }
    private val serviceServiceChat: TextView by lazy { findViewById<TextView>(R.id.service_service_chat) }
    private val stuffDailBtn: TextView by lazy { findViewById<TextView>(R.id.stuff_dail_btn) }
    private val serviceServicePhone: TextView by lazy { findViewById<TextView>(R.id.service_service_phone) }
    private val serviceServiceName: TextView by lazy { findViewById<TextView>(R.id.service_service_name) }
    private val stuffName: TextView by lazy { findViewById<TextView>(R.id.stuff_name) }
    private val stuffLayout: ConstraintLayout by lazy { findViewById<ConstraintLayout>(R.id.stuff_layout) }
    private val serviceChat: TextView by lazy { findViewById<TextView>(R.id.service_chat) }
    private val gwDailBtn: TextView by lazy { findViewById<TextView>(R.id.gw_dail_btn) }
    private val servicePhone: TextView by lazy { findViewById<TextView>(R.id.service_phone) }
    private val serviceName: TextView by lazy { findViewById<TextView>(R.id.service_name) }
    private val gwName: TextView by lazy { findViewById<TextView>(R.id.gw_name) }
    private val messageListLayout: RelativeLayout by lazy { findViewById<RelativeLayout>(R.id.message_list_layout) }
    private val nd400BtnLayout: RelativeLayout by lazy { findViewById<RelativeLayout>(R.id.nd_400_btn_layout) }
    private val nd400Btn: TextView by lazy { findViewById<TextView>(R.id.nd_400_btn) }
    private val p1Text: TextView by lazy { findViewById<TextView>(R.id.p1_text) }
    private val helperInfoBtn: TextView by lazy { findViewById<TextView>(R.id.helperInfo_btn) }
    private val fadeBackBtn: TextView by lazy { findViewById<TextView>(R.id.fadeBack_btn) }
    private val tabBar: HeaderBar by lazy { findViewById<HeaderBar>(R.id.tabBar) }

    override fun getLayoutResId() = R.layout.activity_help_center

    override fun injectSettingComponent(mSettingComponent: SettingComponent) {
        mSettingComponent.injectHelpActivity(this)
    }

    override fun initPreViews(savedInstanceState: Bundle?) {
        super.initPreViews(savedInstanceState)
        // The reply arrives in onCustomerServiceSellResult; until then the chat buttons have no
        // tag, so a tap on them is refused.
        presenter.loadCustomerServiceInfo("web/manager-srv/v0/helper/csr")
        messageListLayout.setOnClickListener {
            startActivity<MessageListActivity>()
        }
        // Each dial button reads the number its TextView shows when tapped, so it dials whatever
        // onCustomerServiceSellResult or the layout last put there.
        gwDailBtn.setOnClickListener {
            dialPhone(servicePhone.text.toString())
        }
        stuffDailBtn.setOnClickListener {
            dialPhone(serviceServicePhone.text.toString())
        }
        nd400BtnLayout.setOnClickListener {
            dialPhone(nd400Btn.text.toString())
        }
        fadeBackBtn.setOnClickListener {
            requestContactsPermission { granted ->
                if (!granted) {
                    showContextToast(Permission.DENIED_TIP)
                } else {
                    ARouter.getInstance().build("/app/feedback").navigation()
                }
            }
        }
        helperInfoBtn.setOnClickListener {
            val statusBarHeight = DisplayUtils.getStatusBarHeight(this)
            // A positive DisplayUtils.getStatusBarHeight value is passed through and anything else becomes 0. For example,
            // 72 gives "&height=72" and -5 gives "&height=0".
            val height = if (statusBarHeight > 0) DisplayUtils.getStatusBarHeight(this) else 0
            // The URL is the base mobile URL, then the help path with the stored token, then the
            // height; with a status bar of 72 it ends in "&height=72".
            val url =
                BaseConstant.mobileUrl + "helper/index?token=" + AppPrefsUtils.getString(
                    "token", true
                ) + "&height=" + height
            ARouter.getInstance().build("/main/home/common/webview")
                .withString("url", url).navigation()
        }
        serviceChat.setOnClickListener {
            // The tag is set only when the reply had a non-empty seller name, so a missing seller,
            // or a null seller mobile, leaves this chat refused.
            if (userId == null || serviceChat.tag == null) {
                showContextToast("用户信息为空")
                return@setOnClickListener
            }
            // the help request is sent whatever the permission result is
            requestMicrophonePermission {
                // Type 1 tells onCustomSignResult to open the seller conversation.
                presenter.loadSignInfo("web/im-srv/v0/user/help", 1)
            }
        }
        serviceServiceChat.setOnClickListener {
            if (userId == null || serviceServiceChat.tag == null) {
                showContextToast("用户信息为空")
                return@setOnClickListener
            }
            requestMicrophonePermission {
                // Type 2 makes onCustomSignResult open the service-staff conversation instead of
                // the seller one.
                presenter.loadSignInfo("web/im-srv/v0/user/help", 2)
            }
        }
    }

    override fun initDataAfterViews() {
        super.initDataAfterViews()
        // This is the only place userId is set, so it is non-null later only if an account was
        // cached at this point.
        userId = AccountInfoCache.getAccountInfo()?.userId
        if (userId != null) {
            presenter.submitSign("web/im-srv/v0/user/sign", SignReq(userId))
        }
    }

    override fun onCustomSignResult(result: SignInfo, type: Int) {
        // Comparing with true accepts a nullable flag; a false or null result opens nothing and
        // shows no message.
        if (result.result == true) {
            if (type == 1) {
                // The seller's mobile, kept in the tag, serves as the conversation id, and the
                // shown name serves as its title.
                startChat(serviceChat.tag.toString(), serviceName.text.toString())
            } else {
                startChat(serviceServiceChat.tag.toString(), serviceServiceName.text.toString())
            }
        }
    }

    override fun onCustomerServiceSellResult(
        path: String,
        result: CustomerServiceSellInfo
    ) {
        // The two blocks are independent; if one name is null or empty, that row keeps its layout
        // visibility and its chat tag stays null.
        if (!result.sellerName.isNullOrEmpty()) {
            stuffLayout.visibility = View.VISIBLE
            serviceName.text = result.sellerName
            servicePhone.text = result.sellerMobile
            serviceChat.tag = result.sellerMobile
        }
        if (!result.csrName.isNullOrEmpty()) {
            serviceStuffLayout.visibility = View.VISIBLE
            serviceServiceName.text = result.csrName
            serviceServicePhone.text = result.csrMobile
            serviceServiceChat.tag = result.csrMobile
        }
    }

    /**
     * 开始聊天
     */
    private fun startChat(id: String, title: String) {
        // The conversation is addressed by id, the contact's mobile, and titled with the contact's
        // shown name.
        val info = ConversationInfo()
        info.id = id
        info.title = title
        TUIConversationUtils.startChatActivity(info)
    }

    override fun onSignResult(result: SignInfo) {
        val sign = result.sign
        // A null sign skips the login without any toast, so later chat attempts run without a chat
        // login from this screen.
        if (sign != null) {
            // userId!! holds because submitSign is only called from initDataAfterViews after
            // userId was checked non-null.
            TUILogin.login(
                BaseApplication.instance,
                1400324504,
                userId!!,
                sign,
                object : TUICallback() {
                    override fun onSuccess() {
                        showContextToast("聊天系统登录成功")
                    }
                    override fun onError(errorCode: Int, errorMsg: String) {
                        showContextToast("聊天系统登录失败")
                    }
                }
            )
        }
    }

    private fun dialPhone(str: String) {
        // The dialog shows the number; its input argument is ignored on confirm, so the number
        // dialed is always the one passed in.
        InputTipDialog.InputTipDialogBuilder.create(this, str, null, object : InputTipDialog
        .InputTipListener {
            override fun onCancel(dailog: InputTipDialog) {
                dailog.dismiss()
            }

            override fun onConfirm(dailog: InputTipDialog, input: String?) {
                dailog.dismiss()
                // Spaces are removed before dialing, so a shown "400 123 4567" is called as
                // "4001234567".
                callPhone(str.replace(" ", ""))
            }
        }, false, "呼叫").show()

    }

    private fun callPhone(str: String) {
        // Dialing happens only if the permission is granted; a denial shows a toast and places no
        // call.
        requestPhonePermission { granted ->
            if (granted) {
                makeCall(str)
            } else {
                showContextToast("没有权限")
            }
        }
    }

}
