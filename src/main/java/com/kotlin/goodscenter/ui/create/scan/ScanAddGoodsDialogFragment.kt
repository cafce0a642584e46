/*
 * Quickly creates a goods record from a scanned barcode, shown as a bottom-sheet dialog. A
 * GoodsInLib passed in the arguments prefills the name, unit, images, detail pictures and first
 * barcode, and so does one posted later on the event bus under "pda_scan_data". Price rows are
 * built from the price-type list the presenter loads. Barcodes are gathered into
 * mCurrentBarCodeList through the scanner, input and list activities. Each of the three save
 * buttons runs verifyData, which copies the form into goodsBean, and then posts it to the Create
 * endpoint. The flags set just before saving decide what onCommonGoodsEditResult does next: open
 * the detail screen, open the edit screen, or reset the form.
 */
package com.kotlin.goodscenter.ui.create.scan

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.RecyclerView
import com.kotlin.base.adapter.FullyGridLayoutManager
import com.kotlin.base.common.AppSettings
import com.kotlin.base.common.BaseApplication
import com.kotlin.base.common.BaseConstant
import com.kotlin.base.data.protocol.authorization.AuthorizationPages
import com.kotlin.base.data.protocol.goods.ImageBean
import com.kotlin.base.data.protocol.goods.PriceTypeBean
import com.kotlin.base.data.protocol.goods.PriceTypeListInfo
import com.kotlin.base.data.protocol.goods.PurchasePriceType
import com.kotlin.base.data.protocol.goods.StockBean
import com.kotlin.base.data.protocol.goods.detail.GoodsDetailBean
import com.kotlin.base.data.protocol.goods.detail.GoodsInLib
import com.kotlin.base.data.protocol.goods.edit.Barcode
import com.kotlin.base.data.protocol.goods.edit.BarcodeLists
import com.kotlin.base.data.protocol.goods.edit.GoodsEditBean
import com.kotlin.base.data.protocol.goods.edit.GoodsUnit
import com.kotlin.base.data.protocol.goods.edit.Inventory
import com.kotlin.base.data.protocol.goods.edit.Price
import com.kotlin.base.data.protocol.goods.edit.PriceLists
import com.kotlin.base.data.protocol.goods.edit.Resource
import com.kotlin.base.data.protocol.goods.edit.Sku
import com.kotlin.base.data.protocol.goods.edit.Value
import com.kotlin.base.data.protocol.order.OrderType
import com.kotlin.base.data.protocol.upload.CommonAliOssSpaceReq
import com.kotlin.base.data.protocol.upload.CommonAliOssSpaceResp
import com.kotlin.base.ext.setVisibleOrGone
import com.kotlin.base.ext.showFragmentToast
import com.kotlin.base.ext.stringToPlainString
import com.kotlin.base.ext.subscribeWithLifecycleBinding
import com.kotlin.base.manager.AmountLimitManager
import com.kotlin.base.manager.StockManager
import com.kotlin.base.rx.SimpleObserver
import com.kotlin.base.rx.bus.Bus
import com.kotlin.base.rx.bus.addToBus
import com.kotlin.base.utils.DisplayUtils
import com.kotlin.base.utils.ErrorUtils
import com.kotlin.base.utils.FileUtils
import com.kotlin.base.widgets.InputTipDialog
import com.kotlin.base.widgets.RedTipDialog
import com.kotlin.base.widgets.ScrollInterceptScrollView
import com.kotlin.base.widgets.itemview.CommonTextItemView
import com.kotlin.base.widgets.keyboard.KeyboardConfig
import com.kotlin.base.widgets.keyboard.KeyboardType
import com.kotlin.base.widgets.keyboard.SecurityKeyboard
import com.kotlin.business.respository.AuthorizationRepository
import com.kotlin.business.ui.HwScanQRCodeActivity
import com.kotlin.business.utils.AccountInfoCache
import com.kotlin.business.utils.formatAmount
import com.kotlin.business.utils.setEditIntegerFilter
import com.kotlin.business.utils.setEditNumberFilter
import com.kotlin.goodscenter.R
import com.kotlin.goodscenter.adapter.GoodsImagesAdapter
import com.kotlin.goodscenter.injection.component.GoodsActivityComponent
import com.kotlin.goodscenter.ui.base.BaseGoodsBottomDialogMvpFragment
import com.kotlin.goodscenter.ui.create.activity.GoodsCreateOrEditActivity
import com.kotlin.goodscenter.ui.create.qrcode.GoodsQRCodeInputActivity
import com.kotlin.goodscenter.ui.create.qrcode.GoodsScanQRListActivity
import com.kotlin.goodscenter.ui.create.scan.stock.HttpBusinessUtil
import com.kotlin.goodscenter.ui.detail.activity.GoodsDetailActivity
import com.kotlin.goodscenter.ui.service.GoodsImageUploadService
import com.kotlin.goodscenter.weiget.unit.BaseUnitTabLayout
import com.kotlin.usercenter.ui.company.CompanySystemUsetInfoActivity
import com.luck.picture.lib.entity.LocalMedia
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startService


