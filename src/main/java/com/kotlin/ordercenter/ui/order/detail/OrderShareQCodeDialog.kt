/*
 * Popup that shows an order's QR code, decoded from a Base64 string. It slides up when shown and
 * back down when dismissed.
 */
package com.kotlin.ordercenter.ui.order.detail

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.view.animation.Animation
import android.widget.ImageView
import app.image.DefaultImages
import com.kotlin.base.utils.ImageUtils
import com.kotlin.ordercenter.R
import razerdp.basepopup.BasePopupWindow

class OrderShareQCodeDialog(context: Context) : BasePopupWindow(context) {
    /**
     * Looked up once at construction, so it is nullable and every use goes through a safe call.
     */
    var qrCodeView: ImageView? = findViewById(R.id.image_qrcode) as ImageView?

    //加载二维码图片
    fun loadQrCode(url : String) {
        // An empty string shows the default goods picture instead of trying to decode.
        if (TextUtils.isEmpty(url)){
            qrCodeView?.setImageDrawable(getContext().getResources().getDrawable(DefaultImages.goodsPictureRes))
            return
        }
        qrCodeView?.setImageBitmap(ImageUtils.decodeBase64ToBitmap(url))
    }

    override fun onCreateContentView(): View {
        return createPopupById(R.layout.layout_dialog_order_share_rcode)
    }

    override fun onCreateDismissAnimation(): Animation {
        // Dismiss runs the show translation in reverse (offset 0 to 1 instead of 1 to 0) over the
        // same 300 ms.
        return getTranslateVerticalAnimation(0f, 1f, getAnimationTime())
    }

    override fun onCreateShowAnimation(): Animation {
        return getTranslateVerticalAnimation(1f, 0f, getAnimationTime())
    }

    /**
     * 获取弹出动画时间
     *
     * @return 动画时间
     */
    private fun getAnimationTime(): Int {
        return 300
    }

}
