/*
 * Shows a paged list of goods that are short in inventory, fetched from GoodsPickRepository
 * through one shared request object whose page and sort fields the screen changes in place.
 * initPreViews wires the views and listeners, and initDataAfterViews loads the first page.
 * Pull-to-refresh, the empty-view retry and a new sort choice all go through refreshData, which
 * restarts at page one. Load-more bumps the page before fetching, and a failed fetch steps it
 * back.
 */
package com.kotlin.goodscenter.ui.inventory

import android.graphics.Color
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.kotlin.base.common.BaseApplication
import com.kotlin.base.data.protocol.InventoryShortageGoodsReq
import com.kotlin.base.data.protocol.InventoryShortageGoodsResult
import com.kotlin.base.data.utils.HttpBusinessConstant
import com.kotlin.base.ext.setDrawableResources
import com.kotlin.base.ext.subscribeWithLifecycleBinding
import com.kotlin.base.rx.SimpleObserver
import com.kotlin.base.ui.activity.BaseActivity
import com.kotlin.base.utils.DisplayUtils
import com.kotlin.base.utils.ErrorUtils
import com.kotlin.base.utils.setupCommonViews
import com.kotlin.base.widgets.RecyclerViewDivider
import com.kotlin.base.widgets.select.SelectPop
import com.kotlin.business.utils.showQuickAdapterEmptyView
import com.kotlin.goodscenter.R
import com.kotlin.goodscenter.adapter.InventoryShortageGoodsAdapter
import com.kotlin.goodscenter.data.respository.GoodsPickRepository
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter
import razerdp.basepopup.BasePopupWindow

class InventoryShortageActivity : BaseActivity() {
    /**
     * Position of the current sort choice in sortItems and sortValues; SelectPop receives it so
     * the popup can show it as selected.
     */
    var sortIndex = 0

    private val imgViewBack by lazy { findViewById<ImageView>(R.id.imgViewBack) }

    private val refreshLayout by lazy { findViewById<TwinklingRefreshLayout>(R.id.refreshLayout) }
    private val rv by lazy { findViewById<RecyclerView>(R.id.rv) }

    private val tvCount by lazy { findViewById<TextView>(R.id.tvCount) }
    private val tvReceiptsType by lazy { findViewById<TextView>(R.id.tvReceiptsType) }
    private val tvSort by lazy { findViewById<TextView>(R.id.tvSort) }

    var adapter : InventoryShortageGoodsAdapter = InventoryShortageGoodsAdapter()

    /**
     * The same request object is reused by every fetch, so its page and sort values carry over
     * between refreshes and load-mores.
     */
    val request : InventoryShortageGoodsReq = InventoryShortageGoodsReq()

    /**
     * sortItems and sortValues are parallel lists: position 0 pairs the first label with
     * SORT_TYPE_DESC, position 1 pairs the second with SORT_TYPE_ASC, so both must keep the same
     * length and order.
     */
    var sortItems = arrayListOf("按缺货数量降序","按缺货数量升序")
    val sortValues = arrayListOf(HttpBusinessConstant.SORT_TYPE_DESC,HttpBusinessConstant.SORT_TYPE_ASC)

    override fun getLayoutResId(): Int {
        return R.layout.activity_inventory_shortage
    }

    override fun initPreViews(savedInstanceState: Bundle?) {
        super.initPreViews(savedInstanceState)
        imgViewBack.setOnClickListener {
            finish()
        }
        refreshLayout.setupCommonViews()
        rv.layoutManager = LinearLayoutManager(this)
        rv.adapter = adapter
        rv.addItemDecoration(RecyclerViewDivider(
                this, LinearLayoutManager.VERTICAL,
                DisplayUtils.getDimensionPixels(this, R.dimen.dp_1), Color.parseColor("#EFEFEF")))
        refreshLayout.setOnRefreshListener(object : RefreshListenerAdapter() {
            override fun onRefresh(refreshLayout: TwinklingRefreshLayout?) {
                super.onRefresh(refreshLayout)
                refreshData()
            }

            override fun onLoadMore(refreshLayout: TwinklingRefreshLayout?) {
                super.onLoadMore(refreshLayout)
                request.page++
                loadShortageGoods()
            }
        })
        tvSort.setOnClickListener {
            // The arrow shows the packup drawable while the popup is open, and the dismiss
            // listener below restores the unfold drawable.
            tvSort.setDrawableResources(null,null,R.drawable.smallarrows_thin_gray_packup)
            val selectPop = SelectPop(BaseApplication.context,sortItems,sortIndex)
            selectPop.selectedPosition = R.drawable.select_report
            selectPop.filterResult = sortFilterCallback@{
                sortIndex = it
                // Picking position 1 sets sort to SORT_TYPE_ASC, and refreshData then reloads from
                // page 1 so rows loaded in the old order are dropped.
                request.sort = sortValues[it]
                refreshData()

            }
            selectPop.setOnDismissListener(object : BasePopupWindow.OnDismissListener() {
                override fun onDismiss() {
                    tvSort.setDrawableResources(null,null,R.drawable.smallarrows_thin_gray_unfold)
                }
            })
            selectPop.showPopupWindow(tvSort)
        }
        adapter.showQuickAdapterEmptyView(this,R.drawable.defaultpage_image_zwsj_h
            ,"暂无数据") {
            refreshData()
        }


    }

    override fun initDataAfterViews() {
        super.initDataAfterViews()
        loadShortageGoods()
    }

    private fun loadShortageGoods() {
        showLoadingSimple()
        GoodsPickRepository.getInventoryShortageGoods(request).subscribeWithLifecycleBinding(object : SimpleObserver<InventoryShortageGoodsResult>() {
            override fun onNext(result: InventoryShortageGoodsResult) {
                // New rows are appended, not swapped in, which is why refreshData clears the
                // adapter before it fetches page 1.
                adapter.addData(result.list)
                // The count label changes only when total is non-null; otherwise it keeps its
                // earlier text.
                result.total?.let {
                    tvCount.text = it.toString()
                }
                hideLoading()
                // no more pages once a page comes back empty
                if (result.list.isNullOrEmpty()) {
                    refreshLayout.setEnableLoadmore(false)
                }
                // Both finish calls run on every result because this one observer serves both
                // refresh and load-more.
                refreshLayout.finishRefreshing()
                refreshLayout.finishLoadmore()
            }

            override fun onError(e: Throwable) {
                ErrorUtils.showError(e)
                hideLoading()
                // For example, if loading page 3 fails, page goes back to 2, so the next load-more
                // asks for page 3 again; a failed first page stays at 1.
                if (request.page > 1) {
                    request.page--
                }
                refreshLayout.finishRefreshing()
                refreshLayout.finishLoadmore()
            }
        })
    }

    fun refreshData() {
        request.page = 1
        adapter.data.clear()
        adapter.notifyDataSetChanged()
        // Turns load-more back on, since an empty page turns it off.
        refreshLayout.setEnableLoadmore(true)
        loadShortageGoods()
    }

}
