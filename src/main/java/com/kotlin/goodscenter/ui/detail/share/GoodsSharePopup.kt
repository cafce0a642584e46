/*
 * Shows a goods share card, filled from a GoodsShareBean, in a popup, and lets the user save the
 * card as an image or pass it to WxShareManager. The init block looks up every view, sizes the
 * card from the screen width, binds the bean's data and registers WxShareManager. Each button
 * captures shareLayout as a bitmap at the moment it is clicked, so the image holds whatever the
 * card shows right then. Saving first goes through Permission.request and then writes a JPEG to
 * the gallery.
 */
package com.kotlin.goodscenter.ui.detail.share

import android.content.Context
import android.graphics.Bitmap
import android.text.TextUtils
import android.view.View
import android.view.animation.Animation
import android.widget.ImageView
import android.widget.TextView
import com.kotlin.base.common.BaseConstant
import com.kotlin.base.ext.loadCircleImageWithOptions
import com.kotlin.base.ext.loadThumbnailImage
import com.kotlin.base.ext.showContextToast
import com.kotlin.base.permissions.Permission
import com.kotlin.base.utils.captureView
import com.kotlin.base.utils.DisplayUtils
import com.kotlin.base.utils.FileUtils
import com.kotlin.base.utils.ImageUtils
import com.kotlin.goodscenter.R
import com.kotlin.goodscenter.data.protocol.GoodsShareBean
import de.hdodenhof.circleimageview.CircleImageView
import app.image.DefaultImages
import razerdp.basepopup.BasePopupWindow
import sharing.WxShareManager

/**
 * 商品分享
 */
