/*
 * Lets the user pick a reference price type from a list loaded through
 * CommonSettingRepository.getPriceTypes and edit a field name. initPreData reads the caller's
 * "fieldName" and "selectPriceId". initDataAfterViews loads the list, filters it, resolves the
 * preselected entry and fills the adapter. Row clicks map back into priceTypes by position, so the
 * adapter rows and priceTypes must stay in the same order. Save returns the field name and the
 * chosen PriceTypeBean with RESULT_OK.
 */
package com.kotlin.settingcenter.ui.setting.print

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.kotlin.base.adapter.BaseItemRecycViewAdaper
import com.kotlin.base.adapter.CommonItemChooseAdapter
import com.kotlin.base.data.protocol.SimpleListItem
import com.kotlin.base.data.protocol.goods.PriceTypeBean
import com.kotlin.base.data.protocol.goods.PriceTypeListInfo
import com.kotlin.base.ext.subscribeWithLifecycleBinding
import com.kotlin.base.rx.SimpleObserver
import com.kotlin.base.ui.activity.BaseActivity
import com.kotlin.base.utils.ErrorUtils
import com.kotlin.base.widgets.itemview.CommonTextItemView
import com.kotlin.settingcenter.R
import com.kotlin.altaria.data.respository.CommonSettingRepository

class ChoosePrintReferencePriceActivity : BaseActivity() {
    override fun getLayoutResId(): Int = R.layout.activity_choose_print_reference_price

    private val recyclerView by lazy { findViewById<RecyclerView>(R.id.rv) }
    private val ctivFieldName by lazy { findViewById<CommonTextItemView>(R.id.ctivFieldName) }
    private val imgViewBack by lazy { findViewById<ImageView>(R.id.imgViewBack) }
    private val btnSave by lazy { findViewById<Button>(R.id.btnSave) }
    var adapter = CommonItemChooseAdapter(this)
    /**
     * Row index in the adapter equals index here, because both are built from the same filtered
     * list in onNext.
     */
    var priceTypes: List<PriceTypeBean> = ArrayList()
    /**
     * Kept as a string and compared with priceTypeId.toString(), so "3" matches the id 3L.
     */
    var selectedPriceId: String? = null
    var selectedPriceType: PriceTypeBean? = null
    override fun initPreData(savedInstanceState: Bundle?) {
        super.initPreData(savedInstanceState)
        val fieldName = intent.getStringExtra("fieldName")
        ctivFieldName.getRightEditView()?.setText(fieldName)
        selectedPriceId = intent.getStringExtra("selectPriceId")
    }

    override fun isNavigationBarDark(): Boolean? = true
    override fun initPreViews(savedInstanceState: Bundle?) {
        super.initPreViews(savedInstanceState)
        imgViewBack.setOnClickListener {
            onBackClick(it)
        }

        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter
        adapter.setClickListenerNonNull(object : BaseItemRecycViewAdaper.OnItemClickListener<SimpleListItem> {
            override fun onItemClick(item: SimpleListItem?, position: Int) {
                // Only a click that leaves the row with select set to true changes
                // selectedPriceType. Otherwise the previous choice is kept.
                if (item?.select!!) {
                    selectedPriceType = priceTypes[position]
                }
            }
        })
        btnSave.setOnClickListener { onConfirmClick(it) }
    }

    override fun initDataAfterViews() {
        super.initDataAfterViews()
        CommonSettingRepository.getPriceTypes().subscribeWithLifecycleBinding(object : SimpleObserver<PriceTypeListInfo>() {
            override fun onNext(result: PriceTypeListInfo) {
                // A null or empty response leaves the adapter empty and keeps whatever selection
                // was already held.
                if (result.prices.isNullOrEmpty()) {
                    return
                }
                priceTypes = result.prices!!
                    .filter {
                        // Entries with id -1 are removed before any indexing, so positions refer
                        // to the filtered list.
                        it.priceTypeId != -1L
                    }
                // If the passed id matches no entry, selectedPriceType becomes null and no row is
                // marked.
                selectedPriceType = priceTypes.firstOrNull {
                    it.priceTypeId.toString() == selectedPriceId
                }
                // 兜底选择第一个
                if (selectedPriceId == null && selectedPriceType == null && priceTypes.isNotEmpty()) {
                    selectedPriceType = priceTypes[0];
                    selectedPriceId = selectedPriceType?.priceTypeId.toString();
                }
                adapter.setData(
                    priceTypes.map {
                        SimpleListItem(
                            id = it.priceTypeId?.toString(),
                            null,
                            it.priceName,
                            selectedPriceId.isNullOrEmpty().let { isEmpty ->
                                if (isEmpty) {
                                    return@let false
                                }
                                return@let it.priceTypeId.toString() == selectedPriceId
                            }
                        )
                    }
                )
            }

            override fun onError(e: Throwable) {
                ErrorUtils.showError(e)
            }
        })
    }

    private fun onBackClick(it: View) {
        // The screen closes without setResult, so the caller sees RESULT_CANCELED.
        finish()
    }

    private fun onConfirmClick(it: View) {
        val fieldName = ctivFieldName.getRightValueText().let {
            // Unlike the merge screen, only null or empty text becomes "", so whitespace-only
            // names are returned as typed.
            when (TextUtils.isEmpty(it)) {
                true -> ""
                else -> it
            }
        }
        val intent = Intent()
        intent.putExtra("fieldName", fieldName);
        // The extra may be null when the list failed to load or the passed id matched nothing.
        intent.putExtra("selectPriceTypeBean", selectedPriceType);
        setResult(Activity.RESULT_OK, intent);
        finish()
    }
}
