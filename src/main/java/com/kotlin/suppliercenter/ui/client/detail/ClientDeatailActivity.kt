/*
 * Shows one supplier's detail screen: it reads the supplier id and source type from the launching
 * intent, then loads permission elements, then the supplier record, then its ledger figures, and
 * binds each result into views that are looked up lazily. Control runs from initDataAfterViews to
 * onAuthorizationElementsResult (or the error handler), then loadBuinessData, onClientLoaded and
 * onLedgerClientDetailLoaded. Because permissions are fetched first, elements is already set when
 * bindClient colours the action buttons. The client, elements and popup fields are shared with the
 * click handlers, and returning from the finance, payment, cashier or edit screens reloads the
 * supplier data.
 */
package com.kotlin.suppliercenter.ui.client.detail

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView

import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.kotlin.base.common.BaseConstant
import com.kotlin.base.data.bus.HomeTabStatusEvent
import com.kotlin.base.data.bus.HomeTabType
import com.kotlin.base.data.protocol.authorization.AuthorizationElements
import com.kotlin.base.data.protocol.authorization.AuthorizationPages
import com.kotlin.base.ext.loadPlaceholderImage
import com.kotlin.base.ext.setDrawableResources
import com.kotlin.base.ext.setVisibleOrGone
import com.kotlin.base.ext.showContextToast
import com.kotlin.base.rx.bus.Bus
import com.kotlin.base.utils.DateUtils
import com.kotlin.base.widgets.ScrollInterceptScrollView
import com.kotlin.base.widgets.itemview.CommonTextItemView
import com.kotlin.base.widgets.toolbar.TextMarketHeaderBar
import com.kotlin.business.data.finance.BatchReceiptType
import com.kotlin.business.data.finance.base.LedgerClientDetail
import com.kotlin.business.utils.formatDouble
import com.kotlin.business.utils.parseDoubleOrZero
import com.kotlin.business.utils.setPlainPriceText
import com.kotlin.suppliercenter.R
import com.kotlin.suppliercenter.data.protocol.client.Client
import com.kotlin.suppliercenter.injection.component.client.ClientComponent
import com.kotlin.suppliercenter.ui.client.base.BaseClientActivity
import com.kotlin.suppliercenter.ui.client.detail.finance.base.BaseFinanceFilterListActivity
import com.kotlin.suppliercenter.ui.client.detail.finance.base.FinanceFragmentType
import com.kotlin.suppliercenter.ui.client.edit.ClientEditActivity

import app.image.DefaultImages

import de.hdodenhof.circleimageview.CircleImageView

import org.jetbrains.anko.startActivityForResult

import razerdp.basepopup.QuickPopupBuilder
import razerdp.basepopup.QuickPopupConfig
import razerdp.widget.QuickPopup

@Route(path = "/supplier/detail")
class ClientDeatailActivity : BaseClientActivity() {

    /**
     * Request codes passed to the screens launched from here; onActivityResult reloads the data
     * when any of them comes back. The edit screen reuses requestCodeFinance, so returning from
     * editing also triggers a reload.
     */
    val requestCodeFinance = 100
    val requestCodeReceipt = 200
    val requestCodeCashier = 300

    /**
     * clientId and type come from the intent; client holds the last loaded supplier and is what
     * gets passed on to the payment, cashier and finance screens.
     */
    var clientId: String? = null
    var type: Int? = null
    var client: Client? = null



    /**
     * Permission elements for this page. They stay null when the permission request fails, and
     * every checkAuthorization call here receives whatever is stored at that moment.
     */
    var elements: AuthorizationElements? = null

    /**
     * Kept in a field so that the popup's own click handlers can close it through
     * dismissPopupWindow.
     */
    var popup: QuickPopup? = null

    /**
     * Each view is found once, on first access, and then cached. Reading one before the layout is
     * inflated would yield null into a non-null type and throw.
     */
    private val openOrderLayout: RelativeLayout by lazy { findViewById<RelativeLayout>(R.id.openOrderLayout) }

