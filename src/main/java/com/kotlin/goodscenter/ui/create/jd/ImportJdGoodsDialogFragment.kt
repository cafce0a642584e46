/*
 * Shows a bottom-sheet dialog that fills an editable goods form from the `jdGoods` argument and
 * creates a goods record from it. `initView` builds the image grids, the price fields and the
 * stock field, then `bindViewAndData` copies the name, a default unit, up to 9 main images and up
 * to 20 detail images into the views. Both save buttons first upload every shown image through
 * `uploadImages`, which replaces each `ImageBean` URL with the uploaded path. They then run
 * `verifyData`, which writes the view values into the shared `goodsBean`, and send it to the
 * Create endpoint. `onCommonGoodsEditResult` starts the background image service and chooses the
 * next screen from `needSaveAndOrder` and `isGotoDetail`.
 */
package com.kotlin.goodscenter.ui.create.jd

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.GridLayoutManager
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
import com.kotlin.base.data.protocol.goods.detail.JdGoods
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
import com.kotlin.base.ext.subscribeWithLifecycleBinding
import com.kotlin.base.ext.setVisibleOrGone
import com.kotlin.base.ext.showFragmentToast
import com.kotlin.base.manager.AmountLimitManager
import com.kotlin.base.manager.StockManager
import com.kotlin.base.rx.SimpleObserver
import com.kotlin.base.utils.DisplayUtils
import com.kotlin.base.utils.ErrorUtils
import com.kotlin.base.utils.FileUtils
import com.kotlin.base.utils.GlideUtils
import com.kotlin.base.utils.ToastUtils
import com.kotlin.base.utils.DateUtils
import com.kotlin.base.widgets.HorizontalProgressDialog
import com.kotlin.base.widgets.InputTipDialog
import com.kotlin.base.widgets.RedTipDialog
import com.kotlin.base.widgets.ScrollInterceptScrollView
import com.kotlin.base.widgets.itemview.CommonTextItemView
import com.kotlin.base.widgets.keyboard.KeyboardConfig
import com.kotlin.base.widgets.keyboard.KeyboardType
import com.kotlin.base.widgets.keyboard.OnKeyPressListener
import com.kotlin.base.widgets.keyboard.SecurityEditText
import com.kotlin.base.widgets.keyboard.SecurityKeyboard
import com.kotlin.business.respository.AuthorizationRepository
import com.kotlin.business.utils.AccountInfoCache
import com.kotlin.business.utils.FileUploadUtils
import com.kotlin.business.utils.formatAmount
import com.kotlin.business.utils.setEditIntegerFilter
import com.kotlin.business.utils.setEditNumberFilter
import com.kotlin.goodscenter.R
import com.kotlin.goodscenter.adapter.GoodsImagesAdapter
import com.kotlin.goodscenter.injection.component.GoodsActivityComponent
import com.kotlin.goodscenter.ui.base.BaseGoodsBottomDialogMvpFragment
import com.kotlin.goodscenter.ui.create.activity.GoodsCreateOrEditActivity
import com.kotlin.goodscenter.ui.create.scan.stock.HttpBusinessUtil
import com.kotlin.goodscenter.ui.detail.activity.GoodsDetailActivity
import com.kotlin.goodscenter.ui.service.GoodsImageUploadService
import com.kotlin.goodscenter.weiget.unit.BaseUnitTabLayout
import com.kotlin.usercenter.ui.company.CompanySystemUsetInfoActivity
import com.luck.picture.lib.entity.LocalMedia
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers
import org.jetbrains.anko.startService
import org.jetbrains.anko.support.v4.startActivity

/**
 * 京东商品导入弹窗
 * 用于展示从京东获取的商品信息，用户可以编辑后直接保存商品，或者跳转到完整编辑页面
 */
class ImportJdGoodsDialogFragment : BaseGoodsBottomDialogMvpFragment() {

    private lateinit var mContainerPriceList: LinearLayout
    private lateinit var goodsUnit: CommonTextItemView
    private lateinit var goodsName: CommonTextItemView
    private lateinit var layoutTitle: LinearLayout
    private lateinit var btnReImport: Button
    private lateinit var tvTitle: TextView
    lateinit var rvGoodsImageAdapter: GoodsImagesAdapter

    /**
     * Whenever the list is empty on read, the getter adds three placeholder entries with no
     * barcodes and unit refs "$.units[0]" to "$.units[2]". Clearing the list therefore only lasts
     * until the next read, which refills it.
     */
    var mCurrentBarCodeList: ArrayList<BarcodeLists> = arrayListOf()
        get() {
            if (field.size == 0) {
                val barCodeCount = 3
                for (index in 0 until barCodeCount) {
                    val ref = "$.units[$index]"
                    field.add(BarcodeLists(barcodes = arrayListOf(), unitRef = ref))
                }
            }
            return field
        }

