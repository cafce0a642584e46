/*
 * Shows the company's share QR code so a supplier can be added by scanning, with a button that
 * opens the manual add screen instead. During view setup the back icon is wired to finish, the tip
 * text is set and the verify button is hidden. After the views are ready, the cached company id
 * drives a presenter request for the QR code. The presenter answers through onShareQrLoaded, which
 * fills the image. The view fields are lazy, so each lookup runs on first access, after the layout
 * from getLayoutResId is in place.
 */
package com.kotlin.suppliercenter.ui.client.edit

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.kotlin.base.common.BaseConstant
import com.kotlin.base.data.protocol.share.CompanyShareQrResp
import com.kotlin.base.ext.setVisibleOrGone
import com.kotlin.base.utils.ImageUtils
import com.kotlin.base.widgets.toolbar.TextMarketHeaderBar
import com.kotlin.business.data.verified.VerifiedStatusType
import com.kotlin.business.utils.CompanyInfoCache
import com.kotlin.suppliercenter.R
import com.kotlin.suppliercenter.injection.component.client.ClientComponent
import com.kotlin.suppliercenter.ui.client.base.BaseClientActivity
import com.kotlin.usercenter.ui.verified.VerifiedOcrActivity
import com.kotlin.usercenter.ui.verified.VerifiedResultActivity
import org.jetbrains.anko.startActivity

class ClientScanAddActivity : BaseClientActivity() {

    private val btnAddClient: Button by lazy { findViewById<Button>(R.id.btn_add_client) }
    private val btnVerify: Button by lazy { findViewById<Button>(R.id.btton_verfity) }

    private val tvScanTip: TextView by lazy { findViewById<TextView>(R.id.tvScanTip) }
    private val miniCodeImage: ImageView by lazy { findViewById<ImageView>(R.id.miniCodeImage) }

    private val headerBar: TextMarketHeaderBar by lazy { findViewById<TextMarketHeaderBar>(R.id.mTabLayoutMarketHeaderBar) }

    override fun injectComponent(mClientComponent: ClientComponent) {
        mClientComponent.run {
            injectClientScanAdd(this@ClientScanAddActivity)
        }
    }

    override fun getLayoutResId(): Int = R.layout.s_activity_scan_create_client

    /**
    跳转手动创建页
     */
    private fun openManualAdd(v: View) {
        // Anko's startActivity turns each pair into an intent extra; the target screen receives
        // "title" as a String extra.
        val paramsArray = arrayOf<Pair<String, *>>(
            "title" to "新增供应商"
        )
        // The clicked view passed in as v is not used; every click opens the same screen.
        startActivity<ClientManualAddActivity>(*paramsArray)
    }

    /**
    未认证：跳转图像识别验证证照页
    认证成功：不处理
    其他状态：跳转验证结果页
     */
    private fun onVerifyClick(it: View?) {
        val status = VerifiedStatusType.getVerifiedStatusTypeByKey(BaseConstant.verifiedStatus)
        when (status) {
            VerifiedStatusType.VerifiedNone -> {
                val paramsArray = arrayOf<Pair<String, *>>()
                startActivity<VerifiedOcrActivity>(*paramsArray)
            }
            VerifiedStatusType.VerifiedSuccess -> {
            }

            else -> startActivity<VerifiedResultActivity>()
        }
    }

    override fun initPreViews(savedInstanceState: Bundle?) {
        super.initPreViews(savedInstanceState)
        headerBar.leftIcon.setOnClickListener {
            onBackClick(
                it
            )
        }
        val isverfity = BaseConstant.verifiedStatus == VerifiedStatusType.VerifiedSuccess.key
        tvScanTip?.text = "扫一扫，轻松创建档案信息"
        // The verify button is always hidden here, whatever the verification status.
        btnVerify?.setVisibleOrGone(false)
    }

    override fun initDataAfterViews() {
        val isverfity = BaseConstant.verifiedStatus == VerifiedStatusType.VerifiedSuccess.key
        // With no cached company id no request is sent, so the image keeps whatever the layout
        // set.
        val id = CompanyInfoCache.loadCompanyInfo().companyId
        if (id != null) {
            presenter.loadCompanyShareQr("web/share-srv/v0/company/qrcode", id)
        }
    }

    override fun initListeners() {
        btnAddClient.setOnClickListener { openManualAdd(it) }
    }

    private fun onBackClick(v: View?) {
        finish()
    }

    /**
     * Called with the presenter's response; an empty or missing qrData falls back to a bundled
     * placeholder image.
     */
    override fun onShareQrLoaded(path: String, mCompanyShareQrResp: CompanyShareQrResp) {
        val url = mCompanyShareQrResp.qrData
        // TextUtils.isEmpty is true for both null and "", so the else branch only reaches the !!
        // assertion with a non-null, non-empty base64 string.
        if (TextUtils.isEmpty(url)) {
            miniCodeImage?.setImageDrawable(resources.getDrawable(R.drawable.s_market_image_ewm))
        } else {
            miniCodeImage?.setImageBitmap(ImageUtils.decodeBase64ToBitmap(url!!))
        }
    }
}