    private val openOrder: TextView by lazy { findViewById<TextView>(R.id.openOrder) }
    private val tvCollectionCheck: TextView by lazy { findViewById<TextView>(R.id.tv_collection_check) }
    private val line: TextView by lazy { findViewById<TextView>(R.id.line) }
    private val tvCollectionReturn: TextView by lazy { findViewById<TextView>(R.id.tv_collection_return) }
    private val mScrollView: ScrollInterceptScrollView by lazy { findViewById<ScrollInterceptScrollView>(R.id.mScrollView) }
    private val llClient: LinearLayout by lazy { findViewById<LinearLayout>(R.id.ll_client) }
    private val linkDhb: CommonTextItemView by lazy { findViewById<CommonTextItemView>(R.id.linkDhb) }
    private val mItemDebtTotal: CommonTextItemView by lazy { findViewById<CommonTextItemView>(R.id.mItemDebtTotal) }
    private val mItemDebt: CommonTextItemView by lazy { findViewById<CommonTextItemView>(R.id.mItemDebt) }
    private val mItemBalance: CommonTextItemView by lazy { findViewById<CommonTextItemView>(R.id.mItemBalance) }
    private val lastReceiptAt: CommonTextItemView by lazy { findViewById<CommonTextItemView>(R.id.lastReceiptAt) }
    private val transactionLog: CommonTextItemView by lazy { findViewById<CommonTextItemView>(R.id.transactionLog) }
    private val ctvOrderRecord: CommonTextItemView by lazy { findViewById<CommonTextItemView>(R.id.ctvOrderRecord) }
    private val clientTag: LinearLayout by lazy { findViewById<LinearLayout>(R.id.client_tag) }
    private val clientTags: TextView by lazy { findViewById<TextView>(R.id.client_tags) }
    private val tvName: TextView by lazy { findViewById<TextView>(R.id.tv_name) }
    private val mItemStaffName: CommonTextItemView by lazy { findViewById<CommonTextItemView>(R.id.mItemStaffName) }
    private val mPhone2Layout: LinearLayout by lazy { findViewById<LinearLayout>(R.id.mPhone2_layout) }
    private val mPhone2: TextView by lazy { findViewById<TextView>(R.id.mPhone2) }
    private val layoutRemark: LinearLayout by lazy { findViewById<LinearLayout>(R.id.layoutRemark) }
    private val tvRemark: TextView by lazy { findViewById<TextView>(R.id.tvRemark) }
    private val orderTimes: TextView by lazy { findViewById<TextView>(R.id.orderTimes) }
    private val orderAmount: AppCompatTextView by lazy { findViewById<AppCompatTextView>(R.id.orderAmount) }
    private val layoutUser: RelativeLayout by lazy { findViewById<RelativeLayout>(R.id.layoutUser) }
    private val tvClient: TextView by lazy { findViewById<TextView>(R.id.tv_client) }
    private val tvCompanyName: TextView by lazy { findViewById<TextView>(R.id.tv_company_name) }
    private val mUserIconIv: CircleImageView by lazy { findViewById<CircleImageView>(R.id.mUserIconIv) }

    private val mHeaderBar: TextMarketHeaderBar by lazy { findViewById<TextMarketHeaderBar>(R.id.mHeaderBar) }

    override fun getLayoutResId(): Int = R.layout.s_activity_clent_detail

    /**
     * Lets the injected component fill this activity's dependencies, including the presenter used
     * below.
     */
    override fun injectComponent(mClientComponent: ClientComponent) {
        mClientComponent.injectClientDetail(this)
    }

    override fun initPreData(savedInstanceState: Bundle?) {
        super.initPreData(savedInstanceState)
        clientId = intent.getStringExtra("clientId")
        // The default of -1 means type is never null after this point. Only the value 1 hides the
        // open-order button in bindClient.
        type = intent.getIntExtra(BaseConstant.FROM_TYPE_KEY, -1)
    }