class ScanAddGoodsDialogFragment : BaseGoodsBottomDialogMvpFragment() {
    @Volatile
    var goodsBean: GoodsEditBean = GoodsEditBean()
    /**
     * Source record for prefilling: read from the "goods" argument in initData and replaced
     * whenever a scan event arrives on the bus.
     */
    var goodsInLib: GoodsInLib? = null
    /**
     * Request codes that onActivityResult uses to tell apart the barcode list screen (100), the
     * single scanner (200) and the barcode input screen (300).
     */
    var SCANQRLISTACTIVITY: Int = 100
    var SCANQRCODEACTIVITY: Int = 200
    var GOODSQRCODEINPUTACTIVITY: Int = 300
    /**
     * One BarcodeLists group per unit slot. The getter refills the list whenever it is empty, so
     * after bindViewAndData clears it, the next read yields three empty groups with unitRef
     * "$.units[0]", "$.units[1]" and "$.units[2]". addNewBarCode indexes 0 to 2 directly and
     * depends on this.
     */
    var mCurrentBarCodeList: ArrayList<BarcodeLists> = arrayListOf()
        get() {
            if (field.size == 0) {
                for (i in 0 until 3) {
                    field.add(
                        BarcodeLists(
                            barcodes = arrayListOf(),
                            unitRef = "\$.units[$i]"
                        )
                    )
                }

            }
            return field
        }
    private lateinit var purchasePrice: CommonTextItemView
    private lateinit var goodsUnit: CommonTextItemView
    private var goodsName: CommonTextItemView? = null
    private lateinit var item_scan: CommonTextItemView
    private lateinit var inventory: CommonTextItemView
    private lateinit var layoutGoodsImage: LinearLayout
    private lateinit var rvGoodsImage: RecyclerView
    lateinit var rvGoodsImageAdapter: GoodsImagesAdapter
    private lateinit var layoutImageTextDetail: LinearLayout
    private lateinit var rvImageTextDetail: RecyclerView
    private lateinit var saveAndEdit: Button
    private lateinit var saveAndNext: Button
    private lateinit var btnSaveAndOrder: Button
    private lateinit var button_create: LinearLayout
    lateinit var rvImageTextDetailAdapter: GoodsImagesAdapter
    var isAttached: Boolean = false
    private lateinit var image_close: ImageView
    private lateinit var tip_layout: RelativeLayout
    private lateinit var title_store: TextView
    private lateinit var mContainerPriceList: LinearLayout
    /**
     * Set by the save buttons just before saving; together with isGotoDetail it picks the branch
     * taken in onCommonGoodsEditResult once the create call returns.
     */
    var needSaveAndOrder: Boolean = false
    private lateinit var mScrollView: ScrollInterceptScrollView

    @Volatile
    var isGotoDetail = false
    /**
     * Invoked after a save-and-next only when AppSettings.continuousSweepCode is on, right before
     * this sheet dismisses.
     */
    var backMethod:(()-> Unit)?=null

    companion object {

        /**
         * The bundle is attached only for a non-null goods. Otherwise initData leaves goodsInLib
         * null, and emptySet shows the not-found tip.
         */
        fun newInstance(goods: GoodsInLib?): ScanAddGoodsDialogFragment {
            return ScanAddGoodsDialogFragment().apply {
                goods?.apply {
                    val bundle = Bundle()
                    bundle.putSerializable("goods", this)
                    arguments = bundle
                }
                // Pan mode shifts the window so the focused price or stock field stays visible
                // above the soft keyboard.
                setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
            }

        }
    }

    override fun setLayoutId(): Int {
        return R.layout.fragment_goods_quick_scan_add
    }

    fun isOpenAsyncLoadLayout(): Boolean {
        return true
    }

