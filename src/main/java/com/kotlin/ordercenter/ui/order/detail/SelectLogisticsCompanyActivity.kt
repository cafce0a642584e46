/*
 * Shows a list of shipping companies passed in as a JSON string extra, highlights the one whose
 * code matches the incoming selected id, and returns the tapped company's shipper code as the
 * activity result. initPreData parses both extras into shippers and selectId, and initPreViews
 * then hands them to the adapter and wires the back button and item taps.
 */
package com.kotlin.ordercenter.ui.order.detail

import android.content.Intent
import android.os.Bundle
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.reflect.TypeToken
import com.kotlin.base.ui.activity.BaseActivity
import com.kotlin.base.utils.JsonUtils
import com.kotlin.base.widgets.RvMargin16ItemDecoration
import com.kotlin.goodscenter.ui.create.scan.stock.result.Shipper
import com.kotlin.ordercenter.R
import com.kotlin.ordercenter.adapter.SelectLogisticsAdapter

class SelectLogisticsCompanyActivity:BaseActivity() {

    var adapter = SelectLogisticsAdapter()

    private val rvLazy:RecyclerView by lazy {
        findViewById<RecyclerView>(R.id.rv)
    }
    private val layoutBackLazy: LinearLayout by lazy {
        findViewById<LinearLayout>(R.id.layoutBack)
    }

    var shippers: List<Shipper> = ArrayList()

    var selectId: String =""

    companion object{
        const val SHIPPERS_KEY = "SHIPPERS"
        const val SELECT_ID_KEY = "SELECT_ID"
    }

    override fun initPreData(savedInstanceState: Bundle?) {
        super.initPreData(savedInstanceState)
        val shipperStr = intent.getStringExtra(SHIPPERS_KEY)
        shipperStr?.let {
            if (it.isNotEmpty()){
                // A missing or empty extra skips parsing and leaves shippers as the empty list it
                // was initialised with.
                shippers = JsonUtils.fromJson(it, object : TypeToken<ArrayList<Shipper>>() {}.type) as List<Shipper>
            }
        }
        // A missing selected id falls back to an empty string rather than null.
        selectId = intent.getStringExtra(SELECT_ID_KEY)?:""
    }

    override fun initPreViews(savedInstanceState: Bundle?) {
        super.initPreViews(savedInstanceState)
        layoutBackLazy.setOnClickListener { finish() }
        rvLazy.layoutManager = LinearLayoutManager(this)
        rvLazy.addItemDecoration(RvMargin16ItemDecoration())
        rvLazy.adapter = adapter
        // The selected code is set before setNewData, so the very first bind of the rows already
        // sees it.
        adapter.selectedShipperCode = selectId
        adapter.setNewData(shippers)
        // Selecting a company returns its shipper code to the caller
        adapter.setOnItemClickListener { _, _, position ->
            adapter.selectedShipperCode = adapter.data[position].shipperCode
            // The same SELECT_ID_KEY is used for the incoming selection and the returned code, so
            // a caller can pass the result straight back in when it opens this screen again.
            adapter.notifyItemChanged(position)
            val intent = Intent()
            intent.putExtra(SELECT_ID_KEY,adapter.selectedShipperCode)
            setResult(RESULT_OK,intent)
            finish()
        }
    }

    override fun getLayoutResId(): Int = R.layout.activity_select_logistics_company
}
