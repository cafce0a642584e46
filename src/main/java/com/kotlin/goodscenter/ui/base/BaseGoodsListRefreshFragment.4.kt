package com.kotlin.goodscenter.ui.base

import android.view.Gravity
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import com.kotlin.base.common.BaseConstant
import com.kotlin.base.data.DeleteEvent
import com.kotlin.base.data.protocol.TagPrintReq
import com.kotlin.base.data.protocol.goods.GoodsListBatchReq
import com.kotlin.base.data.protocol.goods.detail.GoodsDetailBean
import com.kotlin.base.data.protocol.goods.detail.GoodsDetailBeanListInfo
import com.kotlin.base.data.protocol.goods.edit.Category
import com.kotlin.base.data.protocol.inventory.InventoryGoodsInfoReq
import com.kotlin.base.data.protocol.itembean.CommonFilterTipsBean
import com.kotlin.base.data.protocol.itembean.SortItemBean
import com.kotlin.base.data.protocol.order.OrderType
import com.kotlin.base.data.protocol.share.GoodsShareQrResp
import com.kotlin.base.data.utils.BooleanStringType
import com.kotlin.base.ext.showToast
import com.kotlin.base.ext.updateVisibility
import com.kotlin.base.widgets.CommonFilterTipsView
import com.kotlin.business.data.pay.OrderRefreshEvent
import com.kotlin.business.ui.weiget.InputDialog
import com.kotlin.business.utils.parseDoubleOrZero
import com.kotlin.goodscenter.data.protocol.ModifyPriceParams
import com.kotlin.goodscenter.data.protocol.SearchGoodReq
import com.kotlin.goodscenter.ui.create.activity.GoodsTagSelectActivity
import com.kotlin.goodscenter.ui.create.category.select.SelectCategoryActivity
import com.kotlin.goodscenter.ui.detail.activity.GoodsDetailActivity
import com.kotlin.goodscenter.ui.home.activity.GoodsPriceBatchModifyActivity
import com.kotlin.goodscenter.ui.home.dailog.SearchSortPop
import com.yanzhenjie.recyclerview.SwipeMenuBridge
import com.yanzhenjie.recyclerview.SwipeRecyclerView
import org.jetbrains.anko.support.v4.startActivityForResult
import com.kotlin.base.ext.toDoubleOrZeroLegacy

// Excerpt: one section of the base goods list fragment. It covers the
// sort, selection, tag printing, price and category actions, the
// filter tips bar, and the list-loading and list-update helpers.
// Members used here that are declared elsewhere in the class:
//   private var sortNames: Map<String, String>
//   private fun enterEditMode()
//   private fun openGoodsEdit(position: Int)
//   private fun refreshList()
//   private fun buildSorter(sortType: String, sortOrder: Int): SorterBean
//   fun getSelectedGoodsIds(): ArrayList<Long>
//   fun getSelectedGoods(): List<GoodsDetailBean>
//   companion object:
//     private val selectCategoryRequestCode: Int
//     private val tagSelectRequestCode: Int
//     private val priceModifyRequestCode: Int
//     val pageSize: Int
//     var pageTag: String?
//     val loadMoreThreshold: Int
//     val emptyTypeCangku: Int
//     val emptyTypeSearch: Int
//     val emptyTypeNone: Int
//     val sortTypeAll: Int
//     val sortTypeStock: Int
//     val sortTypeTime: Int
//   fun loadGoodsList(refresh: Boolean, flag: Boolean = ..., name: String? = ...)
//   private fun resolveSize(orgSize: Int): Int
//   fun refreshGoods(refresh: Boolean = ..., flag: Boolean = ...)
//   private fun pageOffset(): Long
//   open fun getListRequest(): GoodsDetailBeanListReq
//   fun getAdapter(): GoodsListAdapter?
//   fun bindFilterTips(filter: CommonFilterTipsBean)
//   protected fun getMItemList(): MutableList<GoodsDetailBean>
abstract class BaseGoodsListRefreshFragment : BaseGoodsMvpFragment() {

