/*
 * Supplies the pull-down header for an IHeaderView-based refresh layout. It inflates a layout
 * holding a DYLoadingView and a label. The label switches between the pull-down, release and
 * refreshing strings as the pull fraction and the start callback arrive. The loading animation
 * runs from the first pull until onFinish or reset stops it. The setters replace the strings, but
 * only the next callback that writes the label shows the new text.
 */
package com.kotlin.base.widgets.tkrefreshlayout

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.annotation.ColorInt
import com.kotlin.base.R
import com.kotlin.base.widgets.DYLoadingView
import com.lcodecore.tkrefreshlayout.IHeaderView
import com.lcodecore.tkrefreshlayout.OnAnimEndListener

class CommonRefreshView @JvmOverloads constructor(context: Context?, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
               : FrameLayout(context!!, attrs, defStyleAttr), IHeaderView {

    /**
     * These are the defaults for the three label states; the public setters overwrite them.
     */
    private var pullDownStr:String = "下拉刷新"//pull_down_refresh
    private var refreshingStr:String = "正在刷新数据中…"//refreshing_data
    private var releaseRefreshStr:String = "松开立即刷新"//release_refresh

    private lateinit var dyLoadingView: DYLoadingView
    private lateinit var refreshTextView: TextView

    init {
        inflateHeader()
    }

    private fun inflateHeader() {
        val refreshHeaderView = View.inflate(context, R.layout.view_common_refresh_header, null)
        addView(refreshHeaderView)
        bindViews(refreshHeaderView)
    }

    private fun bindViews(refreshHeaderView: View) {
        dyLoadingView = refreshHeaderView.findViewById(R.id.dyLoadingView)
        refreshTextView = refreshHeaderView.findViewById(R.id.refreshTextView)
    }


    //下拉刷新
    override fun onPullingDown(fraction: Float, maxHeadHeight: Float, headHeight: Float) {
        // A fraction below 1 means the pull has not reached the trigger height, and above 1 means
        // it has. At exactly 1F neither branch runs and the label keeps its previous text. For
        // example, 0.5 shows the pull-down text and 1.2 shows the release text.
        if (fraction < 1F) {
            refreshTextView.text = pullDownStr
        }

        if (fraction > 1F) {
            refreshTextView.text = releaseRefreshStr
        }

        // The animator is null before the first startLoading, so both cases start the animation; a
        // running one is left alone.
        if (dyLoadingView.valueAnimator == null || !dyLoadingView.valueAnimator!!.isRunning) {
            dyLoadingView.startLoading()
        }

    }

    override fun onPullReleasing(fraction: Float, maxHeadHeight: Float, headHeight: Float) {
        if (fraction < 1F) {
            refreshTextView.text = pullDownStr
        }
    }

    //正在刷新
    override fun startAnim(maxHeadHeight: Float, headHeight: Float) {
        refreshTextView.text = refreshingStr
    }

    //通知监听并停止加载动画
    override fun onFinish(listener: OnAnimEndListener) {
        // The listener is told the animation ended before the loading view is stopped.
        listener.onAnimEnd()
        dyLoadingView.stopLoading()
    }

    /**
     * This puts the header back to its idle look so the next pull starts from the pull-down text.
     */
    override fun reset() {
        refreshTextView.text = pullDownStr
        dyLoadingView.stopLoading()
    }

    override fun getView() = this

    fun setPullDownStr(text: String) {
        pullDownStr = text
    }

    fun setRefreshingStr(text: String) {
        refreshingStr = text
    }

    fun setReleaseRefreshStr(text: String) {
        releaseRefreshStr = text
    }

    /**
     * The color applies to the label for every state, since all three strings share one TextView.
     */
    fun setTextColor(@ColorInt color: Int) {
        refreshTextView.setTextColor(color)
    }
}
