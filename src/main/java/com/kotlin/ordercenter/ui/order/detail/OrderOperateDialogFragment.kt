/*
 * Bottom sheet that lists operation choices in a three-column grid and reports the tapped one to
 * an optional listener. newInstance stores the OperateDataList in the arguments. initData reads it
 * back and keeps only the non-null entries whose isShow is set, and initRecycList hands that
 * filtered list to GoodsOperateAdapter. Clicks are mapped back through the same filtered list, so
 * the caller receives the bean that was on screen. recyclerView and cancelButton are assigned in
 * initViews and must exist before initRecycList and setListener touch them.
 */
package com.kotlin.ordercenter.ui.order.detail

import android.content.res.Configuration
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.kotlin.base.adapter.FullyGridLayoutManager
import com.kotlin.base.ui.fragment.dialog.BaseDialogFragment
import com.kotlin.goodscenter.adapter.GoodsOperateAdapter
import com.kotlin.goodscenter.data.protocol.GoodsOperateBean
import com.kotlin.goodscenter.data.protocol.OperateDataList
import com.kotlin.ordercenter.R

class OrderOperateDialogFragment : BaseDialogFragment() {
    companion object {
        fun newInstance(operateDataList: OperateDataList) : OrderOperateDialogFragment {
            return OrderOperateDialogFragment().apply {
                arguments = Bundle().apply {
                    putSerializable("OPERATEDATALIST", operateDataList)
                }
            }
        }
    }
    private lateinit var recyclerView: RecyclerView
    private lateinit var cancelButton: TextView
    /**
     * Stays null unless withItemClickListener is called; taps then do nothing beyond the adapter's
     * own handling.
     */
    var itemClickListener: OnItemClickListener? = null
    var adapter: GoodsOperateAdapter? = null
    var operateList: List<GoodsOperateBean> = listOf()

    override fun initData() {
        // Without arguments or the list, operateList stays empty and the grid shows no items.
        if(arguments == null || arguments?.getSerializable("OPERATEDATALIST") == null) {
            return
        }
        val operateDataList =arguments?.getSerializable("OPERATEDATALIST") as OperateDataList
        // A null dataList also leaves the empty default in place.
        operateDataList.dataList?.let { list ->
            operateList = list.filterNotNull().filter { it.isShow }
        }
    }

    override fun initView() {
        initRecycList()
    }

    private fun initRecycList() {
        val layoutManager = FullyGridLayoutManager(activity, 3, RecyclerView.VERTICAL, false)
        recyclerView.layoutManager = layoutManager
        adapter = GoodsOperateAdapter()
        recyclerView.adapter = adapter
        adapter?.addData(operateList)
        adapter?.setOnItemClickListener {
                _, _, position ->
            val bean = operateList[position]
            itemClickListener?.onItemClick(bean, position)
        }
    }

    interface OnItemClickListener {
        fun onItemClick(bean: GoodsOperateBean, position: Int)
    }

    override fun initImmersionBar() {
    }

    override fun setLayoutId(): Int {
        return R.layout.fragment_order_operate_dialog
    }

    fun withItemClickListener(itemClickListener: OnItemClickListener) : OrderOperateDialogFragment {
        this.itemClickListener = itemClickListener
        return this
    }

    override fun initViews(view: View) {
        recyclerView = view.findViewById<RecyclerView>(R.id.recyclerview)
        cancelButton = view.findViewById<TextView>(R.id.cancel)
    }

    override fun setListener() {
        cancelButton.setOnClickListener {
            dismiss()
        }
    }

    override fun onStart() {
        super.onStart()
        // Docks the window at the bottom with full width and content height. Nothing is applied if
        // the window is not available.
        mWindow?.let {
            //设置x,y轴的对齐方式
            it.setGravity(Gravity.BOTTOM)
            it.setWindowAnimations(R.style.BottomAnimation)
            it.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        //监听横竖屏切换,更新dialog的宽高
        mWindow?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT)

    }
}
