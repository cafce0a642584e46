package com.kotlin.purchaseorder.ui.cart.home

import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.kotlin.base.common.AppSettings
import com.kotlin.base.common.BaseConstant
import com.kotlin.base.data.bus.switchtag.ChooseStock
import com.kotlin.base.data.protocol.authorization.AuthorizationPages
import com.kotlin.base.data.protocol.cart.CartGoodsBean
import com.kotlin.base.data.protocol.cart.GoodsInCartBean
import com.kotlin.base.data.protocol.cart.GoodsListInCartReq
import com.kotlin.base.data.protocol.goods.StockBean
import com.kotlin.base.data.protocol.goods.detail.GoodsDetailBean
import com.kotlin.base.data.protocol.share.CompanyShareQrResp
import com.kotlin.base.ext.setVisible
import com.kotlin.base.ext.toDoubleOrZeroLegacy
import com.kotlin.base.rx.bus.Bus
import com.kotlin.base.service.ApiService
import com.kotlin.base.utils.AppPrefsUtils
import com.kotlin.base.utils.MinOrderAmountHelper
import com.kotlin.base.widgets.itemview.CommonTextItemView
import com.kotlin.base.widgets.toolbar.SearchFilterSubHeaderBar
import com.kotlin.base.widgets.toolbar.SelectLayoutMarketHeaderBar
import com.kotlin.business.utils.parseDoubleOrZero
import com.kotlin.purchaseorder.R
import com.kotlin.purchaseorder.data.protocol.cart.CartOrderClientInfo
import com.kotlin.purchaseorder.ui.cart.base.BaseCartMvpFragment
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout
import com.yanzhenjie.recyclerview.SwipeRecyclerView

class CartListFragment : BaseCartMvpFragment() {

	//当前选中客户
	@Volatile
	private var cartOrderClientInfo = CartOrderClientInfo()
	private val lastClientId = 0

	private var switchClientPopupWindow: CartSwitchClientPopuWindow? = null

	private var stockBean: StockBean? = null
	private var switchClientButton: Button? = null
	private var emptyView: View? = null
	private var travelerClientView: View? = null

	private var clientMessage: TextView? = null
	private var companyItemView: CommonTextItemView? = null
	private var selectLastPrice = false

	private var switchClientButton2: Button? = null

	private var debitText: TextView? = null
	private lateinit var amountText: TextView
	private lateinit var countText: TextView
	private lateinit var businessTimeTipText: TextView
	private lateinit var statusText: TextView
	private lateinit var centerMiniProgramText: TextView

	private lateinit var clientNameText: TextView
	private  lateinit  var layoutQuickReceiptReturn:LinearLayout
	private  lateinit  var marketText:TextView
	private lateinit var cancelEditOrderText: TextView
	private lateinit var editOrderNumText: TextView
	private lateinit var clearIcon: ImageView
	private lateinit var draftText: TextView
	private  lateinit  var arrowIcon:ImageView
	private lateinit var bottomLayout2: LinearLayout
	private lateinit var emptyImageView: ImageView
	private lateinit var bottomLayout: RelativeLayout
	private lateinit var goodsAmount: TextView
	private lateinit var goodsKind: TextView
	private lateinit var emptyTextView: TextView
	private lateinit var layoutSelectGoods: LinearLayout
	private lateinit var settleAccounts: Button
	private lateinit var layoutLoadFromDraft: LinearLayout
	private lateinit var buttonAddGoodsCart: ImageView
	private lateinit var cancelButton: Button
	private lateinit var editOrderLayout: RelativeLayout
	private var clientItemView: CommonTextItemView? = null
	private  lateinit  var emptyRefreshLayout:TwinklingRefreshLayout
	private  lateinit  var rootLayout:RelativeLayout
	private lateinit var refreshLayout: TwinklingRefreshLayout
	private lateinit var recyclerView: SwipeRecyclerView
	private lateinit var searchFilterHeaderBar: SearchFilterSubHeaderBar
	private lateinit var tabHeaderBar: SelectLayoutMarketHeaderBar
	private lateinit var cartListLayout: View
	private lateinit var emptyLayout: View