    override fun initPreViews(savedInstanceState: Bundle?) {
        mHeaderBar.leftIcon.setOnClickListener {
            finish()
        }
    }

    /**
     * Permissions are requested before any supplier data. The supplier load starts only from the
     * permission result or from its error handler.
     */
    override fun initDataAfterViews() {
        presenter.loadAuthorizationElements(
            "web/ucenter-srv/v0/auth/elements",
            AuthorizationPages.ClientDetailPage.pageName
        )
    }

    /**
     * Does nothing when no clientId was passed in, so the screen then stays empty. The flag is
     * accepted but has no effect on the request.
     */
    private fun loadBuinessData(showLoding: Boolean = true) {
        clientId?.let {
            presenter.loadSupplierDetail("web/ucenter-srv/v0/supplier/detail/{clientId}", it)
        }
    }

    override fun onClientLoaded(path: String, result: Client) {
        // The client is stored before the ledger request is made, so that the ledger callback can
        // write balance and debt into this same object.
        this.client = result

        bindClient(result)
        // A missing id sends -1. A non-numeric id would make toLong throw.
        presenter.loadLedgerDetail("web/finance-srv/v0/client/clientDetail", clientId?.toLong() ?: -1)
    }

    override fun onLedgerClientDetailLoaded(path: String, result: LedgerClientDetail) {
        // When lastReceiptTime is null, the right text is left as it was. When the date cannot be
        // converted, the label is shown without a date.
        result.lastReceiptTime?.let {
            val lastReceiptTime = DateUtils.convertDatePattern(it, DateUtils.datePattern, "yyyy.MM.dd")
            val lastReceiptTimeStr = if (lastReceiptTime != null) "最近付款$lastReceiptTime" else "最近付款"
            lastReceiptAt.setRightText(lastReceiptTimeStr)
        }

        // Raw ledger amounts are divided by 100 for display. For example, a balance of 12345
        // becomes 123.45, and an unparsable value becomes 0.
        val balance = result.balance.toString().parseDoubleOrZero() / 100
        // Copying the scaled figures into client means the screens that receive client see the
        // same numbers that are shown here.
        client?.balance = result.balance.toString().parseDoubleOrZero() / 100
        mItemBalance.getRightEditView()?.setPlainPriceText(balance.toString())

        mItemDebt.getRightEditView()?.setPlainPriceText( (result.debit.toString().parseDoubleOrZero()/100).toString())
        client?.debt = result.debit.toString().parseDoubleOrZero() / 100
        // 累计欠款 = 待付款 - 可用余额 || 0
        mItemDebtTotal.getRightEditView()
            ?.setPlainPriceText((calcDebitDifference(result).toString().parseDoubleOrZero() / 100).toString())
    }

    override fun onAuthorizationElementsResult(path: String, result: AuthorizationElements) {
        if (path == "web/ucenter-srv/v0/auth/elements") {
            this.elements = result
            updateEditPermissions()
            loadBuinessData()
        }
    }

    override fun onCommonInterceptorHandleError(
        text: String?,
        path: String?,
        code: Long?,
        exception: Throwable?
    ): Boolean {
        // If the permission request fails, elements is cleared and the business data still loads,
        // with buttons coloured using null permissions. Returning true marks the error as handled;
        // errors on other paths go to the base class.
        if (path == "web/ucenter-srv/v0/auth/elements") {
            this.elements = null
            loadBuinessData()
            return true
        }
        return super.onCommonInterceptorHandleError(text, path, code, exception)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The result code is ignored. Any return to one of the three request codes reloads, even
        // if the user cancelled.
        if (requestCode == requestCodeCashier || requestCode == requestCodeReceipt || requestCode == requestCodeFinance) {
            loadBuinessData(false)
        }

    }

