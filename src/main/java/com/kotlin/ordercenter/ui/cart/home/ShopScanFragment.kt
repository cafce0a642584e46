/*
 * A bottom-sheet dialog that shows a company's share QR code and lets the user save it to the
 * gallery or share it through WxShareManager. newInstance puts the CompanyShareQrResp into the
 * arguments. initData reads it back and registers the share manager, initViews binds the views,
 * and initView fills the title and image and wires the buttons, so initView depends on the fields
 * the other two set. onStart and onConfigurationChanged both keep the window at the bottom, full
 * width, at a fixed height, and onActivityResult passes results on to UMShareAPI.
 */
package com.kotlin.ordercenter.ui.cart.home

import android.content.Intent
import android.content.res.Configuration
import android.graphics.Bitmap
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import app.image.DefaultImages
import com.kotlin.base.common.BaseConstant
import com.kotlin.base.data.protocol.share.CompanyShareQrResp
import com.kotlin.base.ext.showContextToast
import com.kotlin.base.permissions.Permission
import com.kotlin.base.ui.fragment.dialog.BaseDialogFragment
import com.kotlin.base.utils.FileUtils
import com.kotlin.base.utils.captureView
import com.kotlin.base.utils.DisplayUtils
import com.kotlin.base.utils.ImageUtils
import com.kotlin.business.utils.CompanyInfoCache
import com.kotlin.ordercenter.R
import com.umeng.socialize.UMShareAPI
import sharing.WxShareManager

class ShopScanFragment : BaseDialogFragment() {
    /**
     * Set by initData from the arguments; its qrData is the Base64 image that is shown, and saving
     * is only allowed when it is present.
     */
    var companyShareQrResp: CompanyShareQrResp? = null
    private lateinit var shareLayout: RelativeLayout
    private lateinit var savePic: TextView
    private lateinit var image_samll_code: ImageView
    private lateinit var shareWxCri: TextView
    private lateinit var shareWxFriends: TextView

    private lateinit var popovers_icon_close: ImageView

    private lateinit var title_store: AppCompatTextView

    /**
     * Every save or share button captures this view into a bitmap and dereferences it with !!, so
     * it must be non-null before any of those buttons is tapped.
     */
    var qrView: View? = null

    private var qrCodePath = BaseConstant.IMAGEDIR + "/qrCode.jpg"; //二维码存储本地路径


    /**
     * The file name is whole seconds since the epoch, so 1700000000123 ms becomes
     * "1700000000.jpg". The toast appears only when FileUtils reports success.
     */
    fun saveBitmap(bm: Bitmap, needToast: Boolean = true) {
        val time = System.currentTimeMillis() / 1000
        val isSuccess = FileUtils.saveImageToGallery(bm, "$time.jpg", Bitmap.CompressFormat.JPEG)
        if (isSuccess) context?.showContextToast("图片已保存到手机")
    }

    override fun initView() {
        popovers_icon_close.setOnClickListener {
            this.dismiss()
        }

        // When no company info is cached, the title keeps whatever text the layout gives it.
        var company = CompanyInfoCache.loadCompanyInfo()
        if (company != null) {
            title_store.text = company?.companyName.toString()
        }
        val shareUrl = companyShareQrResp?.qrData
        // A null or empty qrData shows the default goods picture instead of a decoded QR image.
        if (shareUrl.isNullOrEmpty()) {
            image_samll_code.setImageDrawable(context!!.resources.getDrawable(DefaultImages.goodsPictureRes))
        } else {
            image_samll_code.setImageBitmap(ImageUtils.decodeBase64ToBitmap(shareUrl))
        }

        savePic.setOnClickListener {
            val QRBitmap = captureView(qrView!!)
            // Saving needs both a captured bitmap and non-empty qrData, so the placeholder picture
            // is never saved. The save itself runs inside the permission request callback.
            if (QRBitmap != null && !shareUrl.isNullOrEmpty()) {
                Permission.request(context) {
                    saveBitmap(QRBitmap)
                }
            } else {
                context?.showContextToast("二维码未初始化完成")
            }
        }

        shareWxFriends.setOnClickListener {
            val QRBitmap = captureView(qrView!!)
            // The captured bitmap is handed straight to WxShareManager, with no check on qrData.
            WxShareManager.shareImage(context!!, QRBitmap)
        }

        shareWxCri.setOnClickListener {
            val QRBitmap = captureView(qrView!!)
            WxShareManager.saveShareImage(context!!, QRBitmap)
        }
    }


    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Reapplies the same width and height as onStart, so the sheet keeps its size after
        // rotation.
        this.mWindow?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, height)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Passes the result on to UMShareAPI so the share SDK receives results for activities it
        // started.
        UMShareAPI.get(activity).onActivityResult(requestCode, resultCode, data)
    }

    override fun onStart() {
        super.onStart()
        this.mWindow?.setGravity(Gravity.BOTTOM)
        this.mWindow?.setWindowAnimations(R.style.BottomAnimation)
        this.mWindow?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, height)
    }

    val height: Int
        get() = DisplayUtils.getDimensionResPixels(R.dimen.dp_500)

    override fun initData() {
        arguments?.apply {
            // The key must match the one written in newInstance; when it is missing,
            // companyShareQrResp stays null.
            val tempDate = getSerializable("CompanyShareQrResp")
            if (tempDate != null)
                companyShareQrResp = tempDate as CompanyShareQrResp?
        }

        // Registration happens here, before any share button can call WxShareManager.
        WxShareManager.register(context!!)
    }

    override fun initViews(view: View) {
        popovers_icon_close = view.findViewById(R.id.popovers_icon_close)
        title_store = view.findViewById(R.id.title_store)
        image_samll_code = view.findViewById(R.id.image_samll_code)
        shareLayout = view.findViewById(R.id.shareLayout)
        shareWxFriends = view.findViewById(R.id.shareWxFriends)
        savePic = view.findViewById(R.id.savePic)
        shareWxCri = view.findViewById(R.id.shareWxCri)
    }

    override fun setLayoutId(): Int {
        return R.layout.fragment_shop_scan_bottom_dailog
    }

    override fun initImmersionBar() {
    }


    companion object {
        fun newInstance(companyShareQrResp: CompanyShareQrResp): ShopScanFragment {
            val args = Bundle()
            val fragment = ShopScanFragment()
            args.putSerializable("CompanyShareQrResp", companyShareQrResp)
            fragment.arguments = args
            return fragment
        }
    }

}
