/*
 * The fragment holds one billing type and five warehouse ids in fields. Every cart request,
 * whether items, summary, save, clear, checkout or submit, takes its type from billingType, so
 * changing the type points all of them at another cart. Cart changes go through StockRepository
 * and end in refreshPage, which reloads the items and the summary as two independent requests.
 * Quantity edits, goods added from the stock home, and returns from the goods list or the goods
 * detail all take this path. Billing is a chain: checkoutCart, then an invalid-goods dialog, a
 * changed-goods confirmation or a direct submitReceipts.
 */
package com.zenvidex.xstore.talrinor.home.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.state.IndexHolder
import com.kotlin.base.common.BaseApplication
import com.kotlin.base.data.bus.StockCartNumEvent
import com.kotlin.base.data.protocol.cart.GoodsInCartBean
import com.kotlin.base.data.protocol.goods.StockBean
import com.kotlin.base.data.protocol.goods.detail.GoodsDetailBean
import com.kotlin.base.ext.showContextToast
import com.kotlin.base.ext.subscribeWithLifecycleBinding
import com.kotlin.base.rx.SimpleObserver
import com.kotlin.base.rx.bus.Bus
import com.kotlin.base.ui.fragment.BaseFragment
import com.kotlin.base.utils.ErrorUtils
import com.kotlin.base.utils.ToastUtils
import com.kotlin.base.widgets.InputTipDialog
import com.kotlin.base.widgets.select.SelectPop
import com.kotlin.base.data.protocol.authorization.AuthorizationPages
import com.kotlin.business.respository.AuthorizationRepository
import com.kotlin.goodscenter.ui.detail.activity.GoodsDetailActivity
import com.kotlin.goodscenter.ui.search.activity.GoodsCategoryActivity
import com.kotlin.ordercenter.data.protocol.cart.CheckoutReq
import com.zenvidex.xstore.talrinor.R
import com.zenvidex.xstore.talrinor.home.data.network.HttpBusinessConstant
import com.zenvidex.xstore.talrinor.home.data.network.HttpBusinessUtil
import com.zenvidex.xstore.talrinor.home.data.network.request.CartSummaryReq
import com.zenvidex.xstore.talrinor.home.data.network.request.ClearCartReq
import com.zenvidex.xstore.talrinor.home.data.network.request.ReceiptsSubmitReq
import com.zenvidex.xstore.talrinor.home.data.network.request.SaveGoodsReq
import com.zenvidex.xstore.talrinor.home.data.network.request.StockCartItemsReq
import com.zenvidex.xstore.talrinor.home.data.network.response.CartSummaryResult
import com.zenvidex.xstore.talrinor.home.data.network.response.CheckoutResult
import com.zenvidex.xstore.talrinor.home.data.network.response.SaveGoodsResult
import com.zenvidex.xstore.talrinor.home.data.network.response.StockCartItemsResult
import com.zenvidex.xstore.talrinor.home.data.network.response.SubmitReceiptsResult
import com.zenvidex.xstore.talrinor.home.data.repository.StockRepository
import com.zenvidex.xstore.talrinor.home.data.util.DataConvertUtil
import com.zenvidex.xstore.talrinor.home.setVisibleOrGone
import com.zenvidex.xstore.talrinor.home.ui.adapter.StockCartItemsAdapter
import com.zenvidex.xstore.talrinor.home.ui.dialog.InvalidGoodsDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 开单: the stock home's first tab. A stock document (入库, 出库 or 调拨) is billed from the stock
 * cart of its type: the goods added from scan, search or 选择商品 (the goods list, its plus and its
 * goods detail) land in the cart, the warehouses are chosen here, and 开单 checks the cart
 * (checkout) and submits the document.
 */
class BillingFragment : BaseFragment() {

    /**
     * Both the goods list and the goods detail are started with this code. onActivityResult
     * therefore reloads the cart after either one returns.
     */
    companion object {
        /** 选择商品: the goods list returns to the cart, which reloads what was put into it there. */
        const val selectGoodsRequestCode = 300
    }

    /** Billing types in the order of [billingTypeNames]; the type picker indexes both. */
    val receiptsTypes = intArrayOf(
        HttpBusinessConstant.BILLING_TYPE_IN,
        HttpBusinessConstant.BILLING_TYPE_OUT,
        HttpBusinessConstant.BILLING_TYPE_TRANSFERRING
    )
    /**
     * Index i names receiptsTypes[i]; for example, index 2 is 调拨 and BILLING_TYPE_TRANSFERRING.
     */
    val billingTypeNames = arrayOf("入库", "出库", "调拨")
    /**
     * It starts at 0, so the first title reads 入库, which matches the initial BILLING_TYPE_IN.
     */
    var selectedTypeIndex = 0

