package com.kotlin.goodscenter.ui.base

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.kotlin.base.data.protocol.goods.detail.GoodsDetailBean
import com.kotlin.base.data.protocol.itembean.CommonFilterTipsBean
import com.kotlin.base.data.protocol.itembean.SortItemBean
import com.kotlin.base.data.respository.CommonRepository
import com.kotlin.base.ext.setClickAction
import com.kotlin.base.ext.setDrawablesByResId
import com.kotlin.base.ext.showToast
import com.kotlin.base.rx.bus.Bus
import com.kotlin.base.rx.bus.addToBus
import com.kotlin.goodscenter.R
import com.kotlin.goodscenter.adapter.GoodsListAdapter
import com.kotlin.goodscenter.data.protocol.GoodsBatchUpdateReq
import com.kotlin.goodscenter.ui.detail.share.GoodsShareBottomDialogFragment
import com.kotlin.goodscenter.ui.home.dailog.CangKuFilterPop
import com.kotlin.goodscenter.ui.home.dailog.SearchSortPop
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout
import sharing.WxShareManager

abstract class BaseGoodsListRefreshFragment : BaseGoodsMvpFragment() {
    private lateinit var tv_checkout: CheckBox
    private var fragmentBottomText: TextView? = null
    private var emptyStateLayout: FrameLayout? = null
    private var anchorView: View? = null
    private var flTime: FrameLayout? = null
    
    private var flAllGood: FrameLayout? = null
    
    private var goodsCount: Int = 0
    
    private var countTextView: TextView? = null
    
    private var sortTipText: TextView? = null
    private var refreshLayout: TwinklingRefreshLayout? =
        null
    private var llFilter: LinearLayout? = null
   
    private lateinit var fragmentBottomLayout: FrameLayout
    private lateinit var actionButton: Button
    private lateinit var tvCancelSelect: TextView
    private var filterLayout: RelativeLayout? = null
    private lateinit var tvSelectGoodsMount: TextView
    @Volatile
    private var lastClickPosition2: Int? = null
    private var goodsListAdapter: GoodsListAdapter? = GoodsListAdapter(data = ArrayList())
    private var detailId: Long = 0
    private var selectedGoods: ArrayList<GoodsDetailBean> = arrayListOf()
   
    private var shareDialog: GoodsShareBottomDialogFragment? =
        null

    protected fun toggleGoodsSelect(t: GoodsDetailBean?, position: Int) {
        // A null isSelect counts as selected here, so the tap clears it; the next tap selects it.
        // position must be a valid index into mItemList.
        var isSelectButOpposite: Boolean = if (mItemList[position].isSelect != null){
            !mItemList[position].isSelect!!
        }else false

        // 选择的时候，如果超过50就提示
        if (isFilterData() && isSelectButOpposite && selectedGoods.size > 49) {
            showToast("一次最多只可选择50个商品")
            isSelectButOpposite = false
        }

        if (isSelectButOpposite) {
            with(selectedGoods) {
                // t must be non-null; a null item throws here rather than being skipped.
                add(t!!)
            }
        } else {
            with(selectedGoods) {
                // Removing an item that was never added leaves the list unchanged, which covers
                // the rejected 51st pick.
                remove(t!!)
            }
        }
        val size = selectedGoods.size
        if (size > 0) {
            tvCancelSelect.visibility = View.VISIBLE
        } else {
            tvCancelSelect.visibility = View.INVISIBLE
        }

        mItemList[position].isSelect = isSelectButOpposite
        goodsListAdapter?.notifyItemChanged(position)
        // Outside filter mode the count comes from getSelectedGoodsIds(), not from selectedGoods,
        // and tv_checkout is cleared on every toggle.
        if (!isFilterData()) {
            val selectedGoodsIds = getSelectedGoodsIds()
            val selectedGoodsCount = selectedGoodsIds.size
            tv_checkout.isChecked = false
            bindFilterTips(CommonFilterTipsBean("已选：", selectedGoodsCount.toString()))
        } else {
            val selectedGoodsCount = selectedGoods.size
            tvSelectGoodsMount.text = selectedGoodsCount.toString()
        }
    }

