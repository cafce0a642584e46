/*
 * Shows the signed-in user's account details (avatar, name, role, mobile, WeChat, email, devices)
 * and drives edits to them through a presenter whose answers come back as callbacks keyed by
 * request path strings. Loading starts in initDataAfterViews, and onAccountInfo stores the bean in
 * accountInfo and fills the views. An avatar change runs from permission requests to the gallery
 * and crop, then onActivityResult, an upload token request, uploadAvatar, and finally an
 * updateHeadImg call. Closing the screen goes through finish(), which saves a changed name first
 * and closes only once the updateInfo result arrives. Each request path must match the string its
 * callback compares against, or the result is silently ignored.
 */
package com.kotlin.usercenter.ui.account.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import app.callback.UserCenterCallback
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.kotlin.base.data.bus.LoginOutEvent
import com.kotlin.base.data.protocol.upload.UploadFileReq
import com.kotlin.base.data.protocol.upload.UploadResultType
import com.kotlin.base.data.protocol.upload.UploadTokenConfig
import com.kotlin.base.data.protocol.upload.UploadTokenResult
import com.kotlin.base.ext.colorize
import com.kotlin.base.ext.setClickAction
import com.kotlin.base.ext.showContextToast
import com.kotlin.base.permissions.Permission
import com.kotlin.base.rx.SimpleObserver
import com.kotlin.base.rx.bus.Bus
import com.kotlin.base.utils.DisplayUtils
import com.kotlin.base.utils.GlideUtils
import com.kotlin.base.utils.MediaPathHelper
import com.kotlin.base.utils.ToastUtils
import com.kotlin.base.utils.UploadUtils
import com.kotlin.base.utils.pictureselector.ImageEngineFactory
import com.kotlin.base.utils.pictureselector.PictureCropEngine
import com.kotlin.base.utils.pictureselector.PictureEngines
import com.kotlin.base.utils.pictureselector.withPermissionListeners
import com.kotlin.base.widgets.InputTipDialog
import com.kotlin.base.widgets.InputTipDialog.InputTipListener
import com.kotlin.base.widgets.ToastHelper
import com.kotlin.base.widgets.itemview.CommonTextItemView
import com.kotlin.base.widgets.toolbar.HeaderBar
import com.kotlin.business.data.business.AccountInfoBean
import com.kotlin.business.utils.FileNameUtils
import com.kotlin.usercenter.R
import com.kotlin.usercenter.data.protocol.account.CommonAccountReps
import com.kotlin.usercenter.data.protocol.account.CommonAccountReq
import com.kotlin.usercenter.data.protocol.account.UpdateHeadImgReq
import com.kotlin.usercenter.data.protocol.login.LoginInfo
import com.kotlin.usercenter.injection.component.account.AccountComponent
import com.kotlin.usercenter.ui.account.base.BaseAccountActivity
import com.kotlin.usercenter.ui.logininfo.presenter.LoginPresenter
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.config.SelectMimeType
import com.luck.picture.lib.config.SelectModeConfig
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.jetbrains.anko.internals.AnkoInternals
import razerdp.widget.QuickPopup

@Route(path = "/userCenter/account/info")
class UserAccountInfoActivity : BaseAccountActivity(),UserCenterCallback{

    /**
     * With a null component the safe call skips injection entirely, so members the presenter
     * relies on stay unset.
     */
    override fun injectDependencies(accountComponent: AccountComponent?) {
        accountComponent?.injectUserAccountInfoActivity(this)
    }

    var popupWindow: QuickPopup? = null

    var loadingDialog11: ToastHelper? = null

    /**
     * Holds the last loaded account data. It starts as an empty bean and is replaced in
     * onAccountInfo. It is patched after successful avatar and name updates, and finish() compares
     * the edited name against it.
     */
    var accountInfo:AccountInfoBean? = AccountInfoBean()

    /**
     * These request codes, together with the literals 188 and 909, are matched in
     * onActivityResult, so they must stay distinct from each other.
     */
    val bindRequestCode = 100

    val wxAuthRequestCode = 200

    val deviceRequestCode = 300

    /**
     * Refreshed by updateConfig from every token result before uploadAvatar reads it, so the
     * upload and replaceHost both use the newest token.
     */
    var uploadTokenConfig: UploadTokenConfig = UploadTokenConfig(UploadResultType.getCommodityImage())

