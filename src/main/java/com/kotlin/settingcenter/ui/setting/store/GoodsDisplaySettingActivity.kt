/*
 * Hub for the goods display settings. It loads the config from CommonSettingRepository, fills the
 * barcode-type and underlined-price labels, and opens one of five sub-screens, each handed the
 * current config as an intent extra. Coming back to this screen runs onRestart, which reloads the
 * config so that edits made in a sub-screen appear in the labels. If the load fails, the screen
 * shows the error and closes.
 */
package com.kotlin.settingcenter.ui.setting.store

import android.content.Intent
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView
import com.kotlin.base.data.protocol.goods.PriceTypeBean
import com.kotlin.base.ext.subscribeWithLifecycleBinding
import com.kotlin.base.rx.SimpleObserver
import com.kotlin.base.ui.activity.BaseActivity
import com.kotlin.base.utils.ErrorUtils
import com.kotlin.base.widgets.toolbar.HeaderBar
import com.kotlin.settingcenter.R
import com.kotlin.altaria.data.protocol.goods.GoodsDisplayConfig
import com.kotlin.altaria.data.protocol.goods.GoodsDisplayConfigConstant
import com.kotlin.altaria.data.respository.CommonSettingRepository

/**
 * 商品展示设置主界面
 *
 */
class GoodsDisplaySettingActivity : BaseActivity() {

    private val layoutDetailFieldSet by lazy { findViewById<LinearLayout>(R.id.layoutDetailFieldSet) }
    private val layoutListViewFieldSet by lazy { findViewById<LinearLayout>(R.id.layoutListViewFieldSet) }
    private val layoutBarcodeType by lazy { findViewById<LinearLayout>(R.id.layoutGoodsShowBarcodeType) }
    private val tvBarcodeType by lazy { findViewById<TextView>(R.id.tvGoodsShowBarcodeType) }
    private val layoutUnderlinedType by lazy { findViewById<LinearLayout>(R.id.layoutGoodsShowUnderlinedType) }
    private val tvUnderlinedType by lazy { findViewById<TextView>(R.id.tvGoodsShowUnderlinedType) }
    private val layoutListViewLayoutStyle by lazy { findViewById<LinearLayout>(R.id.layoutListViewLayoutStyle) }
    private val tabBar by lazy { findViewById<HeaderBar>(R.id.tabBar) }


    /**
     * Null until the first load succeeds. Tapping a row before then passes a null extra to the
     * sub-screen.
     */
    var goodsDisplayConfig: GoodsDisplayConfig? = null
    var priceTypes: List<PriceTypeBean>? = null

    override fun getLayoutResId(): Int = R.layout.activity_goods_display_setting

    override fun initPreViews(savedInstanceState: Bundle?) {
        super.initPreViews(savedInstanceState)
        // Sub-screens are started without asking for a result. Their changes are picked up through
        // the reload in onRestart.
        layoutListViewFieldSet.setOnClickListener {
            val intent = Intent(this, StoreListViewFieldSetActivity::class.java)
            intent.putExtra("goodsDisplayConfig", goodsDisplayConfig)
            startActivity(intent)
        }
        layoutDetailFieldSet.setOnClickListener {
            val intent = Intent(this, StoreDetailFieldSetActivity::class.java)
            intent.putExtra("goodsDisplayConfig", goodsDisplayConfig)
            startActivity(intent)
        }
        layoutBarcodeType.setOnClickListener {
            val intent = Intent(this, StoreChooseBarcodeActivity::class.java)
            intent.putExtra("goodsDisplayConfig", goodsDisplayConfig)
            startActivity(intent)
        }
        layoutUnderlinedType.setOnClickListener {
            val intent = Intent(this, StoreChooseUnderlinedPriceActivity::class.java)
            intent.putExtra("goodsDisplayConfig", goodsDisplayConfig)
            startActivity(intent)
        }
        layoutListViewLayoutStyle.setOnClickListener {
            val intent = Intent(this, StoreListViewLayoutStyleActivity::class.java)
            intent.putExtra("goodsDisplayConfig", goodsDisplayConfig)
            startActivity(intent)
        }
    }

    override fun initDataAfterViews() {
        super.initDataAfterViews()
        // The loading indicator is hidden in both onNext and onError, so it cannot stay on screen
        // after either outcome.
        showLoadingSimple()
        CommonSettingRepository.getGoodsDisplayConfig().subscribeWithLifecycleBinding(object : SimpleObserver<GoodsDisplayConfig>() {
            override fun onNext(t: GoodsDisplayConfig) {
                goodsDisplayConfig = t
                this@GoodsDisplaySettingActivity.hideLoading()
                this@GoodsDisplaySettingActivity.refreshDisplayLabels()
            }

            override fun onError(e: Throwable) {
                this@GoodsDisplaySettingActivity.hideLoading()
                ErrorUtils.showError(e)
                // With no config there is nothing to show or pass on, so the screen closes after
                // reporting the error.
                finish()
            }
        }, this@GoodsDisplaySettingActivity, true)
    }

    override fun onRestart() {
        super.onRestart()
        // Reruns the whole load, loading indicator included, each time the activity returns from
        // the stopped state.
        initDataAfterViews()
    }

    private fun refreshDisplayLabels() {
        // A null config or an unrecognised barcode type leaves this label blank.
        tvBarcodeType.text = when (goodsDisplayConfig?.displayBarCode) {
            GoodsDisplayConfigConstant.DISPLAY_BARCODE_TYPE_BASE_UNIT -> {
                "基本单位条码"
            }
            GoodsDisplayConfigConstant.DISPLAY_BARCODE_TYPE_MIDDLE_UNIT -> {
                "中单位条码"
            }
            GoodsDisplayConfigConstant.DISPLAY_BARCODE_TYPE_LARGE_UNIT -> {
                "大单位条码"
            }
            else -> ""
        }
        // Looks up underlinedPriceId among the config's own price types and shows the matching
        // price name. For example, an id that matches an entry named "零售价" shows that name. No
        // match, a null list or a null config shows 未设置.
        tvUnderlinedType.text = goodsDisplayConfig?.priceTypes?.find {
            it.priceTypeId == this@GoodsDisplaySettingActivity.goodsDisplayConfig?.underlinedPriceId
        }?.priceName ?: "未设置"
    }

}