    @SuppressLint("AutoDispose")
    fun initHeaderView2(mConterHeader: RelativeLayout?) {
        // With attachToRoot true and a non-null parent, inflate returns the parent, so the lookups
        // below search all of mConterHeader; with a null parent they search only the new layout.
        anchorView = LayoutInflater.from(activity)
            .inflate(R.layout.layout_header_goodlist_reslut, mConterHeader, true)
        fragmentBottomText = anchorView?.findViewById(R.id.tv_cangku)
        emptyStateLayout = anchorView?.findViewById(R.id.fl_cangku)
        sortTipText = anchorView?.findViewById(R.id.tv_all_good)
        flAllGood = anchorView?.findViewById(R.id.fl_all_good)
        countTextView = anchorView?.findViewById(R.id.tv_time)
        flTime = anchorView?.findViewById(R.id.fl_time)
        llFilter = anchorView?.findViewById(R.id.fl_filter)
        emptyStateLayout?.setClickAction {
            pager.setRepository(CommonRepository())
            pager.getStocks()
                .observeData(
                    StockListObserver(
                        this
                    ), this)
        }
        flAllGood?.setClickAction {
            sortTipText?.setDrawablesByResId(null, null, R.mipmap.smallarrows_gray_fold, null)
            // The popup is built once and reused, so later opens keep the searchRequest it was
            // created with; only the select listener is attached again on each open.
            if (rightFilterPop == null) {
                rightFilterPop = CangKuFilterPop(
                    activity!!,
                    this.searchRequest,
                    0
                )
                rightFilterPop?.setAlignBackground(true)
                rightFilterPop?.setOnDismissListener(
                    SecondFilterDismissListener(
                        this
                    )
                )
            }
            rightFilterPop?.setOnSelectListener(
                FilterSelectListener(
                    this
                )
            )
            rightFilterPop?.showPopupWindow(llFilter)
        }

        flTime?.setClickAction {
            countTextView?.setDrawablesByResId(null, null, R.mipmap.smallarrows_gray_fold, null)
            if (filterPopup == null) {
                val sorter = this.searchRequest.sorter
                filterPopup = SearchSortPop(activity!!, sorter)
                filterPopup?.setAlignBackground(true)
                filterPopup?.setOnDismissListener(
                    ThirdFilterDismissListener(
                        this
                    )
                )
            }
            // The sort popup is created with the sorter current at first open, so it is refreshed
            // here on every later open.
            filterPopup?.setSorter(this.searchRequest.sorter)
            filterPopup?.showPopupWindow(llFilter)
        }

        //接收排序回调
        Bus.getBus().ofType(SortItemBean::class.java).subscribe {
            handleSortEvent(this, it)
        }.addToBus(this)
    }

    private fun initCacheContext() {
        // Registering with the application context keeps this registration from holding the
        // activity; activity!! throws if the fragment is detached.
        WxShareManager.instance.register(activity!!.applicationContext)
    }

    private fun getSelectedCount(): Int {
        val selectedGoodsIds = getSelectedGoodsIds()
        return selectedGoodsIds.size
    }

    private fun resolveSize(orgSize: Int): Int {
        return orgSize
    }

    private fun isIndexValid(): Boolean {
        // A null position counts as invalid; otherwise it must be below mItemList.size.
        if (lastClickPosition2 != null) {
            return (lastClickPosition2!! < mItemList.size)
        } else {
            return false
        }
    }

    private fun requestBatchDelete(goodsBatchUpdateReq: GoodsBatchUpdateReq) {
        mPresenter.postBatchDelete(
            "web/goods-srv/v1/Goods/BatchDelete", goodsBatchUpdateReq
        )
    }

    private fun requestBatchUpdate(goodsBatchUpdateReq: GoodsBatchUpdateReq) {
        mPresenter.postBatchUpdate(
            "web/goods-srv/v1/Goods/BatchUpdate", goodsBatchUpdateReq
        )

    }

    companion object {
        val emptyTypeCangku = 1
        val emptyTypeSearch = 2
        val emptyTypeNone = 3
        val sortTypeAll = 0
        val sortTypeStock = 1
        val pageSize = 20
        val loadMoreThreshold = 5
        var filterLabel: String? = ""
        val sortTypeTime = 0
    }
}
