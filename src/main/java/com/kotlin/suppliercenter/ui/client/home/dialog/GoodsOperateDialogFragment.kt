/*
 * Shows a bottom-anchored dialog where the user picks one goods operation from a grid.
 * createInstance stores an OperateDataList in the arguments, initData reads it back and keeps only
 * the entries marked isShow, and initRecycList builds the grid from that filtered list. goodsList
 * must therefore be filled before initView runs. A tap is passed to the listener set through
 * setItemListener, together with the item's position.
 */
package com.kotlin.suppliercenter.ui.client.home.dialog

import android.content.res.Configuration
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.kotlin.base.adapter.FullyGridLayoutManager
import com.kotlin.base.ui.fragment.dialog.BaseDialogFragment
import com.kotlin.suppliercenter.R
import com.kotlin.suppliercenter.adapter.GoodsOperateAdapter
import com.kotlin.suppliercenter.data.protocol.client.GoodsOperateBean
import com.kotlin.suppliercenter.data.protocol.client.OperateDataList

/**
 * @功能描述: 选择商品操作的弹窗
 */
class GoodsOperateDialogFragment : BaseDialogFragment() {

    private lateinit var recyclerView: RecyclerView
    private lateinit var cancelView: TextView

    var adapter: GoodsOperateAdapter? = null
    var listener: OnOperateItemListener? = null

    /**
     * Stays empty unless initData finds a list in the arguments, which leads to a one-span grid
     * with no items.
     */
    var goodsList: List<GoodsOperateBean> = emptyList()

    /**
     * 初始化RecyclerView
     */
    private fun initRecycList() {
        // Span count follows the item count, kept between 1 and 3: 2 items give 2 spans, 5 items give 3.
        val row = if (goodsList.size < 3) goodsList.size.coerceAtLeast(1) else 3
        val manager = FullyGridLayoutManager(activity, row ,RecyclerView.VERTICAL, false)
        recyclerView.layoutManager = manager
        adapter = GoodsOperateAdapter()
        recyclerView.adapter = adapter
        adapter?.addData(goodsList)
        // 设置RecyclerView的item点击事件
        adapter?.setOnItemClickListener { _, _, position ->
            val item = goodsList[position]
            if (listener != null) {
                listener?.onOperateSelected(item,position)
            }
        }
    }

    override fun initData() {
        // The safe call and the nullable cast mean that missing arguments or a missing key give
        // null, which leaves goodsList empty instead of throwing.
        val operateDataList = arguments?.getSerializable(OPERATE_DATA_LIST_KEY) as OperateDataList?
        operateDataList?.dataList?.let {
            // Hidden entries are dropped, so reported positions count only the shown items: if the
            // second of three is hidden, the third reports position 1.
            goodsList = it.filter {
                it.isShow
            }
        }
    }

    override fun initImmersionBar() {}

    override fun setLayoutId(): Int = R.layout.s_fragment_goods_operate_dialog

    override fun initViews(view: View) {
        recyclerView = view.findViewById(R.id.recyclerview)
        cancelView = view.findViewById(R.id.cancel)
    }

    override fun initView() {
        initRecycList()
    }

    override fun setListener() {
        cancelView.setOnClickListener {
            dismiss()
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Sets full width and wrapped height again after a configuration change, the same sizing
        // that onStart applies.
        mWindow?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun onStart() {
        super.onStart()
        mWindow?.setGravity(Gravity.BOTTOM)
        mWindow?.setWindowAnimations(R.style.BottomAnimation)
        mWindow?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    /**
     * Returns the fragment so the call can be chained after createInstance.
     */
    fun setItemListener(listener: OnOperateItemListener):GoodsOperateDialogFragment {
        this.listener = listener
        return this
    }

    interface OnOperateItemListener {
        fun onOperateSelected(item: GoodsOperateBean,pos:Int)
    }

    companion object {
        /**
         * createInstance and initData both use this key, so the list goes in and comes out under
         * the same name.
         */
        private val OPERATE_DATA_LIST_KEY = "OPERATEDATALIST"

        fun getKey(): String = OPERATE_DATA_LIST_KEY
        fun createInstance(operateDataList: OperateDataList):GoodsOperateDialogFragment{
            val fragment = GoodsOperateDialogFragment()
            val bundle = Bundle()
            bundle.putSerializable(getKey(),operateDataList)
            fragment.arguments = bundle
            return fragment
        }
    }

}
