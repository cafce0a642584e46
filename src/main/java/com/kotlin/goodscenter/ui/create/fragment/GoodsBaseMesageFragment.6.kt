package com.kotlin.goodscenter.ui.create.fragment

import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.View
import com.kotlin.base.data.protocol.goods.StockBean
import com.kotlin.base.data.protocol.goods.edit.BarcodeLists
import com.kotlin.base.data.protocol.goods.edit.Sku
import com.kotlin.base.data.protocol.goods.edit.Value
import com.kotlin.base.ext.setDrawablesByResId
import com.kotlin.base.ext.showToast
import com.kotlin.base.manager.AmountLimitManager
import com.kotlin.base.manager.PriceTypeManager
import com.kotlin.base.utils.ToastUtils
import com.kotlin.base.utils.pictureselector.ImageEngineFactory
import com.kotlin.base.utils.pictureselector.withPermissionListeners
import com.kotlin.base.widgets.keyboard.DisplayUtils
import com.kotlin.base.widgets.itemview.CommonTextItemView
import com.kotlin.business.utils.setEditNumberFilterWithDefaults
import com.kotlin.goodscenter.R
import com.kotlin.goodscenter.adapter.GoodsImagesAdapter
import com.kotlin.goodscenter.data.protocol.GoodsAddBean
import com.kotlin.goodscenter.data.protocol.GoodsCategory
import com.kotlin.goodscenter.data.protocol.event.GoodsSkuOnSaleChangeEvent
import com.kotlin.goodscenter.ui.base.BaseGoodsMvpFragment
import com.kotlin.goodscenter.ui.create.category.select.BaseCategorySelectActivity
import com.kotlin.goodscenter.ui.create.qrcode.GoodsQRCodeInputActivity
import com.kotlin.goodscenter.weiget.unit.BaseUnitTabLayout
import com.kotlin.goodscenter.weiget.unit.UnitEditTabLayout
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.config.SelectMimeType
import com.luck.picture.lib.config.SelectModeConfig
import com.luck.picture.lib.entity.LocalMedia
import org.jetbrains.anko.support.v4.startActivityForResult

class GoodsBaseMesageFragment : BaseGoodsMvpFragment() {

    @Volatile private var goodsAddBean: GoodsAddBean? = null
    private lateinit var cateGoryItem: CommonTextItemView
    private lateinit var Attr: CommonTextItemView
    private lateinit var item_scan: CommonTextItemView
    private var imagesAdapter: GoodsImagesAdapter? = null
    private var categoryList: List<GoodsCategory>? = null
    private lateinit var itemMultiSpec: CommonTextItemView
    private lateinit var itemRemarkLog: CommonTextItemView
    private var purchasePriceItem: CommonTextItemView? = null
    private lateinit var mTabPriceTabLayout: UnitEditTabLayout
    private var selectedMedia = ArrayList<LocalMedia>()
    private val albumRequest: Int
    private val goodsQrInputRequest: Int
    private var currentMode: Int = 0
    private val uiHandler: Handler
    private var delayedTask: Runnable
    private var stockList: List<StockBean>

    companion object {
        var staticFlag: Boolean = false
    }

    private fun syncSkuStatus(
        event: GoodsSkuOnSaleChangeEvent?,
        skus1: List<Sku>?,
        skus2: List<Sku>?,
        skus3: List<Sku>?
    ) {
        if (event == null) return
        val list = event.skuList ?: return
        for (s in list) {
            // skus1 单槽刷新
            if (skus1 != null) {
                skus1.firstOrNull { it.skuId == s?.skuId }?.also {
                    it.ver = s?.ver
                    it.status = s?.status
                }
            }
            // skus2 单槽刷新
            if (skus1 != skus2) {
                if (skus2 != null) {
                    skus2.firstOrNull { it.skuId == s?.skuId }?.also {
                        it.ver = s?.ver
                        it.status = s?.status
                    }
                }
            }
            // skus3 单槽刷新
            if (skus1 != skus3) {
                if (skus3 != null) {
                    skus3.firstOrNull { it.skuId == s?.skuId }?.also {
                        it.ver = s?.ver
                        it.status = s?.status
                    }
                }
            }
        }
    }
    private fun bindUnitRefs(values: ArrayList<Value>) {
        val n = values.size
        if (n <= 0) return

        if (n > 0) {
            val it = values.iterator()
            while (it.hasNext()) {
                val v = it.next() ?: continue

                val idx = BaseUnitTabLayout.mGoodsUnitList?.firstOrNull {
                    "${it.unitName}${it.conversionNumber}" ==
                            "${v.goodsUnitRef?.unitName}${v.goodsUnitRef?.conversionNumber}"
                }

                // 找不到对应单位的值直接移除
                if (idx == null) {
                    it.remove()
                    continue
                }

                v.unitRef = "\$.units[${BaseUnitTabLayout.mGoodsUnitList?.indexOf(idx)}]"
                v.goodsUnitRef = idx
            }
        }
    }
    private fun openImagePicker() {
        val model = PictureSelector.create(this)
            .openGallery(SelectMimeType.ofImage())
            .setImageEngine(ImageEngineFactory.createImageEngine())
            .setSandboxFileEngine(com.kotlin.base.utils.pictureselector.PictureEngines.getUriTransformEngine())
            .setMaxSelectNum(getRemainingResourceCount())
            .setMinSelectNum(1)
            .setSelectionMode(SelectModeConfig.MULTIPLE)
            .isPreviewImage(true)
            .isGif(false)
            .isOpenClickSound(false)
            .setSelectedData(selectedMedia)

        val flow = model.withPermissionListeners()
        flow.forResult(188)
    }

