/*
 * Shows the company's share QR code for scanning and offers a button that opens the manual add
 * screen. On setup it wires the header back icon, sets the scan tip and hides the verify button.
 * After the views are set up it reads the cached company id and asks the presenter for the QR
 * code. The presenter answers through onShareQrResult, which draws either the decoded image or a
 * bundled placeholder. The views are found lazily, so they resolve only after the layout from
 * getLayoutResId is in place.
 */
package com.kotlin.clientcenter.ui.client.edit

import android.content.Intent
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
import com.kotlin.clientcenter.R
import com.kotlin.clientcenter.injection.component.client.ClientComponent
import com.kotlin.clientcenter.ui.client.base.BaseClientActivity
import com.kotlin.usercenter.ui.verified.VerifiedOcrActivity
import com.kotlin.usercenter.ui.verified.VerifiedResultActivity
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

/**
 * 扫一扫直接创建档案 还是调用手动创建
 */
class ClientScanAddActivity : BaseClientActivity() {


    companion object {
        /**
         * Request code used when the manual add screen is launched for a result; onActivityResult
         * here only forwards to the base class.
         */
        const val ADD_CLIENT_REQUEST_CODE = 100 //添加客户
    }



    /**
     * The lazy lookup runs on first access, so reading this before the layout is set would fail
     * the non-null Button type.
     */
    private val addClientButton: Button by lazy {
        findViewById(R.id.btn_add_client)
    }
    private val verifyButton: Button by lazy {
        findViewById(R.id.btton_verfity)
    }
    private val scanTipView: TextView by lazy {
        findViewById(R.id.tvScanTip)
    }

    private val miniCodeImageView: ImageView by lazy {
        findViewById(R.id.miniCodeImage)
    }

    private val marketHeaderBar : TextMarketHeaderBar by lazy {
        findViewById(R.id.mTabLayoutMarketHeaderBar)
    }


    /**
     * 新增客户
     */
    private fun onAddClientClick(view: View) {
        // The title text is the only extra passed, and the request code ties the returned result
        // to this screen.
        startActivityForResult<ClientManualAddActivity>(ADD_CLIENT_REQUEST_CODE, "title" to "新增客户")
    }

    private fun onVerifyClick(view : View) {
        // None opens OCR, Success stays put, and any other status opens the result screen.
        val verifyType = VerifiedStatusType.getVerifiedStatusTypeByKey(BaseConstant.verifiedStatus)
        if (verifyType == VerifiedStatusType.VerifiedNone) {
            startActivity<VerifiedOcrActivity>()
            return
        } else if (verifyType == VerifiedStatusType.VerifiedSuccess) {
            // 已认证，无需跳转
        } else {
            startActivity<VerifiedResultActivity>()
        }
    }


    /**
     * 初始化关键 view 控件
     */
    override fun initPreViews(savedInstanceState: Bundle?) {
        super.initPreViews(savedInstanceState)
        //设置头部事件
        marketHeaderBar.leftIcon.setOnClickListener {
            onBackClick(it)
        }
        // The status is compared by its raw key, and both branches set the same tip text and hide
        // the verify button.
        val verifyType = BaseConstant.verifiedStatus
        if (verifyType == VerifiedStatusType.VerifiedSuccess.key) {
            scanTipView?.let {
                scanTipView.text = "扫一扫，轻松创建档案信息"
            }
            verifyButton?.let {
                verifyButton.setVisibleOrGone(false)
            }
        } else {
            scanTipView?.let {
                scanTipView.text = "扫一扫，轻松创建档案信息"
            }
            verifyButton?.let {
                verifyButton.setVisibleOrGone(false)
            }
        }
    }

    override fun initDataAfterViews() {
        //请求企业二维码，与认证状态无关

        val verifyType = BaseConstant.verifiedStatus
        if (verifyType == VerifiedStatusType.VerifiedSuccess.key) {
        }
        // With no cached company id, no request is sent and the image keeps what the layout gives
        // it.
        val accessor = CompanyInfoCache.loadCompanyInfo()
        accessor.companyId?.let { key ->
            presenter.loadCompanyShareQr("web/share-srv/v0/company/qrcode",key)
        }
    }

    override fun onShareQrResult(path: String, mCompanyShareQrResp: CompanyShareQrResp) {
        val qrData = mCompanyShareQrResp.qrData
        // isEmpty is true for null as well, so the non-null assertion below is reached only when
        // qrData has text.
        if (TextUtils.isEmpty(qrData)) {
            miniCodeImageView?.let {
                miniCodeImageView.setImageDrawable(resources.getDrawable(
                    R.drawable.c_market_image_ewm
                ))
            }
        } else {
            miniCodeImageView?.let {
                // The text is read as Base64 image data and decoded into a bitmap shown in place
                // of the placeholder.
                miniCodeImageView.setImageBitmap(
                    ImageUtils.decodeBase64ToBitmap(
                        qrData!!
                    )
                )
            }
        }
    }

    /**
     * 点击退出按钮
     */
    private fun onBackClick(view: View) {
        finish()
    }


    override fun initListeners() {
        // Only the add button gets a listener here; the back icon is wired in initPreViews.
        addClientButton.setOnClickListener {
            onAddClientClick(it)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }



    override fun setClientComponent(mClientComponent: ClientComponent) {
        // The client component injects this screen, which provides the presenter used for the QR
        // request.
        mClientComponent.inject(this)
    }

    override fun getLayoutResId(): Int {
        return R.layout.c_activity_scan_create_client
    }
}