	fun refreshGoodsPrice(params: GoodsInCartBean) {
		mPresenter.fetchGoodsInCartPrice(ApiService.getPriceInCartService(), params)
	}

	fun applyGoodsDetail(params: GoodsInCartBean, goodsDetailBean: GoodsDetailBean) {
		// With no matching cart row, the goods are added as new. Otherwise the existing row is
		// updated in place.
		val goodsBean = mItemList?.firstOrNull {  params.goodsId == it.goodsId }
		if( goodsBean == null ){
			// The tag name is compared with the last-purchase price type id as a string.
			if (BaseConstant.tagName == com.kotlin.base.data.protocol.goods.PurchasePriceType.LASTTIME_PRICE.priceTypeId.toString() ) {
				// 上次采购价
				params.goodsId?.let {
					// In last-purchase price mode the cart listing for this one goods id is
					// fetched first, and goodsDetailBean travels along in params.parameter.
					var req = GoodsListInCartReq();
					req.goodsIds = ArrayList<Long>()
					req.goodsIds?.add(it.toLong())
					params.parameter=goodsDetailBean
					mPresenter.getGoodsListInCart(ApiService.getListInCartService(),req,params);
				}

			}else{
				updateGoodsInCart(params)
			}
		}else{
			val goodsCartArrayList = ArrayList<CartGoodsBean>()
			for (item in mItemList.orEmpty() ) {
				if (item.goodsId == params.goodsId ) {
					goodsCartArrayList.add(item)
				}
			}

			// Only the first matching row is used; any later duplicates with the same goodsId are
			// ignored.
			val goodsCart = goodsCartArrayList.take(1).firstOrNull()
			var index : Int? = null
			if (goodsCart != null){
				// The existing row's itemId, price and unit are reused, so the update targets that
				// row, not a new entry.
				params.itemId = goodsCart.buyInfo?.itemId
				val num = goodsCart.buyInfo?.number.toDoubleOrZeroLegacy()
				// 判断是否是最小订货量
				if (num >= MinOrderAmountHelper.getMinOrderAmountText(goodsDetailBean).parseDoubleOrZero()) {
					params.number = num + 1
				}
				params.price = goodsCart.buyInfo?.price
				params.unitId = goodsCart.buyInfo?.unit?.unitId
				// The position lets the update change that row; it stays null when no row matched.
				index = mItemList?.indexOf(goodsCart)
			}
			updateGoodsInCart(params, position = index)
		}
	}

	override fun onShareQrResult(path: String,result: CompanyShareQrResp) {
		ShopScanFragment.newInstance(result).show(childFragmentManager, "ShopScanFragment")
	}

	override fun onStockList(data: List<StockBean>) {
		// Warehouse choice order: the id saved through setScanTime, then the stock with isDefault
		// == 1, then the first in the list. This keeps the last used warehouse across reloads.
		val stock = data.firstOrNull { it.warehouseId == BaseConstant.scanTime }
			?: data.firstOrNull {it.isDefault == 1 }
			?: data.firstOrNull()

		// Equality uses StockBean's equals. When it reports no change, nothing is posted or saved
		// and no reload is requested.
		val needChange = stock != stockBean
		if (needChange) {
			// On the first pick no switchWarehouse call is made; only a later change of warehouse
			// reloads the list.
			val firstChoose = stockBean == null
			stockBean = stock
			Bus.post(ChooseStock(stock!!, 1))
			// Saving the id here lets the next onStockList prefer the same warehouse.
			BaseConstant.scanTime = stockBean?.warehouseId?:0L
			BaseConstant.userAccount = stockBean?.name ?: ""
			if (!firstChoose){
				//切换仓库去获取列表
				mPresenter.switchWarehouse(stockBean?.warehouseId?:0L)
			}
		}
		// These updates run on every result, even when the stock is unchanged, because
		// canChooseStock depends on the current list size.
		cartOrderClientInfo.mStock = stockBean
		AppSettings.setSelectedStock(stockBean)
		//仓库大于1才能进行切换
		cartOrderClientInfo.canChooseStock = data.size > 1

		switchClientPopupWindow?.updateClientInfo(cartOrderClientInfo)
		companyItemView?.setRightText(cartOrderClientInfo.mStock?.name)
		companyItemView?.setVisible(BaseConstant.initialized)

	}

