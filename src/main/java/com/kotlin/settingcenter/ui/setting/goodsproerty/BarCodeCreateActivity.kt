/*
 * Screen that starts a server job matching barcodes to goods and shows how that job is going. At
 * startup it asks for the task status. onBarcodeCreateStatusResult sends each response on by its
 * path: status replies go to handleTaskStatus, and the start-job reply schedules a poll. Each show
 * method shows one of four panels and sets the button's text and tag, and onSaveClick reads that
 * tag to pick its action. The buttonClicked flag separates the first load from a run the user
 * started. Any request error switches to the retry panel.
 */
package com.kotlin.settingcenter.ui.setting.goodsproerty

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import com.kotlin.base.ext.setVisibleOrGone
import com.kotlin.base.widgets.CircleAnimation
import com.kotlin.base.widgets.toolbar.HeaderBar
import com.kotlin.settingcenter.R
import com.kotlin.altaria.data.protocol.BarcodeCreateStatus
import com.kotlin.altaria.data.protocol.goods.GoodsConfig
import com.kotlin.altaria.injection.component.SettingComponent
import com.kotlin.settingcenter.ui.setting.base.BaseGoodsSettingDarkThemeActivity

class BarCodeCreateActivity : BaseGoodsSettingDarkThemeActivity() {
    /**
     * Config results are ignored on this screen.
     */
    override fun commonGetGoodsConfig(path: String, goodsConfig: GoodsConfig) {}

    private val mSaveBtn by lazy { findViewById<Button>(R.id.mSaveBtn) }

    private val faildLayout by lazy { findViewById<FrameLayout>(R.id.faild_layout) }

    private val finishLayout by lazy { findViewById<LinearLayout>(R.id.finish_layout) }
    private val finishCodeSuccessCount by lazy { findViewById<TextView>(R.id.finish_code_success_count) }
    private val finishCodeCount by lazy { findViewById<TextView>(R.id.finish_code_count) }

    private val progressLayout by lazy { findViewById<FrameLayout>(R.id.progress_layout) }
    private val mCircleAnimation by lazy { findViewById<CircleAnimation>(R.id.mCircleAnimation) }

    private val normalLayout by lazy { findViewById<LinearLayout>(R.id.normal_layout) }
    private val lastTaskLayout by lazy { findViewById<FrameLayout>(R.id.last_task_layout) }
    private val lastCreateSuccessCount by lazy { findViewById<TextView>(R.id.last_create_success_count) }
    private val result1Layout by lazy { findViewById<LinearLayout>(R.id.result1_layout) }
    private val lastCreateCount by lazy { findViewById<TextView>(R.id.last_create_count) }
    private val lastResult by lazy { findViewById<TextView>(R.id.last_result) }
    private val noCodeCount by lazy { findViewById<TextView>(R.id.no_code_count) }

    private val tabBar by lazy { findViewById<HeaderBar>(R.id.tabBar) }

    /**
     * Set on the first click and never reset. While false, a status with isTask other than 2 shows
     * the normal panel instead of following the job into the progress or finish panel.
     */
    private var buttonClicked = false

    /**
     * buttonClicked is still false here, so an unfinished task found at startup (isTask other than
     * 2) lands on the normal panel with its last counts.
     */
    override fun initDataAfterViews() {
        presenter.loadBarcodeStatus("web/goods-srv/v1/GoodsBarcode/MatchBarcodeToGoodsTaskStatus")
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_barcode_create
    }

    override fun setupComponent(mSettingComponent: SettingComponent) {
        mSettingComponent.injectBarCodeCreateActivity(this)
    }

    override fun initPreViews(savedInstanceState: Bundle?) {
        mSaveBtn.setOnClickListener {
            onSaveClick(it)
        }
    }

    /**
     * The tag comes from the last show method called. "normal" and "retry" do the same thing: show
     * progress, then start the job. "finish" closes the screen. showProgress leaves the tag as it
     * was, but it disables the button, so a second start can't be sent while a run is in progress.
     */
    private fun onSaveClick(view: View) {
        buttonClicked = true
        if (view.tag == "normal") {
            showProgress()
            presenter.loadBarcodeCreateStatus("web/goods-srv/v1/GoodsBarcode/MatchBarcodeToGoods")
        } else if (view.tag == "finish") {
            finish()
        } else if (view.tag == "retry") {
            showProgress()
            presenter.loadBarcodeCreateStatus("web/goods-srv/v1/GoodsBarcode/MatchBarcodeToGoods")
        }
    }

    /**
     * The "retry" tag makes the next click start the job again.
     */
    private fun showRetry() {
        hideAllLayouts()
        faildLayout.setVisibleOrGone(true)
        mSaveBtn.text = "重试"
        mSaveBtn.tag = "retry"
        mSaveBtn.setTextColor(Color.parseColor("#FFFFFF"))
        mSaveBtn.isEnabled = true
    }