    /**
     * Both fields must be non-null or this throws. For balance 5000 and debit 8000 it returns
     * 3000, shown as 30.0; for balance 9000 and debit 8000 it returns 0.0, so the total never goes
     * negative.
     */
    private fun calcDebitDifference(result: LedgerClientDetail) =
        if (result.balance!! >= result.debit!!) 0.0 else result.debit!! - result.balance!!

    private fun bindClient(client: Client) {
        mUserIconIv.loadPlaceholderImage(client.headImgUrl, DefaultImages.clientAvatarRes)
        tvCompanyName.text = client.companyName ?: ""
        tvClient.text = client.name ?: "" + client.mobile ?: ""
        orderAmount.text = client.orderAmount?.formatDouble()
        orderTimes.text = client.orderTimes
        mItemStaffName.setRightText(client.staffName)
        mPhone2.text = client.telephone ?: ""
        transactionLog.setRightText("最近交易${client.lastOrderAt}")
        layoutRemark.setVisibleOrGone(!client.memo.isNullOrEmpty())
        tvRemark.text = client.memo
        // Status "T" is treated as active. Only in that case do the payment buttons and the
        // open-order button get click handlers; otherwise all three handlers are removed and the
        // button shows a grey disabled style.
        if (client.status != null && "T" == client.status) { //有效
            // Both payment buttons take their colour from the amountBack element. Their click
            // handlers check the same element again when tapped, so the colour is only a hint.
            if (checkAuthorization(elements, AuthorizationPages.ClientDetailPage.Elements.amountBack)) {
                tvCollectionReturn.setTextColor(resources.getColor(R.color.theme_color_main_blue_7F2E5DDF))
            } else {
                tvCollectionReturn.setTextColor(resources.getColor(R.color.theme_color_btn_disable_b))
            }
            tvCollectionReturn.setOnClickListener {
                onReturnClick()
            }
            if (checkAuthorization(elements, AuthorizationPages.ClientDetailPage.Elements.amountBack)) {
                tvCollectionCheck.setTextColor(resources.getColor(R.color.theme_color_main_blue_7F2E5DDF))
            } else {
                tvCollectionCheck.setTextColor(resources.getColor(R.color.theme_color_btn_disable_b))
            }
            tvCollectionCheck.setOnClickListener {
                onPayAndWriteOffClick()
            }
            // The open-order button is hidden only when the screen was opened with type 1.
            openOrderLayout?.setVisibleOrGone(type == null || type != 1)

            openOrder.setTextColor(resources.getColor(R.color.theme_color_main_FFFEFFFE))
            openOrder.text = "开单"
            openOrderLayout.setBackgroundDrawable(resources.getDrawable(R.drawable.shape_bg_blue))
            openOrder.setDrawableResources(R.drawable.s_market_button_icon_kd)
            openOrder.setOnClickListener {
                onOpenOrderClick()
            }
        } else {
            tvCollectionReturn.setTextColor(resources.getColor(R.color.theme_color_text_vice_99))
            tvCollectionCheck.setTextColor(resources.getColor(R.color.theme_color_text_vice_99))
            openOrderLayout?.setVisibleOrGone(type == null || type != 1)

            openOrder.text = "已停用"
            openOrder.setDrawableResources(null)
            openOrder.setTextColor(resources.getColor(R.color.theme_color_main_FFFEFFFE))
            openOrderLayout.setBackgroundDrawable(resources.getDrawable(R.drawable.s_shape_backage_grey))

            openOrder.setOnClickListener(null)
            tvCollectionCheck.setOnClickListener(null)
            tvCollectionReturn.setOnClickListener(null)
        }
        val tagsName = StringBuffer()
        // Joins tag names with "、" between entries but not after the last one. Tags A, B and C
        // become "A、B、C", and a null tag list leaves the text empty.
        client.tags?.forEachIndexed { index, it ->
            tagsName.append(it.tagName)
            if (index < client.tags?.size!! -1) tagsName.append("、")
        }
        // The tag text is set on a later pass of this thread's message loop rather than
        // immediately. onEditClick reads this text back to pass it to the edit screen.
        Handler().post { clientTags.text = tagsName.toString() }
        // Each ledger row opens the same finance list screen with a different fragment type. This
        // has no effect if the client has no userId.
        transactionLog.setOnClickListener {
            gotoFinanceFilterList(client, FinanceFragmentType.transactionFragment)
        }
        lastReceiptAt.setOnClickListener {
            gotoFinanceFilterList(client, FinanceFragmentType.receiptFragment)
        }
        mItemBalance.setOnClickListener {
            gotoFinanceFilterList(client, FinanceFragmentType.balanceFragment)
        }
        mItemDebt.setOnClickListener {
            gotoFinanceFilterList(client, FinanceFragmentType.debitFragment)
        }
        mItemDebtTotal.setOnClickListener {
            gotoFinanceFilterList(client, FinanceFragmentType.statementFragment)
        }
        linkDhb.setOnClickListener {
            onHomeClick(client)
        }
        ctvOrderRecord.setOnClickListener {
            gotoOrderRecord()
        }
    }

