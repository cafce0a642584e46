/*
 * Lists stock entries fetched through CommonServiceImpl, pre-checks the ones whose warehouseId
 * matches the "stockSelectList" extra, and hands the checked ones back to the caller under the
 * same key. The result is set as RESULT_OK on three exits: the save button, the header bar's left
 * view and the system back key. Each exit calls commitSelection before the activity finishes. The
 * loaded flag is set only once the stock list arrives, so leaving earlier sets no result and the
 * caller gets the default canceled result.
 */
package com.kotlin.usercenter.ui.staff.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.common.service.CommonServiceImpl
import com.kotlin.base.common.BaseConstant
import com.kotlin.base.data.protocol.goods.StockBean
import com.kotlin.base.data.respository.CommonRepository
import com.kotlin.base.ext.setClickAction
import com.kotlin.base.ext.subscribeWithLifecycleBinding
import com.kotlin.base.rx.BaseObserver
import com.kotlin.base.utils.ErrorUtils
import com.kotlin.base.widgets.toolbar.HeaderBar
import com.kotlin.usercenter.R
import com.kotlin.usercenter.adapter.StockAuthorChooseAdapter
import com.kotlin.usercenter.injection.component.staff.StaffComponent
import com.kotlin.usercenter.ui.staff.base.BaseStaffActivity
import java.util.ArrayList

class StockAuthorChooseActivity : BaseStaffActivity() {
    var selectedStocks: List<StockBean>? = null
    /**
     * Set only in onNext; while it is false, commitSelection sets no result.
     */
    var loaded: Boolean = false

    val adapter by lazy {
        StockAuthorChooseAdapter()
    }

    var repository = CommonServiceImpl()
    override fun isNavigationBarDark(): Boolean? {
        return true
    }
    override fun initListeners() {
        // commitSelection must run before finish so that the result is set while the activity can
        // still deliver it.
        saveButton.setClickAction {
            commitSelection()
            finish()
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_stock_author_choose
    }

    override fun initPreViews(savedInstanceState: Bundle?) {
        // May be null when the caller passed no extra; then every row starts unchecked.
        selectedStocks = intent.getParcelableArrayListExtra("stockSelectList")
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter
        // The service's repository is assigned here, before getStocks is called below.
        repository.repository = CommonRepository()
        showLoading(true, false, null)
        repository.getStocks().subscribeWithLifecycleBinding(object : BaseObserver<List<StockBean>>(this) {
            override fun onNext(t: List<StockBean>) {
                loaded = true
                hideLoading()
                // Uses the unfiltered count, so two returned stocks turn the tone setting on even
                // if one of them is filtered out next.
                BaseConstant.setCameraScanPromptTone(t.size > 1)
                // Entries with status 2 are dropped, so they are never shown and can never be
                // returned.
                val dataList = t.filter {
                    it.status != 2
                }
                // Each shown entry's isChoose is set by whether the incoming selection holds the
                // same warehouseId; a previous selection holding warehouse 7 re-checks only the
                // row for warehouse 7.
                dataList.forEach { dto ->
                    val chosen = selectedStocks?.find {
                        it.warehouseId == dto.warehouseId
                    }
                    dto.isChoose = chosen != null
                }
                adapter.setNewData(dataList)
            }

            // On failure loaded stays false, so leaving the screen afterwards returns no result.
            override fun onError(e: Throwable) {
                ErrorUtils.showError(e)
                hideLoading()
            }
        }, this)
        headerBar.getLeftView().setOnClickListener {
            commitSelection()
            this.finish()
        }
    }

    override fun onBackPressed() {
        commitSelection()
        // super.onBackPressed finishes the activity, so the result has to be set first.
        super.onBackPressed()
    }

    private fun commitSelection() {
        if (loaded) {
            val intent = Intent()
            // The size is compared with adapter.itemCount; with 4 rows shown, checking all 4
            // clears the list, while checking 3 returns those 3.
            var small = adapter.getSelectedItems()
            // Choosing every stock is returned as an empty selection
            if(small.size == adapter.itemCount){
                small.clear()
            }
            val bundle = Bundle()
            // Wrapped in java.util.ArrayList because putParcelableArrayList takes that type.
            bundle.putParcelableArrayList("stockSelectList", ArrayList(small))
            intent.putExtras(bundle)
            setResult(Activity.RESULT_OK, intent)
        }

    }

    override fun injectComponent(staffComponent: StaffComponent?) {
        staffComponent?.injectStockAuthorChooseActivity(this)
    }

    override fun getTitleBar(): View? {
        return headerBar
    }

    private val saveButton: Button by lazy {
        findViewById<Button>(R.id.mSaveBtn)
    }

    private val recyclerView: RecyclerView by lazy {
        findViewById<RecyclerView>(R.id.rv_list)
    }
    private val headerBar: HeaderBar by lazy {
        findViewById<HeaderBar>(R.id.mHeaderBar)
    }
}
