/*
 * 从底部弹出的单选列表：点击某项后移动选中标记、关闭弹窗，再把位置回调给 filterResult。Setup runs entirely during construction, so
 * views are bound before the list is filled.
 */
package com.kotlin.base.widgets.select

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.animation.Animation
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.kotlin.base.R
import razerdp.basepopup.BasePopupWindow

class SelectPop(
    context: Context,
    var datas: List<String>, var selectPos: Int
) : BasePopupWindow(context) {
    var popupContext: Context = context
    var filterResult: (Int) -> Unit = {}
    lateinit var adapter: SelectPopAdapter
    //设置选中标记图片
    var selectedPosition: Int = 0
        set(value) {
            // The value goes to the adapter as the check-mark drawable resource, not as a row
            // index. Rows already shown keep their old image until they are rebound.
            adapter.checkImageRes = value
            field = value
        }

    /**
     * bindViews must run before initView, which uses the bound views.
     */
    init {
        //设置点击外部可关闭
        setOutSideDismiss(true)
        //设置从下往上弹出
        setPopupGravity(Gravity.BOTTOM)
        //设置contenview
        bindViews(contentView)
        //初始化view
        initView(contentView)
    }

    override fun onCreateShowAnimation(): Animation {
        // Both animations last 300 ms, and dismissal plays the show translation in reverse.
        return getTranslateVerticalAnimation(0f, -1f, 300)
    }

    override fun onCreateDismissAnimation(): Animation {
        return getTranslateVerticalAnimation(-1f, 0f, 300)
    }

    override fun onCreateContentView(): View {
        return createPopupById(R.layout.search_filter_pop)
    }

    private lateinit var rv_filter: RecyclerView

    private lateinit var flytFilter: FrameLayout

    private fun bindViews(view: View) {
        rv_filter = view.findViewById(R.id.rv_filter)
        flytFilter = view.findViewById(R.id.flytFilter)
    }

    fun initView(contentView: View) {
        // Tapping flytFilter closes the popup without reporting a selection.
        flytFilter.setOnClickListener {
            dismiss()
        }
        rv_filter.layoutManager = LinearLayoutManager(popupContext)
        // selectPos marks the initially checked row. selectedPosition is still 0 during
        // construction, so the layout's own check image is kept.
        adapter = SelectPopAdapter(selectPos)
        adapter.checkImageRes = selectedPosition
        rv_filter.adapter = adapter
        adapter.setNewData(datas)
        // The check mark moves before dismiss, and filterResult receives the position only after
        // the popup starts closing.
        adapter.setOnItemClickListener { baseQuickAdapter, view, position ->
            adapter.selectedPos = position
            adapter.notifyDataSetChanged()
            dismiss()
            //回调
            filterResult(position)
        }

    }
}
