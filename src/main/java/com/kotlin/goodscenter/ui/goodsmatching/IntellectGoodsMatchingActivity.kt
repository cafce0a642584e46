/*
 * Starts a server-side job that matches goods barcodes to catalogue pictures, then tracks it by
 * polling the task status. On creation the screen shows a blocking loading dialog in the NONE
 * state, and initDataAfterViews asks the presenter for the task status.
 * onCommonMatchGoodsRespResult routes each reply by request path. Status replies and the start
 * request both schedule pollTask on pollHandler, which re-queries until handleResult clears the
 * queue; resultPending separates a freshly polled end from a result that already existed on entry.
 * setMatchStatus is the only caller that switches the visible layout and the submit button, and
 * the button click dispatches on the current status.
 */
package com.kotlin.goodscenter.ui.goodsmatching

import android.os.Bundle
import android.os.Handler
import android.text.SpannableString
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Route
import com.kotlin.base.ext.applySpanStyle
import com.kotlin.base.ext.createStyledSpannable
import com.kotlin.base.ext.setVisibleOrGone
import com.kotlin.base.widgets.CircleAnimation
import com.kotlin.base.widgets.ProgressLoadingDialog
import com.kotlin.base.widgets.toolbar.HeaderBar
import com.kotlin.business.utils.AccountInfoCache
import com.kotlin.goodscenter.R
import com.kotlin.goodscenter.data.protocol.CommonMatchGoodsReq
import com.kotlin.goodscenter.data.protocol.CommonMatchGoodsResp
import com.kotlin.goodscenter.data.protocol.CommonMatchGoodsStatus
import com.kotlin.goodscenter.injection.component.GoodsActivityComponent
import com.kotlin.goodscenter.ui.base.BaseGoodsMvpActivity

@Route(path = "/goodsCenter/goods/IntellectGoodsMatching")
class IntellectGoodsMatchingActivity : BaseGoodsMvpActivity() {

    /**
     * Screen states held in status; NONE also lets setMatchStatus redraw even when the same value
     * is passed again.
     */
    companion object {
        val STATUS_NONE = -1
        val STATUS_START = 1
        val STATUS_SUCCESS = 2
        val STATUS_FAIL = 3
        val STATUS_DOING = 4
    }
    /**
     * Filled from the cached account in initPreData. The request guards compare only against -1,
     * so a null value still lets requests go out.
     */
    var companyId: Long? = null


    //加载进度对话框
    var loadingDialog4: ProgressLoadingDialog? = null

    /**
     * Set by every pollTask run and cleared in handleResult; while false an ended task is shown as
     * the START summary, once true it is shown as SUCCESS.
     */
    @Volatile
    var resultPending = false

    var status = STATUS_NONE

    /**
     * Handler() binds to the looper of the thread that builds the activity;
     * removeCallbacksAndMessages(null) on it is how every path stops polling.
     */
    protected val pollHandler = Handler()

    private var pollTask: Runnable = createPollTask()

    private val submitButton by lazy { findViewById<Button>(R.id.mSumbitButton) }

    private val matchDoingLayout by lazy { findViewById<RelativeLayout>(R.id.relayoutMatchDoing) }

    private val circleAnimationLayout by lazy { findViewById<FrameLayout>(R.id.mCircleAnimationLayout) }

    private val circleAnimation by lazy { findViewById<CircleAnimation>(R.id.mCircleAnimation) }

    private val matchFailLayout by lazy { findViewById<RelativeLayout>(R.id.relayoutMatchFail) }

    private val matchSuccessLayout by lazy { findViewById<RelativeLayout>(R.id.relayoutMatchSuccess) }

    private val rightLayout by lazy { findViewById<LinearLayout>(R.id.rightlayout) }

    private val succesSuccessCount by lazy { findViewById<TextView>(R.id.SuccesSuccessCount) }

    private val dividerLine by lazy { findViewById<View>(R.id.line) }

    private val leftLayout by lazy { findViewById<LinearLayout>(R.id.leftlayout) }

    private val successSumCount by lazy { findViewById<TextView>(R.id.SuccessSumCount) }

