/*
 * Edits the goods sort direction inside an order setting and saves it when the user leaves the
 * screen. The OrderSetting arrives as a JSON string extra. goodsSort holds the working choice,
 * which the two row taps change and updateSortIcons displays. Both the back image and the system
 * back button call saveSortSetting. It writes goodsSort into the setting and posts the whole
 * setting as JSON; only on success does it hand the chosen sort back to the caller and close.
 */
package com.kotlin.settingcenter.ui.setting.system

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.kotlin.base.data.protocol.setting.OrderSetting
import com.kotlin.base.data.protocol.setting.SettingInfoReq
import com.kotlin.base.data.protocol.setting.SettingOriginalInfo
import com.kotlin.base.data.respository.CompanySettingRepository
import com.kotlin.base.ext.subscribeWithLifecycleBinding
import com.kotlin.base.rx.SimpleObserver
import com.kotlin.base.ui.activity.BaseActivity
import com.kotlin.base.utils.ErrorUtils
import com.kotlin.base.utils.JsonUtils
import com.kotlin.base.utils.ToastUtils
import com.kotlin.settingcenter.R
import com.kotlin.altaria.data.protocol.SettingInfoKeys

class BillGoodsSortActivity : BaseActivity() {

    /**
     * Parsed once from the intent. The whole object is posted on save, so its other fields go back
     * as received.
     */
    var orderSetting: OrderSetting? = null
    /**
     * Working sort choice. It stays empty only when the screen finishes because no setting was
     * parsed.
     */
    var goodsSort: String = ""

    private val layoutDescSelect by lazy { findViewById<RelativeLayout>(R.id.layoutDescSelect) }
    private val imgViewDescSelect by lazy { findViewById<ImageView>(R.id.imgViewDescSelect) }
    private val layoutAscSelect by lazy { findViewById<RelativeLayout>(R.id.layoutAscSelect) }
    private val imgViewAscSelect by lazy { findViewById<ImageView>(R.id.imgViewAscSelect) }

    private val layoutTop by lazy { findViewById<LinearLayout>(R.id.layoutTop) }

    private val imgViewBack by lazy { findViewById<ImageView>(R.id.imgViewBack) }

    override fun getLayoutResId(): Int {
        return R.layout.activity_bill_goods_sort
    }

    override fun initPreData(savedInstanceState: Bundle?) {
        super.initPreData(savedInstanceState)
        orderSetting = JsonUtils.fromJson(intent.getStringExtra("orderSetting"), OrderSetting::class.java)

        // A null parse result closes the screen at once and skips the rest of this setup.
        if (orderSetting == null) {
            finish()
            return
        }

        // A setting that has no goodsSort is treated as descending.
        goodsSort = orderSetting?.goodsSort ?: OrderSetting.DESC
    }

    override fun initPreViews(savedInstanceState: Bundle?) {
        super.initPreViews(savedInstanceState)
        // Back saves first instead of simply closing.
        imgViewBack.setOnClickListener { saveSortSetting() }

        layoutAscSelect.setOnClickListener {
            goodsSort = OrderSetting.ASC
            updateSortIcons()
        }
        layoutDescSelect.setOnClickListener {
            goodsSort = OrderSetting.DESC
            updateSortIcons()
        }

        // Shows the parsed value before any row is tapped.
        updateSortIcons()
    }

    /**
     * super is not called, so a system back press never closes the screen by itself. The screen
     * closes only after a successful save in saveSortSetting.
     */
    override fun onBackPressed() {
        saveSortSetting()
    }

    private fun saveSortSetting() {
        // Changes the shared orderSetting so the JSON posted below carries the new sort alongside
        // every other field.
        orderSetting?.goodsSort = goodsSort
        CompanySettingRepository.commonPostSystemSettingInfo(SettingInfoReq(
                key = SettingInfoKeys.orderSetting,
                value = JsonUtils.toJson(orderSetting)
        ))
                .subscribeWithLifecycleBinding(object : SimpleObserver<SettingOriginalInfo>() {
                    override fun onNext(t: SettingOriginalInfo) {
                        ToastUtils.showMessage("\u8bbe\u7f6e\u6210\u529f")
                        // The caller receives the plain sort value under "sort", for example
                        // OrderSetting.ASC after the ascending row was tapped.
                        setResult(Activity.RESULT_OK, Intent().apply {
                            putExtra("sort", goodsSort)
                        })
                        finish()
                    }

                    override fun onError(e: Throwable) {
                        // On failure the screen stays open, and pressing back again retries the
                        // save.
                        ErrorUtils.showError(e)
                    }
                })
    }

    private fun updateSortIcons() {
        // A goodsSort value other than ASC or DESC leaves both icons as they already are.
        if (goodsSort == OrderSetting.ASC) {
            imgViewAscSelect.visibility = View.VISIBLE
            imgViewDescSelect.visibility = View.INVISIBLE
        } else if (goodsSort == OrderSetting.DESC) {
            imgViewAscSelect.visibility = View.INVISIBLE
            imgViewDescSelect.visibility = View.VISIBLE
        }
    }
}
