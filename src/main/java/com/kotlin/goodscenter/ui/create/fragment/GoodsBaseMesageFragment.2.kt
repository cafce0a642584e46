package com.kotlin.goodscenter.ui.create.fragment

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.kotlin.base.adapter.FullyGridLayoutManager
import com.kotlin.base.data.protocol.goods.CheckGoodsOrderStateReq
import com.kotlin.base.data.protocol.goods.ImageBean
import com.kotlin.base.data.protocol.goods.edit.Attr
import com.kotlin.base.data.protocol.goods.edit.Category
import com.kotlin.base.data.protocol.goods.edit.GoodsUnit
import com.kotlin.base.data.protocol.goods.edit.Resource
import com.kotlin.base.data.protocol.goods.edit.Sku
import com.kotlin.base.data.protocol.goods.edit.copyDeep
import com.kotlin.base.data.protocol.upload.CommonAliOssSpaceResp
import com.kotlin.base.ext.setVisible
import com.kotlin.base.utils.AppPrefsUtils
import com.kotlin.base.utils.FileUtils3
import com.kotlin.base.utils.MediaPathHelper
import com.kotlin.base.widgets.bubbleview.BubbleRelativeLayout
import com.kotlin.base.widgets.itemview.CommonTextItemView
import com.kotlin.base.widgets.RedTipDialog
import com.kotlin.business.ui.HwScanQRCodeActivity
import com.kotlin.business.utils.FileNameUtils
import com.kotlin.goodscenter.adapter.GoodsImagesAdapter
import com.kotlin.goodscenter.data.protocol.AttrOption
import com.kotlin.goodscenter.data.protocol.GoodsAddBean
import com.kotlin.goodscenter.ui.base.BaseGoodsMvpFragment
import com.kotlin.goodscenter.ui.create.category.select.SelectCategoryActivity
import com.kotlin.goodscenter.ui.create.inventory.GoodsInventoryInputActivity
import com.kotlin.goodscenter.ui.create.qrcode.GoodsScanQRListActivity
import com.kotlin.goodscenter.weiget.unit.BaseUnitTabLayout
import com.luck.picture.lib.entity.LocalMedia
import com.yanzhenjie.recyclerview.SwipeRecyclerView
import com.yanzhenjie.recyclerview.touch.OnItemMoveListener
import com.yanzhenjie.recyclerview.touch.OnItemStateChangedListener
import org.jetbrains.anko.internals.AnkoInternals
import java.util.ArrayList
import java.util.concurrent.CopyOnWriteArrayList

class GoodsBaseMesageFragment : BaseGoodsMvpFragment() {

    /**
     * Passed to the adapter as the selection limit.
     */
    private var maxImageCount: Int = 9

    private val categoryRequest: Int

    private val cropRequest: Int

    private val barcodeListRequestCode: Int

    private val scanQrRequest: Int

    private val cancelRequest: Int

    /**
     * Writes to the reference are visible to other threads.
     */
    @Volatile
    private var goodsAddBean: GoodsAddBean? = null

    private var imagesAdapter: GoodsImagesAdapter? = null

    private var idList: ArrayList<Long> = arrayListOf()

    private var imageBeanList: ArrayList<ImageBean> = arrayListOf()

    // Without any selected attribute option, the SKUs fall back to copies of the original ones without inventory info.
    private fun restoreSkus() {
        // Multi-spec goods keep their SKUs untouched. Only single-spec goods are reset.
        if (isMultiSpec()) {
            return
        }
        val selectAttrs = goodsAddBean?.goodsAttrBean?.selectAttrs
        val selectOptionsList = if (goodsAddBean != null && selectAttrs != null) {
            val result = ArrayList<Map.Entry<Long, AttrOption>>()
            selectAttrs.entries.forEach {
                result.addAll(it.value?.selectOptions?.entries?.toList() ?: arrayListOf())
            }
            result
        } else {
            null
        }
        // Null when goodsAddBean or selectAttrs is null, and empty when no attribute has a
        // selected option. Both cases reset the SKUs.
        if (selectOptionsList == null || selectOptionsList.isEmpty()) {
            val skuList = arrayListOf<Sku>().also { targetList ->
                goodsAddBean?.originGoodsBean?.skus?.forEach { sourceSku ->
                    targetList.add(
                        sourceSku.copyDeep().also {
                            // Inventory info is cleared on each copied SKU so that no stale stock
                            // carries over.
                            it.inventoryInfoBean = null
                        }
                    )
                }
            }
            // If the origin goods has no SKUs, the edit bean gets an empty list. Nothing is
            // assigned when goodsAddBean is null.
            goodsAddBean?.goodsEditBean?.skus = skuList
        }
    }

    private fun startUploadIfAllowed() {
        if (ossSpaceResp?.allowUpload == true) {
            checkAuthorization()
        } else {
            showStorageFullDialog()
        }
    }

