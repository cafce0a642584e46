package com.kotlin.goodscenter.ui.create.fragment

import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.kotlin.base.data.protocol.SimpleListItem
import com.kotlin.base.data.protocol.goods.detail.SkuBean
import com.kotlin.base.data.protocol.goods.edit.GoodsUnit
import com.kotlin.base.data.protocol.goods.edit.Sku
import com.kotlin.base.data.protocol.itembean.CommonTextItemBean
import com.kotlin.base.data.protocol.remark.GoodsCostInventoryRemark
import com.kotlin.base.data.protocol.setting.CustomField
import com.kotlin.base.data.protocol.upload.CommonAliOssSpaceReq
import com.kotlin.base.data.protocol.upload.CommonAliOssSpaceResp
import com.kotlin.base.utils.ToastUtils
import com.kotlin.base.widgets.ScrollInterceptScrollView
import com.kotlin.base.widgets.itemview.CommonTextItemView
import com.kotlin.business.ui.weiget.BaseBottomSelectDialogFragment
import com.kotlin.business.utils.AccountInfoCache
import com.kotlin.goodscenter.R
import com.kotlin.goodscenter.adapter.GoodsImagesAdapter
import com.kotlin.goodscenter.data.protocol.AttrBeanInfo
import com.kotlin.goodscenter.data.protocol.GoodsAddBean
import com.kotlin.goodscenter.data.protocol.UpdateGoodsAttrSortRequest
import com.kotlin.goodscenter.data.protocol.event.GoodsSkuOnSaleChangeEvent
import com.kotlin.goodscenter.ui.base.BaseGoodsMvpFragment
import com.kotlin.goodscenter.ui.create.activity.GoodsCreateOrEditActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext

class GoodsBaseMesageFragment : BaseGoodsMvpFragment() {

    private var imagesAdapter: GoodsImagesAdapter? = null

    private lateinit var editRemark: EditText
    private lateinit var Attr: CommonTextItemView
    private lateinit var item_scan: CommonTextItemView
    private lateinit var enableCustomNumber: CommonTextItemView
    private lateinit var customFeilds: LinearLayout

    private lateinit var mScrollView: ScrollInterceptScrollView

    private var ossSpaceResp: CommonAliOssSpaceResp? = null

    private var filterUnitsEnabled = false

    @Volatile
    private var goodsAddBean: GoodsAddBean? = null

    private fun showLatestRemark(result: GoodsCostInventoryRemark?) {
        if (result?.goods.isNullOrEmpty()) {
            ToastUtils.instance.showMessage("没有最近的备注")

        } else {
            var defaultSelect = -1
            val select = result?.goods?.run {
                val ret = arrayListOf<SimpleListItem>()
                for ((index, item) in result?.goods!!.withIndex()) ret.add(SimpleListItem(index.toString(), 2000, item.remark))
                ret
            }?.apply {

                result?.goods?.let loopit@{ goods ->

                    // The last matching remark becomes the default selection
                    for ((index, remarkBean) in goods.withIndex()) {
                        val remarkHashcode = remarkBean.hashCode()
                        val currentCodeHashCode = goodsCode.hashCode()
                        if (remarkHashcode == currentCodeHashCode) {
                            defaultSelect = index
                        }
                    }
                }

            }
            if (select != null) {
                BaseBottomSelectDialogFragment.newInstance("最近使用备注信息",
                        select, defaultSelect, object : BaseBottomSelectDialogFragment.ItemSelectListener {
                    override fun onItemSelected(index: String?, itemName: String?) {
                        index?.let {
                            // The id set when building the list is the position as a string, so
                            // parsing it gives the index back into result.goods.
                            val selectedIndex = index.toInt()
                            goodsCode = (result?.goods!![selectedIndex].remark)

                            editRemark.setText(goodsCode ?: "")
                        }

                    }

                }).show(childFragmentManager, "BaseBottomSelectDialogFragment")
            }


        }
    }

    // Keeps only the first unit unless filterUnitsEnabled is set
    private fun filterGoodsUnits(units: List<GoodsUnit>?): List<GoodsUnit>? {
        if (!filterUnitsEnabled) {
            // The fold adds only while the accumulator is empty, so [a, b, c] becomes [a]. An
            // empty list stays empty and null stays null.
            return units?.fold(arrayListOf<GoodsUnit>()) { acc, it ->
                acc.takeIf { acc.isEmpty() }?.apply {
                    acc.add(it)
                }
                acc
            }
        }
        return units
    }

    private fun onSwitchChanged(isChecked: Boolean) {
        openImagePicker()
        dismissPopup()
    }


    private suspend fun generenttMultiSkuListData(newAttrBeanInfo: AttrBeanInfo) {
        // A fresh SupervisorJob detaches this work from the caller's job, so cancelling the caller
        // does not cancel it. A failure inside still surfaces at await.
        val mDeferred = async(SupervisorJob() + Dispatchers.IO) {
            generateMultiSkuListDataDeferred(newAttrBeanInfo)
        }
        val selectSkuListNew: ArrayList<Sku>? = mDeferred.await()

        // A null result leaves the attribute and SKU state exactly as it was.
        if (selectSkuListNew != null) {

            // put mutil sku id into goodsEditBean for refresh list
            if (getGoodsAddBean()?.goodsAttrBean != newAttrBeanInfo) {

                (activity as GoodsCreateOrEditActivity).setUpdateGoodsAttrSortRequest(
                        UpdateGoodsAttrSortRequest().apply {
                            goodsId = getGoodsAddBean()?.goodsEditBean?.goodsId
                            attrIds = newAttrBeanInfo.selectAttrs?.map {
                                it.value.attrId!!
                            }
                        }
                )
            }
            // Order matters: store the attribute info, attach the new SKU list, and copy it into
            // the edit bean before restoreSkus runs.
            getGoodsAddBean()?.goodsAttrBean = newAttrBeanInfo
            getGoodsAddBean()?.goodsAttrBean?.selectSkuList = selectSkuListNew

            getGoodsAddBean()?.goodsAttrBean?.selectSkuList?.let {
                getGoodsAddBean()?.goodsEditBean?.skus = it
            }
            restoreSkus()


        }
    }