    private val topLayout by lazy { findViewById<LinearLayout>(R.id.toplayout) }

    private val lastMatchResultLayout by lazy { findViewById<RelativeLayout>(R.id.relayoutLastMatchResult) }

    private val matchBottomLayout by lazy { findViewById<LinearLayout>(R.id.match_bottom_layout) }

    private val resultSuccessCount by lazy { findViewById<TextView>(R.id.resultSuccessCount) }

    private val resultSumCount by lazy { findViewById<TextView>(R.id.resultSumCount) }

    private val needMatchPictureSumView by lazy { findViewById<TextView>(R.id.tvNeedMatchPictureSum) }

    private val tabBar by lazy { findViewById<HeaderBar>(R.id.tabBar) }


    // Polls the task status again every 3 seconds while a result is awaited
    private fun createPollTask(): Runnable {
        // Each run marks a result as pending, queues itself again in 3000 ms as a fallback, then
        // re-queries the status. A reply still in unStart or doing clears that queued run and
        // reposts after 1000 ms, so while replies arrive the interval is about one second; an end
        // reply stops the loop through handleResult.
        return Runnable {
            resultPending = true
            pollHandler.postDelayed(pollTask, 3000)
            initDataAfterViews()
        }
    }

    /**
     * 隐藏加载进度显示
     */
    private fun dismissLoadingDialog() {
        // Comparing to true makes a null dialog count as not showing, so this can run from
        // onDestroy or an error handler before the dialog exists.
        if (loadingDialog4?.isShowing == true) {
            loadingDialog4?.dismiss()
        }
    }

    /**
     * Styles all but the last character strongly and the last one weakly; callers pass a count
     * followed by a one-character unit. For example "12 个" (length 4) gets characters 0 to 2
     * strong and character 3 weak. Text must be non-empty or end becomes -1.
     */
    private fun buildSumSpan(text: String): SpannableString? {
        val length = text.length
        return text.createStyledSpannable(
            theme = R.dimen.theme_dimes_text_weak_13dp,
            color = android.graphics.Color.parseColor("#333333"),
            start = 0,
            end = length - 1,
            strong = true
        )?.applySpanStyle(
            theme = R.dimen.theme_dimes_text_weak_13dp,
            color = android.graphics.Color.parseColor("#666666"),
            start = length - 1,
            end = length
        )
    }

    /**
     * Same split as buildSumSpan, with a different colour for the leading count part.
     */
    private fun buildSuccessSpan(text: String): SpannableString? {
        val length = text.length
        return text.createStyledSpannable(
            theme = R.dimen.theme_dimes_text_weak_13dp,
            color = android.graphics.Color.parseColor("#4CBF00"),
            start = 0,
            end = length - 1,
            strong = true
        )?.applySpanStyle(
            theme = R.dimen.theme_dimes_text_weak_13dp,
            color = android.graphics.Color.parseColor("#666666"),
            start = length - 1,
            end = length
        )
    }

    override fun getLayoutResId(): Int = R.layout.activity_intellect_goods_matching

    override fun isNavigationBarDark(): Boolean? {
        return true
    }

    override fun injectComponent(mComponent: GoodsActivityComponent?) {
        mComponent?.injectIntellectGoodsMatchingActivity(this)
    }

    override fun getTitleBar(): View? {
        return tabBar
    }

    override fun initPreData(savedInstanceState: Bundle?) {
        super.initPreData(savedInstanceState)
        val accountBean = AccountInfoCache.getAccountInfo()
        // With no cached account or no company id the field stays null.
        accountBean?.companyId?.let { companyId = it.toLong() }
    }

    override fun initListeners() {
        super.initListeners()
        submitButton.setOnClickListener {
            // DOING has no branch, so taps while matching do nothing even though the button stays
            // enabled; NONE is likewise ignored.
            when (status) {
                STATUS_NONE -> {
                }
                // START and FAIL both clear any queued poll before asking the presenter to start a
                // new matching run; its reply arrives on the MatchBarcodeToPicture path.
                STATUS_START -> {
                    if (companyId != -1L) {
                        pollHandler.removeCallbacksAndMessages(null)
                        presenter.matchBarcodePicture("web/goods-srv/v1/GoodsResource/MatchBarcodeToPicture", CommonMatchGoodsReq())
                    }
                }
                STATUS_SUCCESS -> {
                    finish()
                }
                STATUS_FAIL -> {
                    if (companyId != -1L) {
                        pollHandler.removeCallbacksAndMessages(null)
                        presenter.matchBarcodePicture("web/goods-srv/v1/GoodsResource/MatchBarcodeToPicture", CommonMatchGoodsReq())
                    }
                }
            }
        }
    }

