/*
 * Shows one client's profile, balances and order history, and offers collection, return, billing,
 * editing and finance-history actions for that client. It starts by requesting the page's
 * authorization elements. Whether that request succeeds or fails, it then loads the client detail,
 * and each client result triggers a ledger request whose amounts fill the money rows. `client` and
 * `authorizationElements` are shared by every click handler and are read when the user clicks, not
 * when the handler is bound. Screens opened for a result come back through `onActivityResult`,
 * which either finishes this screen or reloads the client.
 */
package com.kotlin.clientcenter.ui.client.detail

import android.app.Activity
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
import com.kotlin.base.data.bus.RefreshEvent
import com.kotlin.base.data.protocol.authorization.AuthorizationElements
import com.kotlin.base.data.protocol.authorization.AuthorizationPages
import com.kotlin.base.ext.loadCircleImageWithOptions
import com.kotlin.base.ext.setDrawables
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
import com.kotlin.clientcenter.R
import com.kotlin.elritor.data.protocol.client.Client
import com.kotlin.clientcenter.injection.component.client.ClientComponent
import com.kotlin.clientcenter.ui.client.base.BaseClientActivity
import com.kotlin.clientcenter.ui.client.detail.finance.StatementActivity
import com.kotlin.clientcenter.ui.client.detail.finance.base.BaseFinanceFilterListActivity
import com.kotlin.elritor.ui.client.detail.finance.base.FinanceFragmentType
import com.kotlin.clientcenter.ui.client.edit.ClientEditActivity
import app.image.DefaultImages
import de.hdodenhof.circleimageview.CircleImageView
import org.jetbrains.anko.startActivityForResult
import razerdp.basepopup.QuickPopupBuilder
import razerdp.basepopup.QuickPopupConfig
import razerdp.widget.QuickPopup

@Route(path = "/client/detail")
class ClientDetailActivity : BaseClientActivity() {

    /**
     * Read from the launching intent and used as the key for the detail request and every child
     * screen. Several screens receive it converted to Long.
     */
    var clientId: String? = null
    /**
     * Defaults to -1 when the intent has no FROM_TYPE_KEY extra. A value of 1 hides the open-order
     * bar in both status branches of `bindClientData`.
     */
    var clientType: Int? = null

    /**
     * Set on each client-detail result. The ledger handler then overwrites its balance, debt and
     * debt total, and it is passed whole to the receipt, return and finance screens.
     */
    var client: Client? = null

    /**
     * Stays null until the authorization request succeeds, and is set back to null if that request
     * fails. Every permission check reads it at the moment it runs.
     */
    var authorizationElements: AuthorizationElements? = null

    // 弹出控件
    var popupWindow: QuickPopup? = null

    /**
     * Container of the open-order button. `bindClientData` swaps its background between the active
     * and disabled drawables depending on client status.
     */
    private val openOrderLayout: RelativeLayout by lazy {
        findViewById<RelativeLayout>(R.id.openOrderLayout)
    }

    private val openOrder: TextView by lazy { findViewById<TextView>(R.id.openOrder) }

    //收款并核销
    private val tv_collection_check: TextView by lazy {
        findViewById<TextView>(R.id.tv_collection_check)
    }

    //分割线
    private val line: TextView by lazy {
        findViewById<TextView>(R.id.line)
    }

    //收款退货
    private val tv_collection_return: TextView by lazy {
        findViewById<TextView>(R.id.tv_collection_return)
    }

    // 滚动View
    private val mScrollView: ScrollInterceptScrollView by lazy {
        findViewById<ScrollInterceptScrollView>(R.id.mScrollView)
    }

    //客户信息
    private val ll_client: LinearLayout by lazy {
        findViewById<LinearLayout>(R.id.ll_client)
    }

    //收货地址
    private val ctivConsigneeAddress: CommonTextItemView by lazy {
        findViewById<CommonTextItemView>(R.id.ctivConsigneeAddress)
    }