    private fun showFinish(subCount: Long?, successCount: Long?) {
        hideAllLayouts()
        finishLayout.setVisibleOrGone(true)
        finishCodeCount.text = subCount.toString()
        finishCodeSuccessCount.text = successCount.toString()
        mSaveBtn.text = "完成"
        mSaveBtn.tag = "finish"
        mSaveBtn.setTextColor(Color.parseColor("#FFFFFF"))
        mSaveBtn.isEnabled = true
    }

    private fun showNormal(count: Long?, subCount: Long?, successCount: Long?) {
        hideAllLayouts()
        // The last-run block is shown when at least one of the two counts is present. If both are
        // null, the block is hidden and its texts are not touched.
        val hasTask = !(subCount == null && successCount == null)
        normalLayout.setVisibleOrGone(true)
        noCodeCount.text = count.toString()
        lastTaskLayout.setVisibleOrGone(hasTask)
        if (hasTask) {
            lastCreateCount.text = subCount.toString()
            lastCreateSuccessCount.text = successCount.toString()
        }

        mSaveBtn.text = "一键生成商品条码"
        mSaveBtn.tag = "normal"
        mSaveBtn.setTextColor(Color.parseColor("#FFFFFF"))
        mSaveBtn.isEnabled = true
    }

    private fun showProgress() {
        // The text color is slightly off-white, and the disabled button blocks clicks until the
        // panel changes again.
        hideAllLayouts()
        progressLayout.setVisibleOrGone(true)
        mSaveBtn.text = "正在执行中..."
        mSaveBtn.setTextColor(Color.parseColor("#FEFFFE"))
        mSaveBtn.isEnabled = false
    }

    /**
     * Every show method calls this first, so only the panel it turns on stays visible.
     */
    private fun hideAllLayouts() {
        normalLayout.setVisibleOrGone(false)
        progressLayout.setVisibleOrGone(false)
        finishLayout.setVisibleOrGone(false)
        faildLayout.setVisibleOrGone(false)
    }

    /**
     * The start-job reply is not inspected. It only leads to a delayed status query, whose answer
     * then decides the panel.
     */
    override fun onBarcodeCreateStatusResult(path: String, result: BarcodeCreateStatus) {
        if (path == "web/goods-srv/v1/GoodsBarcode/MatchBarcodeToGoodsTaskStatus") {
            handleTaskStatus(result)
        } else if (path == "web/goods-srv/v1/GoodsBarcode/MatchBarcodeToGoods") {
            pollTaskStatus()
        }
    }

    // 处理返回的任务状态,根据状态显示不同的界面
    private fun handleTaskStatus(result: BarcodeCreateStatus) {
        // 只点击按钮时才轮询状态,页面初始化时直接显示正常页面
        if (result.isTask == 2) {
            // 任务完成
            // 点击按钮后,任务从不执行到等待或运行中
            handleStatus(result)
        } else {
            // After a click, an unfinished task is followed through handleStatus into progress and
            // polling.
            if (buttonClicked) { // 任务未执行完成,且点击了生成商品条码按钮
                handleStatus(result)
            } else { // 任务是未执行或未执行完成, 但显示正常首屏,需要把历史执行的状态进行展示
                showNormal(result.needMatchBarcodeSum, result.sumCount, result.successCount)
            }
        }
    }

    /**
     * Status 1 or 2 keeps the progress panel and schedules another poll, so the screen polls once
     * a second until any other status arrives. For example, statuses 2, 2, 3 cause two more polls,
     * then the finish panel shows sumCount and successCount.
     */
    private fun handleStatus(result: BarcodeCreateStatus) {
        if (result.status == 1 /*等待中*/ || result.status == 2 /*运行中*/) {
            showProgress()
            pollTaskStatus()
        } else {
            showFinish(result.sumCount, result.successCount)
        }
    }

    /**
     * This covers a failed poll too. Polls are only scheduled from successful status replies, so
     * an error ends the polling. The return value comes from the base class.
     */
    override fun onCommonInterceptorHandleError(text: String?, path: String?, code: Long?, exception: Throwable?): Boolean {
        showRetry()
        return super.onCommonInterceptorHandleError(text, path, code, exception)
    }

    // 请求状态,需要延迟请求状态,或者请求直到拿到结果
    private fun pollTaskStatus() {
        // A one-second gap before each status query. The reply comes back through
        // onBarcodeCreateStatusResult and may schedule the next query.
        postDelayedTask(1000) {
            presenter.loadBarcodeStatus("web/goods-srv/v1/GoodsBarcode/MatchBarcodeToGoodsTaskStatus")
        }
    }


}