    /**
     * Within this fragment it is written only by setBillingType, which also swaps the warehouse
     * rows.
     */
    private var currentBillingType = HttpBusinessConstant.BILLING_TYPE_IN
    val billingType: Int get() = currentBillingType

    /** Warehouse of a stock-in document. */
    var stockInWarehouseId = -1
    var stockInWarehouseName: String? = null
    /** Warehouse of a stock-out document. */
    var stockOutWarehouseId = -1
    var stockOutWarehouseName: String? = null
    /** Source and target warehouses of a transfer. */
    var transferOutWarehouseId = -1
    var transferOutWarehouseName: String? = null
    /**
     * loadDefaultWarehouses leaves the transfer target at -1. TransferInWarehouseSelectCallback
     * sets it from the picker.
     */
    var transferInWarehouseId = -1
    var transferInWarehouseName: String? = null

    /** The warehouse whose stock the current type draws on or fills: the one goods are looked up in. */
    val billingWarehouseId: Int
        get() = when (billingType) {
            // A transfer looks goods up in its source warehouse. For example, a transfer from 3 to
            // 5 gives 3, and the target is never used here.
            HttpBusinessConstant.BILLING_TYPE_OUT -> stockOutWarehouseId
            HttpBusinessConstant.BILLING_TYPE_TRANSFERRING -> transferOutWarehouseId
            else -> stockInWarehouseId
        }

    /** Id of the last document this screen submitted. */
    var lastReceiptsId: Int? = null

    /**
     * Runs the suspend stock-in and stock-out warehouse pickers, and is cancelled in onDestroy
     * together with any picker still running.
     */
    val mainScope = MainScope()
    val adapter = StockCartItemsAdapter()

    /**
     * These four labels are public so that warehouse selection callbacks can write the chosen
     * name. All views are bound in initViews and must not be read before it runs.
     */
    lateinit var tvTitle: TextView
    lateinit var tvStockInWarehouse: TextView
    lateinit var tvStockOutWarehouse: TextView
    lateinit var tvStockTransferringOutWarehouse: TextView
    lateinit var tvStockTransferringInWarehouse: TextView
    private lateinit var layoutSingleStock: LinearLayout
    private lateinit var layoutTransfer: LinearLayout
    private lateinit var tvSelectGoods: TextView
    private lateinit var rvCart: RecyclerView
    private lateinit var tvCartSummary: TextView
    private lateinit var etRemark: EditText
    private lateinit var cbAudit: CheckBox
    private lateinit var tvClear: TextView
    private lateinit var tvSubmit: TextView

    override fun getLayoutId(): Int = R.layout.fragment_stock_billing

    override fun initViews(view: View) {
        tvTitle = view.findViewById(R.id.tvTitle)
        tvStockInWarehouse = view.findViewById(R.id.tvStockInWarehouse)
        tvStockOutWarehouse = view.findViewById(R.id.tvStockOutWarehouse)
        tvStockTransferringOutWarehouse = view.findViewById(R.id.tvStockTransferringOutWarehouse)
        tvStockTransferringInWarehouse = view.findViewById(R.id.tvStockTransferringInWarehouse)
        layoutSingleStock = view.findViewById(R.id.layoutSingleStock)
        layoutTransfer = view.findViewById(R.id.layoutTransfer)
        tvSelectGoods = view.findViewById(R.id.tvSelectGoods)
        rvCart = view.findViewById(R.id.rvCart)
        tvCartSummary = view.findViewById(R.id.tvCartSummary)
        etRemark = view.findViewById(R.id.etRemark)
        cbAudit = view.findViewById(R.id.cbAudit)
        tvClear = view.findViewById(R.id.tvClear)
        tvSubmit = view.findViewById(R.id.tvSubmit)
        // The cart list is a plain vertical list fed by the shared adapter; its callbacks are set
        // in setListeners.
        rvCart.layoutManager = LinearLayoutManager(context)
        rvCart.adapter = adapter
        // The title and rows are set only after every view is bound, because showWarehouseRows
        // touches four of them.
        tvTitle.text = billingTypeNames[selectedTypeIndex]
        showWarehouseRows()
    }