    //客户欠款汇总
    private val mItemDebtTotal: CommonTextItemView by lazy {
        findViewById<CommonTextItemView>(R.id.mItemDebtTotal)
    }

    //客户欠款
    private val mItemDebt: CommonTextItemView by lazy {
        findViewById<CommonTextItemView>(R.id.mItemDebt)
    }

    //客户预存款
    private val mItemBalance: CommonTextItemView by lazy {
        findViewById<CommonTextItemView>(R.id.mItemBalance)
    }

    //最近收款
    private val lastReceiptAt: CommonTextItemView by lazy {
        findViewById<CommonTextItemView>(R.id.lastReceiptAt)
    }

    //交易流水
    private val transactionLog: CommonTextItemView by lazy {
        findViewById<CommonTextItemView>(R.id.transactionLog)
    }

    //客户对账
    private val ctvStatement: CommonTextItemView by lazy {
        findViewById<CommonTextItemView>(R.id.ctvStatement)
    }

    //订货记录
    private val ctvOrderRecord: CommonTextItemView by lazy {
        findViewById<CommonTextItemView>(R.id.ctvOrderRecord)
    }

    //客户标签
    private val client_tag: LinearLayout by lazy {
        findViewById<LinearLayout>(R.id.client_tag)
    }

    //标签数据
    private val client_tags: TextView by lazy {
        findViewById<TextView>(R.id.client_tags)
    }

    //姓名
    private val tv_name: TextView by lazy {
        findViewById<TextView>(R.id.tv_name)
    }

    //价格方案
    private val offerTypeName: CommonTextItemView by lazy {
        findViewById<CommonTextItemView>(R.id.offerTypeName)
    }

    //业务员
    private val mItemStaffName: CommonTextItemView by lazy {
        findViewById<CommonTextItemView>(R.id.mItemStaffName)
    }

    //联系人电话
    private val mPhone2_layout: LinearLayout by lazy {
        findViewById<LinearLayout>(R.id.mPhone2_layout)
    }
    private val mPhone2: TextView by lazy {
        findViewById<TextView>(R.id.mPhone2)
    }

    //备注信息
    private val layoutRemark: LinearLayout by lazy {
        findViewById<LinearLayout>(R.id.layoutRemark)
    }
    private val tvRemark: TextView by lazy {
        findViewById<TextView>(R.id.tvRemark)
    }

    //历史订货次数
    private val orderTimes: TextView by lazy {
        findViewById<TextView>(R.id.orderTimes)
    }

    //订货金额
    private val orderAmount: AppCompatTextView by lazy {
        findViewById<AppCompatTextView>(R.id.orderAmount)
    }

    //联系人
    private val layoutUser: RelativeLayout by lazy {
        findViewById<RelativeLayout>(R.id.layoutUser)
    }

    //名称
    private val tv_client: TextView by lazy {
        findViewById<TextView>(R.id.tv_client)
    }
    private val tv_company_name: TextView by lazy {
        findViewById<TextView>(R.id.tv_company_name)
    }
    //客户头像
    private val mUserIconIv: CircleImageView by lazy {
        findViewById<CircleImageView>(R.id.mUserIconIv)
    }

    //Toolbar
    private val mHeaderBar: TextMarketHeaderBar by lazy {
        findViewById<TextMarketHeaderBar>(R.id.mHeaderBar)
    }

    /**
     * Results for these three codes are handled in `onActivityResult`. The edit screen is launched
     * with a literal 100, which equals `defaultRequestCode`'s initial value.
     */
    var defaultRequestCode: Int = 100
    var returnRequestCode: Int = 200
    var receiptRequestCode: Int = 300
    /**
     * Reads the launch extras, which must be in place before `initDataAfterViews` starts the
     * request chain.
     */
    override fun initPreData(savedInstanceState: Bundle?) {
        super.initPreData(savedInstanceState)
        clientId = intent.getStringExtra("clientId")
        clientType = intent.getIntExtra(BaseConstant.FROM_TYPE_KEY, -1)
    }