    private var filterPopup: SearchSortPop? = null
    private var isRefreshing = false
    private lateinit var actionButton: Button
    private lateinit var cancel: Button
    private var recyclerView: SwipeRecyclerView? = null

    private lateinit var fragmentBottomLayout: FrameLayout
    private lateinit var filter_tips_layout: CommonFilterTipsView

    private var countTextView: TextView? = null

    private var emptyStateLayout: FrameLayout? = null
    private var operateMode = 0
    private var modifyPriceParams: ModifyPriceParams? = null

    private var isEmptyShown = false

    private var searchReq: SearchGoodReq = SearchGoodReq()

    private val deleteTags: MutableMap<String, Boolean> = LinkedHashMap()

    /**
     * Expects an item with the same goodsId to be in the list already; its position and on-screen
     * state are reused for the new data.
     */
    private fun replaceGoodsItem(result: GoodsDetailBean) {
        val bean = getMItemList()?.find { x ->
            x.goodsId == result?.goodsId
        }
        getMItemList()?.let {
            val index = it.indexOf(bean)
            // 保留列表中旧条目的界面状态
            getMItemList()[index] = result.apply {
                needShowGoodsInCartInfo = bean!!.needShowGoodsInCartInfo
                isAddCartIng = bean.isAddCartIng
                shareGoodsBean = bean.shareGoodsBean
                mSpecifyPriceTypeId = bean.mSpecifyPriceTypeId
                isSelect = bean.isSelect
                rowsAffected = bean.rowsAffected
                selectBoxVisible = bean.selectBoxVisible
                // Stock values are kept from the old entry, so the shown stock does not come from
                // the detail result.
                availableStock = bean.availableStock
                availableStockStr = bean.availableStockStr
                inventoryStr = bean.inventoryStr
                stock = bean.stock
            }
            // Only the changed row is redrawn; the rest of the list keeps its scroll and bind
            // state.
            getAdapter()?.notifyItemChanged(index)
        }
    }

    private fun requestInventory(result: List<GoodsDetailBean>?) {
        // The inventory request is skipped for null or empty results, and goods without an id are
        // left out of it.
        if (!result.isNullOrEmpty()) {
            mPresenter.getGoodsTotalList("web/inventory-srv/v0/logic/goodsTotalList", InventoryGoodsInfoReq().apply {
                goodsIds = ArrayList()
                result.forEach { x ->
                    val s = x?.goodsId

                    if (s != null) {
                        goodsIds?.add(s)
                    }
                }

            })
        }
    }

    private fun applySort(sortType: String, sortOrder: Int) {
        searchReq.sorter = buildSorter(sortType, sortOrder)
        val sortName: CharSequence? = sortNames[sortType]
        // The sorter is always replaced, but the label only changes when sortNames has a non-empty
        // name for the type.
        if (!sortName.isNullOrEmpty()) {
            countTextView?.text = sortName
        }
    }

    private fun startInitialLoad() {
        // Skips the load while one is running or while the empty state is shown. The flag is set
        // before the request, so a second call returns early until it is cleared.
        if (isRefreshing || isEmptyShown) return
        isRefreshing = true

        // The page offset must be set before loadGoodsList reads the request.
        getListRequest().from = pageOffset()
        loadGoodsList(false)

    }

    /**
     * 侧滑菜单点击
     */
    private fun onSwipeMenuItemClick(menuBridge: SwipeMenuBridge, position: Int) {
        menuBridge.closeMenu()
        val direction = menuBridge.getDirection()
        val menuPosition = menuBridge.getPosition()
        // Each operateMode gives the menu items different actions. Mode 3 maps 0 to print, 1 to
        // edit and any other item to edit mode. Mode 2 maps 0 to print and the rest to edit mode.
        // Mode 1 only prints on item 0. Other modes do nothing.
        if (direction == -1) {
            if (operateMode == 3) {
                when (menuPosition) {
                    0 -> getMItemList()[position].goodsId?.let { showPrintTagDialog(arrayListOf(it)) }
                    1 -> openGoodsEdit(position)
                    else -> enterEditMode()
                }
            }
            if (operateMode == 2) {
                if (menuPosition == 0) {
                    getMItemList()[position].goodsId?.let { showPrintTagDialog(arrayListOf(it)) }
                } else {
                    enterEditMode()
                }
            } else if (operateMode == 1 && menuPosition == 0) {
                getMItemList()[position].goodsId?.let { showPrintTagDialog(arrayListOf(it)) }
            }
        }
    }