    /** 取消对话框 */
    private lateinit var image_close: ImageView

    // 选择后的图文详情
    lateinit var rvImageTextDetailAdapter: GoodsImagesAdapter

    companion object {
        const val TAG = "ImportJdGoodsDialog"

        /**
         * 创建对话框实例
         * @param jdGoods 京东商品数据
         * @return 对话框实例
         */
        fun newInstance(jdGoods: JdGoods?): ImportJdGoodsDialogFragment {
            // Arguments are set only for a non-null `jdGoods`, so `initData` leaves `jdGoods` null
            // when none was given.
            val fragment = ImportJdGoodsDialogFragment()
            jdGoods?.let {
                val bundle = Bundle()
                bundle.putSerializable("goods", it)
                fragment.arguments = bundle
            }
            return fragment
        }
    }

    var loadingDialog: HorizontalProgressDialog? = null

    override fun initData() {
        super.initData()
        // Reads back the Serializable stored under "goods" by `newInstance`; `bindData` and the
        // price list use `jdGoods` later.
        arguments?.getSerializable("goods")?.let {
            jdGoods = it as JdGoods
        }
    }

    /**
     * The two image adapters must exist before `bindViewAndData` runs, because `bindData` and
     * `bindDetail` assign their image lists and notify them.
     */
    override fun initView() {
        // 初始化加载对话框
        loadingDialog = HorizontalProgressDialog.createDialog("图片上传中", activity, false)

        // 关闭按钮
        image_close.setOnClickListener {
            dismiss()
        }

        // 重新导入按钮
        btnReImport.setOnClickListener {
            // 显示重新导入确认对话框
            RedTipDialog.create(
                context = context,
                title = "如果导入的图片信息和京东上的不一致，可以重新导入",
                callBack = object : RedTipDialog.ConfirmCallback {
                    // The dialog is only dismissed and the import restarted when the hosting
                    // context implements `JdGoodsImportCallback`; otherwise confirming just closes
                    // the tip dialog.
                    override fun onConfirm(dailog: RedTipDialog, txt: String?) {
                        dailog.dismiss()
                        (context as? JdGoodsImportCallback)?.let {
                            dismiss()
                            it.importJdGoods()
                        }
                    }

                    override fun onCancel(dailog: RedTipDialog) {
                        dailog.dismiss()
                    }
                },
                isTipType = true,
                btnStyle = 3,
                confirmString = "重新导入"
            ).show()
        }

        // 设置输入框最大值，限制输入范围
        purchasePrice.setRightText("0")
        purchasePrice.getRightEditView()?.setSelectAllOnFocus(true)
        // The price field uses the same digit limit from `AmountLimitManager` as every row built
        // in `updatePricrListView`.
        purchasePrice.getRightEditView()?.setEditNumberFilter(integerDigits = AmountLimitManager.priceDecimals)

        // `canAdd` is read once here and is also used by the later stock-list callback, so a
        // permission change after this point is not picked up.
        val canAdd =
            AuthorizationRepository.getAuthorizationElements(AuthorizationPages.EditGoodsPage.pageName).hasAuthorization(
                AuthorizationPages.EditGoodsPage.Elements.stock
            )
        // Gives an immediate visibility from the cached default stock. The `loadStockList` result
        // below overrides it once a stock with `isDefault == 1` is found or shown to be absent.
        inventory.setVisibleOrGone(StockManager.hasDefaultStock() && canAdd)
        StockManager.loadStockList().subscribeWithLifecycleBinding(object : SimpleObserver<List<StockBean>>() {
            override fun onNext(result: List<StockBean>) {
                inventory.setVisibleOrGone(result.firstOrNull { it.isDefault == 1 } != null && canAdd)
            }

            override fun onError(e: Throwable) {
                ErrorUtils.showError(e)
            }
        })

        inventory.setRightText("0")
        inventory.getRightEditView()?.setSelectAllOnFocus(true)
        // Stock input takes integers of at most 6 digits. Its value is read in `generentInventory`
        // as the amount for `$.units[0]`.
        inventory.getRightEditView()?.setEditIntegerFilter(integerDigits = 6)

        // 初始化图文详情适配器
        rvImageTextDetailAdapter = GoodsImagesAdapter(
            BaseApplication.context,
            object : GoodsImagesAdapter.OnAddPicClickListener {
                override fun onAddPicClick() {
                }

                // Removal changes only the adapter list. `getResourceAfterEdit` and
                // `getPicturesDetail` read that list, so deleted images are neither uploaded nor
                // saved.
                override fun onDeletePic(imageBean: ImageBean, position: Int) {
                    rvImageTextDetailAdapter.images.remove(imageBean)
                    rvImageTextDetailAdapter.notifyItemRemoved(position)
                }

            },
            false,
            layoutId = R.layout.gv_goods_image_small
        )
        // No add tile is shown, and `onAddPicClick` is empty in both adapters, so images can only
        // be removed here, never added.
        rvImageTextDetailAdapter.showAdd = false
        rvImageTextDetail.layoutManager = FullyGridLayoutManager(
            activity, 4, GridLayoutManager.VERTICAL, false
        )
        rvImageTextDetail.adapter = rvImageTextDetailAdapter

        rvGoodsImageAdapter = GoodsImagesAdapter(
            BaseApplication.context,
            object : GoodsImagesAdapter.OnAddPicClickListener {
                override fun onAddPicClick() {
                }

                override fun onDeletePic(imageBean: ImageBean, position: Int) {
                    rvGoodsImageAdapter.images.remove(imageBean)
                    rvGoodsImageAdapter.notifyItemRemoved(position)
                }

            },
            false,
            layoutId = R.layout.gv_goods_image_small
        )
        rvGoodsImage.layoutManager = FullyGridLayoutManager(
            activity, 4, GridLayoutManager.VERTICAL, false
        )
        rvGoodsImage.adapter = rvGoodsImageAdapter
        bindViewAndData()
    }

