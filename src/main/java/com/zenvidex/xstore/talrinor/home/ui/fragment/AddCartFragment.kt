package com.zenvidex.xstore.talrinor.home.ui.fragment

import android.app.Activity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import addcart.nav.AddCartView
import androidx.lifecycle.lifecycleScope
import com.alibaba.android.arouter.facade.annotation.Route
import com.kotlin.base.data.protocol.cart.GoodsInCartBean
import com.kotlin.base.data.protocol.goods.PriceTypeListInfo
import com.kotlin.base.data.protocol.goods.detail.GoodsDetailBean
import com.kotlin.base.data.protocol.inventory.InventoryInfoBean
import com.kotlin.base.data.utils.BooleanStringType
import com.kotlin.base.ext.subscribeWithLifecycleBinding
import com.kotlin.base.rx.SimpleObserver
import com.kotlin.base.ui.fragment.BaseFragment
import com.kotlin.base.utils.ErrorUtils
import com.kotlin.base.widgets.AddSubUtilView
import com.kotlin.base.widgets.InputTipDialog
import com.kotlin.base.widgets.RedTipDialog
import com.zenvidex.xstore.talrinor.R
import com.zenvidex.xstore.talrinor.home.data.network.HttpBusinessConstant
import com.zenvidex.xstore.talrinor.home.data.network.request.Number
import com.zenvidex.xstore.talrinor.home.data.network.request.SaveGoodsReq
import com.zenvidex.xstore.talrinor.home.data.network.request.StockCartSearchReq
import com.zenvidex.xstore.talrinor.home.data.network.response.CartItemsResult
import com.zenvidex.xstore.talrinor.home.data.network.response.SaveGoodsResult
import com.zenvidex.xstore.talrinor.home.data.repository.StockRepository
import kotlinx.coroutines.launch

/**
 * 添加购物车: the goods detail's 开单 tab in the stock module. It shows the goods with the quantity
 * that the stock cart of the detail's document type (receiptsType) holds of it, and saves the
 * quantity set with plus and minus into that cart (stock-srv cart/saveGoods).
 */
@Route(path = "/stock/fragment/add_cart")
class AddCartFragment : BaseFragment(), AddCartView {

	/**
	 * 是否来自列表
	 */
	private var isComeFromList: Boolean = false

	/**
	 * 是否是新增
	 */
	var isNew = false

	var goodsDetail: GoodsDetailBean? = null

	/**
	 * The goods' line in the stock cart (null: not in it yet) and the unit and price it is saved
	 * with: the line's, else the goods' default unit (else its base unit) and purchase price.
	 */
	var itemId: String? = null
	var unitId: Long? = null
	var price: String? = null

	private lateinit var tvGoodsName: TextView
	private lateinit var tvUnit: TextView
	private lateinit var addSubView: AddSubUtilView
	private lateinit var tvSave: TextView
	private lateinit var llSkus: LinearLayout

	/** A goods with specs: each spec's id and the plus and minus of its row (null: one count, addSubView). */
	private var skuCounts: List<Pair<Long?, AddSubUtilView>>? = null

	/** The stock cart the goods go into: that of the document type the detail was opened for. */
	val cartType: Int
		get() = activity?.intent?.getIntExtra("receiptsType", HttpBusinessConstant.BILLING_TYPE_IN)
			?: HttpBusinessConstant.BILLING_TYPE_IN

	override fun getLayoutId(): Int = R.layout.fragment_stock_add_cart

	override fun initViews(view: View) {
		tvGoodsName = view.findViewById(R.id.tvGoodsName)
		tvUnit = view.findViewById(R.id.tvUnit)
		addSubView = view.findViewById(R.id.addSubView)
		tvSave = view.findViewById(R.id.tvSave)
		llSkus = view.findViewById(R.id.llSkus)
		addSubView.withCanInputMinus(false)
	}

	override fun setListeners() {
		tvSave.setOnClickListener { saveGoods() }
	}

	/** The goods detail may have come before the view: it is shown now. */
	override fun loadAsyncData() {
		goodsDetail?.let { showGoods(it) }
	}

	override fun setIsNew(isNew: Boolean) {
		this.isNew = isNew
	}

	override fun setComeFromList(isComeFromList: Boolean) {
		this.isComeFromList = isComeFromList
	}

	override fun onGoodsDetailResult(path: String, result: GoodsDetailBean) {
		goodsDetail = result
		if (isViewCreated()) {
			showGoods(result)
		}
	}