    /**
     * First step of the chain. Its success and failure callbacks both go on to load the client
     * detail.
     */
    override fun initDataAfterViews() {
        presenter.loadAuthorizationElements(
            "web/ucenter-srv/v0/auth/elements",
            AuthorizationPages.ClientDetailPage.pageName
        )
    }

    /**
     * The ledger request is sent before `client` is replaced. The ledger handler writes into
     * whatever `client` holds when its result arrives.
     */
    override fun onClientResult(path: String, result: Client) {
        presenter.loadLedgerClientDetail("web/finance-srv/v0/client/clientDetail", result.clientId!!)
        client = result
        bindClientData(client)
    }

    /**
     * Ledger amounts arrive in hundredths and are divided by 100 for display. For example, a
     * balance of 12345 is shown as 123.45.
     */
    override fun onLedgerClientDetailResult(path: String, result: LedgerClientDetail) {
        //最近收款时间
        result.lastReceiptTime?.let {
            // Converts from `DateUtils.datePattern` to year.month.day. If `lastReceiptTime` is
            // null, the row keeps its previous text.
            var mReceipTime = DateUtils.convertDatePattern(
                it,
                DateUtils.datePattern,
                "yyyy.MM.dd"
            )
            var receiptTime: String? = "最近收款"
            // If the conversion returns null, the label is only the "最近收款" prefix with no date.
            mReceipTime?.let {
                receiptTime = "最近收款${it}"
            }
            lastReceiptAt.setRightText(receiptTime)
        }

        //客户预存款
        val balance = (result.balance.toString().parseDoubleOrZero() / 100.0)
        // Parsed a second time from the raw value so the stored client carries the same converted
        // balance as the screen.
        client?.balance = result.balance.toString().parseDoubleOrZero() / 100.0
        mItemBalance.rightEditView?.setPlainPriceText(
            "${balance}"
        )

        //客户欠款
        mItemDebt.rightEditView?.setPlainPriceText(
            "${result.debit.toString().parseDoubleOrZero() / 100.0}"
        )
        //客户欠款汇总
        mItemDebtTotal.rightEditView?.setPlainPriceText(
            "${calculateDebit(result).toString().parseDoubleOrZero() / 100.0}"
        )
        // Debt and debt total are read back from the displayed text, so the stored values are
        // whatever `setPlainPriceText` rendered, passed through `parseDoubleOrZero`.
        client?.debt = mItemDebt.rightEditView?.text?.toString()?.let { it.parseDoubleOrZero() }
        client?.debtTotal = mItemDebtTotal.rightEditView?.text?.toString()?.let { it.parseDoubleOrZero() }
    }

    /**
     * Debt still owed after the prepaid balance is used. With balance 5000 and debit 12000 the
     * result is 7000, shown as 70.0. With balance 15000 and debit 12000 the result is 0.0. Both
     * fields must be non-null.
     */
    private fun calculateDebit(result: LedgerClientDetail): Double {
        return if (result.balance!! >= result.debit!!) {
            0.0
        } else
            result.debit!! - result.balance!!
    }


    /**
     * The header's left icon only closes this screen. Header setup that depends on permissions is
     * done later in `updateEditPermission`.
     */
    override fun initPreViews(savedInstanceState: Bundle?) {
        //返回
        mHeaderBar.leftIcon.setOnClickListener {
            finish()
        }
    }

    /**
     * Does nothing when either the client or its id is null. This is why rows stay inert until a
     * client has been bound.
     */
    private fun navigateToFinanceList(client: Client?, financeFragmentType: FinanceFragmentType) {
        client ?: return
        client.clientId?.let {
            // Uses `defaultRequestCode`, so returning from any finance list goes through the
            // refresh-or-finish logic in `onActivityResult`.
            startActivityForResult<BaseFinanceFilterListActivity>(
                defaultRequestCode,
                "FinanceFragmentType" to financeFragmentType,
                "clientId" to it,
                "client" to client
            )
        }
    }

