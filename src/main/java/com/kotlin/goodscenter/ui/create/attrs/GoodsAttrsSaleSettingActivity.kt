/*
 * Screen that lets the user put single SKUs of one goods item on or off sale. It reads the goods
 * id from the intent, loads the goods detail, then asks for inventory of its SKUs; the inventory
 * reply, or its failure, renders the list with a stock-zero flag on each row. Toggling a row
 * records it in attrsSaleItemMap and sends a shelf-status request, and only the reply flips the
 * row or shows a refusal dialog. On stop, the recorded rows are copied onto the edit bean's SKUs,
 * posted on the bus, and the map is cleared.
 */
package com.kotlin.goodscenter.ui.create.attrs

import android.os.Bundle
import android.widget.RelativeLayout
import androidx.recyclerview.widget.LinearLayoutManager
import com.kotlin.base.data.protocol.goods.CommonGoodsUpdateReq
import com.kotlin.base.data.protocol.goods.CommonGoodsUpdateResp
import com.kotlin.base.data.protocol.goods.GoodsUpdateSku
import com.kotlin.base.data.protocol.goods.detail.GoodsDetailBean
import com.kotlin.base.data.protocol.goods.detail.GoodsDetailBeanReq
import com.kotlin.base.data.protocol.goods.detail.SkuBean
import com.kotlin.base.data.protocol.goods.edit.GoodsEditBean
import com.kotlin.base.data.protocol.inventory.InventoryInfoBean
import com.kotlin.base.data.protocol.inventory.InventoryInfoBeanListReq
import com.kotlin.base.data.protocol.inventory.InventoryInfoReq
import com.kotlin.base.ext.showContextToast
import com.kotlin.base.rx.bus.Bus
import com.kotlin.base.widgets.toolbar.TextMarketHeaderBar
import com.kotlin.business.utils.parseDoubleOrZero
import com.kotlin.goodscenter.R
import com.kotlin.goodscenter.adapter.GoodsAttrsOnSaleListAdapter
import com.kotlin.goodscenter.data.protocol.AttrsSaleItemBean
import com.kotlin.goodscenter.data.protocol.event.GoodsSkuOnSaleChangeEvent
import com.kotlin.goodscenter.injection.component.DaggerGoodsActivityComponent
import com.kotlin.goodscenter.injection.component.GoodsActivityComponent
import com.kotlin.goodscenter.ui.base.BaseGoodsMvpActivity
import com.yanzhenjie.recyclerview.SwipeRecyclerView
import goods.module.AttrServiceModule

/**
 * 规格状态上下架
 */
class GoodsAttrsSaleSettingActivity : BaseGoodsMvpActivity() {

    /**
     * A null component means no injection happens through this overload.
     */
    override fun injectComponent(mComponent: GoodsActivityComponent?) {
        mComponent?.injectGoodsAttrsSaleSettingActivity(this)
    }

    override fun getLayoutResId(): Int = R.layout.activity_goodsattrs_salesetting

    private val recyclerView by lazy { findViewById<SwipeRecyclerView>(R.id.mRecyclerView) }
    private val tipLayout by lazy { findViewById<RelativeLayout>(R.id.tip_layout) }
    private val tabLayoutMarketHeaderBar by lazy {
        findViewById<TextMarketHeaderBar>(R.id.mTabLayoutMarketHeaderBar)
    }
    var onSaleAdapter: GoodsAttrsOnSaleListAdapter? = null
    /**
     * -1L means no id was passed; initDataAfterViews then loads nothing.
     */
    var goodsId: Long? = -1L
    var goodsEdit: GoodsEditBean? = null
    var goodsDetail: GoodsDetailBean? = null
    /**
     * Keyed by skuId, holding the last toggled row for each SKU; a second toggle of the same SKU
     * overwrites the first. It is read and emptied in onStop.
     */
    var attrsSaleItemMap = HashMap<Long?, AttrsSaleItemBean?>()

    // 判断skuId对应的库存数是否为零
    private fun isStockZero(mData: SkuBean?, data: List<InventoryInfoBean>?): Boolean {
        // If the list is null or has no entry for this skuId, num stays null and the string "null"
        // is what gets parsed.
        var num: Double? = null
        data?.let {
            val element = data.firstOrNull {
                it.skuId == mData?.skuId
            }
            num = element?.num
        }
        return num.toString().parseDoubleOrZero() == 0.0
    }

    private fun initRecyclerView() {
        recyclerView.layoutManager = LinearLayoutManager(this)
        // The callback gets the row and the requested state: true sends ver 0 and status 1, false
        // sends ver 1 and status 0. The row is not flipped here; that waits for the reply.
        onSaleAdapter = GoodsAttrsOnSaleListAdapter { it, value ->
            val request = CommonGoodsUpdateReq(goodsEdit?.goodsId, GoodsUpdateSku())
            request.skus?.skuId = it?.skuId
            // The row is recorded before the request is sent, so it stays in the map even if the
            // server refuses the change.
            attrsSaleItemMap[request.skus?.skuId] = it
            if (value) {
                request.skus?.ver = 0
                request.skus?.status = 1
            } else {
                request.skus?.ver = 1
                request.skus?.status = 0
            }
            presenter.commonGoodsUpdate(
                path = "web/goods-srv/v1/GoodsSku/ChangeSkuShelvesStatus",
                commonGoodsUpdateReq = request
            )
        }

        recyclerView.adapter = onSaleAdapter
    }

