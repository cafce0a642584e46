/*
 * Shows a bottom-anchored dialog that lists the visible operation items passed to newInstance in a
 * grid of up to three columns. newInstance stores the OperateDataList as a serializable argument.
 * initData reads it back and copies the non-null, shown entries into dataList. initRecycList then
 * builds the grid and adapter from that list, so dataList must be filled first. A tap on a cell
 * goes to the listener set through withListener, and the cancel view dismisses the dialog.
 */
package com.kotlin.goodscenter.ui.home

import android.content.res.Configuration
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.kotlin.base.adapter.FullyGridLayoutManager
import com.kotlin.base.ui.fragment.dialog.BaseDialogFragment
import com.kotlin.goodscenter.R
import com.kotlin.goodscenter.adapter.GoodsOperateAdapter
import com.kotlin.goodscenter.data.protocol.GoodsOperateBean
import com.kotlin.goodscenter.data.protocol.OperateDataList

class GoodsOperateDialogFragment : BaseDialogFragment() {

    companion object Factory {
        /**
         * The list travels in the arguments bundle under the same key that initData reads, so the
         * two keys must stay in step.
         */
        fun newInstance(operateDataList: OperateDataList): GoodsOperateDialogFragment {
            val fragment = GoodsOperateDialogFragment()
            val bundle = Bundle()
            bundle.putSerializable("OPERATEDATALIST", operateDataList)
            fragment.arguments = bundle
            return fragment
        }
    }

    private lateinit var recyclerView: RecyclerView

    private lateinit var cancelView: TextView

    /**
     * Holds only entries that are non-null and have isShow set. It stays empty when the argument
     * or its inner list is missing.
     */
    var dataList: List<GoodsOperateBean> = emptyList()

    var adapter: GoodsOperateAdapter? = null

    var listener: OperateItemListener? = null

    /**
     * Returns the same instance, so it can be chained straight after newInstance.
     */
    fun withListener(listener: OperateItemListener): GoodsOperateDialogFragment {
        this.listener = listener
        return this
    }

    interface OperateItemListener {
        fun onItemClick(item: GoodsOperateBean, position: Int)
    }

    override fun setLayoutId(): Int = R.layout.fragment_goods_operate_dialog


    override fun initViews(view: View) {
        recyclerView = view.findViewById(R.id.recyclerview)
        cancelView = view.findViewById(R.id.cancel)
    }

    override fun initData() {
        arguments?.let {
            if (null != it.getSerializable("OPERATEDATALIST")) {
                val operateDataList: OperateDataList =
                    arguments?.getSerializable("OPERATEDATALIST") as OperateDataList
                operateDataList.dataList?.run {
                    val dataList = mutableListOf<GoodsOperateBean>()
                    // Example: the entries [a (shown), null, b (not shown), c (shown)] leave
                    // dataList as [a, c].
                    this.forEach { it ->
                        if (it != null && it.isShow) {
                            dataList.add(it)
                        }
                    }
                    // The qualified receiver is needed because the local list shadows the field of
                    // the same name.
                    this@GoodsOperateDialogFragment.dataList = dataList
                }
            }
        }

    }

    override fun setListener() {
        cancelView.setOnClickListener {
            dismiss()
        }
    }


    override fun initImmersionBar() {

    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        mWindow?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
    }

    override fun initView() {
        initRecycList()
    }

    private fun initRecycList() {
        // Columns follow the item count up to three: 2 items give 2 columns and 5 give 3. With 0
        // items the count is 0, which the next line raises to 1.
        val spanCount = if (dataList.size < 3) {
            dataList.size
        } else {
            3
        }
        recyclerView.layoutManager =
            FullyGridLayoutManager(activity, if (spanCount > 0) spanCount else 1, RecyclerView.VERTICAL, false)
        adapter = GoodsOperateAdapter()
        recyclerView.adapter = adapter
        adapter?.addData(dataList)
        adapter?.setOnItemClickListener { _, _, position ->
            val item = dataList[position]
            listener?.run {
                onItemClick(item, position)
            }
        }
    }

    override fun onStart() {
        super.onStart()
        mWindow?.setGravity(Gravity.BOTTOM)// 紧贴底部
        mWindow?.setWindowAnimations(R.style.BottomAnimation)
        mWindow?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
    }
}
