/*
 * Shows a goods cover image with an editable caption and opens a share popup built from them.
 * initPreData takes the goods detail and QR response from the launching intent or the detail
 * cache, and initPreViews then fills the image and caption from that detail. Each share click
 * builds a new GoodsShareBean from the caption, goods picture, account, company and QR data, and
 * binds it to a single reused popup. Activity results are passed on to the share SDK.
 */
package com.kotlin.goodscenter.ui.detail.share

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import app.image.DefaultImages
import com.kotlin.base.data.protocol.goods.detail.GoodsDetailBean
import com.kotlin.base.data.protocol.share.GoodsShareQrResp
import com.kotlin.base.ext.loadThumbnailImage
import com.kotlin.base.manager.GoodsDetailCache
import com.kotlin.base.ui.activity.BaseActivity
import com.kotlin.base.widgets.toolbar.TextMarketHeaderBar
import com.kotlin.business.utils.AccountInfoCache
import com.kotlin.business.utils.CompanyInfoCache
import com.kotlin.goodscenter.R
import com.kotlin.goodscenter.data.protocol.GoodsShareBean
import com.umeng.socialize.UMShareAPI

/**
 * 商品广告图片
 */
class GoodsCoverImageShareActivity : BaseActivity() {
    private val buttonShare by lazy { findViewById<LinearLayout>(R.id.buttonShare) }
    private val saveButton by lazy { findViewById<TextView>(R.id.mSaveBtn) }
    private val image by lazy { findViewById<ImageView>(R.id.image) }
    private val remarkLayout by lazy { findViewById<RelativeLayout>(R.id.Relay_remark) }
    private val lengthText by lazy { findViewById<TextView>(R.id.length) }
    private val editText by lazy {findViewById<EditText>(R.id.edit)}
    private val tabLayoutHeaderBar by lazy { findViewById<TextMarketHeaderBar>(R.id.mTabLayoutMarketHeaderBar) }
    /**
     * Created on the first share click and kept for later clicks.
     */
    var popup: GoodsSharePopup? = null
    var goodsDetail: GoodsDetailBean? = null
    var shareQrResp: GoodsShareQrResp?= null
    override fun initPreData(savedInstanceState: Bundle?) {
        val intent = intent
        if (null != intent) {
            // A serialized detail bean passed by the caller takes priority over the cache lookup
            // below.
            val goodsBean = intent.getSerializableExtra("GOODSBEAN")
            if (goodsBean != null) {
                goodsDetail = goodsBean as GoodsDetailBean
            }
        }
        // When no bean was passed, -1 marks an absent id, so only a real id queries
        // GoodsDetailCache. A cache miss leaves goodsDetail null, and the picture and caption then
        // start empty.
        if (null == goodsDetail) {
            val goodsId = intent.getLongExtra("GOODSID", -1L)
            if (goodsId != -1L) {
                goodsDetail = GoodsDetailCache.detailCache.get(goodsId)
            }
        }
        val intentBean = getIntent()
        if (null != intentBean) {
            // If this extra is absent, miniProgram in the share bean stays null.
            val goodsQr = intentBean.getSerializableExtra("GOODSSHAREQRRESP")
            if (goodsQr != null) {
                shareQrResp = goodsQr as GoodsShareQrResp
            }
        }
    }

    override fun initListeners() {
        buttonShare.setOnClickListener {
            onShareClick(it)

        }
        editText.addTextChangedListener(object :TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                if(null != s)
                     // Shows the current length against the 50-character cap; for example, 12
                     // characters displays "12/50".
                     lengthText.setText("${s.length}/50")
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })
        // Replaces the field's filters with a single 50-character limit, which matches the
        // counter's denominator.
        val filters = arrayOfNulls<InputFilter>(1)
        filters[0] = InputFilter.LengthFilter(50)
        editText.filters=filters
    }

    private fun onShareClick(anchor: View) {
        var btnPop = popup
        if (btnPop == null) {
            var data=GoodsShareBean()
            fillShareBean(data)
            btnPop =GoodsSharePopup(this,data)
            btnPop.setPopupWindowFullScreen(true)
            btnPop.setBlurBackgroundEnable(true)

            popup = btnPop
        }
        // Runs on every click, including the first, so the popup always carries the caption as it
        // is currently edited.
        if (btnPop != null) {
            var data=GoodsShareBean()
            fillShareBean(data)
            btnPop.bindData(data)
        }
        if (null != popup) {
            popup!!.showPopupWindow()
        }
    }
    /**
     * Any null source, such as a missing goods detail or company info, leaves the matching field
     * null.
     */
    private fun fillShareBean( data: GoodsShareBean) {
        data.goodsConver=goodsDetail?.picture
        data.shareDesc=editText.text?.toString()
        val accountInfo = AccountInfoCache.getAccountInfo()
        val companyInfo = CompanyInfoCache.loadCompanyInfo()
        // The company image comes from the account's head image URL, not from the company info.
        data.companyUrl=accountInfo?.headImgUrl
        data.companyName=companyInfo?.companyName
        data.miniProgram=shareQrResp?.qrData
    }

    override fun initPreViews(savedInstanceState: Bundle?) {
        image.loadThumbnailImage(goodsDetail?.picture, DefaultImages.goodsCardBigPictureRes)
        // The goods name becomes the initial caption, which the user can edit before sharing.
        editText.setText(goodsDetail?.goodsName)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Passes results on so UMShareAPI can complete share flows started from the popup.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data)
    }

    override fun getLayoutResId() = R.layout.activity_goods_coverimage_share
}