    override fun getLayoutResId(): Int = R.layout.activity_user_account_info

    /**
     * The lazy view lookups resolve on first access, which must come after the layout from
     * getLayoutResId is in place.
     */
    private val unregisterAccountView: TextView by lazy { findViewById<TextView>(R.id.tvUnregisterAccount) }

    private val logoutButton: TextView by lazy { findViewById<TextView>(R.id.tvCheckUpgrade) }

    private val wxBindItem: CommonTextItemView by lazy { findViewById<CommonTextItemView>(R.id.wx_bind) }

    private val deviceItem: CommonTextItemView by lazy { findViewById<CommonTextItemView>(R.id.device) }

    private val emailItem: CommonTextItemView by lazy { findViewById<CommonTextItemView>(R.id.email) }

    private val mobileItem: CommonTextItemView by lazy { findViewById<CommonTextItemView>(R.id.mobile) }

    private val roleTitleItem: CommonTextItemView by lazy { findViewById<CommonTextItemView>(R.id.roleTitle) }

    private val usernameItem: CommonTextItemView by lazy { findViewById<CommonTextItemView>(R.id.username) }

    private val  userIconView: ImageView by lazy { findViewById<ImageView>(R.id.mUserIconIv) }

    private val headerBar: HeaderBar by lazy { findViewById<HeaderBar>(R.id.mHeaderBar) }

    override fun getTitleBar(): View? =headerBar

    override fun initPreViews(savedInstanceState: Bundle?) {
        super.initPreViews(savedInstanceState)
        // The start index comes from indexOf on the same literal, so changing the sentence means
        // changing both copies together.
        unregisterAccountView.text = "不再使用该账号，我要注销账号".colorize(resources.getColor(R.color.theme_color_text_level_2_33), "不再使用该账号，我要注销账号".indexOf("注销账号"), 14)
        unregisterAccountView.setOnClickListener { onUnregisterClick(this, it) }
    }

    override fun initDataAfterViews() {
        // The answer arrives in onAccountInfo under this same path. Bind and unbind results, and
        // returns from the bind and device screens, call this again to refresh.
        presenter.loadAccountInfo("web/ucenter-srv/v0/account/info")
    }

    override fun initListeners() {
        userIconView.setOnClickListener { onAvatarClick(this, it) }
        // Logout only posts LoginOutEvent on the bus; this screen performs no logout work itself.
        logoutButton.setClickAction { Bus.post(LoginOutEvent()) }
    }

    /**
     * Results for other paths are ignored here.
     */
    override fun onAccountInfo(path: String, accountInfoBean: AccountInfoBean) {
        if (path == "web/ucenter-srv/v0/account/info"){
            accountInfo = accountInfoBean
            bindAccountInfo(accountInfoBean)
        }
    }

    private fun onAvatarClick(activity: UserAccountInfoActivity, view: View) {
        activity.requestAvatarPermission()
    }

    /**
     * The callback's granted flag is not read. It always goes on to requestGalleryPermission and
     * closes the popup, and the second request's result decides whether the gallery opens.
     */
    private fun requestAvatarPermission() {
        requestStoragePermission { granted ->
            onImagePermissionResult(this, granted)
        }
    }

    private fun onImagePermissionResult(activity: UserAccountInfoActivity, granted: Boolean) {
        activity.requestGalleryPermission()
        activity.dismissPopup()
    }

    private fun requestGalleryPermission() {
        requestStoragePermission { granted ->
            openGalleryIfGranted(this, granted)
        }
    }

    private fun dismissPopup() {
        popupWindow?.dismiss()
    }

    /**
     * A denial shows the permission tip and stops. Otherwise one non-GIF image is picked without
     * the camera, cropped freely, and returned to onActivityResult with code 188.
     */
    private fun openGalleryIfGranted(activity: UserAccountInfoActivity, granted: Boolean) {
        if (!granted) {
            activity.showContextToast(Permission.DENIED_TIP)
            return
        }
        val pictureSelectionModel = PictureSelector
            .create(activity)
            .openGallery(SelectMimeType.ofImage())

        pictureSelectionModel
            .withPermissionListeners()
            .setImageEngine(ImageEngineFactory.createImageEngine())
            .setSandboxFileEngine(PictureEngines.uriTransformEngine)
            .setCropEngine(PictureCropEngine()
                .setFreeStyleCropEnabled(true)
                .setHideBottomControls(false)
            )
            .setSelectionMode(SelectModeConfig.SINGLE)
            .isPreviewImage(true)
            .isDisplayCamera(false)
            .isGif(false)
            .isOpenClickSound(false)
            .forResult(188)
    }