    override fun initViews(view: View) {
        image_close = view.findViewById<ImageView>(R.id.image_close)
        tvTitle = view.findViewById<TextView>(R.id.tvTitle)
        btnReImport = view.findViewById<Button>(R.id.btnReImport)
        layoutTitle = view.findViewById<LinearLayout>(R.id.layoutTitle)
        goodsName = view.findViewById<CommonTextItemView>(R.id.goodsName)
        goodsUnit = view.findViewById<CommonTextItemView>(R.id.goodsUnit)
        mContainerPriceList = view.findViewById<LinearLayout>(R.id.mContainerPriceList)
        purchasePrice = view.findViewById<CommonTextItemView>(R.id.purchasePrice)
        inventory = view.findViewById<CommonTextItemView>(R.id.inventory)
        rvGoodsImage = view.findViewById<RecyclerView>(R.id.rvGoodsImage)
        layoutGoodsImage = view.findViewById<LinearLayout>(R.id.layoutGoodsImage)
        rvImageTextDetail = view.findViewById<RecyclerView>(R.id.rvImageTextDetail)
        layoutImageTextDetail = view.findViewById<LinearLayout>(R.id.layoutImageTextDetail)
        mScrollView = view.findViewById<ScrollInterceptScrollView>(R.id.mScrollView)
        saveAndEdit = view.findViewById<Button>(R.id.saveAndEdit)
        saveAndNext = view.findViewById<Button>(R.id.saveAndNext)
        buttonCreate = view.findViewById<LinearLayout>(R.id.button_create)
    }

    override fun inject(orderCenterComponent: GoodsActivityComponent?) {
        orderCenterComponent?.injectImportJdGoodsDialogFragment(this)
    }

    fun isOpenAsyncLoadLayout(): Boolean {
        return true
    }

    override fun loadAsyncData() {
        // Requests the price types, whose result builds the price rows, and the company resource
        // usage, whose result can show the no-space dialog. The usage request is sent only when
        // the cached account has a company id.
        mPresenter.loadPriceTypeList("web/goods-srv/v1/Config/GetPriceTypeList")
        AccountInfoCache.getAccountInfo()?.let {
            it.companyId?.let { id ->
                mPresenter?.loadAliOssSpace(
                    "web/manager-srv/v0/company/SystemResourceUsage",
                    CommonAliOssSpaceReq(id.toLong())
                )
            }
        }
    }

    var isAttached = false

    /**
     * Both overloads set the flag, so it becomes true on every API level's attach path.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        isAttached = true
    }

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        isAttached = true
    }

    var backMethod: (() -> Unit)? = null

    /** 确认对话框中，“保存并去编辑”处理  */
    private lateinit var saveAndEdit: Button

    /** 确认对话框中，“保存并下一个”处理  */
    private lateinit var saveAndNext: Button

    private lateinit var mScrollView: ScrollInterceptScrollView

    private lateinit var layoutImageTextDetail: LinearLayout
    private lateinit var rvImageTextDetail: RecyclerView

    private lateinit var layoutGoodsImage: LinearLayout
    private lateinit var rvGoodsImage: RecyclerView
    private lateinit var buttonCreate: LinearLayout

    /** 商品库存 */
    private lateinit var inventory: CommonTextItemView

    /** 购进价 */
    private lateinit var purchasePrice: CommonTextItemView

    /**
     * Each `verifyData` call overwrites this bean. `clearGoodsData` swaps in a new one, and the
     * duplicate-confirm path resends it with `forceSave` set.
     */
    @Volatile
    var goodsBean: GoodsEditBean =
        GoodsEditBean()