    override fun setListeners() {
        tvTitle.setOnClickListener { showBillingTypePopup() }
        // The stock-in and stock-out pickers are suspend functions, so they run in mainScope. The
        // transfer pickers are plain calls.
        tvStockInWarehouse.setOnClickListener { mainScope.launch { showStockInWarehousePopup(this@BillingFragment) } }
        tvStockOutWarehouse.setOnClickListener { mainScope.launch { showStockOutWarehousePopup(this@BillingFragment) } }
        tvStockTransferringOutWarehouse.setOnClickListener { loadTransferOutWarehouses() }
        tvStockTransferringInWarehouse.setOnClickListener { loadTransferInWarehouses() }
        tvSelectGoods.setOnClickListener { openGoodsCategory() }
        tvClear.setOnClickListener { clearCart() }
        tvSubmit.setOnClickListener { checkout() }
        adapter.listener = object : StockCartItemsAdapter.CartItemListener {
            override fun onItemClick(position: Int) {
                // The detail opens on its order tab with the same type and warehouse the goods
                // list gets. It shares selectGoodsRequestCode, so coming back reloads the cart.
                startActivityForResult(Intent(context, GoodsDetailActivity::class.java).apply {
                    // The detail is keyed by the row's goodsId and itemId, so it opens the exact
                    // cart line that was tapped.
                    putExtra("GOODSBEAN", GoodsDetailBean(goodsId = adapter.data[position].goodsId).apply { itemId = adapter.data[position].itemId })
                    putExtra("SELECTTAB", GoodsDetailActivity.orderTab)
                    putExtra("receiptsType", billingType)
                    putExtra("warehouseId", billingWarehouseId.toLong())
                }, selectGoodsRequestCode)
            }

            // A quantity edit re-saves the whole row with the new number and the row's own price,
            // price type, unit, remark and version. saveGoods then reloads the cart, so the list
            // shows what the server kept.
            override fun onNumChanged(num: Double, position: Int) {
                val item = adapter.data[position]
                saveGoods(SaveGoodsReq(cartType = billingType, goodsId = item.goodsId, itemId = item.itemId,
                    number = num, price = item.priceStr, priceTypeId = item.priceTypeId, remark = item.remark,
                    unitId = item.unitId, version = item.version))
            }
        }
    }

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        // The warehouse defaults are requested first, and loadDefaultWarehouses then starts the
        // first cart reload.
        loadDefaultWarehouses()
    }

    /**
     * Only the field and the warehouse rows change here. The title, selectedTypeIndex and the cart
     * stay as they are until refreshPage runs. The method must not be called before initViews.
     */
    fun setBillingType(type: Int) {
        currentBillingType = type
        showWarehouseRows()
    }

    /**
     * A transfer shows the two-warehouse row and hides the single row; otherwise only one label of
     * the single row shows. For example, BILLING_TYPE_OUT hides layoutTransfer and
     * tvStockInWarehouse and shows tvStockOutWarehouse.
     */
    private fun showWarehouseRows() {
        val transfer = billingType == HttpBusinessConstant.BILLING_TYPE_TRANSFERRING
        layoutTransfer.setVisibleOrGone(transfer)
        layoutSingleStock.setVisibleOrGone(!transfer)
        tvStockInWarehouse.setVisibleOrGone(billingType == HttpBusinessConstant.BILLING_TYPE_IN)
        tvStockOutWarehouse.setVisibleOrGone(billingType == HttpBusinessConstant.BILLING_TYPE_OUT)
    }

    /** 选择商品: the stock goods list (GoodsCategoryActivity) for the current type and its warehouse. */
    private fun openGoodsCategory() {
        // Without the selectGoods element right on the stock cart page, a toast is shown and the
        // goods list is not opened.
        if (!AuthorizationRepository.hasElementAuthorization(AuthorizationPages.stockCartPage.pageName,
                AuthorizationPages.stockCartPage.Elements.selectGoods)) {
            ToastUtils.showResource(R.string.no_add_cart_permission)
            return
        }
        // The goods list is told it comes from stock and gets the current type and its warehouse
        // as a Long, so it adds to the same cart this screen shows.
        startActivityForResult(Intent(context, GoodsCategoryActivity::class.java).apply {
            putExtra(GoodsCategoryActivity.FROM_TYPE, GoodsCategoryActivity.FROM_STOCK)
            putExtra("receiptsType", billingType)
            putExtra("warehouseId", billingWarehouseId.toLong())
        }, selectGoodsRequestCode)
    }

    /**
     * Every result code counts, including a cancel, because goods may have been saved to the cart
     * while the other screen was open.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == selectGoodsRequestCode) {
            refreshPage()
        }
    }

    /**
     * The popup starts on selectedTypeIndex, and BillingTypeSelectListener handles the choice.
     */
    private fun showBillingTypePopup() {
        val pop = SelectPop(BaseApplication.instance, billingTypeNames.toList(), selectedTypeIndex)
        pop.selectedPosition = R.drawable.select_darkblue
        pop.filterResult = BillingTypeSelectListener(this)
        pop.showPopupWindow(tvTitle)
    }

    /** The default warehouse (else the first) for stock in, stock out and the transfer source. */
    private fun loadDefaultWarehouses() {
        // The stock flagged STOCK_DEFAULT_FLAG is chosen, otherwise the first one. An empty list
        // returns early and leaves the ids and labels unchanged. The one chosen stock becomes the
        // stock-in, stock-out and transfer-source warehouse at once.
        StockRepository.getOwnStock().subscribeWithLifecycleBinding(object : SimpleObserver<List<StockBean>>() {
            override fun onNext(t: List<StockBean>) {
                val stock = t.firstOrNull { it.isDefault == HttpBusinessConstant.STOCK_DEFAULT_FLAG } ?: t.firstOrNull()
                    ?: return
                stockInWarehouseId = stock.warehouseId
                stockInWarehouseName = stock.name
                stockOutWarehouseId = stock.warehouseId
                stockOutWarehouseName = stock.name
                transferOutWarehouseId = stock.warehouseId
                transferOutWarehouseName = stock.name
                tvStockInWarehouse.text = stock.name
                tvStockOutWarehouse.text = stock.name
                tvStockTransferringOutWarehouse.text = stock.name
                // Only the warehouse of the current type is posted; for a transfer that is the
                // source.
                Bus.post(IndexHolder().apply { index = billingWarehouseId })
            }

            override fun onError(e: Throwable) {
                ErrorUtils.showError(e)
            }
        }, this)
        // The cart reload starts right after subscribing, without waiting for the warehouses,
        // because the cart requests need only the type.
        refreshPage()
    }

    /**
     * These suspend helpers hold an IO thread until the first emission. blockingFirst rethrows a
     * stream error, so a failure surfaces as an exception in the calling coroutine.
     */
    suspend fun getStockList(): List<StockBean> = withContext(Dispatchers.IO) { fetchOwnStock() }

    suspend fun getCartSummary(): CartSummaryResult = withContext(Dispatchers.IO) {
        StockRepository.getCartSummary(CartSummaryReq(billingType)).blockingFirst()
    }

    suspend fun getStockCartItems(): StockCartItemsResult = withContext(Dispatchers.IO) {
        StockRepository.getStockCartItems(StockCartItemsReq(billingType)).blockingFirst()
    }

    /** Reloads the cart of the current type and its summary. */
    fun refreshPage() {
        // The items and the summary are separate requests. Either can arrive first, and each shows
        // its own error.
        StockRepository.getStockCartItems(StockCartItemsReq(billingType))
            .subscribeWithLifecycleBinding(object : SimpleObserver<StockCartItemsResult>() {
                override fun onNext(t: StockCartItemsResult) {
                    adapter.setNewData(t.list)
                }

                override fun onError(e: Throwable) {
                    ErrorUtils.showError(e)
                }
            }, this)
        StockRepository.getCartSummary(CartSummaryReq(billingType))
            .subscribeWithLifecycleBinding(object : SimpleObserver<CartSummaryResult>() {
                override fun onNext(t: CartSummaryResult) {
                    showSummary(t)
                }

                override fun onError(e: Throwable) {
                    ErrorUtils.showError(e)
                }
            }, this)
    }

    private fun showSummary(summary: CartSummaryResult) {
        // For example, 3 kinds and a quantity string of "12.5" give 共3种，数量12.5.
        tvCartSummary.text = "共${summary.goodsKind}种，数量${summary.goodsNumberStr}"
        // The kind count is posted as text, not the quantity.
        Bus.post(StockCartNumEvent(summary.goodsKind.toString()))
    }

    /** Puts goods chosen on the stock home (scan or search) into the cart of the current type. */
    fun addOrUpdateCartItem(cartItemRequest: GoodsInCartBean, goods: GoodsDetailBean) {
        // DataConvertUtil turns the cart item into a save request for the current type.
        saveGoods(DataConvertUtil.generateSaveGoodsReq(billingType, cartItemRequest))
    }

    /**
     * The cart is refreshed on failure as well as on success, so after a rejected quantity change
     * the list goes back to the server's state.
     */
    private fun saveGoods(req: SaveGoodsReq) {
        StockRepository.saveGoods(req).subscribeWithLifecycleBinding(object : SimpleObserver<SaveGoodsResult>() {
            override fun onNext(t: SaveGoodsResult) {
                refreshPage()
            }

            override fun onError(e: Throwable) {
                ErrorUtils.showError(e)
                refreshPage()
            }
        }, this)
    }

    /**
     * Only the cart of the current type is cleared. On error the list is left as shown.
     */
    private fun clearCart() {
        StockRepository.clearCart(ClearCartReq(billingType)).subscribeWithLifecycleBinding(object : SimpleObserver<Any>() {
            override fun onNext(t: Any) {
                refreshPage()
            }

            override fun onError(e: Throwable) {
                ErrorUtils.showError(e)
            }
        }, this)
    }

    /**
     * 开单: the cart is checked first. Invalid goods are shown (and dropped by the server) before
     * anything is submitted; changed goods ask for confirmation.
     */
    fun checkout() {
        // The order type for checkout comes from HttpBusinessUtil.getOrderType(billingType).
        // Invalid goods take precedence: when both lists are present, only the invalid-goods
        // dialog appears, and CheckoutDialogListener receives the whole result.
        StockRepository.checkoutCart(CheckoutReq(orderType = HttpBusinessUtil.getOrderType(billingType)))
            .subscribeWithLifecycleBinding(object : SimpleObserver<CheckoutResult>() {
                override fun onNext(t: CheckoutResult) {
                    if (!t.invalidGoods.isNullOrEmpty()) {
                        InvalidGoodsDialog.create(activity, t.invalidGoods, CheckoutDialogListener(t, this@BillingFragment)).show()
                    } else if (!t.changeGoods.isNullOrEmpty()) {
                        showChangedGoodsDialogStatic(t)
                    } else {
                        submitReceipts(t)
                    }
                }

                override fun onError(e: Throwable) {
                    ErrorUtils.showError(e)
                }
            }, this)
    }

    fun showChangedGoodsDialogStatic(result: CheckoutResult?) {
        // The changed names are joined with 、, for example "A、B". A null result or null list gives
        // an empty string.
        val names = result?.changeGoods?.joinToString("、") { it.goodsName } ?: ""
        InputTipDialog.InputTipDialogBuilder.create(activity, "商品资料发生变化", "$names 的资料发生了变化，是否继续开单？",
            object : InputTipDialog.InputTipListener {
                // Confirming submits with the same checkout result, and cancelling reloads the
                // cart instead.
                override fun onConfirm(dailog: InputTipDialog, text: String?) {
                    dailog.dismiss()
                    submitReceipts(result)
                }

                override fun onCancel(dailog: InputTipDialog) {
                    dailog.dismiss()
                    refreshPage()
                }
            }).show()
    }

    /** Submits the checked cart as a document of the current type with its warehouses and remark. */
    fun submitReceipts(result: CheckoutResult?) {
        // Stock-in and stock-out documents send their single warehouse as the source, and only a
        // transfer sends a target. For example, a transfer from 3 to 5 sends source 3 and target
        // 5. The audit flag is read from the checkbox at submit time.
        val req = when (billingType) {
            HttpBusinessConstant.BILLING_TYPE_OUT -> ReceiptsSubmitReq(billingType, cbAudit.isChecked, null,
                sourceWarehouseId = stockOutWarehouseId)
            HttpBusinessConstant.BILLING_TYPE_TRANSFERRING -> ReceiptsSubmitReq(billingType, cbAudit.isChecked, null,
                sourceWarehouseId = transferOutWarehouseId, targetWarehouseId = transferInWarehouseId)
            else -> ReceiptsSubmitReq(billingType, cbAudit.isChecked, null, sourceWarehouseId = stockInWarehouseId)
        }
        // Only an empty remark becomes null; a remark of spaces is sent as typed.
        req.remark = etRemark.text.toString().ifEmpty { null }
        StockRepository.submitReceipts(req).subscribeWithLifecycleBinding(object : SimpleObserver<SubmitReceiptsResult>() {
            override fun onNext(t: SubmitReceiptsResult) {
                // On success the document id is kept, the remark field is emptied and the cart is
                // reloaded from the server.
                lastReceiptsId = t.inventoryDocumentsId
                etRemark.setText("")
                context?.showContextToast("开单成功")
                refreshPage()
            }

            override fun onError(e: Throwable) {
                // On failure the remark and the cart stay as they were, so the user can submit
                // again.
                ErrorUtils.showError(e)
            }
        }, this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling stops any warehouse picker coroutine that is still running after the fragment
        // is gone.
        mainScope.cancel()
    }
}