    private fun collectCategoryIds(categories: List<Category>?): List<Long> {
        val list = ArrayList<Long>()
        // A null list or a category with a null id throws. The ids keep the input order.
        for (category in categories!!) {
            list.add(category.id!!)
        }
        return list
    }

    /**
     * 调整商品分类
     */
    private fun openCategorySelect() {
        if (getSelectedGoodsIds().size <= 0) {
            showToast("请选择商品")
            return
        }
        startActivityForResult<SelectCategoryActivity>(
            selectCategoryRequestCode
        )
    }

    private fun openPriceBatchModify() {
        startActivityForResult<GoodsPriceBatchModifyActivity>(
            priceModifyRequestCode,
            "MMODIFYPRICEPARAMS" to modifyPriceParams,
            "listItems" to getSelectedGoodsIds().size
        )

    }

    private fun confirmChangeSaleStatus(status: Boolean) {
        // The ids are read before the dialog, so the request sends the selection as it was when
        // the dialog opened.
        var dataList = getSelectedGoodsIds()
        if (dataList.isEmpty()) {
            showToast("请选择商品")
            return
        }
        val detailFlag = if (status) "上架" else "下架"
        showTipDialog(
            "确认将这${
                resolveSize(
                    dataList.size
                )
            }种商品${detailFlag}吗？"
        ) {
            // Sent only after the user confirms; true maps to 上架 and false to 下架.
            mPresenter.changeGoodsSaleState(
                "web/goods-srv/v1/Goods/ChangeGoodsSaleState",
                GoodsListBatchReq(dataList, BooleanStringType.getStringByBolean(status).reqNumber)
            )
        }


    }


    /**
     * 标签选择
     */
    private fun openTagSelect() {
        if (getSelectedGoodsIds().isEmpty()) {
            showToast("请选择商品")
            return
        }
        startActivityForResult<GoodsTagSelectActivity>(tagSelectRequestCode)
    }

    private fun openGoodsDetail(requestCode: Int, list: List<GoodsDetailBean>) {
        startActivityForResult<GoodsDetailActivity>(
            requestCode,
            "GOODSBEAN" to list[0].apply {
                needShowGoodsInCartInfo = true
            },
            "SELECTTAB" to GoodsDetailActivity.defaultTab,
            "warehouseId" to searchReq.warehouseId?.toLong()
        )
    }

    /**
     * 打印标签
     */
    private fun confirmPrintTags() {
        val selectedId = getSelectedGoodsIds()
        if (selectedId.isEmpty()) {
            showToast("请选择商品")
            return
        }
        showTipDialog(
            "确认将这${
                resolveSize(
                    selectedId.size
                )
            }种商品进行标签打印吗？"
        ) {
            showPrintTagDialog(selectedId)
        }
    }

    /**
     * The id list is captured when the dialog opens, so later selection changes do not affect this
     * print.
     */
    private fun showPrintTagDialog(goodsIds: ArrayList<Long>) {
        InputDialog.create(context, "1", object : InputDialog.InputCallback {
            override fun onConfirm(dailog: InputDialog, text: String?) {
                // Null text leaves the dialog open. Fractional input is truncated, so 2.7 prints 2
                // copies.
                text?.let {
                    mPresenter.printTag(
                        "web/print-srv/v0/tag-template/print", TagPrintReq(
                            goodsIds,
                            it.parseDoubleOrZero().toInt()
                        )
                    )
                    dailog.dismiss()
                }
            }

            override fun onCancel(dailog: InputDialog) {
                dailog.dismiss()
            }
        }).show()
        // Runs as soon as the dialog is shown, not after it is confirmed.
        recyclerView?.smoothCloseMenu()
    }


    /**
     * 排序方向：sortUpSelect 为 1，sortDownSelect 为 2，否则为 0
     */
    private fun resolveSortOrder(event: SortItemBean) = if (event.sortUpSelect) 1 else if (event.sortDownSelect) 2 else 0


    /**
     * 删除/或者其它操作完成后，退出在刷新列表
     */
    private fun refreshAndCancelOperate(delay: Long) {
        // Does nothing unless the bottom operate bar is visible. Operate mode is cancelled first,
        // and the list is refreshed after the given delay.
        if (fragmentBottomLayout.isShown) {
            cancel.performClick()
            postDelayed(delay) {
                refreshGoods()
            }
        }
    }

    private fun updateTipsLayout() {
        // Phones hide the empty layout and centre the count text; tablets show it and align the
        // count to the right.
        if (!BaseConstant.isTablet) {
            emptyStateLayout?.updateVisibility(false)
            // The cast needs countTextView to be set and laid out in a FrameLayout, or it throws.
            val params = countTextView?.layoutParams as FrameLayout.LayoutParams
            params.gravity = Gravity.CENTER
            countTextView?.layoutParams = params

        } else {
            emptyStateLayout?.updateVisibility(true)
            val params = countTextView?.layoutParams as FrameLayout.LayoutParams
            params.gravity = Gravity.CENTER_VERTICAL or Gravity.RIGHT
            countTextView?.layoutParams = params


        }

    }

    /**
     * Any null page field gives false. With total 45 and size 20, from 20 gives 45 >= 40, so more
     * pages; from 40 gives 45 < 60, so no more. A total exactly equal to from + size still counts
     * as more.
     */
    private fun hasMorePages(datas: GoodsDetailBeanListInfo?): Boolean {

        return datas?.page != null &&
                datas?.page?.total != null &&
                datas?.page?.from != null &&
                datas?.page?.size != null && datas?.page?.total!! >= datas?.page?.from!! + datas?.page?.size!!
    }

    private fun onDeleteEvent(event: DeleteEvent) {
        // Only the first item with the event id is removed, and the count shown in the tips bar
        // drops by one, so 12 becomes 11. Nothing changes if no item matches.
        val bean = getMItemList()?.filter { it.goodsId == event.id }?.firstOrNull()
        if (bean != null) {
            getMItemList().remove(bean)
            getAdapter()?.notifyDataSetChanged()
            filter_tips_layout.data?.value?.let {
                val count = (it.toDoubleOrZeroLegacy() - 1).toInt()
                bindFilterTips(CommonFilterTipsBean("商品数：", count.toString()))
            }
        }
    }

    private fun goPosterSelect(
        it:
        GoodsShareQrResp
    ) {
        val shareList = ArrayList<GoodsDetailBean>()

        val selectedGoods = getSelectedGoods()
        // At most 50 goods are shared; with 80 selected, only the first 50 are sent.
        val list = selectedGoods.subList(0, Math.min(50, selectedGoods.size))
        list.forEach { item ->
            shareList.add(
                GoodsDetailBean(
                    goodsId = item?.goodsId,
                    goodsName = item?.goodsName,
                    resources = item?.resources
                )
            )

        }
        ARouter.getInstance().build("/marketingcenter/poster/goods_poster_select")
            .withSerializable("SELECTGOODSBEANLIST", shareList)
            .withSerializable("GOODSSHAREQRRESP", it)
            .navigation(activity)
    }

    private fun onOrderRefresh(event: OrderRefreshEvent) {
        // Only refresh events from the sales order module reload the list.
        if (event.module_type != OrderType.sales.key) return
        refreshList()
    }

}
