/*
 * Shows a bottom-anchored popup whose RecyclerView lists one kind of filter choice. Type 0 lists
 * three fixed stock-state options, and any other type lists one row per entry in stocks. setupView
 * builds the names, works out the checked row from req, and installs a fresh SearchFilterAdapter.
 * Clicking a row marks it, dismisses the popup and passes a value to filterResult. update swaps
 * req, type and stocks and then runs setupView again.
 */
package com.kotlin.goodscenter.ui.home.dailog

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.animation.Animation
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.kotlin.base.data.protocol.goods.StockBean
import com.kotlin.goodscenter.R
import com.kotlin.goodscenter.data.protocol.SearchGoodReq
import razerdp.basepopup.BasePopupWindow

class CangKuFilterPop(context: Context, var  req: SearchGoodReq, var type: Int = 0, var stocks: List<StockBean>? = null  ):BasePopupWindow(context){
    private lateinit var rvFilter: RecyclerView
    lateinit var adapter: SearchFilterAdapter
    private lateinit var  flytFilter:FrameLayout
    var filterNames = arrayListOf<String>()

    /**
     * Called with the popup's type and either the clicked row index (type 0) or that row's
     * warehouseId. init sets it to a no-op after setupView, and the click listener reads it only
     * when a row is clicked.
     */
    var  filterResult: (type:Int,index:Int)-> Unit
    /**
     * Kept here so that each adapter setupView creates gets the icon. 0 leaves the layout's own
     * icon in place.
     */
    var checkIconRes:Int=0
        private set
    init {
        setPopupGravity(Gravity.BOTTOM)
        bindViews(contentView)
        setupView(contentView)
        filterResult = { _, _ -> }
    }
    private fun bindViews(view: View) {
        rvFilter = view.findViewById(R.id.rv_filter)
        flytFilter=  view.findViewById(R.id.flytFilter)
    }

    fun setupView(contentView: View){

        flytFilter.setOnClickListener{dismiss()}

        rvFilter.layoutManager = LinearLayoutManager(context)
        var selectIndex=0
        if(type==0){
            // inStock is used directly as the row index. Any null along the chain selects row 0.
            selectIndex=  req?.filter?.inStock ?:0

            filterNames = arrayListOf<String>(
                "全部商品",
                "有货商品",
                "无货商品"
            )
        }else{
            // Cleared because filterNames outlives each setupView call. Without this, a second
            // update would append the warehouses twice.
            filterNames.clear()
           // indexOfFirst gives -1 when no warehouse matches, so no row is checked. The elvis
           // falls back to 0 only when stocks itself is null.
           var index= stocks?.indexOfFirst {it.warehouseId==req.warehouseId?.toInt()}
            selectIndex= index ?:0
            stocks?.forEach {
                filterNames.add(it.name)
            }
        }
        // A new adapter is built on every call, which discards the previous selection and
        // listener.
        adapter = SearchFilterAdapter(selectIndex)
        adapter.checkIconRes=checkIconRes;
        rvFilter.adapter = adapter
        adapter.setNewData(filterNames)
        adapter. setOnItemClickListener { _, view, position ->
            adapter.selectedIndex=position

            var selectV=if(type==0) {position
            }else{
                // Warehouse mode reports the id rather than the position, for example 7 for the
                // second row when stocks[1].warehouseId is 7. It reports 0 when stocks is null.
                stocks?.get(position)?.warehouseId ?:0
            }
            adapter.notifyDataSetChanged()
            dismiss()
            filterResult(type,selectV)
        }

    }
    /**
     * Takes effect when the rows are next bound, because no refresh is triggered here.
     */
    fun selectCheckIcon(resId: Int){
        adapter.checkIconRes=resId
        checkIconRes=resId
    }
    /**
     * 刷新筛选列表
     */
    fun update(req:SearchGoodReq, type: Int = 0, stocks: List<StockBean>? = null) {
        this.req = req
        this.type = type
        this.stocks = stocks
        setupView(contentView)
    }

    override fun onCreateContentView(): View {
        return createPopupById(R.layout.search_filter_pop)
    }

    override fun onCreateShowAnimation(): Animation {
        return getTranslateVerticalAnimation(0f, -1f, 300)
    }

    override fun onCreateDismissAnimation(): Animation {
        return getTranslateVerticalAnimation(-1f, 0f, 300)
    }

}
