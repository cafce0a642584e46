/*
 * Shows the company's share QR code with the cached user and company names, and lets the user save
 * or share a snapshot of that card. initPreData registers the activity with WxShareManager, and
 * initDataAfterViews asks the presenter for the QR code using the cached company id. The presenter
 * answers through onCompanyShareQr, which calls bindShareInfo to fill the views and attach the
 * button listeners. Each button captures shareLayoutView as a bitmap when it is tapped, so what is
 * saved or shared matches what is on screen at that moment.
 */
package com.kotlin.marketing.ui.client

import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Route
import com.kotlin.base.data.protocol.share.CompanyShareQrResp
import com.kotlin.base.ext.showContextToast
import com.kotlin.base.permissions.Permission
import com.kotlin.base.utils.captureView
import com.kotlin.base.utils.FileUtils
import com.kotlin.base.utils.ImageUtils
import com.kotlin.base.widgets.toolbar.HeaderBar
import com.kotlin.business.utils.AccountInfoCache
import com.kotlin.business.utils.CompanyInfoCache
import com.kotlin.marketing.R
import com.kotlin.marketing.injection.component.MarketingComponent
import com.kotlin.marketing.ui.base.BasePromotionMvpActivity
import com.umeng.socialize.UMShareAPI
import app.image.DefaultImages
import sharing.WxShareManager

@Route(path = "/marketingcenter/client/invite")
class ClientInviteActivity : BasePromotionMvpActivity() {

    /**
     * Each view is looked up with findViewById on first access, so no view field may be read
     * before the content view is set.
     */
    private val fragmentBottomView: LinearLayout by lazy {
        findViewById<LinearLayout>(R.id.fragmentBottom)
    }

    private val savePicView: TextView  by lazy {
        findViewById<TextView>(R.id.savePic)
    }
    private val shareWxCriView: TextView  by lazy {
        findViewById<TextView>(R.id.shareWxCri)
    }
    private val shareWxFriendsView: TextView  by lazy {
        findViewById<TextView>(R.id.shareWxFriends)
    }
    private val shareLayoutView: RelativeLayout by lazy {
        findViewById<RelativeLayout>(R.id.shareLayout)
    }
    private val imageQrView: ImageView by lazy {
        findViewById<ImageView>(R.id.imageQr)
    }
    private val tvCompanyNameView: TextView by lazy {
        findViewById<TextView>(R.id.tv_company_name)
    }

    private val titleContainerView: LinearLayout by lazy {
        findViewById<LinearLayout>(R.id.title_container)
    }
    private val tvUserNameView: TextView by lazy {
        findViewById<TextView>(R.id.tvUserName)
    }

    private val headerBarView: HeaderBar by lazy {
        findViewById<HeaderBar>(R.id.mHeaderBar)
    }

    /**
     * The user name and company name are only written when their caches return non-null values;
     * otherwise the layout keeps its default text. Listeners are set again on every call,
     * replacing any earlier ones.
     */
    fun bindShareInfo(mCompanyShareQrResp: CompanyShareQrResp) {

        var accountInfoBean = AccountInfoCache.getAccountInfo()

        accountInfoBean?.name?.let {
            tvUserNameView.text = it
        }

        val companyInfo = CompanyInfoCache.loadCompanyInfo()
        companyInfo?.let {
            tvCompanyNameView.text = it.companyName.toString()
        }

        val qrUrl = mCompanyShareQrResp.qrData

        // TextUtils.isEmpty is true for both null and "", so the !! below is only reached with a
        // non-null string. A QR string like "iVBOR..." is decoded as base64 into a bitmap; a
        // missing one shows the default image.
        if (TextUtils.isEmpty(qrUrl)) {
            imageQrView.setImageDrawable(resources.getDrawable(DefaultImages.goodsPictureRes))
        } else {
            imageQrView.setImageBitmap(ImageUtils.decodeBase64ToBitmap(qrUrl!!))
        }

        savePicView.setOnClickListener {
            onSavePicClick(this@ClientInviteActivity, qrUrl, it)
        }
        shareWxFriendsView.setOnClickListener {
            shareToWxFriends(this@ClientInviteActivity, it)
        }
        shareWxCriView.setOnClickListener {
            shareToWxCircle(this@ClientInviteActivity, it)

        }
    }

    /**
     * The snapshot is taken before the check, so a failed capture or an empty QR string gives a
     * toast and no permission request. Saving only starts inside the permission callback.
     */
    private fun onSavePicClick(activity: ClientInviteActivity, url: String?, view: View) {


        val shareBitmap = captureView(shareLayoutView)

        if (shareBitmap == null || TextUtils.isEmpty(url)) {
            activity.showContextToast("二维码未初始化完成")
        } else {
            Permission.request(activity) {

                savePicAfterPermission(activity, shareBitmap, it)
            }
        }

    }


    /**
     * The Boolean is the value handed back by the Permission.request callback.
     */
    private fun savePicAfterPermission(
        activity: ClientInviteActivity,
        shareBitmap: Bitmap,
        it: Boolean
    ) {
        activity.saveBitmap(shareBitmap)

    }


    /**
     * The current share card is captured and handed to WxShareManager.shareImage.
     */
    private fun shareToWxFriends(activity: ClientInviteActivity, view: View) {
        var shareBitmap = captureView(shareLayoutView)
        WxShareManager.shareImage(activity, shareBitmap)
    }

    /**
     * Same capture as the friends button, but passed to WxShareManager.saveShareImage.
     */
    private fun shareToWxCircle(activity: ClientInviteActivity, view: View) {
        var shareBitmap = captureView(shareLayoutView)
        WxShareManager.saveShareImage(activity, shareBitmap)
    }

    /**
     * The file name is the current time in whole seconds, e.g. 12345678 ms gives "12345.jpg", so
     * two saves in the same second get the same name. The toast appears only when
     * saveImageToGallery returns true.
     */
    private fun saveBitmap(bm: Bitmap, needToast: Boolean = true) {

        if (FileUtils.saveImageToGallery(bm, "${System.currentTimeMillis() / 1000}.jpg", Bitmap.CompressFormat.JPEG)) {
            showContextToast("图片已保存到手机")
        }

    }


    override fun initPreData(savedInstanceState: Bundle?) {
        WxShareManager.register(this)
    }

    /**
     * The result is forwarded to UMShareAPI so the share SDK receives results from screens it
     * opened.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data)
    }

    override fun onCompanyShareQr(path: String, result: CompanyShareQrResp) {
        bindShareInfo(result)
    }


    /**
     * With a null company id no request is made, so bindShareInfo never runs and the buttons get
     * no listeners.
     */
    override fun initDataAfterViews() {
        val companyId = CompanyInfoCache.loadCompanyInfo().companyId
        if (companyId != null) {
            presenter.loadCompanyShareQrcode(
                "web/share-srv/v0/company/qrcode",
                companyId
            )
        }
    }


    override fun getTitleBar(): View? {
        return headerBarView
    }


    override fun getLayoutResId(): Int {

        return R.layout.activity_client_invite

    }


    override fun bindComponent(mComponent: MarketingComponent?) {
        mComponent?.injectClientInviteActivity(this)

    }
}
