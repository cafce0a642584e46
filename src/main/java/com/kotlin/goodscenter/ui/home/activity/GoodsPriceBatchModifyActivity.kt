/*
 * Lets the user pick a base price and edit expressions for each enabled price type, then hands the
 * result back to the caller as ModifyPriceParams. After the views are set up, the presenter is
 * asked for the price type list. onCommonPriceTypeListResult filters that list, fills the spinner
 * and feeds the adapter. Choosing a spinner entry passes its name to the adapter through
 * setPriceName. Both the save button and the back key finish with RESULT_OK and freshly built
 * params, stored under the same extra key the incoming intent uses.
 */
package com.kotlin.goodscenter.ui.home.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.kotlin.base.data.protocol.goods.PriceTypeBean
import com.kotlin.base.data.protocol.goods.PriceTypeListInfo
import com.kotlin.base.data.protocol.itembean.SpinnerSelectItemBean
import com.kotlin.base.widgets.itemview.spinnerselect.SpinnerSelectItemView
import com.kotlin.base.widgets.toolbar.TextMarketHeaderBar
import com.kotlin.goodscenter.R
import com.kotlin.goodscenter.adapter.PriceTypeModifyListAdapter
import com.kotlin.goodscenter.data.protocol.ModifyPriceParams
import com.kotlin.goodscenter.injection.component.GoodsActivityComponent
import com.kotlin.goodscenter.ui.base.BaseGoodsMvpActivity

class GoodsPriceBatchModifyActivity : BaseGoodsMvpActivity() {
    var adapter: PriceTypeModifyListAdapter? = null
    private val recyclerView: RecyclerView by lazy {
        findViewById<RecyclerView>(R.id.mRecyclerView)
    }

    var params: ModifyPriceParams? = null
    private val spinnerSelectItemView by lazy {
        findViewById<SpinnerSelectItemView>(R.id.mSpinnerSelectItemView)
    }

    private val tabLayoutMarketHeaderBar by lazy {
        findViewById<TextMarketHeaderBar>(R.id.mTabLayoutMarketHeaderBar)
    }
    private val selectCount by lazy {
        findViewById<TextView>(R.id.select_count)
    }
    /**
     * The number of goods chosen by the caller, read from the "listItems" extra and shown in the
     * selection label. It is 0 when the extra is absent.
     */
    var itemCount = 0

    private val saveButton by lazy { findViewById<Button>(R.id.mSaveButton) }
    private val llHeader by lazy { findViewById<LinearLayout>(R.id.ll_header) }
    var priceTypes: MutableList<PriceTypeBean>? = mutableListOf()

    /**
     * priceBasedOn is the id of the spinner's current item converted to Long, or null when nothing
     * is selected. exprs is null if the adapter has not been created yet.
     */
    private fun buildModifyParams(): ModifyPriceParams {
        val params = ModifyPriceParams()
        params.priceBasedOn = spinnerSelectItemView.mSimpleListItem?.id?.toLong()
        params.exprs = adapter?.buildExprList()
        return params
    }

    private fun initRecyclerView() {
        val layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        recyclerView.layoutManager = layoutManager
        adapter = PriceTypeModifyListAdapter(this)
        recyclerView.adapter = adapter
    }

    /**
     * This does not call super, so the back key never cancels. It always returns RESULT_OK with
     * the current params.
     */
    override fun onBackPressed() {
        returnResult()
    }

    private fun returnResult() {
        val intent = Intent()
        intent.putExtra("MMODIFYPRICEPARAMS", buildModifyParams())
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    override fun initPreData(savedInstanceState: Bundle?) {
        val intent = getIntent()
        if (intent != null) {
            intent.getSerializableExtra("MMODIFYPRICEPARAMS")?.let {
                params = it as ModifyPriceParams
            }
        }
        itemCount = intent.getIntExtra("listItems", 0)
    }

    override fun initPreViews(savedInstanceState: Bundle?) {
        initRecyclerView()
        spinnerSelectItemView.run { setMethod { setPriceName(it) } }
        selectCount.text = "已选：" + itemCount + "种商品"
    }

    override fun onCommonPriceTypeListResult(path: String, result: PriceTypeListInfo) {
        var defaultPriceName = "成本价"
        // The first pass takes the default name from entries whose isDefault is true; the last
        // such entry wins, and the fixed fallback stays if there is none. The second pass keeps
        // only entries whose enabled is true and stamps that name on each. Example: for [A default
        // and enabled, B disabled, C enabled] the result is [A, C], with default name A. If prices
        // is null, the method returns without touching the spinner or the adapter.
        val priceList = result.prices?.let {
            val priceTypes = mutableListOf<PriceTypeBean>()
            it.forEach { it ->
                it.isDefault?.let { _it ->
                    if (_it) {
                        defaultPriceName = it.priceName!!
                    }
                }
            }
            it.forEach { it ->
                it.enabled?.let { _it ->
                    if (_it) {
                        it.defaultPriceName = defaultPriceName
                        priceTypes.add(it)
                    }
                }
            }
            priceTypes

        } ?: return

        var defaultItem = spinnerSelectItemView.initBaseItemBean()
        defaultItem?.data = priceList
        spinnerSelectItemView.bindDefaultItem(defaultItem, defaultPriceName)
        this.priceTypes?.addAll(priceList)
        adapter?.appendData(this.priceTypes!!)
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_price_batch_modify
    }

    override fun initListeners() {
        saveButton.setOnClickListener {
            returnResult()
        }
    }

    override fun initDataAfterViews() {
        // Requests the price type list by this path. Filtering and binding of such a result happen
        // in onCommonPriceTypeListResult.
        presenter.loadPriceTypeList("web/goods-srv/v1/Config/GetPriceTypeList")
    }


    override fun injectComponent(mComponent: GoodsActivityComponent?) {
        mComponent?.injectGoodsPriceBatchModifyActivity(this)
    }

    /**
     * Receives the text of the item chosen in the spinner, as wired in initPreViews. It passes
     * that text to the adapter as the new default price.
     */
    fun setPriceName(text: String) {
        adapter?.updateDefaultPrice(text)
    }

}