    /**
     * The order-record screen is started by its class-name string rather than a class reference.
     */
    private fun openOrderRecord() {
        val intent = Intent()
        intent.setClassName(
            this,
            "com.kotlin.ordercenter.ui.cart.record.OrderRecordActivity"
        )
        // The id goes in as a Long, or as null when `clientId` is null. The record list is limited
        // to sale orders and opened with prices hidden.
        intent.putExtra("clientId", clientId?.toLong())
        intent.putExtra("orderType", "ORDER_TYPE_SALE")
        intent.putExtra("showPrice", false)
        startActivity(intent)
    }

    /**
     * Both the sort key and the whole client go to the cashier route. `receiptRequestCode` lets
     * `onActivityResult` refresh or finish afterwards.
     */
    private fun gotoReceiptVerificationCashierActivity(type: Int = BatchReceiptType.receiptTypeTimeAsc.key) {
        //带账号信息到下个下个页面订单结算
        ARouter.getInstance()
            .build("/orderCenter/activity/receipt_verification_cashier")
            .withInt("BATCHRECEIPTTYPE", type)
            .withSerializable("USERINFO", client)
            .navigation(this@ClientDetailActivity, receiptRequestCode)
    }

    /**
     * The client id is passed as a Long under CLIENT_USER_ID, not under "clientId" like the other
     * screens.
     */
    private fun openStatement() {
        val intent = Intent(this, StatementActivity::class.java)
        intent.putExtra("CLIENT_USER_ID", clientId?.toLong())
        startActivity(intent)
    }