    override fun initView() {
        image_close.setOnClickListener {
            dismiss()
        }

        purchasePrice.apply {
            // Purchase price is visible only when the sale order detail page grants the cost
            // element. Select-all on focus lets a typed value replace the default 0 in one step.
            setVisibleOrGone(AuthorizationRepository.getAuthorizationElements(AuthorizationPages.OrderDetailPage.pageNameSale)
                    .hasAuthorization(AuthorizationPages.OrderDetailPage.Elements.cost))
            setRightText("0")
            getRightEditView()?.setSelectAllOnFocus(true)

            getRightEditView()?.apply {
                setEditNumberFilter(integerDigits = AmountLimitManager.priceDecimals)
            }
        }

        // Read once and used both for the first visibility check and inside the asynchronous
        // stock-list callback below.
        val stockAuthorization =
            AuthorizationRepository.getAuthorizationElements(AuthorizationPages.EditGoodsPage.pageName)
                .hasAuthorization(AuthorizationPages.EditGoodsPage.Elements.stock)

        inventory.apply {
            // The first pass uses the cached default-stock flag. When the stock list returns,
            // visibility is recomputed from whether any stock has isDefault == 1, still combined
            // with the stock permission.
            setVisibleOrGone(StockManager.hasDefaultStock()
                        && stockAuthorization)

            StockManager.requestStockList()
                .subscribeWithLifecycleBinding(object : SimpleObserver<List<StockBean>>() {
                    override fun onNext(result: List<StockBean>) {
                        this@ScanAddGoodsDialogFragment.inventory.setVisibleOrGone(
                            result.find { it.isDefault == 1 } != null
                                    && stockAuthorization
                        )
                    }

                    override fun onError(e: Throwable) {
                        ErrorUtils.showError(e)
                    }
                })

            setRightText("0")
            getRightEditView()?.setSelectAllOnFocus(true)

            getRightEditView()?.apply {
                // Stock accepts whole numbers only, up to 6 integer digits.
                setEditIntegerFilter(integerDigits = 6)
            }
        }

        // Detail-picture grid: four columns, no add tile. Deleting removes the ImageBean and
        // notifies only that position; the URLs that remain are what picturesDetail later reads
        // for the request and the upload.
        rvImageTextDetailAdapter = GoodsImagesAdapter(BaseApplication.context,
            object : GoodsImagesAdapter.OnAddPicClickListener {
                override fun onAddPicClick() {
                }
    
                override fun onDeletePic(imageBean: ImageBean, position: Int) {
                    rvImageTextDetailAdapter.images.remove(imageBean)
                    rvImageTextDetailAdapter.notifyItemRemoved(position)
                }
            }, showAdd = false, layoutId = R.layout.gv_goods_image_small
        )

        rvImageTextDetailAdapter.defaultFirst = false

        rvImageTextDetail.apply {
            layoutManager = FullyGridLayoutManager(
                activity, 4, RecyclerView.VERTICAL, false
            )
            adapter = rvImageTextDetailAdapter
        }

        // Main image grid with the same delete handling; resourceAfterEdit later turns its
        // remaining images into upload resources, marking the first as default.
        rvGoodsImageAdapter = GoodsImagesAdapter(BaseApplication.context,
            object : GoodsImagesAdapter.OnAddPicClickListener {
                override fun onAddPicClick() {
                }
    
                override fun onDeletePic(imageBean: ImageBean, position: Int) {
                    rvGoodsImageAdapter.images.remove(imageBean)
                    rvGoodsImageAdapter.notifyItemRemoved(position)
                }
            }, showAdd = false, layoutId = R.layout.gv_goods_image_small
        )

        rvGoodsImage.apply {
            layoutManager = FullyGridLayoutManager(
                activity, 4, RecyclerView.VERTICAL, false
            )
            adapter = rvGoodsImageAdapter
        }

        // Runs after both adapters are assigned, because bindData sets images on them.
        bindViewAndData()
    }

    override fun initData() {
        super.initData()
        arguments?.getSerializable("goods")?.apply {
            // The cast expects the "goods" argument to be the GoodsInLib that newInstance stored.
            goodsInLib = this as GoodsInLib

        }

        // The result arrives in onCommonPriceTypeListResult, which builds one editable row per
        // usable price type.
        mPresenter.loadPriceTypeList("web/goods-srv/v1/Config/GetPriceTypeList")

        // Storage usage is requested only when a company id is cached; a result without goods
        // space leads to showGoodsNoSpaceDialog.
        AccountInfoCache.getAccountInfo()?.companyId?.let { companyId ->
            mPresenter?.loadStorageUsage(path = "web/manager-srv/v0/company/SystemResourceUsage",
                commonAliOssSpaceReq = CommonAliOssSpaceReq(companyId.toLong()))
        }


    }