    override fun bindListeners() {
        Attr.setOnClickListener { onConfirmClick(this@GoodsBaseMesageFragment, it) }
        cateGoryItem.setOnClickListener { onCategoryClick(this@GoodsBaseMesageFragment, it) }
        item_scan.imageMore?.setOnClickListener { onScanClick(this@GoodsBaseMesageFragment, it) }
        item_scan.setOnClickListener { onBarcodeListClick(this@GoodsBaseMesageFragment, it) }
        itemMultiSpec.setOnClickListener { onInventoryClick(this@GoodsBaseMesageFragment, it) }
        itemRemarkLog.setOnClickListener { requestCostInventoryRemark(this@GoodsBaseMesageFragment, it) }
    }

    fun scheduleDelayed(delayMillis: Long) {
        uiHandler.removeCallbacks(delayedTask)
        if (delayMillis > 0) uiHandler.postDelayed(delayedTask, delayMillis)
    }

    override fun initViews2(savedInstanceState: Bundle?) {
        super.initViews2(savedInstanceState)
        initPicRecycler()
        initRemarkInput()
        initTouchListeners()


        //进价限制
        this.purchasePriceItem?.rightEditView?.let { edit ->
            val maxDecimals = AmountLimitManager.getQuantityDecimals()
            edit.setEditNumberFilterWithDefaults(
                maxDecimals = maxDecimals
            )
        }
        this.purchasePriceItem?.rightEditView?.setSelectAllOnFocus(true)
        // ===== 采购进价角标显示：仅当为“成本价”时-显示 =====
        val costId = PriceTypeManager.getCostPriceId()
        val saleOrderSelected = PriceTypeManager.getSaleOrderLimitType()
        val isCost = saleOrderSelected?.priceTypeId == costId
        if (isCost) {
            this.purchasePriceItem?.mLabelTv?.let { tv ->
                tv.setDrawablesByResId(
                    start = null, // 左
                    top = null,    // 上
                    end = R.drawable.tag_xsxj,   // 右
                    bottom = null  // 下
                )
                tv.compoundDrawablePadding = DisplayUtils.dp2px(context!!, 2f)
            }
            this.purchasePriceItem?.mLabelTv?.setOnClickListener { v -> showLowestPriceTip(v) }
        } else {
            // 不显示角标，并清理监听
            this.purchasePriceItem?.mLabelTv?.setCompoundDrawables(null, null, null, null)
            this.purchasePriceItem?.mLabelTv?.setOnClickListener(null)
        }
        mTabPriceTabLayout.setOnMinUnitNameChangeListener(object: UnitEditTabLayout.OnMinUnitNameChangeListener{
            override fun onMinUnitNameChanged() {
                if (this@GoodsBaseMesageFragment.mUnitInputItemView.visibility == View.VISIBLE) {
                    this@GoodsBaseMesageFragment.mUnitInputItemView.refreshLayout()
                }
            }
        })

        mTabPriceTabLayout.setOnDeleteUnitListener(object : UnitEditTabLayout.OnDeleteUnitListener {
            override fun onUnitDeleted(columnTypeIndex: Int, unitBean: BaseUnitTabLayout.UnitBean) {
                when (columnTypeIndex) {
                    0, 1 -> return
                    // 如果删除单位，直接将依赖当前单位的条码全部删除
                    2, 3 -> {
                        this@GoodsBaseMesageFragment.mCurrentBarCodeList?.let { existList ->
                            val changeBarcodeList = ArrayList<BarcodeLists>()
                            existList.forEach { item ->
                                if (item.unitRef == BaseUnitTabLayout.getPathUnitOne() ||
                                    item.unitRef == BaseUnitTabLayout.getPathUnitTwo()) {
                                    if ((item.barcodes?.size ?: 0) > 0) {
                                        changeBarcodeList.add(item)
                                    }
                                }
                            }
                            if (changeBarcodeList.size > 0) {
                                val unitList = BaseUnitTabLayout.mGoodsUnitList
                                val unitNames = if (unitList.size > 1) {
                                    unitList.subList(1, unitList?.size ?: 0)
                                        .joinToString("、") { unit -> unit.unitName }
                                } else ""
                                ToastUtils.showMessage(getString(R.string.format_barcode_change_by_unit_delete, unitNames))
                            }

                            // 清空条码列表
                            changeBarcodeList.forEach { item ->
                                item.barcodes?.clear()
                            }
                        }
                    }
                }
                requireActivity().runOnUiThread(RefreshUnitsRunnable(this@GoodsBaseMesageFragment))
            }
        })
    }

    fun getUnitIndex(unitId: Long?): Int {
        val bean = this.goodsAddBean ?: return 0
        val units = bean.goodsEditBean?.units ?: return 0
        val unit = units.firstOrNull { it.unitId == unitId } ?: return 0
        return units.indexOf(unit)
    }

    fun hasDefaultStock(): Boolean {
        return stockList.any { it.isDefault == 1 }
    }

    override fun setGoodsWithLaunchType(goods: GoodsAddBean, lanchType: Int) {
        //进入就清空
        clearFormState()
        BaseCategorySelectActivity.getSelectedTags().clear()
        goodsAddBean = goods
        currentMode = lanchType
    }

    fun handleScanCode(mScanQRCode: String) {
        if (!TextUtils.isEmpty(mScanQRCode)) {
            if (isExitQRCode(mScanQRCode)) {
                showToast("已存在相同条码,不能重复添加")
                return
            }
            startActivityForResult<GoodsQRCodeInputActivity>(goodsQrInputRequest,
                "ScanQRCode" to mScanQRCode)
        }
    }

}