    /**
     * Can run more than once, because each reload after a returning screen binds again. Each pass
     * reapplies every text and listener. The disabled branch clears the action listeners so that
     * ones from an earlier active pass do not survive.
     */
    private fun bindClientData(client: Client?) {
        client ?: return
        mUserIconIv.loadCircleImageWithOptions(
            client.headImgUrl,
            DefaultImages.clientAvatarRes
        )
        //公司名称
        tv_company_name.text = client.companyName ?: ""
        ///联系人名称
        tv_client.text = client.name ?: "${client.mobile ?: ""}"
        //历史订货金额、次数
        orderAmount.text = client.orderAmount.formatDouble()
        orderTimes.text = client.orderTimes
        //业务员名称
        mItemStaffName.setRightText(client.staffName)
        //联系人电话
        mPhone2.text = client.telephone ?: ""
        //价格方案
        offerTypeName.setRightText(client.priceName)
        //最近交易
        transactionLog.setRightText("最近交易${client.lastOrderAt}")

        //备注信息
        layoutRemark.setVisibleOrGone(!client.memo.isNullOrEmpty())
        // The remark container is hidden when the memo is null or empty, but the text is assigned
        // either way.
        tvRemark.text = client.memo

        //客户状态
        if (client.status != null && "T" == client.status) {
            // Only a status of "T" enables actions. The colour reflects the `amountBack`
            // permission at bind time, and the click handler checks it again on each click because
            // `authorizationElements` may change.
            if (checkAuthorization(
                    authorizationElements,
                    AuthorizationPages.ClientDetailPage.Elements.amountBack
                )
            ) {
                tv_collection_return.setTextColor(resources.getColor(R.color.theme_color_main_orange_770F))
            } else {
                tv_collection_return.setTextColor(resources.getColor(R.color.theme_color_main_orange_FBB985_unable))
            }
            // Opens the return screen with `returnRequestCode`. The id and name are put into
            // strings, so a null value becomes the text "null".
            tv_collection_return.setOnClickListener {
                if (checkAuthorization(
                        authorizationElements, AuthorizationPages.ClientDetailPage.Elements.amountBack
                    )
                ) {
                    //带账号信息到下个下个页面订单结算
                    ARouter.getInstance()
                        .build("/orderCenter/activity/receipt_return")
                        .withString("USERID", "${this@ClientDetailActivity.client?.clientId}")
                        .withString("USERName", "${this@ClientDetailActivity.client?.name}")
                        .withSerializable("USERINFO", this@ClientDetailActivity.client)
                        .navigation(this@ClientDetailActivity, returnRequestCode)
                } else {
                    this@ClientDetailActivity.showContextToast(
                        "您没有“查看所有客户”权限\n无法进行相关操作"
                    )
                }
            }
            //收款并核销
            if (checkAuthorization(
                    authorizationElements,
                    AuthorizationPages.ClientDetailPage.Elements.amountBack
                )
            ) {
                tv_collection_check.setTextColor(resources.getColor(R.color.theme_color_main_orange_770F))
            } else {
                tv_collection_check.setTextColor(resources.getColor(R.color.theme_color_main_orange_FBB985_unable))
            }
            // Uses the same `amountBack` element as the return button but opens the batch-receipt
            // picker instead of navigating directly.
            tv_collection_check.setOnClickListener {
                if (checkAuthorization(
                        authorizationElements,
                        AuthorizationPages.ClientDetailPage.Elements.amountBack
                    )
                ) {
                    showBatchReceiptPicker()
                } else {
                    this@ClientDetailActivity.showContextToast(
                        "您没有“收款并核销”权限\n无法进行相关操作"
                    )
                }
            }

            //开单
            openOrderLayout?.setVisibleOrGone(clientType != 1)
            // The button is always restyled as active here, because an earlier bind may have left
            // it in the "已停用" style.
            openOrder.setTextColor(resources.getColor(R.color.theme_color_main_FFFEFFFE))
            openOrder.text = "开单"
            openOrderLayout.setBackgroundDrawable(
                resources
                    .getDrawable(R.drawable.shape_bg_orign)
            )
            openOrder.setDrawableResources(
                R.drawable.c_market_button_icon_kd
            )
            openOrder.setOnClickListener {
                // While the flag reports that the cart is editing an order, switching client is
                // refused before the permission is even checked.
                if (BaseConstant.refreshScanFlag()) {
                    this@ClientDetailActivity.showContextToast(
                        "购物车现在处于编辑订单状态，不能切换客户开单"
                    )
                    return@setOnClickListener
                }
                //开单
                if (checkAuthorization(
                        authorizationElements,
                        AuthorizationPages.ClientDetailPage.Elements.orderCreate
                    )
                ) {
                    // No screen is started here. Instead a bus event asks for the cart tab,
                    // carrying a new Client that holds only this client's id.
                    val event = HomeTabStatusEvent(HomeTabType.CART)
                    event.data = Client(clientId = this@ClientDetailActivity.client?.clientId)
                    Bus.post(event)
                } else {
                    this@ClientDetailActivity.showContextToast("您没有“开单”权限\n无法进行相关操作")
                }
            }
        } else {
            // Any status other than "T", including null, greys out both collection actions and
            // turns the open-order button into a label without an icon.
            tv_collection_return.setTextColor(resources.getColor(R.color.theme_color_text_vice_99))
            tv_collection_check.setTextColor(resources.getColor(R.color.theme_color_text_vice_99))
            openOrderLayout?.setVisibleOrGone(clientType != 1)
            openOrder.text = "已停用"
            openOrder.setDrawables(null)
            openOrder.setTextColor(resources.getColor(R.color.theme_color_main_FFFEFFFE))
            openOrderLayout.setBackgroundDrawable(
                resources.getDrawable(R.drawable.c_shape_backage_grey)
            )
            // Removing the listeners makes these controls inert, including ones bound during an
            // earlier active pass.
            openOrder.setOnClickListener(null)
            tv_collection_check.setOnClickListener(null)
            tv_collection_return.setOnClickListener(null)
        }

        // 设置标签数据
        val tagsName = StringBuffer()
        // Joins tag names with "、" between them but not after the last one, so tags A, B, C become
        // "A、B、C". Null tags leave an empty string, which clears the label.
        client.tags?.forEachIndexed { index, b ->
            tagsName.append(b.tagName)
            // Compares each index against the size minus one, so a single tag gets no separator.
            if (index < client.tags?.size!! - 1) {
                tagsName.append("、")
            }
        }
        // The text is set in a later message on the current thread's looper instead of
        // immediately.
        Handler().post {
            client_tags.text = tagsName.toString()
        }

        //近期交易
        transactionLog.setOnClickListener {
            // Each finance row opens the same list screen and differs only in the
            // `FinanceFragmentType` it passes.
            navigateToFinanceList(client, FinanceFragmentType.transactionFragment)
        }
        //最近收款
        lastReceiptAt.setOnClickListener {
            navigateToFinanceList(client, FinanceFragmentType.receiptFragment)
        }
        //客户预存款
        mItemBalance.setOnClickListener {
            navigateToFinanceList(client, FinanceFragmentType.balanceFragment)
        }
        //客户欠款
        mItemDebt.setOnClickListener {
            navigateToFinanceList(client, FinanceFragmentType.debitFragment)
        }
        //客户欠款汇总
        mItemDebtTotal.setOnClickListener {
            navigateToFinanceList(client, FinanceFragmentType.statementFragment)
        }

        //客户对账
        ctvStatement.setOnClickListener {
            openStatement()
        }
        //订货记录
        ctvOrderRecord.setOnClickListener {
            openOrderRecord()
        }

        // Passes the id under "userId" and starts the address screen without a request code, so
        // returning from it does not reload this screen.
        ctivConsigneeAddress.setOnClickListener {
            val intent = Intent(this@ClientDetailActivity, ConsigneeAddressActivity::class.java)
            intent.putExtra("userId", clientId?.toLong())
            startActivity(intent)
        }
    }

