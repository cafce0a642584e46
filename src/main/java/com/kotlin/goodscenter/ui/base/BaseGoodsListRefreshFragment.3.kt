package com.kotlin.goodscenter.ui.base

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.TextView
import com.kotlin.base.data.protocol.authorization.AuthorizationPages
import com.kotlin.base.data.protocol.cart.GoodsListInCartReq
import com.kotlin.base.data.protocol.goods.GoodsListBatchResp
import com.kotlin.base.data.protocol.goods.detail.GoodsDetailBean
import com.kotlin.base.data.protocol.itembean.CommonFilterTipsBean
import com.kotlin.base.ext.setViewVisible
import com.kotlin.base.ext.showToast
import com.kotlin.base.utils.DisplayUtils
import com.kotlin.base.widgets.CommonFilterTipsView
import com.kotlin.business.data.share.GoodsListQrcodeReq
import com.kotlin.goodscenter.R
import com.kotlin.goodscenter.adapter.GoodsListAdapter
import com.kotlin.goodscenter.data.protocol.ActionType
import com.kotlin.goodscenter.data.protocol.GoodsBatchUpdateReq
import com.kotlin.goodscenter.data.protocol.GoodsCategory
import com.kotlin.goodscenter.data.protocol.GoodsOperateBean
import com.kotlin.goodscenter.data.protocol.ModifyCategoryParams
import com.kotlin.goodscenter.data.protocol.ModifyPriceParams
import com.kotlin.goodscenter.data.protocol.ModifyTagParams
import com.kotlin.goodscenter.data.protocol.OperateDataList
import com.kotlin.goodscenter.ui.create.activity.GoodsCreateOrEditActivity
import com.kotlin.goodscenter.ui.home.GoodsOperateDialogFragment
import com.kotlin.goodscenter.ui.search.fragment.GoodsSearchResultFragment
import com.yanzhenjie.recyclerview.SwipeRecyclerView
import org.jetbrains.anko.support.v4.startActivityForResult

/**
 * Base for goods lists with a selection mode: a bottom action bar, a select-all box, and batch
 * operations confirmed through dialogs.
 */
abstract class BaseGoodsListRefreshFragment : BaseGoodsMvpFragment() {
    private var isDataLoaded = false
    var selectedPositions: List<Int>? = null
    //控制页面底部公用操作框的显示和隐藏
    private lateinit var fragmentBottomLayout: FrameLayout
    //已选商品数量
    private lateinit var tvSelectGoodsMount: TextView
    private lateinit var actionButton: Button
    //是否全选的CheckBox
    private lateinit var tv_checkout: CheckBox
    var recyclerView: SwipeRecyclerView? = null
    lateinit var filterTipsView: CommonFilterTipsView
    var dismissCallback: ((isEdit: Boolean) -> Unit)? = null
    //弹框
    var operateDialog: GoodsOperateDialogFragment? = null

    //列表适配器
    var goodsListAdapter: GoodsListAdapter? = GoodsListAdapter(items = arrayListOf())

    var categoryList: MutableList<GoodsCategory> = mutableListOf()
    var selectedGoods: ArrayList<GoodsDetailBean> = arrayListOf()

    companion object {
        private const val REQUEST_CODE_EDIT = 1003
    }




    private fun showGoodsNameConfirm(b: GoodsListBatchResp?) {
        val mutableList: MutableList<String>? =
            b?.goodsList?.mapNotNull { it.goodsName }?.filter { it.isNotEmpty() }?.toMutableList()
        if (!mutableList.isNullOrEmpty()) {
            val tmpList: MutableList<String> =
                ArrayList()
            // Shows at most 8 names, then a "....." line; 12 names gives 8 plus the ellipsis.
            if (mutableList.size > 8) {
                tmpList.addAll(mutableList.subList(0, 8))
                tmpList.add(".....")
            } else {
                tmpList.addAll(mutableList)
            }
            TipDialog.builder.create(
                activity,
                tmpList,
                object : TipDialog.TipDialogCallBack{
                    override fun onConfirm(dailog: TipDialog) {
                        dailog.dismiss()
                        // The batch delete runs only on confirm; cancel just closes the dialog.
                        onBatchDeleteResult(b)
                    }

                    override fun onCancel(dailog: TipDialog) {
                        dailog.dismiss()
                    }

                },1
            ).show()


        }
    }
    private fun onCategoriesSelected(data: Intent?) {
        // Returns when the extra is missing. The cast expects an ArrayList, so any other list type
        // throws here.
        val selectedCategories =data?.getSerializableExtra("selectedCategories") as ArrayList<GoodsCategory>? ?: return
        // Replaced before getCategories(), which builds the names shown in the dialog.
        categoryList = selectedCategories
        val goodsIds = getSelectedGoodsIds()
        val categories = getCategories() ?: return
        // 拼接分类名称
        var message = ""
        // Each name gets " 、" appended, and the last character is cut below; "A","B" gives "A 、B
        // ".
        categories.forEach { message += "${it.name} 、" }
        if (message.isNotEmpty()) {
            message = message.removeRange(message.length - 1, message.length).toString()
        }
        // 显示确认提示框
        showTipDialog("确认将这${resolveSize(goodsIds.size)}种商品分类调整为「$message」吗？") {
            callUpdateBatch(
                GoodsBatchUpdateReq(
                    method = ActionType.modifyCategory.key,
                    goodsIds = goodsIds,
                    modifyCategoryParams = ModifyCategoryParams(filterGoodsList(goodsListItems))
                )
            )
        }
    }


