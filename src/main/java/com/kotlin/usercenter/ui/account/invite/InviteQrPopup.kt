/*
 * Shows a popup card with an invite QR code and a tip sentence, and lets the user save or share a
 * snapshot of that card. The init block looks up the views and then calls bindInviteInfo, which
 * stores the bean, attaches every click listener and fills in the QR image and the styled tip.
 * Saving and both share actions capture shareLayout as a bitmap at click time. Saving goes through
 * Permission.request before FileUtils writes a JPEG.
 */
package com.kotlin.usercenter.ui.account.invite

import android.content.Context
import android.graphics.Bitmap
import android.text.TextUtils
import android.view.View
import android.view.animation.Animation
import android.widget.ImageView
import android.widget.TextView
import com.kotlin.base.common.BaseConstant
import com.kotlin.base.common.BaseLibraryProvider
import com.kotlin.base.data.protocol.user.InviteInfoBean
import com.kotlin.base.ext.createStyledSpannable
import com.kotlin.base.ext.showContextToast
import com.kotlin.base.permissions.Permission
import com.kotlin.base.utils.FileUtils
import com.kotlin.base.utils.captureView
import com.kotlin.base.utils.ImageUtils
import com.kotlin.usercenter.R
import de.hdodenhof.circleimageview.CircleImageView
import razerdp.basepopup.BasePopupWindow
import sharing.WxShareManager

class InviteQrPopup(
    context: Context,
    var inviteInfo: InviteInfoBean
) : BasePopupWindow(context) {
    private var qrCodePath: String =
        "${BaseConstant.IMAGEDIR}/qrCode.jpg"// 二维码图片路径

    /**
     * These view references start as null and are filled in by init. They must stay declared above
     * the init block: Kotlin runs property initializers and init blocks in source order, so an "=
     * null" placed later would wipe out the lookups.
     */
    var shareLayout: View? = null
    var savePicButton: View? = null
    var qrCodeImage: ImageView? = null
    var closeButton: ImageView? = null
    var tipText: TextView? = null
    var shareWxFriendsView: TextView? = null
    var shareWxCriView: TextView? = null
    var avatar: CircleImageView? = null

    init {
        shareLayout = findViewById(R.id.shareLayout)
        savePicButton = findViewById(R.id.savePic)
        qrCodeImage = findViewById(R.id.qrCode) as ImageView
        closeButton = findViewById(R.id.imageClose) as ImageView
        tipText = findViewById(R.id.tv1) as TextView
        shareWxFriendsView = findViewById(R.id.shareWxFriends) as TextView
        shareWxCriView = findViewById(R.id.shareWxCri) as TextView
        bindInviteInfo(inviteInfo)
    }
    /**
     * 保存图片
     *
     * @param bm         bitmap
     */
    private fun saveBitmap(bm: Bitmap, needToast: Boolean) {
        // The file is named by whole seconds since the epoch, so 12345678 ms gives "12345.jpg".
        // The toast appears only when FileUtils reports success.
        val res = FileUtils.saveImageToGallery(
            bm,
            "${(System.currentTimeMillis() / 1000)}.jpg",
            Bitmap.CompressFormat.JPEG
        )
        if (res) {
            context.showContextToast("图片已保存到手机")
        }
    }

    /**
     * 保存按钮点击
     */
    private fun onSaveButtonClick(info: InviteInfoBean, view: View?) {
        // The snapshot covers the whole shareLayout, not only the QR image. Saving is refused with
        // a toast when the capture returns null or the bean has no QR data.
        val bitmap: Bitmap? = captureView(shareLayout!!)
        if (bitmap != null && !TextUtils.isEmpty(info.qrCode)) {
            Permission.request(context) {
                onSavePermissionResult(bitmap, it)
            }
        } else {
            context.showContextToast("二维码未初始化完成")
        }
    }

    private fun onSavePermissionResult(bitmap: Bitmap, it: Boolean) {
        saveBitmap(bitmap, true)
    }

    private fun onShareWxFriendsClick(view: View) {
        val bitmap = captureView(shareLayout!!)
        WxShareManager.shareImage(context, bitmap)
    }

    private fun onShareWxCriClick(view: View) {
        val bitmap = captureView(shareLayout!!)
        WxShareManager.shareImage(context, bitmap)
    }

    private fun onCloseClick(view: View) {
        dismiss()
    }
    fun bindInviteInfo(inviteInfoBean: InviteInfoBean) {
        inviteInfo = inviteInfoBean

        // Each bind replaces the listeners, so the save handler always uses the bean from the
        // latest call.
        savePicButton?.setOnClickListener { v -> onSaveButtonClick(inviteInfoBean, v) }
        shareWxFriendsView?.setOnClickListener { v -> onShareWxFriendsClick(v) }
        shareWxCriView?.setOnClickListener { v -> onShareWxCriClick(v) }
        closeButton?.setOnClickListener { v -> onCloseClick(v) }
        // Null or empty QR data falls back to a placeholder drawable. Otherwise the string is
        // Base64-decoded into a bitmap.
        if (TextUtils.isEmpty(inviteInfoBean.qrCode)) {
            qrCodeImage?.setImageDrawable(context.resources.getDrawable(R.drawable.goods_card_big_picture_default))
        } else {
            qrCodeImage?.setImageBitmap(
                ImageUtils.decodeBase64ToBitmap(inviteInfoBean.qrCode!!)
            )
        }
        // 末尾五个字使用强调样式
        tipText?.text =
            ("我是${inviteInfoBean.name}，邀你一起使用${BaseLibraryProvider.appContext?.getString(com.kotlin.base.R.string.application_name)}，注册即可免费体验！"
                    ).let { tip ->
                tip.createStyledSpannable(
                    R.dimen.theme_dimes_text_weak_13dp,
                    context.resources.getColor(R.color.theme_color_btn_kfyq_qrcode),
                    tip.length - 5, tip.length
                )
            }
    }
    override fun onCreateContentView(): View = createPopupById(R.layout.layout_qcode_invite_dialog)
    /**
     * Show slides in from 1F to 0F and dismiss slides back out from 0F to 1F, both with 300 as the
     * duration argument, so the two mirror each other.
     */
    override fun onCreateDismissAnimation(): Animation = getTranslateVerticalAnimation(0F, 1F, 300)
    override fun onCreateShowAnimation(): Animation = getTranslateVerticalAnimation(1F, 0F, 300)
}