    /**
     * A bottom popup with four choices. It is kept in `popupWindow` so that each choice can close
     * it through `dismissPopup` after acting.
     */
    private fun showBatchReceiptPicker() {
        popupWindow = QuickPopupBuilder
            .with(this@ClientDetailActivity)
            .contentView(R.layout.layout_pick_batch_recervicer)
            .config(
                QuickPopupConfig()
                    .gravity(Gravity.BOTTOM)
                    .withClick(
                        R.id.receiptTypeTimeASC, View.OnClickListener {
                            gotoReceiptVerificationCashierActivity(
                                BatchReceiptType.receiptTypeTimeAsc.key
                            )
                            dismissPopup()
                        })
                    .withClick(
                        R.id.receiptTypeTimeDESC, View.OnClickListener {
                            gotoReceiptVerificationCashierActivity(
                                BatchReceiptType.receiptTypeTimeDesc.key
                            )
                            dismissPopup()
                        })
                    .withClick(
                        R.id.receiptTypeIdList, View.OnClickListener {
                            // The id-list choice goes to the receipt-verification finance list,
                            // not to the cashier. It does nothing if no client is loaded.
                            client?.let { navigateToFinanceList(
                                it, FinanceFragmentType.receiptVerificationListFragment) }
                            dismissPopup()
                        })
                    .withClick(
                        R.id.take_cancel, View.OnClickListener {
                            dismissPopup()
                        })
            )
            .show()
    }