    /**
     * 编辑
     */
    private fun onEditClick() {
        // Without the edit permission, or before the client has loaded, tapping does nothing and
        // gives no message.
        if (checkAuthorization(elements, AuthorizationPages.ClientDetailPage.Elements.edit)) {
            if (client != null) {
                val clientId = client?.userId
                val clientTag = clientTags.text?.toString()
                startActivityForResult<ClientEditActivity>(requestCodeFinance, "clientId" to clientId.toString(), "title" to "编辑供应商","clientTag" to clientTag)
            }
        }
    }

    /**
     * 开单
     */
    private fun onOpenOrderClick() {
        // While this flag is set, opening an order is blocked with a toast before any permission
        // check.
        if (BaseConstant.refreshScanFlag()) {
            showContextToast("购物车现在处于编辑订单状态，不能切换供应商开单")
            return
        }
        if (checkAuthorization(elements, AuthorizationPages.ClientDetailPage.Elements.orderCreate)) {
            // Asks the home screen, through the event bus, to switch to the cart tab, passing a
            // Client that carries only this supplier's userId.
            Bus.post(HomeTabStatusEvent(HomeTabType.CART).apply {
                data = Client(userId = client?.userId)
            })
        } else {
            showContextToast("您没有“开单”权限\n无法进行相关操作")
        }
    }

    /**
     * 付款/退款
     */
    private fun onReturnClick() {
        // Passes the id and name as strings, so a null value arrives as the text "null". The whole
        // client object goes along as a serializable extra.
        if (checkAuthorization(elements, AuthorizationPages.ClientDetailPage.Elements.amountBack)) {
            ARouter.getInstance().build("/purchase/orderCenter/activity/receipt_return")
                .withString("USERID", client?.userId.toString())
                .withString("USERName", client?.name.toString())
                .withSerializable("USERINFO", client)
                .navigation(this@ClientDeatailActivity, requestCodeReceipt)
        } else {
            showContextToast("您没有“付款/退款”权限\n无法进行相关操作")
        }

    }

    /**
     * 付款并核销
     */
    private fun onPayAndWriteOffClick() {
        // The popup lets the user choose how the batch payment is applied; the choice is only
        // offered with the amountBack permission.
        if (checkAuthorization(elements, AuthorizationPages.ClientDetailPage.Elements.amountBack)) {
            showBatchReceiptPopup()
        } else {
            showContextToast("您没有“付款并核销”权限\n无法进行相关操作")
        }
    }