class GoodsSharePopup(context: Context, goodsShareBean: GoodsShareBean) :
    BasePopupWindow(context) {
    var goodsShareBean: GoodsShareBean = goodsShareBean;
    private var qrCodePath: String =
        BaseConstant.IMAGEDIR + "/qrCode.jpg"

    var screenWidth: Int = 0
    var screenHeight: Int = 0
    var shareLayout: View? = null
    var savePic: View? = null
    var goodsImage: ImageView? = null
    var miniProgramImage: ImageView? = null
    var userImage: CircleImageView? = null
    var shareDetailText: TextView? = null
    var companyNameText: TextView? = null
    var closeImage: ImageView? = null
    var shareWxFriendsText: TextView? = null
    var shareWxCriText: TextView? = null
    var containerView: View? = null

    init {
        // Index 0 of the metrics is read as the width and index 1 as the height, but only the
        // width is used below.
        screenWidth = DisplayUtils.getScreenMetrics()[0].toInt()
        screenHeight = DisplayUtils.getScreenMetrics()[1].toInt()
        shareLayout = findViewById(R.id.shareLayout)
        savePic = findViewById<View>(R.id.savePic)
        goodsImage = findViewById<ImageView>(R.id.goodsImage)
        miniProgramImage = findViewById<ImageView>(R.id.imagePrograme)
        userImage = findViewById<CircleImageView>(R.id.imageUser)
        shareDetailText = findViewById<TextView>(R.id.goodsShareDetail)
        companyNameText = findViewById<TextView>(R.id.tv_company_name)
        closeImage = findViewById<ImageView>(R.id.imageClose)
        shareWxFriendsText = findViewById<TextView>(R.id.shareWxFriends);
        shareWxCriText = findViewById<TextView>(R.id.shareWxCri)
        containerView = findViewById<View>(R.id.mContainer)
        // Scale the share card to 260/360 of the screen width
        goodsImage?.layoutParams?.width = screenWidth * 260 / 360
        // Multiplying before dividing keeps integer precision: a width of 1080 gives 1080*260/360
        // = 780, whereas 260/360 on its own would be 0.
        shareLayout?.layoutParams?.width = screenWidth * 260 / 360
        // bindData relies on the lookups above having run. Any view that was not found stays null,
        // and the ?. calls simply skip it.
        bindData(goodsShareBean)
        registerWxApi()
    }

    override fun onCreateContentView(): View {
        return createPopupById(R.layout.layout_goods_cover_share_popu)
    }

    override fun onCreateShowAnimation(): Animation {
        // Show and dismiss use the same 300 ms vertical translation with the start and end values
        // swapped.
        return getTranslateVerticalAnimation(0f, 1f, 300)
    }

    override fun onCreateDismissAnimation(): Animation {
        return getTranslateVerticalAnimation(1f, 0f, 300)
    }

    private fun registerWxApi() {
        // The !! throws if the popup's context is null. Only the application context is passed on.
        WxShareManager.register(context!!.applicationContext)
    }

    /**
     * This can be called again to rebind. It replaces all four click listeners, and the save
     * listener captures the bean passed here.
     */
    fun bindData(goodsShareBean: GoodsShareBean) {
        this.goodsShareBean = goodsShareBean
        savePic?.setOnClickListener {
            onSavePicClick(goodsShareBean, it)
        }
        shareWxFriendsText?.setOnClickListener {
            onShareWxFriendsClick(it)
        }
        shareWxCriText?.setOnClickListener {
            onShareWxCriClick(it)
        }
        closeImage?.setOnClickListener {
            onCloseClick(it)
        }

        goodsImage?.loadThumbnailImage(
            goodsShareBean.goodsConver, DefaultImages.goodsPictureRes
        )

        userImage?.loadCircleImageWithOptions(
            goodsShareBean.companyUrl, DefaultImages.commodityImageRes
        )

        // Null description or company name fields are shown as empty text.
        shareDetailText?.text = goodsShareBean.shareDesc ?: ""

        companyNameText?.text = goodsShareBean.companyName ?: ""

        // TextUtils.isEmpty is true for null, so the else branch only runs with a non-null,
        // non-empty Base64 string. That is why the !! below holds.
        if (TextUtils.isEmpty(goodsShareBean.miniProgram)) {
            miniProgramImage?.setImageDrawable(
                context.resources.getDrawable(
                    DefaultImages.commodityImageRes
                )
            )
        } else {
            miniProgramImage?.setImageBitmap(
                ImageUtils.decodeBase64ToBitmap(
                    goodsShareBean.miniProgram!!
                )
            )
        }
    }


    private fun onCloseClick(view: View) {
        dismiss()
    }

    private fun onSavePicClick(goodsShareBean: GoodsShareBean, view: View) {
        // This throws if shareLayout was not found. Saving needs both a captured bitmap and a
        // non-empty goodsConver; otherwise it shows a toast and stops.
        val bitmap = captureView(shareLayout!!)
        if (bitmap == null || TextUtils.isEmpty(goodsShareBean.goodsConver)) {
            context.showContextToast("二维码未初始化完成")
            return
        }
        Permission.request(context) {
            // The Boolean that Permission.request hands to the callback is passed along as
            // granted.
            savePermittedBitmap(bitmap,it)
        }
    }

    private fun savePermittedBitmap(bitmap: Bitmap, granted: Boolean) {
        saveBitmap(bitmap)
    }

    private fun onShareWxFriendsClick(view: View) {
        // The card is captured again on every click, so it reflects images that have finished
        // loading since the popup opened.
        val bitmap = captureView(shareLayout!!)
        WxShareManager.shareImage(context, bitmap)
    }

    private fun onShareWxCriClick(view: View) {
        val bitmap = captureView(shareLayout!!)
        WxShareManager.saveShareImage(context, bitmap)
    }

    private fun saveBitmap(bm: Bitmap, needToast: Boolean = true) {
        // Milliseconds are divided down to seconds, for example 12345678 becomes 12345 and the
        // name becomes "12345.jpg". Two saves within the same second produce the same file name.
        val tag = System.currentTimeMillis() / 1000
        val fileName: String = "$tag.jpg"
        // The toast appears only when saveImageToGallery returns true.
        if (FileUtils.saveImageToGallery(bm, fileName, Bitmap.CompressFormat.JPEG)) {
            context.showContextToast( "图片已保存到手机")
        }
    }
}