    override fun initPreViews(savedInstanceState: Bundle?) {
        super.initPreViews(savedInstanceState)
        // The non-cancelable dialog stays up until the first status reply, an error, or onDestroy
        // dismisses it.
        loadingDialog4 = showLodingProgress(cancelable = false)
        // With status already NONE this passes the guard and hides all four result layouts.
        setMatchStatus(STATUS_NONE)

    }

    /**
     * Also invoked by pollTask, so it serves both the first load and each poll.
     */
    override fun initDataAfterViews() {
        if (companyId != -1L) {
            presenter.matchBarcodeToPicture("web/goods-srv/v1/GoodsResource/MatchBarcodePictureTaskStatus", CommonMatchGoodsReq())
        }
    }

    /**
     * Routes replies by request path; paths not listed are ignored.
     */
    override fun onCommonMatchGoodsRespResult(path: String, result: CommonMatchGoodsResp) {
        when (path) {
            "web/goods-srv/v1/GoodsResource/MatchBarcodePictureTaskStatus" -> {
                // 隐藏进度条
                dismissLoadingDialog()
                // isTask 1 goes straight to handleResult; for 2 the task status decides; any other
                // value leaves the screen unchanged.
                when (result.isTask) {
                    1 -> {
                        handleResult(result)
                    }
                    2 -> {
                        when (result.status) {
                            CommonMatchGoodsStatus.unStart.key, CommonMatchGoodsStatus.doing.key -> {
                                // Replaces whatever poll is queued with a single one in 1 s, so
                                // overlapping runs do not pile up.
                                pollHandler.removeCallbacksAndMessages(null)
                                pollHandler.postDelayed(pollTask, (1000).toLong())
                                showDoingState()
                            }
                            CommonMatchGoodsStatus.end.key -> {
                                handleResult(result)
                            }
                        }
                    }
                }
            }
            "web/goods-srv/v1/GoodsResource/MatchBarcodeToPicture" -> { //启动匹配商品图
                // A started run switches to DOING and begins polling after 1 s; status replies
                // then drive the rest.
                pollHandler.removeCallbacksAndMessages(null)
                showDoingState()
                pollHandler.postDelayed(pollTask, (1000).toLong())

            }
        }
    }