    /**
     * An empty name blocks closing and shows a toast. A name that differs from accountInfo sends
     * updateInfo and leaves the screen open until the success result calls super.finish(). For
     * example, loaded name "A" and field "B" send the request, and a result that is not true keeps
     * the screen open. An unchanged name closes at once.
     */
    override fun finish() {
        val name = usernameItem.rightValueText
        if (name.isNullOrEmpty()) {
            this.showContextToast("请输入姓名")
            return
        }
        if (name!=accountInfo?.name){
            presenter.updateHeadImg("web/ucenter-srv/v0/account/updateInfo",UpdateHeadImgReq(name = name))
        }else{
            super.finish()
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed returns are ignored for every request code.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 188) {
                uploadSelectedImage(data)
            } else if(requestCode ==909){
                uploadSelectedImage(data)
            } else if (requestCode == wxAuthRequestCode) {
                // The token is used only when the WeChat screen reports is_success true and a
                // non-empty token; otherwise nothing is sent.
                var token: String? = null
                if (data != null) {
                    val isSuccess: Boolean = data.getBooleanExtra("is_success", false)
                    if (isSuccess) token = data.getStringExtra("token")
                }
                if (token.isNullOrEmpty()){
                    return
                }
                presenter.submitCommonAccount("web/ucenter-srv/v0/account/bindWechat",CommonAccountReq(token = token))
            }else if (requestCode == bindRequestCode) {
                // Returning from the bind screen or the device list just reloads the account info.
                initDataAfterViews()
            } else if (requestCode == deviceRequestCode) {
                initDataAfterViews()
            }
        }
    }

    /**
     * The gallery runs in single selection mode, so only the first entry is read. If
     * MediaPathHelper gives no usable path, no token is requested.
     */
    private fun uploadSelectedImage(data: Intent?) {
        val selectList = PictureSelector.obtainSelectorList(data)
        val result = selectList.first()
        MediaPathHelper.getAvailableMediaPath(result)?.let {
            presenter.requestUploadToken("web/alioss-srv/v2/sts/AssumeRole", it, uploadTokenConfig.mUploadResultType)
        }
    }

    /**
     * The image path travels with the token request, so this callback knows which file to upload
     * once the config is updated.
     */
    override fun onCommonUploadTokenResult(path: String, imagePath: String, result: UploadTokenResult) {
        if (path == "web/alioss-srv/v2/sts/AssumeRole") {
            this.uploadTokenConfig.updateConfig(result)
            uploadAvatar(imagePath)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        loadingDialog11?.release()
    }

    /**
     * One callback serves every account write, and the request path chooses the branch.
     */
    override fun onCommonAccountResult(path: String, result: CommonAccountReps) {
        when (path) {
            "web/ucenter-srv/v0/account/updateHeadImg" -> {
                if (result.result != true) return
                // The cast relies on customData being the UpdateHeadImgReq that was passed to
                // updateHeadImg.
                val customData = result.customData as UpdateHeadImgReq
                // Only a non-empty URL reloads the avatar and updates accountInfo; the success
                // toast is shown in either case.
                customData.headImgUrl.let {
                    if (!it.isNullOrEmpty()) {
                        loadAvatar(customData.headImgUrl!!)
                        accountInfo?.headImgUrl = customData.headImgUrl
                    }
                }
                this.showContextToast("头像上传成功")
                // finish() runs this class's name check, so an edited name is saved before the
                // screen closes.
                finish()
            }

            "web/ucenter-srv/v0/account/updateInfo" ->{
                // Only an explicit true counts. Anything else leaves the screen open with the old
                // name kept in accountInfo.
                if (result.result != true) return
                val customData = result.customData as UpdateHeadImgReq
                customData.name.let {
                    if (!it.isNullOrEmpty()) {
                        accountInfo?.name = customData.name
                    }
                }
                this.showContextToast("更新成功")
                // super.finish() skips this class's name check, so closing does not send another
                // update.
                super.finish()
            }

            "web/ucenter-srv/v0/account/unbindWechat" -> {
                // Only an explicit true counts as success. False or null shows nothing and does
                // not reload.
                if (result.result != true) return
                this.showContextToast("解绑成功")
                initDataAfterViews()
            }
            "web/ucenter-srv/v0/account/bindWechat" -> {
                // Success here is a non-null token in the result. It is saved without sending the
                // login event, then the info is reloaded to show the binding.
                val token = result.token ?: return
                LoginPresenter.saveLoginToken(token, sendEvent = false)
                this.showContextToast("绑定成功")
                initDataAfterViews()
            }
            "web/ucenter-srv/v0/account/unbindDevice" -> {
                // Unlike the WeChat branches, any non-null result, false included, shows the toast
                // and reloads.
                if (result.result == null) return
                this.showContextToast("解绑成功")
                initDataAfterViews()
            }
            "web/ucenter-srv/v0/account/bindDevice" -> {
                if (result.result == null) return
                this.showContextToast("绑定成功")
                initDataAfterViews()
            }

        }
    }

        private fun loadAvatar(headImgUrl: String) {
        GlideUtils.loadWithColorPlaceholder(this, headImgUrl, userIconView)
    }

    private fun uploadAvatar(path: String?) {
        // Runs as a coroutine on the main dispatcher. A null path leaves both fileName and
        // filePath null.
        launch(Dispatchers.Main) {
            val req =
                UploadFileReq(uploadTokenConfig).apply {
                    fileName = path?.let { FileNameUtils.buildOssKey(it) }
                    filePath = path
                }
            // When the result or its location is null, nothing further happens and no head image
            // update is sent.
            val result = UploadUtils.uploadFile(this@UserAccountInfoActivity,req)
            val realUrl = result?.result?.location
            if (realUrl != null) {
                runOnUiThread {
                    // Before sending, the uploaded URL's host is rewritten through replaceHost
                    // with the current token config.
                    presenter.updateHeadImg("web/ucenter-srv/v0/account/updateHeadImg",
                        UpdateHeadImgReq(UploadResultType.replaceHost(realUrl,this@UserAccountInfoActivity.uploadTokenConfig)))
                }
            }
        }
    }

    /**
     * The bean must be non-null because of the `!!`. A missing name or role shows empty text, and
     * missing mobile, WeChat, email or devices show the unbound label. Devices are joined with
     * commas, so ["a","b"] becomes "a,b". Listeners are set again on every reload so they follow
     * the latest data. The email and mobile handlers capture this bean.
     */
    private fun bindAccountInfo(accountInfoBean: AccountInfoBean?) {
        accountInfoBean!!.headImgUrl?.let { GlideUtils.loadWithColorPlaceholder(this, it, userIconView) }
        usernameItem.rightText = accountInfoBean?.name ?: ""
        roleTitleItem.setRightHintText(accountInfoBean?.roleTitle ?: "")
        mobileItem.rightText = accountInfoBean?.mobile ?: "未绑定"
        wxBindItem.rightText = accountInfoBean?.wechat ?: "未绑定"
        emailItem.rightText = accountInfoBean?.email ?: "未绑定"
        deviceItem.rightText = accountInfoBean?.devices?.joinToString(",") ?: "未绑定"
        roleTitleItem?.setOnClickListener{showRoleLockedTip(this, it)}
        emailItem.setOnClickListener { gotoBindEmail(this, accountInfoBean, it) }
        mobileItem.setOnClickListener { gotoBindMobile(this, accountInfoBean, it) }
        // The choice reads accountInfo, which onAccountInfo sets before calling this. An empty
        // WeChat value opens authorization, and a bound one offers unbinding.
        if (TextUtils.isEmpty(accountInfo?.wechat)) {
            wxBindItem.setOnClickListener { gotoBindWechat(this, it) }
        } else {
            wxBindItem.setOnClickListener { onUnbindWechatClick(this, it) }
        }
        deviceItem.setOnClickListener { gotoDeviceList(this, it) }
    }

    /**
     * The wrapped action runs only on confirm, after the dialog is dismissed; cancel just
     * dismisses.
     */
    private class ConfirmCallback(
        private val method: () -> Unit,
    ) : InputTipListener {
        override fun onConfirm(dailog: InputTipDialog, text: String?) {
            dailog.dismiss()
            this.method.invoke()
        }

        override fun onCancel(dailog: InputTipDialog) {
            dailog.dismiss()
        }
    }

    @JvmName("showConfirmTipDialog")
    private fun showConfirmDialog(title: String?, method: () -> Unit) {
        InputTipDialog.create(this, title.toString(), callBack = ConfirmCallback(method), isTipType = true).show()
    }

    /**
     * The toast is placed below the avatar: the avatar's y position plus the dp_127 dimension in
     * pixels.
     */
    private fun showRoleLockedTip(activity: UserAccountInfoActivity, view: View) {
        ToastUtils.showWithOffset("角色权限不能修改", Toast.LENGTH_LONG,
            activity.userIconView.y.toInt() + DisplayUtils.getDimensionResPixels(R.dimen.dp_127))
    }


    /**
     * Both buttons only dismiss the dialog; no request is sent from here.
     */
    private fun onUnregisterClick(activity: UserAccountInfoActivity, view: View) {
        InputTipDialog.create(activity, "永久注销账号会丢失该账号下所有信息内容，确定注销请联系客服", callBack = object : InputTipListener {
            override fun onCancel(dailog: InputTipDialog) {
                dailog.dismiss()
            }

            override fun onConfirm(dailog: InputTipDialog, text: String?) {
                dailog.dismiss()
            }
        }, isTipType = true, confirmString = "我知道了", btnStyle = 2).show()
    }


    private fun onUnbindWechatClick(activity: UserAccountInfoActivity, view: View) {
        activity.showUnbindWechatDialog()
    }

    /**
     * The authorization screen returns is_success and token extras to onActivityResult under
     * wxAuthRequestCode.
     */
    private fun gotoBindWechat(activity: UserAccountInfoActivity, view: View) {
        ARouter.getInstance()
            .build("/main/home/wx_authorize")
            .navigation(activity, activity.wxAuthRequestCode)
    }

    /**
     * The extra keys are matched by string in BindPhoneAndEmailActivity, so they must stay exactly
     * as written.
     */
    private fun gotoBindEmail(activity: UserAccountInfoActivity, data: AccountInfoBean, view: View) {
        AnkoInternals.internalStartActivityForResult(
            activity, BindPhoneAndEmailActivity::class.java, activity.bindRequestCode,
            arrayOf(
                Pair("bingType", BindPhoneAndEmailActivity.EMAIL_TYPE),
                Pair("EMAIL", data.email)
            )
        )
    }

    /**
     * Opens the same bind screen as the email item, with the mobile type and the current number; a
     * RESULT_OK return reloads the info.
     */
    private fun gotoBindMobile(activity: UserAccountInfoActivity, data: AccountInfoBean, view: View) {
        AnkoInternals.internalStartActivityForResult(
            activity, BindPhoneAndEmailActivity::class.java, activity.bindRequestCode,
            arrayOf(
                Pair("bingType", BindPhoneAndEmailActivity.MOBILE_TYPE),
                Pair("MOBLIE", data.mobile)
            )
        )
    }


    /**
     * Confirming sends an empty CommonAccountReq to unbindWechat, and the result is handled in
     * onCommonAccountResult.
     */
    private fun showUnbindWechatDialog() {
        InputTipDialog.create(context = this, title = "确认要解除微信绑定吗？", callBack = object : InputTipListener {
            override fun onConfirm(dailog: InputTipDialog, text: String?) {
                dailog.dismiss()
                presenter.submitCommonAccount("web/ucenter-srv/v0/account/unbindWechat",CommonAccountReq())
            }

            override fun onCancel(dailog: InputTipDialog) {
                dailog.dismiss()
            }
        }, isTipType = true).show()
    }

    /**
     * Any RESULT_OK return from the device list triggers a reload in onActivityResult.
     */
    private fun gotoDeviceList(activity: UserAccountInfoActivity, view: View) {
        activity.startActivityForResult(
            Intent(
                activity,
                MyFrequentlyUsedDevicesActivity::class.java
            ),
            activity.deviceRequestCode
        )
    }

    /**
     * Posts LoginOutEvent on both success and error, so logout goes ahead even when the request
     * fails.
     */
    class LogoutSubscriber : SimpleObserver<Any>() {
        override fun onError(e: Throwable) {
            Bus.post(LoginOutEvent())
        }

        override fun onNext(t: Any) {
            Bus.post(LoginOutEvent())
        }
    }

    /**
     * Any login info result, whatever its path or content, posts the logout event.
     */
    override fun onLoginInfo(path: String, result: LoginInfo) {
        Bus.post(LoginOutEvent())
    }

}
