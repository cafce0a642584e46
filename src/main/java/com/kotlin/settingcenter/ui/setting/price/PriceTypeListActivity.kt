/*
 * Lists price types fetched from the server, splitting them into an always-visible first block of
 * up to five items and a collapsible second block. initDataAfterViews requests the list.
 * onPriceTypeListResult rebuilds both blocks, records the default type id in AppSettings, then
 * measures and hides the second block. Tapping an item opens PriceSettingActivity for a result,
 * and any return with the matching request code triggers a reload.
 */
package com.kotlin.settingcenter.ui.setting.price

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.kotlin.base.common.AppSettings
import com.kotlin.base.data.protocol.goods.PriceTypeBean
import com.kotlin.base.data.protocol.goods.PriceTypeListInfo
import com.kotlin.base.data.protocol.goods.PurchasePriceType
import com.kotlin.base.ext.setVisibleOrGone
import com.kotlin.base.utils.ViewAnimUtils
import com.kotlin.base.widgets.itemview.CommonMultSelectItemView
import com.kotlin.base.widgets.toolbar.HeaderBar
import com.kotlin.settingcenter.R
import com.kotlin.altaria.data.protocol.goods.GoodsConfig
import com.kotlin.altaria.injection.component.SettingComponent
import com.kotlin.settingcenter.ui.setting.base.BaseGoodsSettingDarkThemeActivity
import constants.BundleKeys
import org.jetbrains.anko.startActivityForResult

class PriceTypeListActivity : BaseGoodsSettingDarkThemeActivity() {

    private val secondPartLayout by lazy { findViewById<LinearLayout>(R.id.layout_secend_part) }
    private val centerHeaderLayout by lazy { findViewById<LinearLayout>(R.id.layout_center_header) }
    private val firstPartLayout by lazy { findViewById<LinearLayout>(R.id.layout_first_part) }
    private val tipLayout by lazy { findViewById<RelativeLayout>(R.id.tip_layout) }
    private val tabBar by lazy { findViewById<HeaderBar>(R.id.tabBar) }
    /**
     * Request code shared by the launch in onPriceTypeItemClick and the check in onActivityResult.
     */
    val requestCode = 100

    override fun setupComponent(mSettingComponent: SettingComponent) {
        mSettingComponent.injectPriceTypeListActivity(this)
    }

    override fun initPreViews(savedInstanceState: Bundle?) {
    }

    override fun initDataAfterViews() {
        presenter.loadPriceTypeList("web/goods-srv/v1/Config/GetPriceTypeList", 1)
    }

    override fun commonGetGoodsConfig(path: String, goodsConfig: GoodsConfig) {

    }

    /**
     * A null prices list leaves the current views untouched. Otherwise the last-time purchase
     * price type is dropped and both blocks are cleared before they are refilled, so repeat
     * reloads do not duplicate rows.
     */
    override fun onPriceTypeListResult(path: String, pricetypeList: PriceTypeListInfo) {
        pricetypeList.prices?.let {
            val dataList = mutableListOf<PriceTypeBean>()
            it.map {
                if (PurchasePriceType.LASTTIME_PRICE.priceTypeId != it.priceTypeId) {
                    dataList.add(it)
                }
            }
            firstPartLayout.removeAllViews()
            secondPartLayout.removeAllViews()
            // For example, with 7 remaining items, indices 0–4 go into the first block and 5–6
            // into the second, the header and second block are shown, and only index 6 gets
            // background type 3. With 4 items, both stay gone and index 3 gets type 3.
            centerHeaderLayout.setVisibleOrGone(dataList.size > 5)
            secondPartLayout.setVisibleOrGone(dataList.size > 5)
            dataList.forEachIndexed { index, purchasePriceTypeBean ->
                if (index < 5) {
                    val createPriceTypeItem = createPriceTypeItem(purchasePriceTypeBean)
                    firstPartLayout.addView(createPriceTypeItem)
                    if (dataList.size - 1 == index) {
                        createPriceTypeItem.setBackgroundType(3)
                    }
                } else {
                    val createPriceTypeItem = createPriceTypeItem(purchasePriceTypeBean)
                    secondPartLayout.addView(createPriceTypeItem)
                    if (dataList.size - 1 == index) createPriceTypeItem.setBackgroundType(3)
                }

                // If several items are marked default, the last one in the list sets
                // AppSettings.priceTypeId. If none is marked, the earlier value is kept.
                purchasePriceTypeBean.isDefault?.let {
                    if (it) {
                        AppSettings.priceTypeId = purchasePriceTypeBean.priceTypeId
                    }
                }
            }

            measureHiddenView()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The list reloads whatever the result code is, so even backing out of the editor
        // refetches the list.
        if (requestCode == this.requestCode) {
            //响应价格类型的保存
            initDataAfterViews()
        }
    }

    /**
     * Requires priceTypeBean.isDefault to be non-null, because the !! throws on null. The tag is
     * the priceIndex as a string, and the select state mirrors enabled only when enabled is
     * non-null.
     */
    private fun createPriceTypeItem(priceTypeBean: PriceTypeBean): CommonMultSelectItemView {
        val view = LayoutInflater.from(this).inflate(R.layout.layout_setting_select_item_view, null) as CommonMultSelectItemView

        val baseItemBean = view.initBaseItemBean(true)
        baseItemBean?.curerntTag = priceTypeBean.priceIndex?.toString()
        baseItemBean?.groupId = "1"
        if (priceTypeBean.isDefault!!) {
            baseItemBean?.moreText = "默认"
        } else {
            baseItemBean?.moreText = "  "
        }
        baseItemBean?.value = priceTypeBean.priceName
        priceTypeBean.enabled?.let {
            baseItemBean?.isSelect = it
        }
        view.updateView(baseItemBean)
        view.setOnClickListener {
            onPriceTypeItemClick(priceTypeBean, it)
        }
        return view
    }

    private fun onPriceTypeItemClick(priceTypeBean: PriceTypeBean, v: View) {
        // Passes the whole bean as the priceTypeKey extra, which PriceSettingActivity reads back
        // in initPreData.
        startActivityForResult<PriceSettingActivity>(
            requestCode,
            BundleKeys.priceTypeKey() to priceTypeBean)
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_price_list_setting
    }

    /**
     * Posting defers the measurement until after the pending layout pass. Otherwise measuredHeight
     * could still be zero because the rows were only just added.
     */
    private fun measureHiddenView() {
        secondPartLayout.post { measureAndCollapse() }
    }

    /**
     * The height is captured while the block is still laid out, and only then is the block hidden,
     * so the header click can expand to the full height later. When the block was already gone,
     * the captured height is whatever it last measured.
     */
    private fun measureAndCollapse() {
        val hiddenViewMeasuredHeight = secondPartLayout.measuredHeight
        secondPartLayout.setVisibleOrGone(false)
        centerHeaderLayout.setOnClickListener { collapseSecondPart(it, hiddenViewMeasuredHeight) }
    }

    private fun collapseSecondPart(v: View, hiddenViewMeasuredHeight: Int) {
        ViewAnimUtils.collapse(secondPartLayout, hiddenViewMeasuredHeight)
    }
}
