/*
 * Lets the user edit one goods item's purchase cost and an optional remark, then saves them
 * through the presenter. initPreData takes the goods from the intent extra, or from
 * GoodsDetailCache by id, and subscribes to bus events. initPreViews fills the views through
 * refreshView, and initDataAfterViews loads the page's authorization elements. That load binds the
 * save button whether it succeeds or fails. Saving goes through updateCost and its permission
 * check, and onGoodsUpdateCost closes the screen afterwards. A scan event for a different goods
 * item first saves any edited cost of the current item, then switches goodsDetail to the scanned
 * one.
 */
package com.kotlin.goodscenter.ui.detail.purchase

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import com.kotlin.base.data.protocol.SimpleListItem
import com.kotlin.base.data.protocol.authorization.AuthorizationElements
import com.kotlin.base.data.protocol.authorization.AuthorizationPages
import com.kotlin.base.data.protocol.goods.detail.GoodsDetailBean
import com.kotlin.base.data.protocol.goods.detail.GoodsDetailBeanListInfo
import com.kotlin.base.data.protocol.goods.detail.GoodsInLib
import com.kotlin.base.data.protocol.goods.edit.GoodsEditBean
import com.kotlin.base.data.protocol.remark.GoodsCostInventoryRemark
import com.kotlin.base.ext.setVisibleOrGone
import com.kotlin.base.ext.showContextToast
import com.kotlin.base.ext.subscribeWithLifecycleBinding
import com.kotlin.base.manager.AmountLimitManager
import com.kotlin.base.manager.GoodsChangeNotifier
import com.kotlin.base.manager.GoodsDetailCache
import com.kotlin.base.rx.SimpleObserver
import com.kotlin.base.rx.bus.Bus
import com.kotlin.base.rx.bus.addToBus
import com.kotlin.base.utils.ErrorUtils
import com.kotlin.base.utils.ToastUtils
import com.kotlin.base.widgets.keyboard.KeyboardConfig
import com.kotlin.base.widgets.keyboard.KeyboardType
import com.kotlin.base.widgets.keyboard.SecurityEditText
import com.kotlin.base.widgets.keyboard.SecurityKeyboard
import com.kotlin.base.widgets.toolbar.TextMarketHeaderBar
import com.kotlin.business.ui.weiget.BaseBottomSelectDialogFragment
import com.kotlin.business.utils.formatAmount
import com.kotlin.business.utils.setEditNumberFilter
import com.kotlin.goodscenter.R
import com.kotlin.goodscenter.data.protocol.GoodsCostLogListReq
import com.kotlin.goodscenter.data.protocol.GoodsCostUpdateReq
import com.kotlin.goodscenter.injection.component.GoodsActivityComponent
import com.kotlin.goodscenter.ui.base.BaseGoodsMvpActivity
import com.kotlin.goodscenter.ui.base.BaseGoodsRemarkActivity
import com.kotlin.goodscenter.weiget.unit.BaseUnitTabLayout
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

class GoodsCostAdjustActivity : BaseGoodsMvpActivity() {

    /**
     * Current goods being edited; refreshView, updateCost and getResultIntent all read it, and a
     * scan of another item replaces it.
     */
    var goodsDetail: GoodsDetailBean? = null

    private val mHeaderBar: TextMarketHeaderBar by lazy { findViewById<TextMarketHeaderBar>(R.id.mHeaderBar) }
    private val tvTips: TextView by lazy { findViewById<TextView>(R.id.tvTips) }
    private val purchasePrice: SecurityEditText by lazy { findViewById<SecurityEditText>(R.id.purchasePrice) }
    private val InventoryName: TextView by lazy { findViewById<TextView>(R.id.InventoryName) }
    private val goodsName: TextView by lazy { findViewById<TextView>(R.id.goodsName) }

    private val mSaveBtn: Button by lazy { findViewById<Button>(R.id.mSaveBtn) }
    private val mScrollView: ScrollView by lazy { findViewById<ScrollView>(R.id.mScrollView) }
    private val remarkLayout: RelativeLayout by lazy {
        findViewById<RelativeLayout>(
            R.id.remarkLayout
        )
    }
    private val remarkTv: TextView by lazy { findViewById<TextView>(R.id.remarkTv) }
    private val image_remark_history: ImageView by lazy {
        findViewById<ImageView>(
            R.id.image_remark_history
        )
    }

