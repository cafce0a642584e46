/*
 * Shows a bottom-anchored dialog with the company name and its share QR code, which is decoded
 * from base64 carried in the fragment arguments. newInstance stores the response in arguments.
 * initData reads it back and registers WxShareManager. initView wires the buttons and reads the
 * lateinit views, so initViews must have bound them first or access throws. Each button captures
 * shareLayout as a bitmap at click time, then saves it to the gallery or hands it to
 * WxShareManager.
 */
package com.kotlin.purchaseorder.ui.cart.home

import android.annotation.SuppressLint
import com.kotlin.base.ext.showContextToast
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Bitmap
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import app.image.DefaultImages
import com.kotlin.base.common.BaseConstant
import com.kotlin.base.data.protocol.share.CompanyShareQrResp
import com.kotlin.base.ext.showFragmentToast
import com.kotlin.base.permissions.Permission
import com.kotlin.base.ui.fragment.dialog.BaseDialogFragment
import com.kotlin.base.utils.DisplayUtils
import com.kotlin.base.utils.FileUtils
import com.kotlin.base.utils.ImageUtils
import com.kotlin.base.utils.captureView
import com.kotlin.business.utils.CompanyInfoCache
import com.kotlin.purchaseorder.R
import com.umeng.socialize.UMShareAPI
import sharing.WxShareManager

/*******
 * 描述: 首页的扫码弹窗
 *****/
class ShopScanFragment : BaseDialogFragment() {

    /**
     * Bound in initViews; shareLayout is the region captured into the saved or shared image.
     */
    private lateinit var shareLayout: RelativeLayout
    private lateinit var smallCodeImage: ImageView
    private lateinit var closeIcon: ImageView
    private lateinit var titleStore: TextView
    private lateinit var shareWxFriendsView: TextView
    private lateinit var savePicView: TextView
    private lateinit var shareWxCriView: TextView

    /**
     * 二维码图片保存路径
     */
    private val qrCodePath: String = "${BaseConstant.IMAGEDIR}/qrCode.jpg"


    /**
     * Filled only from arguments in initData; stays null when the argument is absent, which leaves
     * the placeholder image showing.
     */
    var companyShareResp: CompanyShareQrResp? = null

    /**
     * 保存
     * */
    @SuppressLint("CheckResult")
    private fun saveBitmap(bm: Bitmap, needToast: Boolean = true) {
        // The name is seconds since the epoch, so two saves within the same second produce the
        // same file name.
        val picName = "${System.currentTimeMillis() / 1000}.jpg"
        // Only success shows a toast; a failed save gives no feedback.
        if (FileUtils.saveImageToGallery(bm, picName, Bitmap.CompressFormat.JPEG)) {
            context?.let { it.showContextToast("图片已保存到手机") }
        }
    }

    override fun setLayoutId(): Int {
        return R.layout.p_fragment_shop_scan_bottom_dailog
    }

    override fun initImmersionBar() {
    }

    override fun initData() {
        arguments?.let {
            // The key must match the one written in newInstance; a different type stored under it
            // would make the cast throw.
            val serializable = it.getSerializable("CompanyShareQrResp")
            if (serializable != null) {
                this.companyShareResp = serializable as CompanyShareQrResp
            }
        }

        // The non-null assertion throws if the fragment is not attached to a context.
        WxShareManager.register(context!!)

    }

    override fun initView() {
        closeIcon.setOnClickListener {
            dismiss()
        }
        // When the cache returns null, the title keeps whatever text the layout supplies.
        val bean = CompanyInfoCache.loadCompanyInfo()
        bean?.let {
            titleStore.text = it.companyName.toString()
        }

        val url = companyShareResp?.qrData
        // isEmpty is true for both null and "", so either falls back to the default drawable and
        // the later url!! is reached only with real data.
        if (TextUtils.isEmpty(url))
            smallCodeImage.setImageDrawable(context!!.resources.getDrawable(DefaultImages.goodsPictureRes))
        else {
            smallCodeImage.setImageBitmap(ImageUtils.decodeBase64ToBitmap(url!!))
        }
        savePicView.setOnClickListener {
            // The empty-url check stops the placeholder image from being saved as if it were a
            // code.
            val bitmap = captureView(shareLayout)
            if (bitmap == null || TextUtils.isEmpty(url)) {
                context?.let { it1 -> it1.showContextToast("二维码未初始化完成") }
                return@setOnClickListener
            }
            // The save runs only inside the callback, after the permission request completes.
            Permission.request(this.context) {
                saveBitmap(bitmap)
            }

        }
        shareWxFriendsView.setOnClickListener {

            // Capturing on click makes the shared image match what is currently displayed.
            val bitmap = captureView(shareLayout)
            WxShareManager.shareImage(context!!, bitmap)
        }
        shareWxCriView.setOnClickListener {
            val bitmap = captureView(shareLayout)
            WxShareManager.saveShareImage(context!!, bitmap)
        }
    }

    override fun initViews(view: View) {
        closeIcon = view.findViewById(R.id.popovers_icon_close)
        titleStore = view.findViewById(R.id.title_store)
        smallCodeImage = view.findViewById(R.id.image_samll_code)
        shareLayout = view.findViewById(R.id.shareLayout)
        shareWxFriendsView = view.findViewById(R.id.shareWxFriends)
        savePicView = view.findViewById(R.id.savePic)
        shareWxCriView = view.findViewById(R.id.shareWxCri)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwards the result to UMShareAPI so its share flow can finish.
        val umShareAPI = UMShareAPI.get(activity)
        umShareAPI.onActivityResult(requestCode, resultCode, data)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Reapplies full width and the fixed height after the configuration change.
        mWindow?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, height)
    }

    override fun onStart() {
        super.onStart()
        // Gravity, animation and size are set on each start so the dialog sits at the bottom at
        // full width.
        mWindow?.setGravity(Gravity.BOTTOM)
        mWindow?.setWindowAnimations(R.style.BottomAnimation)
        mWindow?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, height)
    }

    /**
     * Recomputed on each access as the pixel size of the dp_500 dimension.
     */
    val height: Int
        get() = DisplayUtils.getDimensionResPixels(R.dimen.dp_500)

    companion object {
        // Passing data through arguments lets initData recover it after the fragment is recreated.
        fun newInstance(companyShareQrResp: CompanyShareQrResp): ShopScanFragment {
            val fragment = ShopScanFragment()
            val args = Bundle()
            args.putSerializable("CompanyShareQrResp", companyShareQrResp)
            fragment.arguments = args
            return fragment
        }
    }
}