	override fun initViews(view: View) {
		searchFilterHeaderBar = view.findViewById(R.id.mSearchFilterHeaderBar)
		tabHeaderBar = view.findViewById(R.id.mTabHeaderBar)
		emptyLayout = view.findViewById(R.id.mLayoutEmpty)
		cartListLayout = view.findViewById(R.id.mLayoutCartList)
		recyclerView = view.findViewById(R.id.mRecyclerView)
		refreshLayout = view.findViewById(R.id.refreshLayout)
		goodsAmount = view.findViewById(R.id.goodsAmount)
		bottomLayout2 = view.findViewById(R.id.layoutCount)
		goodsKind = view.findViewById(R.id.goodsKind)
		emptyTextView = view.findViewById(R.id.totalGoodsNumber)
		cancelButton = view.findViewById(R.id.saveDraftOrder)
		settleAccounts = view.findViewById(R.id.settleAccounts)
		emptyImageView = view.findViewById(R.id.image_xcx)
		centerMiniProgramText = view.findViewById(R.id.centerXCX)
		clientMessage = view.findViewById(R.id.tv_client_message)
		switchClientButton = view.findViewById(R.id.switchClientButton)
		businessTimeTipText = view.findViewById(R.id.bussinessTimeTip)
		countText = view.findViewById(R.id.cart_client_last_order_time)
		amountText = view.findViewById(R.id.debt_amount_tip)
		debitText = view.findViewById(R.id.debt_amount)


		emptyView = view.findViewById(R.id.officialClient)
		statusText = view.findViewById(R.id.tv_traveler_message)
		switchClientButton2 = view.findViewById(R.id.switchClientButton2)
		travelerClientView = view.findViewById(R.id.travelerClient)
		clientItemView = view.findViewById(R.id.price_choose)
		companyItemView = view.findViewById(R.id.stock_choose)
		emptyRefreshLayout = view.findViewById(R.id.refreshLayoutEmpty)
		arrowIcon = view.findViewById(R.id.iamge_icon_kssk)
		marketText = view.findViewById(R.id.tvQuickAmount)
		layoutQuickReceiptReturn = view.findViewById(R.id.QuickReceiptReturn)
		clientNameText = view.findViewById(R.id.tvSelectGoods)
		layoutSelectGoods = view.findViewById(R.id.layoutSelectGoods)
		clearIcon = view.findViewById(R.id.image_icon_tqcgd)
		draftText = view.findViewById(R.id.tv_draf)
		layoutLoadFromDraft = view.findViewById(R.id.layoutLoadFromDraft)
		buttonAddGoodsCart = view.findViewById(R.id.buttonAddGoodsCart)
		bottomLayout = view.findViewById(R.id.layout_bottom)
		editOrderNumText = view.findViewById(R.id.editOrderNum)
		cancelEditOrderText = view.findViewById(R.id.canceleditOrder)
		editOrderLayout = view.findViewById(R.id.relayoutEditOrder)
		rootLayout = view.findViewById(R.id.root_layout)

	}

	override fun loadAsyncData() {
		// The preference is read again on each load, so a change made elsewhere applies on the
		// next refresh.
		selectLastPrice = AppPrefsUtils.getBoolean2("p_select_last_price")
		mPresenter?.getAuthorizationElements("web/ucenter-srv/v0/auth/elements",
			AuthorizationPages.PurchaseCartPage.pageName)
	}

}