    /**
     * Lets the user pick the batch payment order: by time ascending,
     * by time descending, or from a list.
     */
    private fun showBatchReceiptPopup() {
        // Choosing time ascending or descending goes straight to the cashier screen with that
        // order's key. Choosing from a list opens the verification fragment instead.
        popup = QuickPopupBuilder.with(this)
            .contentView(R.layout.s_layout_pick_batch_recervicer)
            .config(QuickPopupConfig()
                .gravity(Gravity.BOTTOM)
                .withClick(R.id.receiptTypeTimeASC, View.OnClickListener {
                    gotoReceiptVerificationCashierActivity(BatchReceiptType.receiptTypeTimeAsc.key)
                    dismissPopupWindow()
                })
                .withClick(R.id.receiptTypeTimeDESC, View.OnClickListener {
                    gotoReceiptVerificationCashierActivity(BatchReceiptType.receiptTypeTimeDesc.key)
                    dismissPopupWindow()
                })
                .withClick(R.id.receiptTypeIdList, View.OnClickListener {
                    // When client is still null, tapping this option neither navigates nor closes
                    // the popup.
                    client?.let {
                        gotoFinanceFilterList(it, FinanceFragmentType.receiptVerificationFragment)
                        dismissPopupWindow()
                    }
                })
                .withClick(R.id.take_cancel, View.OnClickListener {
                    dismissPopupWindow()
                })
            )
            .show()
    }

    /**
     * Defaults to the ascending-time order when no type is given. The result comes back under
     * requestCodeCashier, which triggers a reload.
     */
    private fun gotoReceiptVerificationCashierActivity(type: Int = BatchReceiptType.receiptTypeTimeAsc.key) {
        ARouter.getInstance()
            .build("/purchase/orderCenter/activity/receipt_verification_cashier")
            .withInt("BATCHRECEIPTTYPE", type)
            .withSerializable("USERINFO", client)
            .navigation(this, requestCodeCashier)
    }

    private fun gotoOrderRecord() {
        val recordIntent = Intent()
        // The target is named by a class-name string, so it is resolved only at run time. If that
        // class is not in the installed app, startActivity throws.
        recordIntent.setClassName(this, "com.kotlin.ordercenter.ui.cart.record.OrderRecordActivity")
        // Passes a Long, or null when no id was given. The order-record screen is also told not to
        // show prices.
        recordIntent.putExtra("clientId", clientId?.toLong())
        recordIntent.putExtra("orderType", "ORDER_TYPE_PURCHASE") //订单记录
        recordIntent.putExtra("showPrice", false)
        startActivity(recordIntent)
    }

    /**
     * Opens the routed home page for this supplier, with userId sent as a string. No result is
     * awaited, so returning does not reload.
     */
    private fun onHomeClick(client: Client) {
        ARouter.getInstance()
            .build("/main/home/dhb_hxb")
            .withString("userId", client.userId.toString())
            .navigation()
    }

    /**
     * Both client and its userId must be present, otherwise nothing happens. Results come back
     * under requestCodeFinance and cause a reload.
     */
    private fun gotoFinanceFilterList(client: Client?, type: FinanceFragmentType) {
        client?.let {
            it.userId?.let { userId ->
                startActivityForResult<BaseFinanceFilterListActivity>(
                    requestCodeFinance,
                    "FinanceFragmentType" to type,
                    "clientId" to userId.toLong(), "client" to it
                )
            }
        }
    }

    private fun dismissPopupWindow() {
        popup?.dismiss()
    }

    /**
     * The edit icon always gets its click listener. Without the permission it only looks disabled,
     * and onEditClick then does nothing. The open-order text is dimmed to 0.4 alpha when the
     * order-create permission is missing.
     */
    private fun updateEditPermissions() {
        if (checkAuthorization(this.elements, AuthorizationPages.ClientDetailPage.Elements.edit)) {
            mHeaderBar.rightIcon.setDrawableResources(R.drawable.navbar_icon_edit_default)
        } else {
            mHeaderBar.rightIcon.setDrawableResources(R.drawable.icon_edit_white_disabled)
        }
        mHeaderBar.rightIcon.setOnClickListener {
            onEditClick()
        }
        if (checkAuthorization(this.elements, AuthorizationPages.ClientDetailPage.Elements.orderCreate)) {
            openOrder.alpha = 1.0f
        } else {
            openOrder.alpha = 0.4f
        }
    }

}