    override fun onCommonPriceTypeListResult(
        path: String, result: PriceTypeListInfo
    ) {
        // Drops the LASTTIME_PRICE type (a null id is kept) and any type whose `enabled` is not
        // exactly true. Only the remaining types get rows.
        val priceTypes = result.prices?.filter { filterItem ->
            val key = filterItem.priceTypeId
            val deletePriceTypeId = PurchasePriceType.LASTTIME_PRICE.priceTypeId
            (key == null || key != deletePriceTypeId)
        }?.filter {
            it.enabled == true
        }
        // The first remaining type gets `jdGoods.goodsPrice` when it is not empty, and every other
        // row starts at 0. For example, types [retail, wholesale] with goodsPrice "19.9" give rows
        // 19.9 and 0.0.
        priceTypes?.let { typeLis ->
            typeLis.forEachIndexed { index, item ->
                if (index == 0) {
                    if (!jdGoods?.goodsPrice.isNullOrEmpty()) {
                        updatePricrListView(item, jdGoods?.goodsPrice)
                    } else {
                        updatePricrListView(item)
                    }

                } else {
                    updatePricrListView(item)
                }
            }
        }
        updateKeyBoardView()
    }

    /**
     * 更新键盘视图显示
     */
    private fun updateKeyBoardView() {
        // Waits for the next layout pass, so the newly added price rows exist when the number
        // keyboard is attached to the scroll view. The listener then removes itself, so each call
        // creates one keyboard.
        mScrollView.viewTreeObserver?.addOnGlobalLayoutListener(object :
            ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                SecurityKeyboard(
                    mScrollView, KeyboardConfig().setDefaultKeyboardType(KeyboardType.NUMBER)
                ).setOnKeyPressListener(object : OnKeyPressListener {
                    override fun onKeyPress(key: Int, value: String?, edit: SecurityEditText?) {
                        DateUtils.handleSecurityKeyPress(edit)
                    }
                })
                mScrollView.viewTreeObserver?.removeGlobalOnLayoutListener(this)
            }
        })
    }

    /**
     * 更新价格列表视图
     * @param it 价格类型数据
     * @param price 价格，为null时使用默认价格0
     */
    private fun updatePricrListView(
        it: PriceTypeBean, price: String? = null
    ) {
        (LayoutInflater.from(context)
            .inflate(R.layout.layout_create_price_item, mContainerPriceList, false) as CommonTextItemView)
            .apply {
                // The `PriceTypeBean` stored here is read back and cast in `generentPriceLists` to
                // get each row's `priceTypeId`. Every child of `mContainerPriceList` must be
                // created by this method.
                getItemBean()?.data = it
                setLeftLabText(it.priceName.toString())

                // 设置初始值，无价格时为0
                (price?.toDoubleOrNull() ?: 0).let {
                    // The text is a Double, or the Int 0 when the price is missing or not numeric.
                    // So "12" shows as "12.0", "abc" or null shows as "0", and "12.5" stays
                    // "12.5".
                    setRightText(it.toString())
                }
                getRightEditView()?.setEditNumberFilter(integerDigits = AmountLimitManager.priceDecimals)
                getRightEditView()?.setSelectAllOnFocus(true)
            }
            .run {
                mContainerPriceList.addView(this)
            }
    }

    /**
     * The fixed sheet height is 520dp converted to pixels. `onStart` applies it.
     */
    fun getHeight(): Int {
        return DisplayUtils.dpToPx(520.0f)
    }

    override fun onStart() {
        super.onStart()
        // Applied in `onStart` so the window exists. The sheet is anchored at the bottom, fills
        // the width, and slides with the bottom animation style.
        mWindow?.apply {
            setGravity(Gravity.BOTTOM)
            setWindowAnimations(R.style.BottomAnimation)
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, this@ImportJdGoodsDialogFragment.getHeight())

        }
    }


    override fun setLayoutId(): Int {
        return R.layout.fragment_import_jd_goods
    }

    override fun setListener() {
        super.setListener()
        // Flags are set before `verifyData`, so `onCommonGoodsEditResult` opens the edit screen
        // after creation. If validation fails, nothing is sent but the images are already
        // uploaded.
        saveAndEdit.setOnClickListener {
            uploadImages(
                onSuccess = {
                    needSaveAndOrder = false
                    isGotoDetail = true
                    if (verifyData()) mPresenter.saveGoods("web/goods-srv/v1/Goods/Create", goodsBean)
                })

        }

        // Only `needSaveAndOrder` is set here. It is checked first in `onCommonGoodsEditResult`,
        // so a stale `isGotoDetail` from an earlier tap has no effect on this path.
        saveAndNext.setOnClickListener {
            uploadImages(onSuccess = {
                needSaveAndOrder = true
                if (verifyData()) mPresenter.saveGoods("web/goods-srv/v1/Goods/Create", goodsBean)
            })
        }
    }

    /** 京东商品数据  */
    var jdGoods: JdGoods? = null

    /**
     * When true, a successful Create opens the goods detail screen on the JXC tab instead of the
     * edit screen.
     */
    var needSaveAndOrder: Boolean = false

    @Volatile
    var isGotoDetail: Boolean = false

    /**
     * 上传图片
     * @param onSuccess 上传完成后的回调方法
     */
    private fun uploadImages(onSuccess: () -> Unit) {
        // No pictures: nothing to upload, and FileUploadUtils calls back only per uploaded file.
        if (rvGoodsImageAdapter.images.isEmpty() && rvImageTextDetailAdapter.images.isEmpty()) return onSuccess()
        // The progress total counts main and detail images together, matching the single combined
        // upload list built below.
        loadingDialog?.updateProgress(
            0,
            rvGoodsImageAdapter.images.size + rvImageTextDetailAdapter.images.size
        )
        // File paths come from the Glide cache on an IO thread, so the disk lookups stay off the
        // main thread.
        Observable.just(1).observeOn(Schedulers.io()).subscribe {
            try {
                val urlList = mutableListOf<String>()
                val filePathList = mutableListOf<String>()
                val urlToImageBeanMap = hashMapOf<Int, ImageBean>()
                val filePathToImageBeanMap = hashMapOf<Int, String>()
                // Main images take indexes 0..n-1 and detail images follow. For 3 main and 2
                // detail images, the detail images are indexes 3 and 4, and the map links each
                // index back to its `ImageBean`.
                rvGoodsImageAdapter.images.forEach { imageBean ->
                    urlList.add(imageBean.url ?: "")
                    filePathList.add(
                        GlideUtils.getCacheFilePath(
                            BaseApplication.context, imageBean.url ?: ""
                        )
                    )
                    urlToImageBeanMap[filePathList.lastIndex] = imageBean
                }

                rvImageTextDetailAdapter.images.forEach { imageBean ->
                    urlList.add(imageBean.url ?: "")
                    filePathList.add(GlideUtils.getCacheFilePath(BaseApplication.context, imageBean.url ?: ""))
                    urlToImageBeanMap[filePathList.lastIndex] = imageBean
                }

                // Uploads the cached local files rather than the remote URLs, so each image must
                // already be in the Glide cache under its `url`.
                FileUploadUtils.uploadFiles(
                    BaseApplication.context,
                    filePathList, object : FileUploadUtils.UploadListener {
                        override fun onFileUploaded(
                            path: String,
                            index: Int,
                            allCount: Int
                        ) {
                            loadingDialog?.updateProgress(index + 1, allCount)
                            filePathToImageBeanMap[index] = path
                            // Replacing the bean's URL in place is what makes `verifyData` and
                            // `startAsyTask` send uploaded paths instead of the original links.
                            urlToImageBeanMap[index]?.url = path
                            // Completion is detected by the reported index. With 5 files,
                            // `onSuccess` runs when the callback for index 4 arrives.
                            if (index + 1 == allCount) {
                                // 已经全部上传完毕的时候
                                loadingDialog?.dismissQuietly()
                                onSuccess()
                            }
                        }

                        override fun onUploadFailed(
                            index: Int, allCount: Int
                        ) {
                            // 上传失败
                            loadingDialog?.dismissQuietly()
                            // Retry restarts `uploadImages` from scratch with the same
                            // `onSuccess`. Images already uploaded now carry their new path, and
                            // that path is what gets passed to the cache lookup.
                            RedTipDialog.create(
                                context = context,
                                title = "图片采集不成功，是否重试？",
                                callBack = object : RedTipDialog.ConfirmCallback {
                                    override fun onConfirm(dailog: RedTipDialog, txt: String?) {
                                        uploadImages(onSuccess)
                                        dailog.dismiss()
                                    }

                                    override fun onCancel(dailog: RedTipDialog) {
                                        dailog.dismiss()
                                    }
                                }, isTipType = true, btnStyle = 3, confirmString = "重试"
                            ).show()
                        }
                    })
            } catch (e: Exception) {
                // Any exception while building the lists or starting the upload ends with a toast
                // only. The loading dialog is not dismissed here and `onSuccess` is not called.
                ToastUtils.showMessage("图片采集不成功")
            }
        }
    }

    override fun onCommonInterceptorHandleError(
        errMsg: String?, path: String?,
        code: Long?, e: Throwable?
    ): Boolean {
        // For this server code the user can confirm saving anyway. Resources are cleared, and the
        // same bean is resent with `forceSave = 1`.
        if (code == 110001464L) {
            // 商品名称或者货号已存在，确认添加商品
            showTipDialog(errMsg ?: "该商品的名称或货号已存在，确认继续添加该商品？") {
                goodsBean.resources = null
                mPresenter.saveGoods(path = "web/goods-srv/v1/Goods/Create",
                    goodsBean.apply {
                        // With no attrs, only the first SKU is kept. The bean built in
                        // `verifyData` holds a single SKU, so this changes nothing for that bean.
                        skus?.let {
                            if (attrs.isNullOrEmpty() && it.size > 1) {
                                val first = it[0]
                                it.clear()
                                it.add(first)
                            }
                        }
                        forceSave = 1
                    })
            }
        }
        // The base handler still runs for every code, including the one handled above.
        return super.onCommonInterceptorHandleError(errMsg, path, code, e)
    }

    /**
     * 商品创建结果处理，根据 needSaveAndOrder 和 isGotoDetail 决定后续跳转
     * @param path 请求路径
     * @param result 商品创建或编辑结果
     */
    override fun onCommonGoodsEditResult(
        path: String,
        result: GoodsEditBean
    ) {
        if (path == "web/goods-srv/v1/Goods/Create") {
            // Runs before the branch below for every successful Create. It hands the uploaded
            // image paths and detail URLs to `GoodsImageUploadService` together with the new goods
            // id and name.
            startAsyTask(
                result.goodsId.toString(),
                result.goodsName.toString(),
            )
            result.goodsId?.let {
                // Navigation only happens when the result carries a `goodsId`. The 300 ms delay
                // runs the activity start and dismiss after this callback returns.
                if (needSaveAndOrder) {
                    postDelayed(300) {
                        val intent = Intent(
                            context,
                            GoodsDetailActivity::class.java
                        ).apply {
                            putExtra(
                                "GOODSBEAN", GoodsDetailBean(
                                    goodsId = result.goodsId
                                )
                            )
                            putExtra(
                                "SELECTTAB", GoodsDetailActivity.checkJXC
                            )
                            putExtra("COMFROMLIST", false)
                            // Order-type extras are added only when the global order type is the
                            // stock type. They are derived from `AppSettings.receiptsType`.
                            if (BaseConstant.orderType == OrderType.stock.key) {
                                putExtra("orderType", HttpBusinessUtil.getOrderType(AppSettings.receiptsType))
                                putExtra("receiptsType", AppSettings.receiptsType)
                            }
                        }
                        context?.startActivity(intent)
                        dismiss()
                    }
                } else {
                    if (isGotoDetail) {
                        postDelayed(300) {
                            startActivity<GoodsCreateOrEditActivity>(
                                "GOODSBEAN" to GoodsDetailBean(
                                    goodsId = result.goodsId
                                ),
                                "GOODS_BEAN_FROM" to GoodsCreateOrEditActivity.MODE_EDIT
                            )
                            dismiss()
                        }
                    } else {
                        // With neither flag set, the form is reset and the dialog closed, and no
                        // screen is opened.
                        clearGoodsData()
                        dismiss()
                    }
                }
            }
        }
    }
    private fun showGoodsNoSpaceDialog() {
        // Both buttons close this sheet as well as the tip. The "查看使用情况" button also opens the
        // company usage screen when the cached account has a company id.
        InputTipDialog.create(
            context = activity,
            title = "您的商品数量已达到上限\n不能再上传商品",
            callBack = object : InputTipDialog.InputTipListener {
                override fun onConfirm(dailog: InputTipDialog, txt: String?) {
                    dailog.dismiss()
                    dismiss()

                }

                override fun onCancel(dailog: InputTipDialog) {
                    dailog.dismiss()
                    dismiss()
                    val id = AccountInfoCache.getAccountInfo()?.companyId
                    if (id != null) {
                        startActivity<CompanySystemUsetInfoActivity>(Pair("COMPANYINFOBEANId", id.toLong()))
                    }
                }
            },
            confirmString = "知道了", cancelString = "查看使用情况"
        ).show()
    }

    override fun onCommonAliOssSpaceRespResult(
        path: String,
        result: CommonAliOssSpaceResp
    ) {
        // Only the resource-usage path is handled. The dialog appears only when `hasGoodsSpace` is
        // false.
        if (path == "web/manager-srv/v0/company/SystemResourceUsage") {    //系统资源使用情况
            if (!result.hasGoodsSpace) {
                showGoodsNoSpaceDialog()
            }
        }
    }

    /**
     * 初始化商品图片数据
     */
    private fun bindViewAndData() {
        // Clearing leaves the list empty only until the next read, because the getter adds the
        // three placeholders back.
        mCurrentBarCodeList.run {
            clear()
        }
        goodsName ?: return
        bindData()
    }

    /**
     * 绑定商品名称、单位和商品图片
     */
    private fun bindData() {
        jdGoods?.goodsName?.let {
            goodsName.setRightText(it)
        }
        goodsUnit.setRightText("个")

        // Main images are shown only when at least one non-empty URL exists. The grid itself is
        // filled from `getResource`, which also caps the count at 9 and adds an https prefix.
        val imageList =
            jdGoods?.mainImages?.takeIf {
                it.isNullOrEmpty()
                    .not()
            }?.filter { !it.isNullOrEmpty() }
        if (imageList.isNullOrEmpty()) {
            layoutGoodsImage.setVisibleOrGone(false)
        } else {
            layoutGoodsImage.setVisibleOrGone(true)
            // `getResource` is non-null here because `imageList` has at least one non-empty URL.
            // Ids come from `Resource.id`, which `getResource` never sets.
            rvGoodsImageAdapter.images = (
                getResource()?.mapIndexed { _, resource ->
                    ImageBean(
                        resource.id,
                        resource.url,
                        FileUtils.getNameFromUrl(resource.url),
                        resource.isDefault
                    )
                } as ArrayList<ImageBean>
            )
            rvGoodsImageAdapter.notifyDataSetChanged()
        }
        bindDetail()
    }

    /**
     * 绑定图文详情图片
     */
    private fun bindDetail() {
        if (jdGoods?.detailImages.orEmpty().isNotEmpty() &&
            jdGoods?.detailImages
                ?.filter {
                    it.isNullOrEmpty()
                        .not()
                }
                .orEmpty()
                .isNotEmpty()
        ) {
            layoutImageTextDetail.setVisibleOrGone(true)
            rvImageTextDetailAdapter.images = (
                jdGoods?.detailImages
                    ?.filter { !it.isNullOrEmpty() }
                    ?.take(20)?.mapIndexed { index, url ->
                        val httpLink = if (!url.startsWith("http")) {
                            "https://$url"
                        } else {
                            url
                        }
                        ImageBean(
                            httpLink.hashCode()
                                .toLong(),
                            httpLink,
                            FileUtils.getNameFromUrl(httpLink),
                            index == 0
                        )
                    } as ArrayList<ImageBean>
            )
            rvImageTextDetailAdapter.notifyDataSetChanged()
        } else {
            layoutImageTextDetail.setVisibleOrGone(false)
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
    }

    override fun show(
        manager: FragmentManager,
        tag: String?
    ) {
        super.show(manager, tag)
    }

    /**
     * 清空商品数据
     */
    private fun clearGoodsData() {
        // Resets the name, unit, bean and price rows. Images, stock and purchase price keep their
        // values.
        this.goodsName.setRightText("")
        this.goodsUnit.setRightText("")
        this.goodsBean = GoodsEditBean()
        clearPriceLisViewData()
    }

    private fun clearPriceLisViewData() {
        (0 until mContainerPriceList.childCount).onEach {
            (mContainerPriceList.getChildAt(it) as CommonTextItemView).setRightText("0")
        }
    }

    /** 参数验证  */
    fun verifyData(): Boolean {
        // Only the name and unit are checked. Empty or null text stops the save with a toast, and
        // the bean stays as it was.
        val spec = goodsName.getRightValueText()
        if (spec.isNullOrEmpty()) {
            showFragmentToast("商品名称不能为空")
            return false
        }

        val unit = goodsUnit.getRightValueText()
        if (unit.isNullOrEmpty()) {
            showFragmentToast("商品单位不能为空")
            return false
        }
        // Every value is rebuilt from the current views, so this must run after `uploadImages` has
        // replaced the image URLs. Otherwise `resources` and `content` hold the original links.
        goodsBean.apply {
            barcodeLists = generentBarcodeLists()
            priceLists = generentPriceLists()
            units = generentUnitLists()
            goodsName = this@ImportJdGoodsDialogFragment.goodsName.getRightValueText()
            purchasePrice = this@ImportJdGoodsDialogFragment.purchasePrice.getRightValueText().formatAmount()
            resources = getResourceAfterEdit()
            skus = genetentSingeSpecSkus()
            content = getPicturesDetail()
        }
        return true
    }

    private fun startAsyTask(
        goodsId: String,
        goodsName: String,
    ) {
        // Detail URLs become `LocalMedia` paths and main images become `ImageBean`s. Both lists
        // are empty when there are no images, because the getters return null in that case.
        val selectContent = arrayListOf<LocalMedia>()
        getPicturesDetail()?.onEach {
            selectContent.add(LocalMedia().apply {
                path = it
            })
        }

        val selectList = arrayListOf<ImageBean>()
        getResourceAfterEdit()?.onEach {
            selectList.add(
                ImageBean(
                    it.id,
                    it.url,
                    FileUtils.getNameFromUrl(it.url),
                    it.isDefault
                )
            )
        }
        // The service receives an empty delete list and the current `FileUploadUtils.tokenResult`.
        // It is started only while the fragment still has an activity.
        activity?.startService<GoodsImageUploadService>(
            Pair("SELECTLIST", selectList),
            Pair(
                "SELECTCONTENTLIST", selectContent
            ),
            Pair("delete_imgs", arrayListOf<Long>()),
            Pair("GOODSID", goodsId),
            Pair("GOODSNAME", goodsName),
            Pair(
                "UploadTokenResult", FileUploadUtils.tokenResult
            )
        )

    }

    /**
     * Placeholder entries with no barcodes are skipped. With only the three default entries, the
     * result is an empty list.
     */
    private fun generentBarcodeLists(): ArrayList<BarcodeLists> {
        val list = arrayListOf<BarcodeLists>()
        mCurrentBarCodeList.forEach { barcodeList ->
            val barcodes = barcodeList.barcodes ?: return@forEach
            if (barcodes.size > 0) {
                val newBarcodeList = BarcodeLists(arrayListOf(), barcodeList.unitId, barcodeList.unitRef)
                barcodes.forEach { item ->
                    newBarcodeList.barcodes?.add(Barcode(item.barcode, item.barcodeId))
                }
                list.add(newBarcodeList)
            }
        }
        return list
    }

    /**
     * A single SKU is always built. Its inventory is the one value from `generentInventory`.
     */
    private fun genetentSingeSpecSkus() =
        arrayListOf<Sku>().apply {
            add(
                Sku(
                    inventory = Inventory(values = generentInventory())
                )
            )
        }

    private fun generentInventory(): ArrayList<Value> {
        val value = arrayListOf<Value>()
        // A null stock text becomes "0" before `formatAmount`. The value is always tied to the
        // first unit ref "$.units[0]".
        value.add(
            Value(
                amount = (inventory.getRightValueText() ?: 0).toString().formatAmount(),
                unitRef = "$.units[0]"
            )
        )
        return value
    }

    /** 获取图文详情图片地址  */
    private fun getPicturesDetail(): ArrayList<String>? {

        // Returns null rather than an empty list when the detail grid is empty, so `content` and
        // the service's content list get null and an empty list respectively.
        val images = rvImageTextDetailAdapter.images.map { it.url } as ArrayList<String>

        return if (images.size == 0) null else images
    }

    private fun getResource(): ArrayList<Resource>? {

        val images = ArrayList<Resource>()
        jdGoods?.mainImages?.let { it->
            it.filter { it.isNullOrEmpty().not() }.also {
                it.forEachIndexed { index, url ->
                    if (index<9){
                        images.add(
                            Resource(
                                url = if (url.startsWith("http")){
                                    url
                                }else{
                                    "https://$url"
                                },
                                isDefault = index == 0
                            )
                        )
                    }

                }
            }
        }

        return if (images.size == 0) null else images
    }

    /**
     * Order follows the main grid after any deletions. The first remaining image becomes the
     * default, and an empty grid gives null.
     */
    private fun getResourceAfterEdit(): ArrayList<Resource>? {

        val images = ArrayList<Resource>()
        rvGoodsImageAdapter.images.forEachIndexed { index, imageBean ->
            images.add(
                Resource(
                    url = imageBean.url, isDefault = index == 0
                )
            )
        }

        return if (images.size == 0) null else images
    }

    /**
     * Builds exactly one unit, named from the unit field, which `bindData` fills with "个".
     */
    private fun generentUnitLists(): List<GoodsUnit> {
        return arrayListOf(
            GoodsUnit(
                null, true, unitName = goodsUnit.getRightValueText()
            )
        )
    }

    private fun generentPriceLists(): ArrayList<PriceLists> {
        val plists = arrayListOf<PriceLists>()
        // All rows go into one `PriceLists` under the unit-zero path, so every price belongs to
        // the base unit.
        val unitRef = BaseUnitTabLayout.getPathUnitZero()
        plists.add(
            PriceLists(
                prices = arrayListOf(
                ), unitRef = unitRef
            )
        )
        (0 until mContainerPriceList.childCount).onEach {
            (mContainerPriceList.getChildAt(it) as CommonTextItemView).let { view ->
                val value = (view.getRightValueText() ?: "0")
                // The cast relies on `updatePricrListView` having stored a `PriceTypeBean` on
                // every row, and an empty row text is sent through `formatAmount` as given.
                val itemBean =
                    view.getItemBean()?.data as PriceTypeBean
                plists.last()
                    .prices?.add(
                        Price(
                            price = value.formatAmount(), priceTypeId = itemBean.priceTypeId
                        )
                    )
            }

        }
        return plists
    }

    /**
     * 显示确认对话框
     * @param tip 提示信息
     * @param method 确认回调
     */
    private fun showTipDialog(tip: String, method: () -> Unit) {
        // The tip dialog closes after `method` runs. Cancel only closes it, so no request is sent.
        RedTipDialog.create(
            context = context,
            title = tip.toString(),
            callBack = object : RedTipDialog.ConfirmCallback {
                override fun onConfirm(dailog: RedTipDialog, txt: String?) {
                    method.invoke()
                    dailog.dismiss()
                }

                override fun onCancel(dailog: RedTipDialog) {
                    dailog.dismiss()
                }
            },
            isTipType = true,
        ).show()
    }
}