    /**
     * Clearing the handler here keeps pollTask from querying after the activity is gone.
     */
    override fun onDestroy() {
        dismissLoadingDialog()
        pollHandler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    /**
     * Any request error ends in the FAIL state, whose button offers a retry, before the base
     * handler runs.
     */
    override fun onCommonInterceptorHandleError(text: String?, path: String?, code: Long?, exception: Throwable?): Boolean {
        handleFinished()
        return super.onCommonInterceptorHandleError(text, path, code, exception)
    }

    /**
     * Example: opening the screen on an ended task leaves resultPending false, so the last result
     * summary (START) is shown. After a start and at least one poll, the end reply shows SUCCESS
     * and resets the flag.
     */
    private fun handleResult(result: CommonMatchGoodsResp?) {
        pollHandler.removeCallbacksAndMessages(null)
        if (resultPending) {
            resultPending = false
            handleFinished(result)
        } else {
            showStartState(result)
        }
    }

    /**
     * A null result comes from the error path in onCommonInterceptorHandleError; any non-null
     * result means success.
     */
    private fun handleFinished(result: CommonMatchGoodsResp? = null) {
        dismissLoadingDialog()
        //任务失败时result为null
        if (null == result) {
            setMatchStatus(STATUS_FAIL, result)
        } else {
            setMatchStatus(STATUS_SUCCESS, result)
        }
    }

    private fun setMatchStatus(status: Int = STATUS_NONE, result: CommonMatchGoodsResp? = null) {
        // Ignores a repeated status so layouts and button are not redrawn, except while still in
        // NONE. A second START with a new result therefore does not refresh the counts.
        if (this.status == STATUS_NONE || this.status != status) {
            this.status = status
            showStatusLayouts(status, result)
            updateSubmitButton(status)
        }
    }

    /**
     * Exactly one of the four layouts is visible per state, none in NONE; START and SUCCESS also
     * fill their counts from result.
     */
    private fun showStatusLayouts(status: Int, result: CommonMatchGoodsResp?) {
        when (status) {
            STATUS_NONE -> {
                lastMatchResultLayout.setVisibleOrGone(false)
                matchSuccessLayout.setVisibleOrGone(false)
                matchFailLayout.setVisibleOrGone(false)
                matchDoingLayout.setVisibleOrGone(false)
            }
            STATUS_START -> {
                lastMatchResultLayout.setVisibleOrGone(true)
                matchSuccessLayout.setVisibleOrGone(false)
                matchFailLayout.setVisibleOrGone(false)
                matchDoingLayout.setVisibleOrGone(false)
                updateMatchingCounts(result)
            }
            STATUS_SUCCESS -> {
                lastMatchResultLayout.setVisibleOrGone(false)
                matchSuccessLayout.setVisibleOrGone(true)
                matchFailLayout.setVisibleOrGone(false)
                matchDoingLayout.setVisibleOrGone(false)
                updateSuccessCounts(result)
            }
            STATUS_FAIL -> {
                lastMatchResultLayout.setVisibleOrGone(false)
                matchSuccessLayout.setVisibleOrGone(false)
                matchFailLayout.setVisibleOrGone(true)
                matchDoingLayout.setVisibleOrGone(false)
            }
            STATUS_DOING -> {
                lastMatchResultLayout.setVisibleOrGone(false)
                matchSuccessLayout.setVisibleOrGone(false)
                matchFailLayout.setVisibleOrGone(false)
                matchDoingLayout.setVisibleOrGone(true)
            }
        }
    }

    private fun updateMatchingCounts(result: CommonMatchGoodsResp?) {
        needMatchPictureSumView.text = result?.needMatchPictureSum ?: "0"
        // The bottom row is hidden only when both counts are null or empty; a null result hides it
        // too.
        matchBottomLayout.setVisibleOrGone(!(result?.sumCount.isNullOrEmpty() && result?.successCount.isNullOrEmpty()))
        // Reads the visibility just set instead of recomputing the condition.
        if (matchBottomLayout.visibility == View.VISIBLE) {
            // A null count shows as "0 个", while an empty string shows as " 个".
            resultSumCount.text = buildSumSpan("${result?.sumCount ?: "0"} 个")
            resultSuccessCount.text = buildSuccessSpan("${result?.successCount ?: "0"} 个")
        }
    }

    /**
     * Plain text without spans, with "0" for missing values.
     */
    private fun updateSuccessCounts(result: CommonMatchGoodsResp?) {
        successSumCount.text = result?.sumCount ?: "0"
        succesSuccessCount.text = result?.successCount ?: "0"
    }

    /**
     * Every state except NONE leaves the button enabled; the label tells what a tap will do.
     */
    private fun updateSubmitButton(status: Int) {
        when (status) {
            STATUS_NONE -> {
            }
            STATUS_START -> {
                submitButton.text = "一键从商品库匹配图片"
                submitButton.isEnabled = true
            }
            STATUS_SUCCESS -> {
                submitButton.text = "完成"
                submitButton.isEnabled = true
            }
            STATUS_FAIL -> {
                submitButton.text = "重试"
                submitButton.isEnabled = true
            }
            STATUS_DOING -> {
                submitButton.text = "正在匹配中…"
                submitButton.isEnabled = true
            }
        }
    }

    private fun showDoingState() {
        setMatchStatus(STATUS_DOING)
    }

    private fun showStartState(result: CommonMatchGoodsResp?) {
        setMatchStatus(STATUS_START, result)
    }

}