    private var ossSpaceResp: CommonAliOssSpaceResp? = null

    private fun buildImageBeans() {
        // The list is cleared first so that repeated calls do not duplicate images.
        getImageList().clear()
        val existingResources = goodsAddBean?.originGoodsBean?.resources
        if (existingResources != null) {
            val availableResources = ArrayList<Resource>()
            existingResources.forEach {
                // A null isDelete counts as not deleted.
                if (it.isDelete != true) {
                    availableResources.add(it)
                }
            }
            availableResources.forEach { resource ->
                getImageList().add(
                    ImageBean(
                        resource.id,
                        resource.url,
                        FileUtils3.getObjectKey(resource.url),
                        resource.isDefault
                    )
                )
            }
        }
        val newSelectedMedia = selectedMedia
        // Server images come first and newly picked media after them. Media without a usable path
        // gets a key built from "".
        newSelectedMedia.forEach { localMedia ->
            getImageList().add(
                ImageBean(
                    null,
                    null,
                    FileNameUtils.buildOssKey(
                        MediaPathHelper.getAvailableMediaPath(localMedia) ?: ""
                    ),
                    media = localMedia
                )
            )
        }
    }

    private fun initPicRecycler() {
        // Grid of 3 columns.
        recyclerView.layoutManager = FullyGridLayoutManager(activity, 3, LinearLayoutManager.VERTICAL, false)
        recyclerView.setLongPressDragEnabled(true)
        recyclerView.setOnItemMoveListener(itemMoveListener)
        recyclerView.setOnItemStateChangedListener(itemStateChangedListener)
        val onAddPicClickListener: GoodsImagesAdapter.OnAddPicClickListener = object : GoodsImagesAdapter.OnAddPicClickListener {

            override fun onAddPicClick() {
                this@GoodsBaseMesageFragment.runAfterDelay(0L) {
                    startUploadIfAllowed()
                }
            }

            override fun onDeletePic(imageBean: ImageBean, position: Int) {
                // Removes the image from the backing list before notifying the adapter, so the
                // position still matches.
                getImageList().remove(imageBean)
                onImagesRemoved(arrayListOf(imageBean))
                imagesAdapter?.notifyItemRemoved(position)
            }
        }
        imagesAdapter = GoodsImagesAdapter(activity!!, onAddPicClickListener).also {
            it.setList(getImageList())
            it.setSelectMax(maxImageCount)
            recyclerView.adapter = it
            it.setOnItemClickListener(object : GoodsImagesAdapter.OnItemClickListener {

                override fun onItemClick(position: Int, v: View) {
                    onImageClick(position)
                }
            })
        }
    }

    private fun showTipDialog(tips: String) {
        RedTipDialog.create(activity, tips, null, DismissDialogListener(), true, null, 2, null, "知道了", null, false).show()
    }

