/*
 * Shows the price types as a list and hands the tapped one back to the caller. The caller's
 * current id is read from the intent before the views are built, and the list is then loaded
 * through the presenter. onPriceTypesResult turns the answer into rows, leaves out the last-time
 * price type and marks the row whose id matches the current one. The adapter starts on an empty
 * list and gets the rows when they arrive. A tap finishes with RESULT_OK only when the tapped
 * row's select flag is true at that moment.
 */
package com.kotlin.settingcenter.ui.setting.store

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.kotlin.base.adapter.BaseItemRecycViewAdaper
import com.kotlin.base.adapter.CommonItemChooseAdapter
import com.kotlin.base.data.protocol.SimpleListItem
import com.kotlin.base.data.protocol.goods.PriceTypeListInfo
import com.kotlin.base.data.protocol.goods.PurchasePriceType
import com.kotlin.base.widgets.toolbar.HeaderBar
import com.kotlin.settingcenter.R
import com.kotlin.altaria.injection.component.SettingComponent
import com.kotlin.settingcenter.ui.setting.base.BaseSettingInfoDarkThemeActivity
import constants.BundleKeys

/**
 * @description : 选择价格类型界面
 */
class SelectPriceTypeActivity : BaseSettingInfoDarkThemeActivity() {
    private val recyclerView by lazy { findViewById<RecyclerView>(R.id.mCommonRv) }
    private val tabBar by lazy { findViewById<HeaderBar>(R.id.tabBar) }
    var selectedPriceTypeId: Long? = null
    var adapter: CommonItemChooseAdapter? = null
    /**
     * Passed as the view type of every row built in onPriceTypesResult.
     */
    val itemType = 100
    var items = arrayListOf<SimpleListItem>()

    override fun injectSettingComponent(mSettingComponent: SettingComponent) {
        mSettingComponent.injectSelectPriceTypeActivity(this)
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_select_price_type
    }

    override fun initPreViews(savedInstanceState: Bundle?) {
        tabBar.getLeftView().setOnClickListener { finish() }
        initRecycler()
    }

    private fun initRecycler() {
        adapter = CommonItemChooseAdapter(this)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter
        adapter?.setData(items)
        adapter?.setClickListenerNonNull(object : BaseItemRecycViewAdaper.OnItemClickListener<SimpleListItem> {
            override fun onItemClick(item: SimpleListItem?, position: Int) {
                // Rows with select false are ignored, so the screen stays open and no result is
                // set.
                if (item?.select!!) {
                    val intent = Intent()
                    // The row's id and value, as built in onPriceTypesResult, go back under the
                    // same keys the caller used.
                    intent.putExtra(BundleKeys.priceTypeIdKey(), item.id)
                    intent.putExtra(BundleKeys.priceTypeNameKey(), item.value)
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                }
            }
        })
    }

    override fun initPreData(savedInstanceState: Bundle?) {
        val intent = intent
        // When the caller sent no id, this is -1, and the match in onPriceTypesResult then marks
        // no row.
        selectedPriceTypeId = intent?.getLongExtra(BundleKeys.priceTypeIdKey(), -1)

    }

    override fun initDataAfterViews() {
        presenter.loadPriceTypes("web/goods-srv/v1/Config/GetPriceTypeList")
    }

    override fun onPriceTypesResult(path: String, offerTypes: PriceTypeListInfo) {
        // A null prices list gives null here, so neither items nor the adapter change.
        val priceTypes = offerTypes.prices?.filter { it.priceTypeId != PurchasePriceType.LASTTIME_PRICE.priceTypeId }
        priceTypes?.mapTo(ArrayList<SimpleListItem>()) {
            SimpleListItem(
               it.priceTypeId?.toString(),
                itemType,
               it.priceName
            )
        }?.let {
            // Ids are compared as text: a current id of 3L matches the row whose id is "3", built
            // from priceTypeId 3.
            if (selectedPriceTypeId != -1L) {
                for (i in it) {
                    if (i.id == selectedPriceTypeId.toString()) {
                        i.select = true
                    }
                }
            }
            items = it
            adapter?.setData(items)
        }
    }
}
