/*
 * Shows warehouses in two lists split by status: entries with status 1 go to the upper list and
 * entries with status 2 go to the lower one. The lower list and its heading are hidden when it is
 * empty. Loading goes through presenter.loadStocks once the views exist, and the result comes back
 * in onStockResult. A RefreshStockList bus event repeats the load. Tapping an entry opens
 * CreatOrEditStockActivity with that StockBean under "stockBean", while the header's right image
 * opens it with no extra.
 */
package com.kotlin.settingcenter.ui.setting.system

import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.kotlin.base.data.bus.switchtag.RefreshStockList
import com.kotlin.base.data.protocol.goods.StockBean
import com.kotlin.base.ext.setClickAction
import com.kotlin.base.ext.setVisibleOrGone
import com.kotlin.base.rx.bus.Bus
import com.kotlin.base.rx.bus.addToBus
import com.kotlin.base.widgets.toolbar.HeaderBar
import com.kotlin.settingcenter.R
import com.kotlin.settingcenter.adapter.CangKuSettingAdapter
import com.kotlin.altaria.injection.component.SettingComponent
import com.kotlin.settingcenter.ui.setting.base.BaseSettingInfoDarkThemeActivity

import org.jetbrains.anko.startActivity

class CangkuSettingActivity : BaseSettingInfoDarkThemeActivity() {


    /**
     * Holds the status-1 entries; unUseAdapter below holds the status-2 entries, and the two are
     * filled together in onStockResult.
     */
    private val useAdapter: CangKuSettingAdapter by lazy { CangKuSettingAdapter() }

    private val unUseAdapter: CangKuSettingAdapter by lazy { CangKuSettingAdapter() }


    override fun initListeners() {
        super.initListeners()
        // Position i indexes the adapter's current data, which each onStockResult replaces, so the
        // bean passed is the one shown at that row.
        useAdapter.setOnItemClickListener { adapter: BaseQuickAdapter<*, *>, view: View, i: Int ->
            startActivity<CreatOrEditStockActivity>("stockBean" to useAdapter.data[i])
        }
        unUseAdapter.setOnItemClickListener { adapter: BaseQuickAdapter<*, *>, view: View, i: Int ->
            startActivity<CreatOrEditStockActivity>("stockBean" to unUseAdapter.data[i])
        }
    }


    /**
     * These views are looked up on first access rather than at construction, so they must be read
     * only after the layout is in place.
     */
    private val rvUnuse: RecyclerView by lazy { findViewById<RecyclerView>(R.id.rv_unuse) }
    private val tvTingyong: TextView by lazy { findViewById<TextView>(R.id.tv_tingyong) }
    private val rvUse: RecyclerView by lazy { findViewById<RecyclerView>(R.id.rv_use) }
    private val tabBar: HeaderBar by lazy { findViewById<HeaderBar>(R.id.tabBar) }

    override fun getTitleBar(): View? {
        // The click handler is attached each time getTitleBar runs, and it opens the edit screen
        // with no bean.
        tabBar.getRightImageView().setClickAction {
            startActivity<CreatOrEditStockActivity>()
        }
        return tabBar
    }

    override fun isNavigationBarDark(): Boolean? {
        return true
    }

    override fun initPreViews(savedInstanceState: Bundle?) {
        super.initPreViews(savedInstanceState)
        rvUse.layoutManager = LinearLayoutManager(this)
        rvUnuse.layoutManager = LinearLayoutManager(this)

        rvUse.adapter = useAdapter
        rvUnuse.adapter = unUseAdapter

        // Each event reloads the whole list, and addToBus ties the subscription to this activity.
        Bus.observe<RefreshStockList>().subscribe {
            initDataAfterViews()
        }.addToBus(this)
    }


    override fun initDataAfterViews() {
        presenter.loadStocks("web/stock-srv/v0/warehouse/list")
    }

    /**
     * 仓库信息
     */
    override fun onStockResult(data: MutableList<StockBean>) {
        // With statuses [1, 2, 1] for a, b, c this gives {1: [a, c], 2: [b]}. Entries whose status
        // is null or any other value land in neither list.
        val map: MutableMap<Int?, MutableList<StockBean>> = data.groupByTo(LinkedHashMap()) { it.status }
        // Either list is null when no entry has that status.
        val list1=map.get(1)
        val list2=map.get(2)

        // The heading tvTingyong follows the lower list, so an empty or missing status-2 group
        // hides both.
        if (list2.isNullOrEmpty()){
            rvUnuse.setVisibleOrGone(false)
            tvTingyong.setVisibleOrGone(false)
        }else{
            rvUnuse.setVisibleOrGone(true)
            tvTingyong.setVisibleOrGone(true)
        }

        useAdapter.setNewData(list1)
        unUseAdapter.setNewData(list2)
    }

    override fun injectSettingComponent(mSettingComponent: SettingComponent) {
        mSettingComponent.injectCangkuSettingActivity(this)
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_cangku_setting
    }



}
