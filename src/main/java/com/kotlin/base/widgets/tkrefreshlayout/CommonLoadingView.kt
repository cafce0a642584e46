/*
 * Supplies the bottom view for an IBottomView-based refresh layout. It inflates a layout that
 * holds a DYLoadingView and starts that view's animation while the user pulls up. It stops the
 * animation when the layout calls onFinish; the start, release and reset callbacks do nothing.
 */
package com.kotlin.base.widgets.tkrefreshlayout

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.kotlin.base.R
import com.kotlin.base.widgets.DYLoadingView
import com.lcodecore.tkrefreshlayout.IBottomView

/**
 * The context is force-unwrapped, so passing null throws a NullPointerException before any view is
 * inflated.
 */
class CommonLoadingView @JvmOverloads constructor(context: Context?, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : FrameLayout(context!!, attrs, defStyleAttr), IBottomView {

    private lateinit var dyLoadingView: DYLoadingView

    init {
        val headerView = View.inflate(context, R.layout.view_common_loading_view, null)
        addView(headerView)
        initViews(headerView)
    }

    //动画未运行时开始加载动画
    override fun onPullingUp(fraction: Float, maxHeadHeight: Float, headHeight: Float) {
        // onPullingUp fires repeatedly during a drag. The animator is null until the first start,
        // so this check starts the animation once instead of restarting it on every callback.
        if (dyLoadingView.valueAnimator == null || !dyLoadingView.valueAnimator?.isRunning!!) {
            dyLoadingView.startLoading()
        }
    }

    override fun startAnim(maxHeadHeight: Float, headHeight: Float) {
    }

    override fun onPullReleasing(fraction: Float, maxHeadHeight: Float, headHeight: Float) {
    }

    override fun getView() = this

    //加载完毕，结束刷新动画
    override fun onFinish() {
        dyLoadingView.stopLoading()
    }

    override fun reset() {
    }


    private fun initViews(headerView: View) {
        dyLoadingView = headerView.findViewById(R.id.dyLoadingView)
    }

}
