/*
 * A bottom-sheet dialog that lists operation options in a grid, with a cancel button. create
 * stores an OperateDataList in the arguments, and initData unpacks its non-null items into
 * dataList. initRecycList sizes the grid from that list and hands it to the adapter. A tap on an
 * item reaches the optional OperateItemListener set through withOperateListener, and cancel
 * dismisses. onStart and onConfigurationChanged keep the window full width at the bottom of the
 * screen.
 */
package com.kotlin.goodscenter.ui.detail.share

import android.content.res.Configuration
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.kotlin.base.adapter.FullyGridLayoutManager
import com.kotlin.base.ui.fragment.dialog.BaseDialogFragment
import com.kotlin.goodscenter.R
import com.kotlin.goodscenter.adapter.GoodsOperateAdapter
import com.kotlin.goodscenter.data.protocol.GoodsOperateBean
import com.kotlin.goodscenter.data.protocol.OperateDataList

class GoodsShareBottomDialogFragment : BaseDialogFragment() {

    var dataList: List<GoodsOperateBean> = emptyList()
    var adapter: GoodsOperateAdapter? = null
    var operateListener: OperateItemListener? = null

    private lateinit var recyclerview: RecyclerView
    private lateinit var cancel: TextView
    companion object FragmentFactory {
        /**
         * The options travel in the fragment arguments under "OPERATEDATALIST", where initData
         * reads them back.
         */
        fun create(operateDataList: OperateDataList): GoodsShareBottomDialogFragment {
            val fragment = GoodsShareBottomDialogFragment()
            val bundle = Bundle()
            bundle.putSerializable("OPERATEDATALIST", operateDataList)
            fragment.arguments = bundle
            return fragment
        }

        private fun onOperateItemClick(fragment: GoodsShareBottomDialogFragment, adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
            // position indexes dataList, the same list given to the adapter, so the two line up.
            val bean = fragment.dataList[position]
            // With no listener set, a tap does nothing.
            if (fragment.operateListener != null) {
                fragment.operateListener?.onItemClick(bean, position)
            }
        }

        private fun onCancelClick(fragment: GoodsShareBottomDialogFragment, view: View) {
            fragment.dismiss()
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Repeats the full-width, wrap-height layout from onStart after a configuration change.
        mWindow?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
    }

    override fun onStart() {
        super.onStart()
        // Pins the dialog to the bottom, full width, with the BottomAnimation style.
        mWindow?.setGravity(Gravity.BOTTOM)
        mWindow?.setWindowAnimations(R.style.BottomAnimation)
        mWindow?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
    }

    override fun initData() {
        // Without arguments or a list, dataList stays empty; null entries are filtered out.
        arguments?.getSerializable("OPERATEDATALIST")?.let {
            (it as OperateDataList).dataList?.let { list ->
                dataList = list.filterNotNull()
            }
        }
    }

    override fun initViews(view: View) {
        recyclerview = view.findViewById(R.id.recyclerview)
        cancel = view.findViewById(R.id.cancel)
    }

    override fun initView() {
        initRecycList()
    }

    override fun setLayoutId(): Int = R.layout.fragment_goods_share_dialog

    override fun initImmersionBar() {
    }

    override fun setListener() {
        cancel.setOnClickListener { onCancelClick(this, it) }
    }

    private fun initRecycList() {
        // One column per item up to three, and never fewer than one: 2 items give 2 columns, 5
        // give 3, 0 give 1.
        val spanCount = Math.max(1, Math.min(dataList.size, 3))
        val mLayoutManager = FullyGridLayoutManager(
            activity,
            spanCount,
            1,
            false
        )
        recyclerview.layoutManager = mLayoutManager
        adapter = GoodsOperateAdapter(R.layout.item_goods_share_list_item)
        recyclerview.adapter = adapter
        // Adds the data after the adapter is attached to the RecyclerView.
        adapter?.addData(dataList)
        adapter?.setOnItemClickListener { adapter, view, position ->
            onOperateItemClick(this, adapter, view, position)
        }
    }

    /**
     * Returns this so it can be chained after create.
     */
    fun withOperateListener(listener: OperateItemListener): GoodsShareBottomDialogFragment {
        this.operateListener = listener
        return this
    }

    interface OperateItemListener {
        fun onItemClick(item: GoodsOperateBean, position: Int)
    }

}