    /**
     * Called with the list on success, or with no list after an inventory error, so the SKU list
     * is still shown in both cases.
     */
    private fun onInventoryLoaded(inventory: List<InventoryInfoBean>? = null) {
        goodsDetail?.let { renderSkuList(it, inventory) }
    }

    /**
     * Nothing is requested when the goods or its skus are null, and then no list is rendered.
     */
    private fun loadInventory(goods: GoodsDetailBean? = goodsDetail) {
        goods?.skus?.let { skus ->
            presenter.loadInventoryInfoList(
                "web/inventory-srv/v0/logic/inventoryInfoList",
                InventoryInfoBeanListReq(
                    buildInventoryRequests(
                        goods.goodsId,
                        skus
                    )
                )
            )
        }
    }

    private fun buildInventoryRequests(
        goodsId: Long?,
        skus: ArrayList<SkuBean>?
    ): List<InventoryInfoReq> =
        mutableListOf<InventoryInfoReq>().apply {
            // SKUs with skuId 0 get no request. For example, ids 0, 11 and 12 produce requests for
            // 11 and 12 only, so the row for 0 finds no inventory entry.
            skus?.filter { it.skuId != 0L }?.forEach { sku ->
                add(InventoryInfoReq(goodsId, sku.skuId))
            }
        }

    private fun renderSkuList(goodsDetailBean: GoodsDetailBean?, inventory: List<InventoryInfoBean>?) {
        // Each render builds a new adapter and replaces the previous one on the RecyclerView.
        initRecyclerView()
        goodsDetailBean?.skus?.let { skus ->
            onSaleAdapter?.setNewData(
                skus.mapTo(ArrayList()) {
                    AttrsSaleItemBean(it, isStockZero(it, inventory))
                }
            )
        }
    }

    override fun initPreData(savedInstanceState: Bundle?) {
        intent?.run {
            // A missing extra leaves goodsId at -1L.
            goodsId = getLongExtra("GOODSID", -1L)
        }
    }

    override fun initDataAfterViews() {
        if (goodsId != -1L) {
            presenter.loadGoodsDetail(
                "web/search-srv/v1/search/GetGoods",
                GoodsDetailBeanReq(null, goodsId), false
            )
        }
    }

    fun showShelfToast(isChecked: Boolean) {
        if (isChecked) showContextToast(" ↑ 规格上架")
        else showContextToast(" ↓ 规格下架")
    }

    override fun commonPostCommonGoodsUpdateResp(path: String, result: CommonGoodsUpdateResp) {
        if (path == "web/goods-srv/v1/GoodsSku/ChangeSkuShelvesStatus") {
            if (result.able) {
                // The reply's skuId is matched against the adapter rows, and nothing happens if no
                // row matches. Only that row's open state is flipped and redrawn, and the toast
                // shows the new state.
                result.skuId?.toLong()?.let { skuItem ->
                    onSaleAdapter?.run {
                        val item = data.firstOrNull {
                            it.skuId == skuItem
                        } ?: return@run
                        item.setOpen(!item.isOpen())
                        val index = data.indexOf(item)
                        notifyItemChanged(index)
                        showShelfToast(item.isOpen())
                    }
                }
            } else {
                // On refusal, the row keeps its current state.
                onSaleAdapter?.showTipDialog("该规格有未完成的订单或库存数据\n不为零，请处理后再下架")
            }
        }
    }

    override fun injectComponent() {
        DaggerGoodsActivityComponent.builder().activityComponent(activityComponent)
            .attrServiceModule(AttrServiceModule()).build().injectGoodsAttrsSaleSettingActivity(this)
        // setView must run after injection, because the presenter only exists once injection is
        // done.
        presenter.setView(this)
    }

    override fun onCommonGoodsDetailResult(path: String, result: GoodsDetailBean) {
        /**
         * 获取我的商品详情 => 通用
         */
        if (path == "web/search-srv/v1/search/GetGoods") {
            // The detail and edit beans are stored only inside this callback, so inventory loading
            // waits until initGoodsEditBean delivers the edit bean.
            result.initGoodsEditBean(this) { goodsBean ->
                goodsDetail = result
                goodsEdit = goodsBean
                loadInventory(result)
            }
        }
    }

    override fun onCommonInventoryInfoBeanListResult(
        path: String,
        result: List<InventoryInfoBean>
    ) {
        if (path == "web/inventory-srv/v0/logic/inventoryInfoList") {
            onInventoryLoaded(result)
        }
    }

    override fun onStop() {
        goodsEdit?.let { bean ->
            val skuList = bean.skus?.filterTo(ArrayList()){
                attrsSaleItemMap.containsKey(it.skuId)
            }
            skuList?.forEach {
                val item = attrsSaleItemMap[it.skuId]
                it.status = item?.mSkuBean?.status
                it.ver  = item?.mSkuBean?.ver
            }
            Bus.post(GoodsSkuOnSaleChangeEvent(bean.goodsId, skuList))
        }
        // Clearing the map means the next stop reports only toggles made after this one.
        attrsSaleItemMap.clear()
        super.onStop()
    }

    override fun onCommonInterceptorHandleError(
        text: String?,
        path: String?,
        code: Long?,
        exception: Throwable?
    ): Boolean {
        // An inventory failure still renders the list without stock data; the base handler's
        // result is returned unchanged.
        if (path == "web/inventory-srv/v0/logic/inventoryInfoList") {
            onInventoryLoaded()
        }
        return super.onCommonInterceptorHandleError(text, path, code, exception)
    }
}