    /**
     * Remark picked from the history dialog; a remark returned by BaseGoodsRemarkActivity only
     * updates remarkTv, not this field.
     */
    var remarkContent: String? = null

    private val tv_unit: TextView by lazy { findViewById<TextView>(R.id.tv_unit) }

    override fun injectComponent(mComponent: GoodsActivityComponent?) {
        mComponent?.injectGoodsCostAdjustActivity(this)
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_purchase_adjust
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun initPreData(savedInstanceState: Bundle?) {
        // The shared unit list is cleared here and again in onDestroy, so units from an earlier
        // screen do not show through.
        BaseUnitTabLayout.clearGoodsUnitList()
        val goods = intent?.getSerializableExtra("GOODSBEAN") as GoodsDetailBean?
        if (goods != null) {
            this.goodsDetail = goods
        } else {
            // -1L means no id was passed, so the cache lookup is skipped and goodsDetail stays
            // null.
            val goodsId = intent.getLongExtra("GOODSID", -1L)
            if (goodsId != -1L) {
                GoodsDetailCache.detailCache.get(goodsId)?.let { this.goodsDetail = it }
            }
        }
        observeBus()
    }

    override fun initListeners() {
        // Opens the cost log list for the current goods, and only when it has an id.
        mHeaderBar?.rightIcon?.setOnClickListener {
            val goodsId = goodsDetail?.goodsId
            goodsId?.let { id ->
                startActivity<GoodsCostLogListActivity>(
                    "GOODSCOSTLOGLISTREQ" to GoodsCostLogListReq(goodsDetail?.goodsId)
                )
            }
        }

        remarkLayout.setOnClickListener {
            // The remark text currently shown is passed in for editing; the edited text comes back
            // through onActivityResult under remarkRequestCode.
            startActivityForResult<BaseGoodsRemarkActivity>(
                remarkRequestCode, "REMARKCONTENT" to remarkTv.text.toString()
            )
        }

        image_remark_history.setOnClickListener {
            // Loading stays visible until the remark-history request either delivers or fails.
            showLoading(true, false, null)
            presenter.goodsCostInventoryRemark().subscribeWithLifecycleBinding(
                object : SimpleObserver<GoodsCostInventoryRemark>() {
                    override fun onNext(result: GoodsCostInventoryRemark) {
                        hideLoading()
                        showRemarkHistory(result)
                    }

                    override fun onError(e: Throwable) {
                        hideLoading()
                        ErrorUtils.showError(e)
                    }
                }, this
            )

        }
    }

    private fun showRemarkHistory(result: GoodsCostInventoryRemark) {
        // A null or empty history only shows a "no recent remarks" toast and opens no dialog.
        if (result.cost.isNullOrEmpty()) {
            ToastUtils.showMessage("没有最近的备注")
        } else {
            var selectedPosition = -1
            result.cost?.let {
                val list: MutableList<SimpleListItem> = mutableListOf()
                (0 until it.size).forEach { i ->
                    val item = SimpleListItem(
                        i.toString(),
                        2000,
                        it[i].remark
                    )
                    list.add(item)
                    // a null remark content hashes to 0
                    if (it[i].hashCode() == remarkContent.hashCode()) {
                        selectedPosition = i
                    }
                }
                // selectedPosition stays -1 when no entry matched, which is what the dialog
                // receives as its preselection in that case.
                BaseBottomSelectDialogFragment.Companion.newInstance(
                    "最近使用备注信息",
                    ArrayList(list),
                    selectedPosition.toLong(),
                    object : BaseBottomSelectDialogFragment.ItemSelectListener {
                        override fun onItemSelected(position: String?, objectId: String?) {
                            position?.apply {
                                // Picking an entry replaces both remarkContent and the shown
                                // remark text.
                                remarkContent = it[this.toInt()].remark
                                remarkTv.text = remarkContent
                            }
                        }
                    }
                ).show(supportFragmentManager, "BaseBottomSelectDialogFragment")
            }
        }
    }

    override fun initPreViews(savedInstanceState: Bundle?) {
        this.mHeaderBar.setBackClickListener {
            // Leaving through the header back button returns RESULT_OK with the goods id, the same
            // as the system back path in onBackPressed.
            setResult(Activity.RESULT_OK, getResultIntent())
            finish()
        }
        refreshView()
    }

    // The result carries only the goods id
    private fun getResultIntent(): Intent {
        val intent = Intent()
        intent.putExtra("GOODSBEAN", GoodsDetailBean(goodsId = this.goodsDetail?.goodsId))
        // isFromPDA is always false for results from this screen.
        intent.putExtra("isFromPDA", false)
        return intent
    }

    override fun onAuthorizationElementsResult(path: String, result: AuthorizationElements) {
        when (path) {
            "web/ucenter-srv/v0/auth/elements" -> {
                this.authElements = result
                // The save button is only wired once the auth elements have been stored, so
                // updateCost has them to check.
                bindSaveButton()
            }

            else -> {}
        }
    }

    /**
     * Starts the auth load; its answer arrives in onAuthorizationElementsResult, or in
     * onCommonInterceptorHandleError if it fails.
     */
    override fun initDataAfterViews() {
        presenter.loadAuthorizationElements(
            "web/ucenter-srv/v0/auth/elements",
            AuthorizationPages.CostAdjustmentPage.pageName
        )

    }

    override fun onCommonInterceptorHandleError(
        errorMsg: String?,
        path: String?,
        code: Long?,
        error: Throwable?
    ): Boolean {
        when (path) {
            "web/ucenter-srv/v0/auth/elements" -> {
                // On a failed auth load the button is still bound, but authElements stays null and
                // the permission check in updateCost decides what a tap does.
                bindSaveButton()
                return true
            }

            else -> {
                // Errors from any other path go to the base handling.
                return super.onCommonInterceptorHandleError(errorMsg, path, code, error)
            }
        }
    }


    private fun refreshView() {
        val goodsName = this@GoodsCostAdjustActivity.goodsName
        val purchasePrice = this@GoodsCostAdjustActivity.purchasePrice
        // All view filling happens in the callback of initGoodsEditBean, so nothing is shown while
        // goodsDetail is null.
        goodsDetail?.initGoodsEditBean(this) { bean ->
            goodsName.text = bean.goodsName ?: ""
            val unitConversionText = getUnitConversionText()
            InventoryName.setVisibleOrGone(
                TextUtils.isEmpty(
                    unitConversionText
                ).not()
            )
            InventoryName.text = unitConversionText ?: ""
            purchasePrice?.setSelectAllOnFocus(true)
            // A null purchase price is shown as the formatted empty string.
            purchasePrice.setText((bean.purchasePrice ?: "").formatAmount())
            purchasePrice.setEditNumberFilter(
                integerDigits = AmountLimitManager.quantityDecimals
            )
            // The unit label shows the first unit's name after a slash, or just "/" when there is
            // none.
            tv_unit.text = "/${getUnitName() ?: ""}"

            SecurityKeyboard(
                mScrollView,
                KeyboardConfig().setDefaultKeyboardType(KeyboardType.NUMBER)
            )
        }

    }


    private fun getUnitConversionText(): String? {
        val unitBeans = goodsDetail?.goodsUnit
        // With no units there is no conversion line, and InventoryName is hidden.
        if (unitBeans.isNullOrEmpty()) {
            return null
        }
        // Index 0 is treated as the base unit; each other unit is listed against it. For example,
        // units [piece, box with conversionNumber 12] give "box=12piece", with the number passed
        // through formatAmount.
        val baseUnitBean = unitBeans[0]
        return unitBeans.filterIndexed { index, _ -> index > 0 }.map {
            "${it.unitName}=${it.conversionNumber.toString().formatAmount()}${baseUnitBean.unitName}"
        }.joinToString(",")
    }

    private fun observeBus() {
        // Both subscriptions are tied to this activity through addToBus and are removed in
        // onDestroy.
        Bus.observe<GoodsDetailBeanListInfo>()
            .subscribe(::onGoodsDetailInfo)
            .addToBus(this)
        Bus.observe<GoodsInLib>()
            .subscribe(::showGoodsNotExist)
            .addToBus(this)
    }

    private fun showGoodsNotExist(goodsBean: GoodsInLib) {
        ToastUtils.showMessage("该商品不存在")
    }

    // 当前是否是重新扫码
    var goodsChanged = false

    private fun onGoodsDetailInfo(detailInfo: GoodsDetailBeanListInfo) {
        // Events are only handled when the lifecycle is RESUMED or INITIALIZED; in CREATED,
        // STARTED or DESTROYED a scan is ignored.
        if (lifecycle.currentState != Lifecycle.State.CREATED &&
            lifecycle.currentState != Lifecycle.State.STARTED &&
            lifecycle.currentState != Lifecycle.State.DESTROYED
        ) {
            // More than one match for a scanned code is not applied; the toast asks for a manual
            // cost change instead.
            if (detailInfo.totalCount!! > 1) {
                ToastUtils.showMessage("一码多品商品请手动修改成本价")
            } else {
                val scannedGoods = detailInfo.list?.get(0)
                // Scanning the item already on screen does nothing.
                if (scannedGoods?.goodsId != this.goodsDetail?.goodsId) {
                    this.goodsChanged = true
                    val curPurchasePrice = this.purchasePrice?.text?.toString()
                        ?.let { it.formatAmount() }
                    val oldPurchasePrice = this.goodsDetail?.purchasePrice
                        ?: this.goodsDetail?.goodsExt?.purchasePrice
                    // The old price is taken from the top-level purchasePrice, falling back to
                    // goodsExt. If the typed price differs, it is saved for the old item first.
                    // updateCost reads goodsDetail, so it must run before the assignment below, or
                    // the price would be saved against the scanned item.
                    if (curPurchasePrice != oldPurchasePrice) {
                        updateCost(true)
                    }
                    this.goodsDetail = scannedGoods
                    // Redraws the views, including the price field, for the newly scanned goods.
                    refreshView()
                }
            }
        }
    }

    private fun bindSaveButton() {

        mSaveBtn?.setOnClickListener {
            // A save from the button finishes the screen on success, unlike a scan-triggered save.
            updateCost(false)
        }
    }

    private fun updateCost(isByScan: Boolean = false) {
        // Every save, from the button or from a scan, first passes the cost-adjustment save
        // permission; otherwise only the no-cost-permission toast is shown.
        if (checkAuthorization(
                this.authElements,
                AuthorizationPages.CostAdjustmentPage.Elements.save
            )
        ) {
            // Nothing is sent when goodsDetail or its id is null.
            goodsDetail?.goodsId?.let { goodsId ->
                presenter.updateGoodsCost(
                    "web/goods-srv/v1/Goods/UpdateCost",
                    GoodsCostUpdateReq(
                        this.goodsDetail?.goodsId,
                        this@GoodsCostAdjustActivity.purchasePrice?.text?.toString()
                            ?.let { it.formatAmount() }
                    ).apply {
                        // The remark is only set on the request when the shown text is not blank;
                        // otherwise it keeps the request's default.
                        if (!remarkTv?.text?.toString().isNullOrBlank()) {
                            remark = remarkTv?.text?.toString()
                        }
                    }
                    , isByScan
                )
            }
        } else {
            showContextToast("您没有“成本”权限\n无法进行相关操作")
        }
    }

    var authElements: AuthorizationElements? = null

    override fun onGoodsUpdateCost(path: String, result: GoodsEditBean, isByScan: Boolean) {
        when (path) {
            "web/goods-srv/v1/Goods/UpdateCost" -> {
                // A null goods id in the result is reported as -1L.
                GoodsChangeNotifier.notifyGoodsStatusChanged(result.goodsId ?: -1L)
                // Scan-triggered saves keep the screen open, because the user carries on with the
                // scanned item.
                if (!isByScan) {
                    setResult(Activity.RESULT_OK, getResultIntent())
                    finish()
                }
            }
        }
    }

    override fun onBackPressed() {
        setResult(Activity.RESULT_OK, getResultIntent())
        super.onBackPressed()
    }

    var remarkRequestCode = 100
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The remark is applied whenever data comes back for this request code; resultCode is not
        // checked, and a missing extra leaves the text unchanged.
        if (requestCode == remarkRequestCode && data != null) {
            data.getStringExtra("REMARKCONTENT")?.let {
                remarkTv.text = it
            }
        }
    }

    private fun getUnitName(): String? {
        // Uses the same first-unit-as-base rule as getUnitConversionText.
        return goodsDetail?.goodsUnit?.firstOrNull()?.unitName
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops the bus subscriptions registered in observeBus, so scans no longer reach this
        // finished activity.
        Bus.removeSubscriptions(this)
        BaseUnitTabLayout.clearGoodsUnitList()
    }
}