    private fun onModifyPriceResult(data: Intent?) {
        // Returns when no price params came back; otherwise they are kept on the fragment before
        // the dialog opens.
        val params = data?.getSerializableExtra("MMODIFYPRICEPARAMS") as ModifyPriceParams? ?: return
        this.modifyPriceParams = params
        val priceParams = modifyPriceParams ?: return
        val goodsIds = getSelectedGoodsIds()
        showTipDialog("确认将这${resolveSize(goodsIds.size)}种商品价格调整吗？") {
            callUpdateBatch(
                GoodsBatchUpdateReq(
                    method = ActionType.modifyPrice.key,
                    goodsIds = goodsIds,
                    modifyPriceParams = ModifyPriceParams(priceParams.exprs, priceParams.priceBasedOn)
                )
            )
        }
    }





    //选择或不选全部
    private fun onCheckAllClicked(view: View) {
        setAllChecked(tv_checkout.isChecked)
        if(!isInitialLoad){
            // The count is the whole adapter size when checked and "0" when not, not the selected
            // count.
            bindFilterTips(CommonFilterTipsBean("已选：", if(tv_checkout.isChecked) (goodsListAdapter?.data?.size ?: 0).toString() else "0"))
        }
    }

    //分享二维码
    private fun showShareDialog(selectGoodsBeanList: ArrayList<Long>) {
        // Only the two share entries, ids 3 and 4, are offered.
        val dataList = operateList?.filter { it.id == 3 || it.id == 4 }
        showShareItems(dataList) {
            when (it.id) {
                // The request code is the item id times 100, so 300 or 400.
                3, 4 -> mPresenter?.getGoodsListQrcode(
                    "web/share-srv/v0/goodsList/qrcode",
                    GoodsListQrcodeReq(selectGoodsBeanList),
                    it.id * 100,
                    getCheckedGoods()?.firstOrNull()
                )
            }
        }
    }

    //进入编辑态
    private fun enterEditMode() {
        dismissCallback?.invoke(true)
        setViewVisible(fragmentBottomLayout, true)
        setHeaderVisible(true)
        //设置占位
        recyclerView?.run {
            // Reserves dp_60 of bottom padding so the last rows can scroll out from under the
            // bottom bar.
            setPadding(
                paddingLeft,
                paddingTop,
                paddingRight,
                DisplayUtils.getDimensionPixels(R.dimen.dp_60)
            )
        }
        // After the first load the count goes into the filter tips; during the first load it goes
        // into the bottom bar text.
        if(!isInitialLoad){
            bindFilterTips(CommonFilterTipsBean("已选：", getSelectedCount().toString()))
        }else{
            tvSelectGoodsMount.text = selectedGoods.size.toString()

        }
    }
    private fun onTagsSelected(data: Intent?) {
        val goodsIds: ArrayList<Long> = getSelectedGoodsIds()
        //获取选择到的tag反回数据
        val selectedPositions1: ArrayList<Int>? = data?.getIntegerArrayListExtra("GOODS_TAG_IDS")
        // Stored on the field: the confirm lambda reads this.selectedPositions when it runs, not
        // this local.
        selectedPositions = selectedPositions1
        // A null extra opens no dialog and sends no request.
        if(selectedPositions1 != null){
            this.showTipDialog("确认将这" + resolveSize(goodsIds.size) + "种商品标签调整吗？") {
                this.callUpdateBatch(
                    GoodsBatchUpdateReq(
                        method = ActionType.modifyTag.key,
                        goodsIds = goodsIds,
                        modifyTagParams = ModifyTagParams(this.selectedPositions)
                    )
                )
            }
            }

    }
    /** 删除商品*/
    private fun deleteGoods(result: GoodsListBatchResp?) {
        val selectedGoods = getSelectedGoodsIds()
        if (selectedGoods.size <= 0) {
            showToast("请选择商品")
            return
        }

        //  查看是否有不能删除的商品名称提供展示 对存在不可删除的商品进行剔除
        val goodsIds = ArrayList<Long>()
        val removeGoodsItems = result?.goodsList?.map { it.goodsId }?.let { ArrayList(it) } ?: ArrayList()

        // Ids in result's goodsList are left out of the delete; if none are left, the method
        // returns with no message.
        goodsIds.addAll(selectedGoods.filter { !removeGoodsItems.contains(it) })

        if (goodsIds.isEmpty()) {
            return
        }
        //调接口执行删除
        requestBatchDelete(
            GoodsBatchUpdateReq(
                method = ActionType.delete.key,
                goodsIds = goodsIds
            )
        )
    }

