/*
 * This screen chooses which price type limits sale orders. It loads the price types, shows them in
 * a single-select list that starts with an unlimited entry and ends with the cost price entry, and
 * preselects the current limit. Tapping a row only moves the selection inside the adapter. The
 * choice is sent to the company settings repository when the user leaves by back press or by the
 * back image, and the screen closes once that save succeeds.
 */
package com.kotlin.settingcenter.ui.setting.system

import android.os.Bundle
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.kotlin.base.data.protocol.goods.PriceTypeBean
import com.kotlin.base.data.protocol.goods.PriceTypesAndSaleLimitPriceType
import com.kotlin.base.data.protocol.setting.SaveOrderLimitRequest
import com.kotlin.base.data.respository.CompanySettingRepository
import com.kotlin.base.ext.removeAllMatching
import com.kotlin.base.ext.subscribeWithLifecycleBinding
import com.kotlin.base.manager.PriceTypeManager
import com.kotlin.base.rx.SimpleObserver
import com.kotlin.base.ui.activity.BaseActivity
import com.kotlin.base.utils.ErrorUtils
import com.kotlin.settingcenter.R
import com.kotlin.settingcenter.adapter.SalePriceLimitAdapter
import java.util.ArrayList

class SalePriceLimitActivity : BaseActivity() {

    private val recyclerView by lazy { findViewById<RecyclerView>(R.id.rv) }
    private val imgViewBack by lazy { findViewById<ImageView>(R.id.imgViewBack) }
    /**
     * The adapter holds both the list and selectedPriceTypeId, which is the only source for the
     * value that gets submitted.
     */
    var adapter = SalePriceLimitAdapter()

    override fun initPreViews(savedInstanceState: Bundle?) {
        super.initPreViews(savedInstanceState)
        imgViewBack.setOnClickListener {
            submitSaleLimit()
        }
        recyclerView.run {
            // Inside run, adapter resolves to the RecyclerView's own property, so the right side
            // names the activity's field explicitly.
            layoutManager = LinearLayoutManager(this@SalePriceLimitActivity)
            adapter = this@SalePriceLimitActivity.adapter
        }
        adapter.setOnItemClickListener { _, _, position ->
            val itemData = adapter.getItem(position)
            adapter.selectedPriceTypeId = itemData?.priceTypeId
            // The whole list is refreshed so that the previously selected row also redraws as
            // unselected.
            adapter.notifyDataSetChanged()
        }
    }

    override fun initDataAfterViews() {
        super.initDataAfterViews()
        showLoadingSimple()
        PriceTypeManager.loadPriceTypes().subscribeWithLifecycleBinding(object : SimpleObserver<PriceTypesAndSaleLimitPriceType>() {
            override fun onNext(result: PriceTypesAndSaleLimitPriceType) {
                // When no limit is stored, the selection falls back to the unlimited id, so the
                // unlimited row starts selected.
                adapter.selectedPriceTypeId = result.saleLimitPriceTypeBean.priceTypeId ?: PriceTypeManager.unlimitedPriceId
                // For example, prices [A with id 1, B with id 2] become the list [unlimited, A, B,
                // cost price].
                val listData = ArrayList<PriceTypeBean>()
                listData.add(PriceTypeManager.unlimitedPriceType)
                listData.addAll(result.prices ?: ArrayList())
                // drop any entry with id -1 before the cost price entry is appended
                listData.removeAllMatching { it.priceTypeId == -1L }
                listData.add(PriceTypeManager.costPriceType)
                adapter.setNewData(listData)
                hideLoading()
            }

            override fun onError(e: Throwable) {
                ErrorUtils.showError(e)
                hideLoading()
            }
        }, this)
    }

    override fun isNavigationBarDark(): Boolean? {
        return true
    }

    /**
     * Back press goes through the save instead of calling super.
     */
    override fun onBackPressed() {
        submitSaleLimit()
    }

    private fun submitSaleLimit() {
        // With nothing selected there is nothing to save, so the screen just closes.
        if (adapter.selectedPriceTypeId == null) {
            finish()
        } else {
            CompanySettingRepository.saveSaleOrderLimit(SaveOrderLimitRequest(adapter.selectedPriceTypeId!!)).subscribeWithLifecycleBinding(object : SimpleObserver<Any>() {
                override fun onNext(retData: Any) {
                    finish()
                }

                // On failure the screen stays open, and going back again retries the save.
                override fun onError(e: Throwable) {
                    ErrorUtils.showError(e)
                }
            })
        }
    }


    override fun getLayoutResId(): Int {
        return R.layout.activity_sale_price_limit
    }
}