    override fun initViews(view: View) {
        image_close = view.findViewById<ImageView>(R.id.image_close)
        title_store = view.findViewById<TextView>(R.id.title_store)
        tip_layout = view.findViewById<RelativeLayout>(R.id.tip_layout)
        item_scan = view.findViewById<CommonTextItemView>(R.id.item_scan)
        goodsName = view.findViewById<CommonTextItemView>(R.id.goodsName)
        goodsUnit = view.findViewById<CommonTextItemView>(R.id.goodsUnit)
        mContainerPriceList = view.findViewById<LinearLayout>(R.id.mContainerPriceList)
        purchasePrice = view.findViewById<CommonTextItemView>(R.id.purchasePrice)
        inventory = view.findViewById<CommonTextItemView>(R.id.inventory)
        rvGoodsImage = view.findViewById<RecyclerView>(R.id.rvGoodsImage)
        layoutGoodsImage = view.findViewById<LinearLayout>(R.id.layoutGoodsImage)
        rvImageTextDetail = view.findViewById(R.id.rvImageTextDetail)
        layoutImageTextDetail = view.findViewById(R.id.layoutImageTextDetail)
        mScrollView = view.findViewById(R.id.mScrollView)

        saveAndEdit = view.findViewById(R.id.saveAndEdit)
        btnSaveAndOrder = view.findViewById(R.id.btnSaveAndOrder)
        saveAndNext = view.findViewById(R.id.saveAndNext)
        button_create = view.findViewById(R.id.button_create)
    }

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        // Both attach overloads set the flag, so it is raised whichever one the framework calls.
        isAttached = true
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        isAttached = true
    }

    /**
     * Puts a barcode in the group for its unit slot by matching unitRef. A null barcode or a null
     * unitRef does nothing. A unitRef matching none of the three paths adds nothing but still
     * refreshes the label.
     */
    private fun addNewBarCode(barcode: Barcode?) {
        if (barcode != null) {
            barcode.unitRef?.let { unitRef ->
                when (unitRef) {
                    BaseUnitTabLayout.pathUnitZero ->
                        mCurrentBarCodeList[0].barcodes?.add(barcode)
                    BaseUnitTabLayout.pathUnitOne ->
                        mCurrentBarCodeList[1].barcodes?.add(barcode)
                    BaseUnitTabLayout.pathUnitTwo ->
                        mCurrentBarCodeList[2].barcodes?.add(barcode)
                }
                showBarListText()
            }
        }
    }

    /**
     * Joins every barcode across all groups with "、" and counts them. Example: groups [A, B], [C],
     * [] give "A、B" from the first group, then a separator before C because the text is already
     * non-empty, so the result is "A、B、C" with count 3 and the label shows (3). With no barcodes,
     * the label has no count.
     */
    private fun showBarListText() {
        var myBarcodelist: String = ""
        var count = 0
        mCurrentBarCodeList.forEach { data ->
            data.barcodes?.forEachIndexed { index, bean ->
                if (index == 0 && myBarcodelist.isNotEmpty()) {
                    myBarcodelist += "、"
                }
                if (index == data.barcodes!!.size - 1) {
                    myBarcodelist += bean.barcode
                } else {
                    myBarcodelist += bean.barcode + "、"
                }
                count++
            }
        }
        item_scan.setRightText(myBarcodelist)
        if (count != 0) {
            item_scan.setLeftLabText("条码($count)")
        } else {
            item_scan.setLeftLabText("条码")
        }
    }

    override fun setListener() {
        super.setListener()
        // All three save buttons follow the same steps and differ only in the two flags. Resources
        // and content are nulled in the request because the images go up through
        // GoodsImageUploadService after the goods id returns. When there are no attributes, extra
        // SKUs are cut down to the first one.
        saveAndEdit.setOnClickListener {
            if (verifyData()) {
                needSaveAndOrder= false
                isGotoDetail = true
                goodsBean.resources = null
                goodsBean.content = null
                val skus = goodsBean.skus
                if (skus != null && goodsBean.attrs.isNullOrEmpty() && skus.size > 1) {
                    val sku = skus[0]
                    skus.clear()
                    skus.add(sku)
                }
                mPresenter.saveGoods("web/goods-srv/v1/Goods/Create", goodsBean)
            }

        }

        // Save-and-next: both flags false, so a successful create resets the form and may invoke
        // backMethod.
        saveAndNext.setOnClickListener {
            if (verifyData()) {
                needSaveAndOrder= false
                isGotoDetail = false
                goodsBean.resources = null
                goodsBean.content = null
                val skus = goodsBean.skus
                if (skus != null && goodsBean.attrs.isNullOrEmpty() && skus.size > 1) {
                    val sku = skus[0]
                    skus.clear()
                    skus.add(sku)
                }
                mPresenter.saveGoods("web/goods-srv/v1/Goods/Create", goodsBean)
            }
        }

        // Save-and-order: needSaveAndOrder true makes a successful create open the goods detail
        // screen.
        btnSaveAndOrder.setOnClickListener {
            if (verifyData()) {
                needSaveAndOrder= true
                isGotoDetail = false
                goodsBean.resources = null
                goodsBean.content = null
                val skus = goodsBean.skus
                if (skus != null && goodsBean.attrs.isNullOrEmpty() && skus.size > 1) {
                    val sku = skus[0]
                    skus.clear()
                    skus.add(sku)
                }
                mPresenter.saveGoods("web/goods-srv/v1/Goods/Create", goodsBean)
            }
        }
        val accessor = BaseConstant.Companion
        // True when the user lacks the ordering permission. The stock-cart element is
        // checked when accessor.orderType equals the stock order key, and the cart
        // goodsAdd element otherwise.
        val lacksOrderPermission =
            if (accessor.orderType == OrderType.stock.key) !AuthorizationRepository.hasElementAuthorization(
                AuthorizationPages.stockCartPage.pageName, AuthorizationPages.stockCartPage.Elements.selectGoods
            )
            else !AuthorizationRepository
                .getAuthorizationElements(AuthorizationPages.CartPage.pageName)
                .hasAuthorization(AuthorizationPages.CartPage.Elements.goodsAdd)
        // Without the permission the button is restyled and given a new listener, which replaces
        // the save listener set above. Tapping it then only shows a toast and never saves.
        if (lacksOrderPermission) {
            btnSaveAndOrder.setBackgroundResource(R.drawable.shape_bg_orange_fdbb87)
            btnSaveAndOrder.setTextColor(resources.getColor(R.color.theme_color_tips_bg_2))
            btnSaveAndOrder.setOnClickListener {
                showFragmentToast(
                    " 您没有“开单”权限\n无法进行相关操作"
                )
            }
        }
        // The more icon opens the single-code scanner. The row itself opens the list screen with
        // the current groups, and that screen returns the whole edited list.
        item_scan.getImageMore()?.setOnClickListener {
            startActivityForResult(
                requireActivity().intentFor<HwScanQRCodeActivity>(), SCANQRCODEACTIVITY
            )
        }
        item_scan.setOnClickListener {
            //多条条码
            startActivityForResult(
                requireActivity().intentFor<GoodsScanQRListActivity>(
                    "BARCODELISTS" to mCurrentBarCodeList
                ), SCANQRLISTACTIVITY
            )

        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The list screen returns a replacement for every group. Replacing rather than merging
        // makes removals done there take effect.
        if (requestCode == SCANQRLISTACTIVITY) {
            if (data != null) {
                var arrayList = data.getSerializableExtra("BARCODELISTS")
                if (arrayList != null) {
                    mCurrentBarCodeList = arrayList as ArrayList<BarcodeLists>
                    showBarListText()
                }
            }
        } else if (requestCode == SCANQRCODEACTIVITY) {
            // A raw scanned code that is not yet present is passed on to the input screen, which
            // returns a full Barcode.
            if (data != null) {
                var mScanQRCode = data.getStringExtra("ScanQRCode")
                if (!TextUtils.isEmpty(mScanQRCode)) {
                    if (isExitQRCode(mScanQRCode)) {
                        showFragmentToast("已存在相同条码,不能重复添加")
                    } else {
                        startActivityForResult(
                            requireActivity().intentFor<GoodsQRCodeInputActivity>(
                                "ScanQRCode" to mScanQRCode
                            ), GOODSQRCODEINPUTACTIVITY
                        )
                    }
                }
            }
        } else if (requestCode == GOODSQRCODEINPUTACTIVITY) {
            // The duplicate check runs again on the Barcode returned by the input screen before it
            // is added to its unit group.
            if (data != null) {
                var barcode = data.getSerializableExtra("BARCODE")
                if (barcode != null) {
                    barcode = barcode as Barcode
                    if (isExitQRCode(barcode.barcode)) {
                        showFragmentToast("已存在相同条码,不能重复添加")
                    } else {
                        addNewBarCode(barcode)
                    }

                }
            }
        }
    }

    /**
     * Flattens all groups and compares trimmed texts, so " 690123 " and "690123" count as the same
     * code. It returns true when at least one barcode matches.
     */
    private fun isExitQRCode(mScanQRCode: String?): Boolean {
        val totalBar = ArrayList<Barcode>()
        mCurrentBarCodeList.forEach { data ->
            totalBar.addAll(data.barcodes ?: arrayListOf())
        }
        var isExitQRCode: List<Barcode> = totalBar.filter {
            it.barcode?.trim()?.toString() == mScanQRCode?.trim()?.toString()
        }
        return isExitQRCode != null && isExitQRCode.isNotEmpty()
    }

    /**
     * Drops the last-time price type and any disabled type. The first remaining row is prefilled
     * with the library purchase_price when that is non-empty; every other row starts at 0.
     * Example: enabled types [A, B] with purchase_price "5" give rows showing 5 and 0. The
     * keyboard is attached after the rows exist.
     */
    override fun onCommonPriceTypeListResult(path: String, result: PriceTypeListInfo) {
        result.prices?.filterNot {
            it.priceTypeId == PurchasePriceType.LASTTIME_PRICE.priceTypeId

        }?.filter {
            it.enabled == true
        }?.forEachIndexed { index, it ->
            if (index == 0 && !goodsInLib?.purchase_price.isNullOrEmpty()) {
                updatePricrListView(it, goodsInLib?.purchase_price)
            } else {
                updatePricrListView(it)
            }
        }
        updateKeyBoardView()
    }
    /**
     * The image upload starts before any branch, so it runs whichever button was used. Only the
     * save-and-next branch clears the form, and it calls backMethod only when
     * AppSettings.continuousSweepCode is set.
     */
    override fun onCommonGoodsEditResult(path: String, result: GoodsEditBean) {
        when (path) {
            "web/goods-srv/v1/Goods/Create" -> {
                startAsyTask(result.goodsId.toString(),result.goodsName.toString())
                //如果要保存并看详情显示
                result.goodsId?.apply {
                    if (needSaveAndOrder){
                        // After 300 ms, opens the detail screen on its default tab. For stock
                        // orders it also passes orderType derived from AppSettings.pageSize, and
                        // pageSize itself as receiptsType.
                        postDelayed(300){
                            var intent = Intent(context, GoodsDetailActivity::class.java)
                            var goodsDetailBean = GoodsDetailBean(goodsId = result.goodsId)
                            intent.putExtra("GOODSBEAN", goodsDetailBean)
                            intent.putExtra("SELECTTAB", GoodsDetailActivity.defaultTab)
                            intent.putExtra("COMFROMLIST", false)
                            val accessor = BaseConstant.Companion
                            if (accessor.orderType == OrderType.stock.key) {
                                val appSettings = AppSettings
                                intent.putExtra(
                                    "orderType",
                                    HttpBusinessUtil.getOrderType(appSettings.pageSize)
                                )
                                intent.putExtra("receiptsType", appSettings.pageSize)
                            }
                            //去添加
                            context?.startActivity(intent)
                            dismiss()
                        }

                    }else if (isGotoDetail) {
                        // After the same 300 ms delay, opens the create/edit screen in MODE_EDIT
                        // for the new goods id, then closes this sheet.
                        postDelayed(300) {
                            var goodsDetailBean = GoodsDetailBean(goodsId = this)
                            requireActivity().startActivity<GoodsCreateOrEditActivity>("GOODSBEAN" to goodsDetailBean, "GOODS_BEAN_FROM" to GoodsCreateOrEditActivity.MODE_EDIT)
                            dismiss()
                        }

                    } else {
                        clearGoodsData()
                        if (AppSettings.continuousSweepCode) {
                            backMethod?.invoke()
                        }
                        dismiss()
                    }
                }
            }
        }
    }

    override fun onCommonInterceptorHandleError(
        text: String?, path: String?, code: Long?, exception: Throwable?
    ): Boolean {
        // Only this server code triggers the confirm dialog, showing the server text when present
        // and a fixed message otherwise. Confirming resends goodsBean as the last verifyData built
        // it, with resources nulled, extra SKUs trimmed and forceSave = 1. The super result is
        // returned in every case.
        if (code == 110001464L) {
            showTipDialog(
                text ?: "该商品的名称或货号已存在，确认继续添加该商品？"
            ) {
                goodsBean.resources = null
                val skus = goodsBean.skus
                if (skus != null && (goodsBean.attrs.isNullOrEmpty()) &&skus.size>1) {
                    val sku = skus[0]
                    skus.clear()
                    skus.add(sku)
                }
                goodsBean.forceSave = 1
                mPresenter.saveGoods("web/goods-srv/v1/Goods/Create", goodsBean)
            }
        }
        return super.onCommonInterceptorHandleError(text, path, code, exception)
    }

    /**
     * Confirm dismisses the dialog before running method; cancel only dismisses.
     */
    private fun showTipDialog(tip: String, method: () -> Unit) {
        RedTipDialog.create(
            context,
            tip,
            null,
            object : RedTipDialog.ConfirmCallback {
                override fun onConfirm(dailog: RedTipDialog, text: String?) { dailog.dismiss(); method() }
                override fun onCancel(dailog: RedTipDialog) { dailog.dismiss() }
            },
            true
        ).show()
    }

    override fun onCommonAliOssSpaceRespResult(path: String, result: CommonAliOssSpaceResp) {
        when (path) {
            "web/manager-srv/v0/company/SystemResourceUsage" -> {
                if (!result.hasGoodsSpace) {
                    showGoodsNoSpaceDialog()
                }
            }
        }
    }

    /**
     * Both buttons also close this sheet. Only the usage button opens the company usage screen,
     * and only when a company id is cached.
     */
    private fun showGoodsNoSpaceDialog() {
        InputTipDialog
            .create(activity, "您的商品数量已达到上限\n不能再上传商品", callBack = object : InputTipDialog.InputTipListener {
                override fun onCancel(dailog: InputTipDialog) {
                    dailog.dismiss()
                    this@ScanAddGoodsDialogFragment.dismiss()
                    val companyId = AccountInfoCache.getAccountInfo()?.companyId
                    if (companyId != null) {
                        requireActivity().startActivity<CompanySystemUsetInfoActivity>(
                            "COMPANYINFOBEANId" to companyId.toLong()
                        )
                    }
                }

                override fun onConfirm(dailog: InputTipDialog, text: String?) {
                    dailog.dismiss()
                    this@ScanAddGoodsDialogFragment.dismiss()
                }

            }, confirmString = "知道了", cancelString = "查看使用情况").show()
    }

    /**
     * Resets the name, unit, bean and every price row to 0. The barcode groups, image grids,
     * purchase price and stock keep their values.
     */
    private fun clearGoodsData() {
        goodsName?.setRightText("")
        goodsUnit.setRightText("")
        goodsBean = GoodsEditBean()
        clearPriceLisViewData()
    }

    /**
     * The cast assumes every child of the container was added by updatePricrListView.
     */
    private fun clearPriceLisViewData() {
        for (index in 0 until mContainerPriceList.childCount) {
            val childAt = mContainerPriceList.getChildAt(index)
            (childAt as CommonTextItemView).setRightText("0")
        }
    }

    /**
     * Clearing lets the getter rebuild three empty groups, so a new scan does not keep the
     * previous goods' barcodes. Nothing is bound when the name view was not found.
     */
    private fun bindViewAndData() {
        mCurrentBarCodeList.clear()
        goodsName?.apply {
            bindData()
            emptySet()
        }
    }

    /**
     *  如果名称为空则显示空提示
     */
    private fun emptySet() {
        // A null goodsInLib also counts as having no name, so the tip banner and toast appear.
        if (goodsInLib?.goodsName.isNullOrEmpty()) {
            tip_layout.setVisibleOrGone(true)
            showFragmentToast("未找到对应条码的商品，您可以快速新增此商品")
        } else {
            tip_layout.setVisibleOrGone(false)
        }
    }

    private fun bindData() {
        goodsInLib?.apply {
            goodsInLib?.goodsName?.let {
                this@ScanAddGoodsDialogFragment.goodsName?.setRightText(it)
            }

        }
        // A null or empty baseUnit falls back to a fixed default unit text.
        val baseUnit = if (goodsInLib?.baseUnit.isNullOrEmpty()) {
            "个"
        } else {
            goodsInLib?.baseUnit
        }
        baseUnit?.let {
            goodsUnit.setRightText(it)

        }

        // The image section shows only if at least one resource entry is non-empty. The grid then
        // gets the entries getResource keeps, at most nine.
        if (goodsInLib?.resource?.isNotEmpty() == true &&
            goodsInLib?.resource?.filter { !it.isNullOrEmpty() }
                ?.isNotEmpty() == true
        ) {
            layoutGoodsImage.setVisibleOrGone(true)
            rvGoodsImageAdapter.images = getResource()?.map {
                ImageBean(id = it.id, url = it.url, name = FileUtils.getFileName(it.url ?: ""), isDefault = it.isDefault)
            } as ArrayList<ImageBean>
            rvGoodsImageAdapter.notifyDataSetChanged()
        } else {
            layoutGoodsImage.setVisibleOrGone(false)
        }

        if (goodsInLib?.details_pictures?.isNotEmpty() == true &&
            goodsInLib?.details_pictures?.filter { !it.isNullOrEmpty() }
                ?.isNotEmpty() == true
        ) {
            layoutImageTextDetail.setVisibleOrGone(true)
            // Detail pictures are capped at 20. Each ImageBean id is the URL's hashCode, and only
            // the first picture is flagged default.
            rvImageTextDetailAdapter.images =
                goodsInLib?.details_pictures?.take(20)
                    ?.mapIndexed { index, s ->
                        ImageBean(s.hashCode().toLong(), s, FileUtils.getFileName(s), index == 0)
                    } as ArrayList<ImageBean>
            rvImageTextDetailAdapter.notifyDataSetChanged()
        } else {
            layoutImageTextDetail.setVisibleOrGone(false)
        }

        // The scanned barcode goes into the unit-zero group, which also refreshes the barcode
        // label.
        goodsInLib?.barcode?.apply {
            addNewBarCode(Barcode(barcode = this, barcodeId = null, unitRef = BaseUnitTabLayout.pathUnitZero))
        }
    }


    /**
     * Keeps non-empty URLs, takes the first nine and marks index 0 as default. Example: 12 URLs
     * give 9 resources. With none left, it returns null rather than an empty list.
     */
    private fun getResource(): ArrayList<Resource>? {
        val resultList = arrayListOf<Resource>()
        goodsInLib?.resource?.filter { !it.isNullOrEmpty() }?.apply {
            val list = this
            list.indices.forEach {
                if (it < 9) {
                    resultList.add(Resource(isDefault = it == 0, url = list[it]))
                }
            }
        }
        return if (resultList.isEmpty())null else resultList
    }

    /**
     * Always exactly one SKU, holding the stock amount for the base unit.
     */
    private fun genetentSingeSpecSkus(): ArrayList<Sku> {
        return arrayListOf(
            Sku(
                inventory = Inventory(values = generentInventory())
            )
        )
    }

    /**
     * @title 库存
     */
    private fun generentInventory(): ArrayList<Value> {
        // A null stock text falls back to 0 before formatAmount, and the value is tied to unit
        // slot "$.units[0]".
        return arrayListOf(
            Value(
                amount = (inventory.getRightValueText() ?: 0).toString().formatAmount(),
                unitRef = "\$.units[0]"
            )
        )
    }


    /**
     * A single unit built from the unit field's current text.
     */
    private fun generentUnitLists(): List<GoodsUnit> {
        return arrayListOf(
            GoodsUnit(
            null, true, unitName = goodsUnit.getRightValueText()
        )
        )
    }

    /**
     * @title 价格
     */
    private fun generentPriceLists(): ArrayList<PriceLists> {
        // Builds one PriceLists for the unit-zero slot with one Price per row, in row order. Each
        // priceTypeId comes from the PriceTypeBean stored on the row by updatePricrListView, and a
        // null row value is sent as "0".
        val requestList = arrayListOf<PriceLists>()

        //set default value

        var priceList = PriceLists(
            prices = arrayListOf(),
            unitRef = BaseUnitTabLayout.pathUnitZero
        )
        requestList.add(priceList)

        0.until(mContainerPriceList.childCount).mapNotNull { mContainerPriceList.getChildAt(it) as CommonTextItemView }

            .forEach {
                val value = it.getRightValueText() ?: "0"
                val priceTypeId = (it.getItemBean()?.data as PriceTypeBean).priceTypeId
                val price = Price(
                    price = value.formatAmount(), priceTypeId = priceTypeId
                )
                priceList.prices?.add(price)
            }
        return requestList
    }

    /**
     * @title 条码
     */
    private fun generentBarcodeLists(): ArrayList<BarcodeLists> {
        // Copies only non-empty groups, keeping each group's unitId and unitRef and each barcode's
        // text and id. Example: groups [A], [], [B] give two entries.
        val requestList = arrayListOf<BarcodeLists>()
        mCurrentBarCodeList.forEach {
            if (it.barcodes != null && !it.barcodes.isNullOrEmpty()) {
                val barcodeLists = BarcodeLists(barcodes = arrayListOf(), unitId = it.unitId, unitRef = it.unitRef)
                requestList.add(barcodeLists)
                it.barcodes?.forEach {
                    barcodeLists.barcodes?.add(Barcode(barcode =it.barcode, barcodeId = it.barcodeId))

                }
            }
        }
        return requestList
    }

    /**
     * Turns the detail-picture URLs into LocalMedia and the main-grid images into ImageBeans
     * through resourceAfterEdit. It then starts GoodsImageUploadService with the goods id and name
     * and an empty delete list. The grids are read at call time.
     */
    private fun startAsyTask(goodsId: String, goodsName: String) {
        val selectContentList = ArrayList<LocalMedia>()
        picturesDetail?.apply {
            for (s in this) {
                val localMedia = LocalMedia()
                localMedia.path = s
                selectContentList.add(localMedia)
            }
        }
        val selectList: ArrayList<ImageBean> = ArrayList()
        resourceAfterEdit?.forEach {
            selectList.add(ImageBean(it.id, it.url, FileUtils.getFileName(it.url ?: ""), it.isDefault))
        }
        activity?.startService<GoodsImageUploadService>(
            "SELECTLIST" to selectList,
            "SELECTCONTENTLIST" to selectContentList,
            "delete_imgs" to arrayListOf<Long>(),
            "GOODSID" to goodsId,
            "GOODSNAME" to goodsName
        )
    }

    /**
     * Stores the price type in the row's item bean, where generentPriceLists reads its
     * priceTypeId. A null price shows 0, and the same decimal filter as purchase price applies.
     */
    private fun updatePricrListView(it: PriceTypeBean, price: String? = null) {
        var itemView = LayoutInflater.from(context).inflate(R.layout.layout_create_price_item, mContainerPriceList, false) as CommonTextItemView
        itemView.getItemBean()?.data = it
        itemView.setLeftLabText("${it.priceName}")
        itemView.setRightText((price.stringToPlainString() ?: 0).toString())
        itemView.getRightEditView()?.apply {
            setEditNumberFilter(integerDigits = AmountLimitManager.priceDecimals)
        }

        itemView.getRightEditView()?.setSelectAllOnFocus(true)
        mContainerPriceList.addView(itemView)
    }

    override fun show(manager: FragmentManager, tag: String?) {
        super.show(manager, tag)
        // Hooks the bus up each time the sheet is shown; onDismiss undoes it.
        setScan()
    }

    private fun setScan() {
        // Posts need_find false while this sheet is open and true again in onDismiss; the bus
        // subscription here is removed there too.
        Bus.post(mutableMapOf("need_find" to false))
        resisterBus()
    }

    private fun resisterBus() {

        Bus.bus.ofType(Map::class.java)
            .subscribe {
                // Events are skipped in the CREATED, STARTED and DESTROYED states, so only the
                // remaining lifecycle states, such as RESUMED, handle a scan.
                if (lifecycle.currentState == Lifecycle.State.CREATED || lifecycle.currentState == Lifecycle.State.STARTED || lifecycle.currentState == Lifecycle.State.DESTROYED) {
                    return@subscribe
                }
                // Only maps that carry a GoodsInLib under "pda_scan_data" replace goodsInLib and
                // rebind the form.
                if (it["pda_scan_data"] == null) {
                    return@subscribe
                }
                var lib = it["pda_scan_data"] as GoodsInLib?
                if (lib != null) {
                    goodsInLib = lib
                    bindViewAndData()
                }
            }.addToBus(this)
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        Bus.post(mutableMapOf("need_find" to true))
        Bus.removeSubscriptions(this)
    }

    /**
     * Only the name and unit are required. Once both are set, it fills goodsBean with barcodes,
     * prices, units, name, purchase price, resources, one SKU and detail content, then returns
     * true. Price and stock values are not checked here.
     */
    fun verifyData(): Boolean {
        if(goodsName?.getRightValueText() .isNullOrEmpty())
        {
            showFragmentToast("商品名称不能为空")
            return false
        }
        if(goodsUnit.getRightValueText() .isNullOrEmpty())
        {
            showFragmentToast("商品单位不能为空")
            return false
        }
        //条码

        goodsBean?.barcodeLists = generentBarcodeLists()
        //价格
        goodsBean?.priceLists = generentPriceLists()
        //单位
        goodsBean?.units = generentUnitLists()
        //名称
        goodsBean?.goodsName = goodsName?.getRightValueText()
        goodsBean?.purchasePrice=  this.purchasePrice.getRightValueText().formatAmount()
        //图片
        goodsBean?.resources = getResource()

        //单一库存规格
        goodsBean?.skus = genetentSingeSpecSkus()

        //详情图片
        goodsBean?.content = picturesDetail
        return true
    }

    /**
     * URLs from the detail grid in display order, or null when none has a URL.
     */
    private val picturesDetail: ArrayList<String>?
        get() {
            val images = rvImageTextDetailAdapter.images
            val picturesDetail: ArrayList<String> = ArrayList()
            for (image in images!!) {
                image.url?.let { picturesDetail.add(it) }
            }
            return if (picturesDetail.size == 0) null else picturesDetail
        }

    /**
     * Main-grid images in display order as resources, the first one marked default; null when the
     * grid is empty.
     */
    private val resourceAfterEdit: ArrayList<Resource>?
        get() {
            val resultList = ArrayList<Resource>()
            val adapter = this.rvGoodsImageAdapter
            val images = adapter.images
            for (i in 0..(images.size - 1)) {
                val image = images[i]
                resultList.add(Resource(isDefault =  i == 0, url = image.url))
            }
            return if (resultList.isEmpty()) null else resultList
        }

    override fun inject(orderCenterComponent: GoodsActivityComponent?) {
        orderCenterComponent?.injectScanAddGoodsDialogFragment(this)
    }

    /**
     * Pins the dialog window to the bottom with a slide animation, full width and a fixed height
     * from dp_520.
     */
    override fun onStart() {
        super.onStart()
        mWindow?.setGravity(Gravity.BOTTOM);
        mWindow?.setWindowAnimations(R.style.BottomAnimation);
        mWindow?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            height)
    }
    val height: Int  get() = DisplayUtils.getDimensionResPixels(R.dimen.dp_520)

    /**
     * Waits for the next layout pass so the price rows exist, attaches a number-type
     * SecurityKeyboard to the scroll view, then removes the listener so it fires only once per
     * call.
     */
    private fun updateKeyBoardView() {
        mScrollView.viewTreeObserver?.apply {
            addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    SecurityKeyboard(
                        mScrollView, KeyboardConfig().setDefaultKeyboardType(KeyboardType.NUMBER)
                    ).setOnKeyPressListener(null)
                    mScrollView.viewTreeObserver?.removeGlobalOnLayoutListener(this)
                }
            })
        }
    }
}