    private fun showAttrText() {

        goodsAddBean?.goodsAttrBean?.selectAttrs?.let { selectAttrs ->
            var attrs: String = ""
            // Names are joined with "、" and the trailing one is removed, so A and B give "A、B". An
            // empty map sets empty text.
            selectAttrs.forEach { entry ->

                attrs += entry.value.attrName + "、"

            }
            if (attrs != "") {

                attrs = attrs.substringBeforeLast("、")

            }

            Attr.rightText = attrs
        }
    }

    private fun initTouchListeners() {
        enableCustomNumber.rightEditView?.setOnTouchListener { v, event ->
            onCustomNumberTouch(v, event)
        }
        editRemark.setOnTouchListener { v, event ->
            onRemarkEditTouch(v, event)
        }
    }

    private fun showBarListText() {

        mCurrentBarCodeList?.let { barCodeList ->
            var barCode: String = ""
            var numbers: Int = 0
            // Barcodes from all groups are counted together. Groups of 2 and 1 give the label
            // "条码(3)".
            barCodeList.forEach { barcodeLists ->
                barcodeLists?.barcodes?.forEach { barcode ->
                    barCode += barcode.barcode + "、"
                    numbers++


                }
            }
            if (barCode != "") barCode = barCode.substringBeforeLast("、")
            // Dropping the key listener makes the field read-only, and long lists are cut with an
            // ellipsis at the end.
            item_scan.rightEditView?.keyListener = null
            item_scan.rightEditView?.ellipsize = TextUtils.TruncateAt.END
            item_scan.rightText = barCode
            item_scan.leftLabText = "条码(${numbers})"
        }
        // A null list clears both the text and the count in the label.
        if (mCurrentBarCodeList == null) {
            item_scan.rightText = ""
            item_scan.leftLabText = "条码"

        }

    }

    private fun onCustomNumberTouch(v: View, event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_UP -> {
                scrollToView(v, mScrollView)
            }
        }
        // Returning false leaves the touch unconsumed, so the EditText still takes focus and
        // places the cursor. Scrolling happens only on ACTION_UP.
        return false
    }

    private fun setCustomFieldValue(selectname: String, fieldid: Long?) {
        val childCount = customFeilds.childCount
        // Every child must be a CommonTextItemView whose bean holds a CustomField, or the casts
        // fail. Only the first child with a matching fieldId is updated.
        for (f in 0 until childCount) {
            val child = customFeilds.getChildAt(f) as CommonTextItemView
            val item = child.getItemBean() as CommonTextItemBean?
            if ((item?.data as CustomField).fieldId == fieldid) {
                child.rightText = selectname
                break
            }
        }
    }

    private fun onRemarkEditTouch(v: View, event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_UP -> {
                scrollToView(v, mScrollView)
            }
        }
        return false
    }

    private suspend fun updateInventoryUnitIndex(selectSkuListNew: ArrayList<Sku>?) {
        // Null or empty input returns before switching dispatchers.
        if (selectSkuListNew.isNullOrEmpty()) return
        withContext(SupervisorJob() + Dispatchers.IO) {

            selectSkuListNew.forEach { sku ->

                sku.inventoryUnitIndex = sku.goodsUnitIndex
                sku.goodsUnitIndexRatioInfo = sku.goodsUnitDefaultRatioInfos

            }

        }
    }

    private fun checkStoreSpace() {
        // The space check runs once. After a response is cached, the upload starts directly.
        // Without a companyId nothing happens.
        if (ossSpaceResp == null) {
            AccountInfoCache.getAccountInfo()?.companyId?.toLong()?.let {
                mPresenter?.checkStoreSpace("web/alioss-srv/v1/sts/CheckStoreSpace", CommonAliOssSpaceReq(it))
            }
        } else {
            startUploadIfAllowed()
        }
    }

    private fun updateSkuStatus(event: GoodsSkuOnSaleChangeEvent?, skuBeanCache: List<SkuBean>?) {
        // Each event SKU updates ver and status in place on the first cached SKU with the same
        // skuId. Event SKUs with no match are ignored.
        event?.skuList?.forEach { skuVers ->
            skuBeanCache?.find { skuVers?.skuId == it.skuId }?.apply {
                ver = skuVers?.ver
                status = skuVers?.status
            }
        }
    }

    private fun applyItemBackground(holder: RecyclerView.ViewHolder, itemViewType: Int) {
        // Only view types 0 and 2 get a white background. Other types keep whatever they already
        // have. Requires the fragment to be attached, since context is asserted non-null.
        when (itemViewType) {
            0 -> {
                holder.itemView.setBackgroundColor(ContextCompat.getColor(context!!, R.color.colorWhite))
            }
            2 -> {
                holder.itemView.setBackgroundColor(ContextCompat.getColor(context!!, R.color.colorWhite))
            }
        }
    }
}