	/** Shows the goods (with specs: a row and count per spec), then the quantities, unit and price of its line in the stock cart. */
	private fun showGoods(goods: GoodsDetailBean) {
		tvGoodsName.text = goods.goodsName
		val unit = goods.goodsUnit?.firstOrNull { it.isDefault == BooleanStringType.TRUE.number }
			?: goods.goodsUnit?.firstOrNull { it.conversionNumber == 1.0 }
		unitId = unit?.unitId
		tvUnit.text = unit?.unitName
		price = goods.purchasePrice
		llSkus.removeAllViews()
		skuCounts = goods.skus?.takeIf { goods.getIsMulti() }?.map { sku ->
			val row = layoutInflater.inflate(R.layout.item_stock_add_cart_sku, llSkus, false)
			row.findViewById<TextView>(R.id.tvSkuName).text = sku.skuProperties?.joinToString("/") { it.optionName.orEmpty() }
			llSkus.addView(row)
			sku.skuId to row.findViewById<AddSubUtilView>(R.id.skuAddSubView).withCanInputMinus(false)
		}
		addSubView.visibility = if (skuCounts == null) View.VISIBLE else View.GONE
		StockRepository.getItemsByGoodsId(StockCartSearchReq(cartType, arrayListOf(goods.goodsId.toString())))
			.subscribeWithLifecycleBinding(object : SimpleObserver<CartItemsResult>() {
				override fun onNext(t: CartItemsResult) {
					val line = t.list.firstOrNull() ?: run { itemId = null; return }
					itemId = line.itemId
					unitId = line.unitId
					tvUnit.text = line.unitName
					price = line.priceStr
					addSubView.setCurrentNumber(line.number)
					skuCounts?.forEach { (skuId, count) -> count.setCurrentNumber(line.numbers.firstOrNull { it.skuId == skuId }?.number ?: 0.0) }
				}

				override fun onError(e: Throwable) {
					ErrorUtils.showError(e)
				}
			}, this)
	}

	/** 加入购物车: the quantity shown goes into the stock cart (0 takes the goods out); the detail closes. */
	fun saveGoods() {
		val goods = goodsDetail ?: return
		StockRepository.saveGoods(SaveGoodsReq(cartType = cartType, goodsId = goods.goodsId, itemId = itemId,
			number = addSubView.getNumber(), numbers = skuCounts?.map { (skuId, count) -> Number(count.getNumber(), skuId) },
			price = price, unitId = unitId))
			.subscribeWithLifecycleBinding(object : SimpleObserver<SaveGoodsResult>() {
				override fun onNext(t: SaveGoodsResult) {
					activity?.setResult(Activity.RESULT_OK)
					activity?.finish()
				}

				override fun onError(e: Throwable) {
					ErrorUtils.showError(e)
				}
			}, this)
	}

	override fun clearInput() {
		addSubView.setCurrentNumber(0.0)
		skuCounts?.forEach { (_, count) -> count.setCurrentNumber(0.0) }
	}

	override fun handleBarCode(barCode: String?): Boolean {
		return false
	}

	override fun loadGoods(refresh: Boolean) {
		if (refresh) refreshCart()
	}

	/** Reads the goods' line in the stock cart again. */
	override fun refreshCart() {
		goodsDetail?.takeIf { isViewCreated() }?.let { showGoods(it) }
	}

	/** The order carts' line: the stock cart's comes from stock-srv (showGoods). */
	override fun onGoodsInCartResult(path: String, result: GoodsInCartBean) {
	}

	/** The stock per warehouse is shown on the detail's goods tab. */
	override fun onCommonInventoryInfoBeanListResult(path: String, result: List<InventoryInfoBean>) {
	}

	/** Stock carts bill at the purchase price: no price types. */
	override fun onCommonPriceTypeListResult(path: String, result: PriceTypeListInfo) {
	}

	/**
	 * Runs block in lifecycleScope, so it is cancelled with the fragment's lifecycle and may never
	 * run once the fragment is destroyed.
	 */
	fun waitListViewInfateFinshed(block: () -> Unit) {
		lifecycleScope.launch {
			block()
		}
	}

	fun waitUIInfateFinshed(block: () -> Unit) {
		lifecycleScope.launch {
			block()
		}
	}

	/**
	 * Both buttons only close the dialog; any typed input is ignored.
	 */
	class DialogDismissListener : InputTipDialog.InputTipListener {
		override fun onCancel(dailog: InputTipDialog) {
			dailog.dismiss()
		}

		override fun onConfirm(dailog: InputTipDialog, inputStr: String?) {
			dailog.dismiss()
		}
	}

	/** 取消时关闭所在页面, 确认时执行 [block] */
	class DialogCallbackListener(private val block: () -> Unit, private val fragment: AddCartFragment) : RedTipDialog.ConfirmCallback{
		override fun onCancel(dailog: RedTipDialog) {
			dailog.dismiss()
			// activity is null when the fragment is detached, and then only the dialog closes.
			fragment.activity?.finish()
		}

		override fun onConfirm(dailog: RedTipDialog, content: String?) {
			dailog.dismiss()
			block.invoke()
		}
	}
}
