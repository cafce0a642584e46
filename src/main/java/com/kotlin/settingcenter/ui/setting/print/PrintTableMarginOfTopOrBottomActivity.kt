package com.kotlin.settingcenter.ui.setting.print

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.kotlin.base.ui.activity.BaseActivity
import com.kotlin.base.widgets.RvMargin16ItemDecoration
import com.kotlin.settingcenter.R
import com.kotlin.settingcenter.adapter.PrintTableTopBottomMarginRvAdapter

/**
 * Lets the user pick a top or bottom print margin from a fixed list and returns it to the caller
 * as the "margin" extra with RESULT_OK, whether they tap an item, the back icon or the system back
 * key.
 */
class PrintTableMarginOfTopOrBottomActivity : BaseActivity() {

    private val rvLazy by lazy { findViewById<RecyclerView>(R.id.rv) }
    private val imgViewBackLazy by lazy { findViewById<ImageView>(R.id.imgViewBack) }
    val adapter = PrintTableTopBottomMarginRvAdapter()
    /**
     * Starts as "0.5mm", but initPreData replaces it with the caller's "margin" extra, or "" when
     * that extra is absent, so leaving without a tap returns the incoming value unchanged.
     */
    var margin = "0.5mm"

    private fun onBackClick(view: View) {
        returnMarginResult()
        finish()
    }

    private fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // position indexes the adapter's own list, so position 2 gives "1mm".
        margin = this.adapter.data[position]
        this.adapter.selectedValue = margin
        this.adapter.notifyDataSetChanged()
        // The result is set before finish() so the caller receives it.
        returnMarginResult()
        finish()
    }

    private fun returnMarginResult() {
        val intent = Intent()
        intent.putExtra("margin", margin)
        setResult(RESULT_OK, intent)
    }

    override fun initPreData(savedInstanceState: Bundle?) {
        super.initPreData(savedInstanceState)
        val margin = intent.getStringExtra("margin") ?: ""
        this.margin = margin
        adapter.selectedValue = margin
        // fill the list with the selectable margins
        adapter.setNewData(arrayListOf("0mm","0.5mm","1mm","1.5mm","2mm","2.5mm"))
    }

    override fun initPreViews(savedInstanceState: Bundle?) {
        super.initPreViews(savedInstanceState)
        imgViewBack.setOnClickListener {
            onBackClick(it)
        }
        rv.layoutManager = LinearLayoutManager(this)
        rv.adapter = adapter
        rv.addItemDecoration(RvMargin16ItemDecoration())
        // clicking an entry selects it and returns it as the result
        adapter.setOnItemClickListener { adapter, view, position ->
            onItemClick(adapter, view, position)
        }
    }

    override fun onBackPressed() {
        // The result is set before super.onBackPressed() finishes the activity, so the back key
        // also reports RESULT_OK.
        returnMarginResult()
        super.onBackPressed()
    }

    override fun getLayoutResId() = R.layout.activity_print_table_margin_of_top_or_bottom

    /**
     * These getters forward to lazy lookups, so each view is found once, on first use.
     */
    private val imgViewBack get() = imgViewBackLazy
    private val rv get() = rvLazy
}