    private fun openGoodsEdit(lastClickPosition: Int) {
        // Kept before launching the editor; mItemList[lastClickPosition] throws if the position is
        // out of range.
        this.lastClickPosition = lastClickPosition
        this.startActivityForResult<GoodsCreateOrEditActivity>(REQUEST_CODE_EDIT,
            Pair("GOODSBEAN", mItemList[lastClickPosition]),
            Pair("GOODS_BEAN_FROM", GoodsCreateOrEditActivity.GOODS_BEAN_FROM_LIST)
        )
    }
    //操作二级操作栏
    private fun onOperateClicked(view: View) {
        val goodsIds: List<Long> = getSelectedGoodsIds()

        // Shows a toast and opens no dialog when nothing is selected.
        if (goodsIds.size <= 0) {showToast("请选择商品")
            return
        }
        operateItems?.forEach {
            it.show = false
            // Every item is hidden first, so titles not listed here stay hidden; only "打印标签" is
            // shown without a permission check.
            when (it.title) {
                "上架" ->it.show = hasAuthorization(authorization, AuthorizationPages.GoodsListPage.Elements.putaway)
                "下架" ->it.show = hasAuthorization(authorization, AuthorizationPages.GoodsListPage.Elements.soldOut)
                "删除" ->it.show = hasAuthorization(authorization, AuthorizationPages.GoodsListPage.Elements.delete)
                "改价格" ->it.show = hasAuthorization(authorization, AuthorizationPages.GoodsListPage.Elements.changeTag)
                "改分类" ->it.show = hasAuthorization(authorization,  AuthorizationPages.GoodsListPage.Elements.changeCategories)
                "改标签" ->it.show = hasAuthorization(authorization, AuthorizationPages.GoodsListPage.Elements.changeTag)
                "打印标签" ->it.show = true
            }
        }
        // Each item id maps to a list action; unlisted ids only dismiss the dialog.
        operateDialog = GoodsOperateDialogFragment.newInstance(OperateDataList(operateItems)).setOperateItemListener(object : GoodsOperateDialogFragment.OperateItemListener {
            override fun onItemClick(item: GoodsOperateBean, position: Int) {
                when (item.id) {
                    1 -> setRefreshEnabled(true)
                    2 -> setRefreshEnabled(false)
                    3 -> reloadPage()
                    4 ->  onLoadComplete()
                    6 -> callRefreshList()
                    7-> onGoodsListEmpty()
                }

                operateDialog?.dismiss()
            }
        })
        operateDialog?.show(childFragmentManager, "GoodsOperateDialogFragment")
    }

    private fun refreshList() {
        // A search result fragment skips the reload until isDataLoaded is true.
        if (this is GoodsSearchResultFragment && !isDataLoaded) {
            return
        }
        loadData()
    }

    private fun loadGoodsLastPrices(goodsList: List<GoodsDetailBean>?) {
        if (goodsList.isNullOrEmpty()) return
        // Last prices are fetched only when isLastTimePrice is set.
        if (!isLastTimePrice) {
            return
        }
        val presenter = mPresenter
        val getLastPriceReq = GoodsListInCartReq()
        getLastPriceReq.goodsIds = ArrayList()
        // storeId is sent as the order type.
        getLastPriceReq.orderType = storeId
        goodsList.forEach {
            // Goods with a null id are skipped, not sent.
            val id = it.goodsId ?: return@forEach
            getLastPriceReq.goodsIds?.add(id)
        }
        presenter.getGoodsLastPrices("web/order-srv/v1/Common/GoodsLastPrices", getLastPriceReq)
    }

}