    /**
     * Runs only after authorization has loaded, so a failed authorization request leaves the
     * header's right icon without this setup.
     */
    private fun updateEditPermission() {
        if (checkAuthorization(
                authorizationElements,
                AuthorizationPages.ClientDetailPage.Elements.edit
            )
        ) {
            mHeaderBar.rightIcon.setDrawableResources(R.drawable.navbar_icon_edit_default)
        } else {
            mHeaderBar.rightIcon.setDrawableResources(R.drawable.icon_edit_white_disabled)
        }
        //编辑点击事件
        mHeaderBar.rightIcon.setOnClickListener {
            if (checkAuthorization(
                    authorizationElements,
                    AuthorizationPages.ClientDetailPage.Elements.edit
                )
            ) {
                // The edit screen opens only after a client has loaded and only with the `edit`
                // permission. Otherwise the click does nothing and no toast is shown.
                if (client != null) {
                    this@ClientDetailActivity.startActivityForResult<ClientEditActivity>(
                        100,
                        "clientId" to "${client?.clientId}",
                        "title" to "编辑客户"
                    )
                }
            }
        }
        // Only dims the button. The permission itself is enforced separately in the open-order
        // click handler.
        if (checkAuthorization(
                authorizationElements,
                AuthorizationPages.ClientDetailPage.Elements.orderCreate
            )
        ) {
            openOrder.alpha = 1f
        } else {
            openOrder.alpha = 0.4f
        }
    }

    /**
     * Only the three known request codes are handled here. Any other code just goes to the
     * superclass.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == receiptRequestCode || requestCode == returnRequestCode || requestCode == defaultRequestCode) {
            // Null when `data` is null. -1 when the result carries no "need_finish" extra.
            val needFinishFlag = data?.getIntExtra("need_finish", -1)
            // RESULT_OK with no data, or with any flag other than -1, refreshes the client list.
            // RESULT_OK with no "need_finish" extra, and every other result code, only reloads
            // this client.
            if (resultCode == Activity.RESULT_OK && (needFinishFlag == null || needFinishFlag != -1)) {
                Bus.post(RefreshEvent("com.kotlin.clientcenter.ui.client.home.ClientFragment"))
                // A flag of 1 closes this screen after the refresh event is posted. Any other
                // value reloads the client so this screen shows current data.
                if (needFinishFlag != null && needFinishFlag == 1) {
                    finish()
                } else {
                    loadBuinessData(false)
                }
            } else {
                loadBuinessData(false)
            }
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.c_activity_clent_detail
    }

    /**
     * Callbacks are matched by request path, so only the elements request stores permissions and
     * continues the chain.
     */
    override fun onAuthorizationElementsResult(path: String, result: AuthorizationElements) {
        if (path == "web/ucenter-srv/v0/auth/elements") {
            this.authorizationElements = result
            updateEditPermission()
            loadBuinessData()
        }
    }

    /**
     * Lets a failed authorization request still reach the client-detail load, with every
     * permission check seeing null elements.
     */
    override fun onCommonInterceptorHandleError(
        text: String?,
        path: String?,
        code: Long?,
        exception: Throwable?
    ): Boolean {
        // Only failures of the elements request are intercepted here. Other paths keep the
        // superclass handling.
        if (path == "web/ucenter-srv/v0/auth/elements") {
            this.authorizationElements = null
            // 获取不到权限，直接加载业务接口请求
            loadBuinessData()
            // Returning true marks the error as handled by this method.
            return true
        }
        return super.onCommonInterceptorHandleError(text, path, code, exception)
    }

    /**
     * Does nothing when `clientId` is null. Otherwise the result arrives in `onClientResult`,
     * which chains the ledger request.
     */
    private fun loadBuinessData(showLoding: Boolean = true) {
        clientId?.let {
            presenter.loadClientDetail("web/ucenter-srv/v0/client/detail/{clientId}", it)
        }
    }

    /**
     * Injection through the client component supplies the `presenter` that every request method
     * here calls.
     */
    override fun setClientComponent(mClientComponent: ClientComponent) {
        mClientComponent.inject(this)
    }

    private fun dismissPopup() {
        popupWindow?.dismiss()
    }
}