    private val itemStateChangedListener: OnItemStateChangedListener = object : OnItemStateChangedListener {

        override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
            if (actionState == OnItemStateChangedListener.ACTION_STATE_DRAG) {
                imagesAdapter?.let {
                    if (it.isFirst(viewHolder?.layoutPosition ?: 0)) {
                        return
                    }
                    // Dims a dragged item to alpha 153 (255 × 0.6). The first item is never dimmed
                    // here.
                    viewHolder?.itemView?.getBackground()?.alpha = (255.0f * 0.6f).toInt()
                }
            } else if (actionState == OnItemStateChangedListener.ACTION_STATE_IDLE) {
                // Restores full opacity when the drag ends.
                viewHolder?.itemView?.getBackground()?.alpha = 255
            }
        }
    }

    private val itemMoveListener = object : OnItemMoveListener {

        override fun onItemMove(srcViewHolder: RecyclerView.ViewHolder?, targetViewHolder: RecyclerView.ViewHolder?): Boolean {
            // Refuses any move from or onto the first slot. Returning false cancels the drag step.
            // A null holder counts as position 0, so it is checked against the first slot too.
            if (imagesAdapter?.isFirst(targetViewHolder?.layoutPosition ?: 0) == true || imagesAdapter?.isFirst(srcViewHolder?.layoutPosition ?: 0) == true) {
                return false
            }
            val fromPos = srcViewHolder?.adapterPosition ?: 0
            val toPos = targetViewHolder?.adapterPosition ?: 0
            // The backing list is reordered before notifyItemMoved so the list and the adapter
            // agree on positions.
            imagesAdapter?.moveItem(getImageList(), fromPos, toPos)
            imagesAdapter?.notifyItemMoved(fromPos, toPos)
            return true
        }

        override fun onItemDismiss(viewHolder: RecyclerView.ViewHolder?) {
            imagesAdapter?.let {
                if (it.isFirst(viewHolder?.layoutPosition ?: 0)) {
                    // The first item is dimmed to the same alpha 153 when it is dismissed.
                    viewHolder?.itemView?.getBackground()?.alpha = (255.0f * 0.6f).toInt()
                }
            }
        }
    }

    private fun buildUnitList(copyMode: Boolean): CopyOnWriteArrayList<GoodsUnit> {
        val result = CopyOnWriteArrayList<GoodsUnit>()
        // In copy mode each unit goes through copyDeep. If getUnitList() is null, the result is
        // empty. Otherwise the result holds only the default unit.
        if (copyMode) {
            BaseUnitTabLayout.getUnitList()?.forEach { result.add(it.copyDeep()) }
        } else {
            val emptyUntil = BaseUnitTabLayout.getDefaultUnit()
            result.add(emptyUntil)
        }
        return result
    }

    private fun showAttrNames(dataList: ArrayList<Attr>?) {
        if (dataList != null) {
            var info = ""
            // Joins names with "、", so "A", "B", "C" gives "A、B、C". A null list leaves the old
            // text in place.
            dataList.forEachIndexed { index, attr ->
                info = if (index == dataList.size - 1) {
                    info + attr.attrName
                } else {
                    "${info}${attr.attrName}、"
                }
            }
            attrItem.setRightText(info)
        }
    }

    private fun showUnitBubbleIfNeeded() {
        // Skipped once the bubble has been dismissed (a stored flag) or already shown in this
        // process.
        if (AppPrefsUtils.getBoolean2("Bubble_Goods_Unit", false) || bubbleShown) {
            return
        }
        showUnitBubble()
    }

    private fun showUnitBubble() {
        // Visibility 0 is View.VISIBLE, so an already visible bubble is left alone. The bubble
        // only appears in copy mode.
        if (bubbleLayout.visibility == 0 || !isCopyMode()) {
            return
        }
        // Set before showing so the bubble appears at most once while the companion flag lives.
        bubbleShown = true
        bubbleTitle.text = "点这里可以修改单位名称"
        bubbleLayout.setOnClickListener {
            // Tapping stores the dismissal so the bubble never returns.
            AppPrefsUtils.putBoolean2("Bubble_Goods_Unit", true, false)
            bubbleLayout.setVisible(false)
        }
        bubbleLayout.setVisible(true)
        // 10000 ms is 10 s.
        scheduleDelayed(10000L)
    }

    private fun showCategoryNames(dataList: List<Category>?) {
        if (dataList != null) {
            var info = ""
            dataList.forEachIndexed { index, category ->
                info = if (index == dataList.size - 1) {
                    info + category.name
                } else {
                    "${info}${category.name}、"
                }
            }
            // Only non-empty text is set. A null or empty list is cleared below.
            if (info.length > 0) {
                categoryItem.setRightText(info)
            }
        }
        if (dataList == null || dataList.isEmpty()) {
            categoryItem.setRightText("")
        }
    }

    private lateinit var categoryItem: CommonTextItemView

    private lateinit var attrItem: CommonTextItemView

    private lateinit var recyclerView: SwipeRecyclerView

    private var selectedMedia: ArrayList<LocalMedia> = arrayListOf()

    private lateinit var bubbleLayout: BubbleRelativeLayout

    private lateinit var bubbleTitle: TextView

    private val onConfirmClick: View.() -> Unit = {
        if (!isEditMode() || isMultiSpec()) {
            submitGoods()
        } else {
            // Throws if goodsDetailBean or goodsId is null.
            mPresenter.checkGoodsOrderState("web/goods-srv/v1/Goods/CheckGoodsOrderState", CheckGoodsOrderStateReq(listOf(goodsAddBean?.goodsDetailBean?.goodsId!!)), true)
        }
    }

    private val onCategoryClick: View.() -> Unit = {
        startActivityForResult(AnkoInternals.createIntent(requireActivity(), SelectCategoryActivity::class.java, arrayOf("selectedCategoryIds" to getCategoryIdSet())), categoryRequest)
    }

    private val onScanClick: View.() -> Unit = {
        startActivityForResult(AnkoInternals.createIntent(requireActivity(), HwScanQRCodeActivity::class.java, arrayOf<Pair<String, Any?>>()), scanQrRequest)
    }

    private val onBarcodeListClick: View.() -> Unit = {
        startActivityForResult(AnkoInternals.createIntent(requireActivity(), GoodsScanQRListActivity::class.java, arrayOf("BARCODELISTS" to getMCurrentBarCodeList())), barcodeListRequestCode)
    }

    private val onInventoryClick: View.() -> Unit = {
        startActivityForResult(AnkoInternals.createIntent(requireActivity(), GoodsInventoryInputActivity::class.java, arrayOf("SELECTCATTRBEAN" to goodsAddBean?.goodsAttrBean, "GOODSBEAN" to goodsAddBean?.goodsDetailBean)), cancelRequest)
    }

    companion object {

        /**
         * Shared by every instance of this fragment, not per screen.
         */
        private var bubbleShown: Boolean = false
    }
}
