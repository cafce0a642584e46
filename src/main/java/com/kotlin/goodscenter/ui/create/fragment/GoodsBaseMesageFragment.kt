/*
 * Edits the base information of one goods item when it is added, edited or copied. The host calls
 * setGoodsWithLaunchType with a GoodsAddBean and a mode. When the presenter delivers GoodsConfig,
 * commonGetGoodsConfig and applyGoodsConfig fill the price and unit tabs, images, name,
 * categories, attributes, barcodes, custom fields and stock inputs. Rows start child activities
 * under request codes, and onActivityResult writes their answers back into goodsAddBean and the
 * views. Attribute changes rebuild SKUs on Dispatchers.IO. Before saving, checkData copies the
 * form into goodsAddBean.goodsEditBean, which shares state with the static
 * BaseUnitTabLayout.goodsUnitList and with mCurrentBarCodeList.
 */
package com.kotlin.goodscenter.ui.create.fragment

import app.goods.edit.SkuGenerator
import app.goods.edit.SkuMatcher
import androidx.core.view.isVisible
import java.io.Serializable
import android.os.Bundle
import com.kotlin.base.data.protocol.authorization.AuthorizationElements
import com.kotlin.base.data.protocol.goods.GoodsUnitGroupInfo
import com.kotlin.base.data.protocol.goods.ImageBean
import com.kotlin.base.data.protocol.goods.PriceTypeBean
import com.kotlin.base.data.protocol.goods.StockBean
import com.kotlin.base.data.protocol.goods.edit.BarcodeLists
import com.kotlin.base.data.protocol.remark.RemarkHistoryBeanList
import com.kotlin.base.data.protocol.upload.CommonAliOssSpaceResp
import com.kotlin.base.widgets.keyboard.SecurityKeyboard
import com.kotlin.goodscenter.R
import com.kotlin.goodscenter.adapter.GoodsImagesAdapter
import com.kotlin.goodscenter.data.protocol.GoodsAddBean
import com.kotlin.goodscenter.data.protocol.GoodsCategory
import com.kotlin.goodscenter.injection.component.GoodsActivityComponent
import com.kotlin.goodscenter.ui.base.BaseGoodsMvpFragment
import com.kotlin.goodscenter.ui.create.activity.GoodsCreateOrEditActivity
import com.luck.picture.lib.entity.LocalMedia
import razerdp.widget.QuickPopup
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.kotlin.base.data.bus.GoodsUnitEvent
import com.kotlin.base.data.protocol.authorization.AuthorizationPages
import com.kotlin.base.data.protocol.goods.edit.Attr
import com.kotlin.base.rx.bus.Bus
import com.kotlin.base.rx.bus.addToBus
import com.kotlin.base.widgets.ScrollInterceptScrollView
import com.kotlin.base.widgets.bubbleview.BubbleRelativeLayout
import com.kotlin.base.widgets.itemview.CommonTextItemView
import com.kotlin.business.ui.photobrower.PhotoBrowserActivity
import com.kotlin.goodscenter.data.protocol.AttrBean
import com.kotlin.goodscenter.data.protocol.AttrBeanInfo
import com.kotlin.goodscenter.data.protocol.AttrOption
import com.kotlin.goodscenter.data.protocol.event.GoodsSkuOnSaleChangeEvent
import com.kotlin.goodscenter.ui.create.attrs.GoodsAttrSelectActivity
import com.kotlin.goodscenter.weiget.unit.GoodsSingleAttrSkuInputItemView
import com.kotlin.goodscenter.weiget.unit.UnitEditTabLayout
import com.yanzhenjie.recyclerview.SwipeRecyclerView
import com.yanzhenjie.recyclerview.touch.OnItemMoveListener
import com.yanzhenjie.recyclerview.touch.OnItemStateChangedListener
import java.util.Collections
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.jetbrains.anko.internals.AnkoInternals
import androidx.recyclerview.widget.LinearLayoutManager
import com.kotlin.base.adapter.FullyGridLayoutManager
import com.kotlin.base.data.protocol.goods.CheckGoodsOrderStateReq
import com.kotlin.base.data.protocol.goods.edit.Category
import com.kotlin.base.data.protocol.goods.edit.GoodsUnit
import com.kotlin.base.data.protocol.goods.edit.Resource
import com.kotlin.base.data.protocol.goods.edit.Sku
import com.kotlin.base.data.protocol.goods.edit.copyDeep
import com.kotlin.base.ext.setVisibleOrGone
import com.kotlin.base.ext.doubleToPlainString
import com.kotlin.base.utils.AppPrefsUtils
import com.kotlin.base.utils.FileUtils
import com.kotlin.base.utils.MediaPathHelper
import com.kotlin.base.widgets.RedTipDialog
import com.kotlin.business.ui.HwScanQRCodeActivity
import com.kotlin.business.utils.FileNameUtils
import com.kotlin.goodscenter.ui.create.category.select.SelectCategoryActivity
import com.kotlin.goodscenter.ui.create.inventory.GoodsInventoryInputActivity
import com.kotlin.goodscenter.ui.create.qrcode.GoodsScanQRListActivity
import com.kotlin.goodscenter.weiget.unit.BaseUnitTabLayout
import java.util.ArrayList
import java.util.concurrent.CopyOnWriteArrayList
import android.text.InputFilter
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.ViewGroup
import com.kotlin.base.data.protocol.goods.edit.Option
import com.kotlin.base.utils.ListUtils
import com.kotlin.base.data.protocol.remark.GoodsCostInventoryRemark
import com.kotlin.base.data.protocol.setting.CustomFieidListInfo
import com.kotlin.base.data.protocol.goods.CustomField
import com.kotlin.base.data.protocol.setting.CustomFieldType
import com.kotlin.base.ext.subscribeWithLifecycleBinding
import com.kotlin.base.rx.SimpleObserver
import com.kotlin.base.utils.ErrorUtils
import com.kotlin.goodscenter.ui.create.activity.CustomFieldSelectActivity
import com.kotlin.altaria.data.protocol.goods.GoodsConfig
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import org.jetbrains.anko.intentFor
import android.text.Editable
import android.text.TextWatcher
import com.kotlin.base.data.bus.GlobalEventType
import com.kotlin.base.data.bus.GlobalTipEvent
import com.kotlin.base.data.protocol.SimpleListItem
import com.kotlin.base.data.protocol.goods.GoodsUnitGroup
import com.kotlin.base.data.protocol.goods.edit.Barcode
import com.kotlin.base.widgets.InputTipDialog
import com.kotlin.business.ui.weiget.BaseBottomSelectDialogFragment
import com.kotlin.business.utils.AccountInfoCache
import com.kotlin.usercenter.ui.company.CompanySystemUsetInfoActivity
import java.util.HashMap
import androidx.core.content.ContextCompat
import com.kotlin.base.data.protocol.goods.detail.SkuBean
import com.kotlin.base.data.protocol.upload.CommonAliOssSpaceReq
import com.kotlin.base.utils.ToastUtils
import com.kotlin.goodscenter.data.protocol.UpdateGoodsAttrSortRequest
import com.kotlin.base.data.protocol.goods.edit.Value
import com.kotlin.base.ext.setDrawableResources
import com.kotlin.base.ext.showFragmentToast
import com.kotlin.base.manager.AmountLimitManager
import com.kotlin.base.manager.PriceTypeManager
import com.kotlin.base.utils.pictureselector.ImageEngineFactory
import com.kotlin.base.utils.pictureselector.withPermissionListeners
import com.kotlin.base.widgets.keyboard.DisplayUtils
import com.kotlin.business.utils.setEditNumberFilter
import com.kotlin.goodscenter.ui.create.category.select.BaseCategorySelectActivity
import com.kotlin.goodscenter.ui.create.qrcode.GoodsQRCodeInputActivity
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.config.SelectMimeType
import com.luck.picture.lib.config.SelectModeConfig
import org.jetbrains.anko.support.v4.startActivityForResult
import com.kotlin.base.data.protocol.goods.edit.Price
import com.kotlin.base.data.protocol.goods.edit.PriceLists
import com.kotlin.base.widgets.keyboard.KeyboardConfig
import com.kotlin.base.widgets.keyboard.KeyboardType
import com.kotlin.business.utils.formatDouble
import com.kotlin.business.utils.formatAmount
import android.app.Activity
import android.content.Intent
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.NumberKeyListener
import android.view.inputmethod.EditorInfo
import com.kotlin.base.data.protocol.goods.GoodsListBatchResp
import com.kotlin.base.utils.JsonUtils
import com.luck.picture.lib.config.PictureConfig

/**
 * Description :商品基本信息编辑
 *
 */
/**
 * 商品信息管理
 */
class GoodsBaseMesageFragment : BaseGoodsMvpFragment() {
    /**
     * The companion fields are static, so every instance of this fragment in the process shares
     * them.
     */
    companion object {

        var sharedFlag: Boolean = false
    

        private var isShowBubble: Boolean = false


        /**
         * Set to true the first time showUnitBubble shows the unit bubble. Because it is static,
         * it stays set for later instances in the same process, so it works with the
         * "Bubble_Goods_Unit" preference to keep the bubble from showing again.
         */
        private var bubbleShown: Boolean = false
    

        var staticFlag: Boolean = false
    
        fun get(): Boolean {
            return isShowBubble
        }
        fun set(isFlag: Boolean) {
            isShowBubble = isFlag
        }
    


        fun checkFlag(): Boolean {
            return staticFlag
        }
        fun setEnabled(isEnable: Boolean) {
            staticFlag = isEnable
        }
    }

    /**
     * Compared with GoodsCreateOrEditActivity.MODE_ADD, MODE_EDIT and MODE_COPY. It starts at 0
     * and is set by setGoodsWithLaunchType or setCurrentMode. Most branches that choose which
     * views show, and how the save data is built, read it.
     */
    private var currentMode: Int = 0

    @Volatile
    private var goodsAddBean : GoodsAddBean? = null

    private var category: GoodsCategory? = null

    private var categoryList: List<GoodsCategory>? = null

    /**
     * hasDefaultStock reads this list. setStockList or updateStockList must run before
     * updateStockItemViews or commonGetGoodsConfig, or the lateinit access throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var stockList : List<StockBean>

    private var priceTypeList: List<PriceTypeBean>? = null

    private var popupWindow: QuickPopup? = null

    private var securityKeyboard: SecurityKeyboard? = null

    private var goodsCode : String? = null

    private var goodsUnitGroupInfo: GoodsUnitGroupInfo? = null

    private var draftId : Long? = null

    private var authorizationElements: AuthorizationElements ? = null

    /**
     * The category picker reuses this code through categoryRequest, so its result is handled in
     * the albumRequest branch of onActivityResult.
     */
    private val albumRequest : Int = 301

    /**
     * Used as the request code of the attribute selection screen. Its result carries
     * "SELECTCATTRBEAN" and goes to handleAttrBeanResult.
     */
    private val cropRequest : Int = 302

    private val previewRequest : Int = 303

    private val pickRequest : Int = 304

    /**
     * Used as the request code of GoodsInventoryInputActivity. Its result carries the attribute
     * bean as JSON under "SELECTCATTRBEANJSON".
     */
    private val cancelRequest : Int = 305

    private var ossSpaceResp : CommonAliOssSpaceResp ? =  null

    private var imageBeanList : ArrayList<ImageBean> = arrayListOf()

    /**
     * Collects the ids of uploaded images the user removed (removeImages adds them through
     * getSelectedIds). clearFormState and handleCopyGoodsBean clear it.
     */
    private var idList : ArrayList<Long> = arrayListOf()

    private var imagesAdapter : GoodsImagesAdapter? = null

    /**
     * Local media picked but not uploaded yet. buildImageBeans appends them after the goods'
     * existing resources. openImagePicker passes them back to the picker so earlier picks show as
     * selected.
     */
    private var selectedMedia: ArrayList<LocalMedia> = arrayListOf()

    private val goodsQrInputRequest: Int = 200

    private val barcodeListRequestCode: Int = 102

    private val scanQrRequest : Int = 101

    private var temporary: Boolean = false

    /**
     * Backing store for mCurrentBarCodeList. When it is non-null and empty, getMCurrentBarCodeList
     * fills it with three empty unit groups. When it is set to null, that getter returns null and
     * adds nothing.
     */
    private var barCodeList: ArrayList<BarcodeLists>? = arrayListOf()

    private fun requestUnitHistory() {
        mPresenter.loadGoodsUnitGroup("web/goods-srv/v1/General/UnitHistory")
    }

    private fun isCreateMode(): Boolean = currentMode == GoodsCreateOrEditActivity.MODE_ADD

    private fun isEditMode(): Boolean = currentMode == GoodsCreateOrEditActivity.MODE_EDIT

    private fun isCopyMode(): Boolean = currentMode == GoodsCreateOrEditActivity.MODE_COPY

    /**
     * Needs goodsAddBean and its goodsDetailBean to be set. Otherwise the !! throws
     * NullPointerException.
     */
    private fun isMultiSpec(): Boolean {
        return goodsAddBean?.goodsDetailBean?.isMulitSpc()!!
    }

    /**
     * Set from GoodsConfig.enableMultiUnit through setLoaded and passed to initUnitTabLayout as
     * its multi flag. While it is false, filterGoodsUnits keeps only the first unit.
     */
    private var filterUnitsEnabled: Boolean = false

    private var itemRetailPrice: CommonTextItemView?= null

    private lateinit var unitLayout: RelativeLayout

    // 气泡布局
    private lateinit var mBubblePopupWindow: BubbleRelativeLayout

    private var bubblePopup: QuickPopup? = null

    private lateinit var bubbleClose: TextView

    private lateinit var bubbleTitle: TextView

    private lateinit var tabPriceTabLayout: UnitEditTabLayout

    private lateinit var layoutMoreInfo: LinearLayout

    private lateinit var itemCheckInRule: CommonTextItemView

    private lateinit var itemCategory: CommonTextItemView

    private lateinit var itemAttrGroup: CommonTextItemView

    private lateinit var itemUnitGroup: CommonTextItemView

    private lateinit var itemBarCode: CommonTextItemView

    private lateinit var swipeRecyclerView: SwipeRecyclerView

    private lateinit var scrollInterceptScrollView: ScrollInterceptScrollView

    private lateinit var tvLength: TextView

    private lateinit var goodsRemarkEdit: EditText

    private lateinit var itemRemarkLog: CommonTextItemView

    private lateinit var mUnitInputItemView: GoodsSingleAttrSkuInputItemView

    private lateinit var itemMultiSpec: CommonTextItemView

    private var mAdapter: GoodsImagesAdapter?= null

    private var mSelectorMedia: ArrayList<LocalMedia> = ArrayList()

    //保存商品图片id,用于删除时传参
    private var ids: ArrayList<Long> = ArrayList()

    //选择的图片
    private var imageList: ArrayList<ImageBean> = ArrayList()

    private var maxSelectNum = 9//可选图片数

    private val albumReq = 100

    private val cropReq = 200

    private val updateBarcodeReq = 300

    private val scanBarcodeReq = 400

    private val barcodeListReq = 500

    private val previewImageReq = 600

    private val openAlbumReq = 700

    private val cameraReq = 800

    private var currentState: Int = GoodsCreateOrEditActivity.MODE_ADD

    //商品类目
    private var goodsCategory: GoodsCategory? = GoodsCategory()

    //条形码列表
    private var bcList: ArrayList<BarcodeLists>? = ArrayList()

    private val mainHandler: Handler = Handler(Looper.getMainLooper())

    /**
     * While an image is dragged, its background alpha drops to (255 * 0.6).toInt() = 153.
     * Returning to idle restores 255. The add-picture cell is never dimmed by a drag.
     */
    private val itemStateChangedListener: OnItemStateChangedListener = object : OnItemStateChangedListener {

        override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
            if (actionState == OnItemStateChangedListener.ACTION_STATE_DRAG) {
                imagesAdapter?.let {
                    // A missing holder counts as position 0 for the add-cell check.
                    if (it.isAddPosition(viewHolder?.layoutPosition ?: 0)) {
                        return
                    }
                    viewHolder?.itemView?.getBackground()?.alpha = (255.0f * 0.6f).toInt()
                }
            } else if (actionState == OnItemStateChangedListener.ACTION_STATE_IDLE) {
                viewHolder?.itemView?.getBackground()?.alpha = 255
            }
        }
    }

    /**
     * Moves that start or end on the add-picture cell are refused, so that cell keeps its place.
     * Any other move swaps the entries in imageList with ListUtils.moveItem and tells the adapter.
     */
    private val itemMoveListener = object : OnItemMoveListener {

        override fun onItemMove(srcViewHolder: RecyclerView.ViewHolder?, targetViewHolder: RecyclerView.ViewHolder?): Boolean {
            if (imagesAdapter?.isAddPosition(targetViewHolder?.layoutPosition ?: 0) == true || imagesAdapter?.isAddPosition(srcViewHolder?.layoutPosition ?: 0) == true) {
                return false
            }
            // Adapter positions index into imageList, while the add-cell checks above use layout
            // positions.
            val fromPos = srcViewHolder?.adapterPosition ?: 0
            val toPos = targetViewHolder?.adapterPosition ?: 0
            ListUtils.moveItem(imageList, fromPos, toPos)
            imagesAdapter?.notifyItemMoved(fromPos, toPos)
            return true
        }

        override fun onItemDismiss(viewHolder: RecyclerView.ViewHolder?) {
            imagesAdapter?.let {
                if (it.isAddPosition(viewHolder?.layoutPosition ?: 0)) {
                    viewHolder?.itemView?.getBackground()?.alpha = (255.0f * 0.6f).toInt()
                }
            }
        }
    }

    /**
     * Posted by scheduleDelayed through delayedTask. onDestroy and onDestroyView remove it so it
     * cannot run after the view is gone.
     */
    private var hideBubbleRunnable: Runnable = Runnable {
        bubbleLayout.setVisibleOrGone(false)
    }

    /**
     * Upper bound on the images of one goods. For example, 9 minus 4 kept resources leaves 5 picks
     * (see getRemainingResourceCount).
     */
    private var maxImageCount: Int = 9

    /**
     * Shares the value 301 with albumRequest, so the category result is read in the albumRequest
     * branch of onActivityResult.
     */
    private val categoryRequest: Int = albumRequest

    private lateinit var categoryItem: CommonTextItemView

    private lateinit var attrItem: CommonTextItemView

    private lateinit var recyclerView: SwipeRecyclerView

    private lateinit var bubbleLayout: BubbleRelativeLayout

    /**
     * The attribute row is handled as follows. Outside edit mode, or for goods that are already
     * multi-spec, the selector opens at once; short-circuiting means isMultiSpec is only evaluated
     * in edit mode. For single-spec goods being edited, the server is first asked whether the
     * goods is used in orders. onCommonGoodsListBatchRespResult handles the answer, and a failed
     * request also opens the selector through onCommonInterceptorHandleError.
     */
    private val onConfirmClick: View.() -> Unit = {
        if (!isEditMode() || isMultiSpec()) {
            startAttrSelectActivity()
        } else {
            // goodsId!! requires goodsDetailBean and its goodsId to be set.
            mPresenter.checkGoodsOrderState("web/goods-srv/v1/Goods/CheckGoodsOrderState", CheckGoodsOrderStateReq(mutableListOf(goodsAddBean?.goodsDetailBean?.goodsId!!)), true)
        }
    }

    /**
     * Passes the ids of the categories chosen so far so the picker can preselect them. The answer
     * is read under categoryRequest.
     */
    private val onCategoryClick: View.() -> Unit = {
        this@GoodsBaseMesageFragment.startActivityForResult(AnkoInternals.createIntent(requireActivity(), SelectCategoryActivity::class.java, arrayOf("selectedCategoryIds" to getCategoryIdSet())), categoryRequest)
    }

    /**
     * The scanner's "ScanQRCode" result goes to handleScanCode, which rejects duplicates before
     * opening the barcode input screen.
     */
    private val onScanClick: View.() -> Unit = {
        this@GoodsBaseMesageFragment.startActivityForResult(AnkoInternals.createIntent(requireActivity(), HwScanQRCodeActivity::class.java, arrayOf<Pair<String, Any?>>()), scanQrRequest)
    }

    /**
     * getMCurrentBarCodeList may create the three empty groups here. The list returned under
     * "BARCODELISTS" replaces mCurrentBarCodeList.
     */
    private val onBarcodeListClick: View.() -> Unit = {
        this@GoodsBaseMesageFragment.startActivityForResult(AnkoInternals.createIntent(requireActivity(), GoodsScanQRListActivity::class.java, arrayOf("BARCODELISTS" to getMCurrentBarCodeList())), barcodeListRequestCode)
    }

    /**
     * Hands the selected attributes and the detail bean to the inventory screen. Its JSON answer
     * replaces goodsAttrBean and the edit skus.
     */
    private val onInventoryClick: View.() -> Unit = {
        this@GoodsBaseMesageFragment.startActivityForResult(AnkoInternals.createIntent(requireActivity(), GoodsInventoryInputActivity::class.java, arrayOf("SELECTCATTRBEAN" to goodsAddBean?.goodsAttrBean, "GOODSBEAN" to goodsAddBean?.goodsDetailBean)), cancelRequest)
    }

    private var purchasePriceItem: CommonTextItemView? = null

    private lateinit var customFeilds: LinearLayout

    private lateinit var Attr: CommonTextItemView

    private lateinit var item_goods_name: CommonTextItemView

    private lateinit var mScrollView: ScrollInterceptScrollView

    private lateinit var mTabPriceTabLayout: UnitEditTabLayout

    private lateinit var editRemark: EditText

    private lateinit var item_scan: CommonTextItemView

    private lateinit var enableCustomNumber: CommonTextItemView

    private lateinit var cateGoryItem: CommonTextItemView

    /**
     * Handler() binds to the looper of the thread that constructs the fragment. scheduleDelayed
     * and the destroy callbacks use it for the bubble hide task.
     */
    private val uiHandler = Handler()

    /**
     * The single task that scheduleDelayed posts and cancels, so at most one pending hide exists
     * at a time.
     */
    private var delayedTask: Runnable = hideBubbleRunnable

    private lateinit var bubbleCloseView: TextView

    private lateinit var customFieldsLayout: LinearLayout

    private lateinit var barcodeItem: CommonTextItemView

    private lateinit var goodsNameItem: CommonTextItemView

    private lateinit var lengthView: TextView

    /**
     * A null attribute bean, a null map and an empty map all count as nothing selected.
     * noSelectedAttrs below is its exact negation.
     */
    private fun hasSelectedAttrs(): Boolean =
        !goodsAddBean?.goodsAttrBean?.selectAttrs.isNullOrEmpty()

    private fun noSelectedAttrs(): Boolean =
        goodsAddBean?.goodsAttrBean?.selectAttrs.isNullOrEmpty()

    /**
     * Runs when the storage-space request fails. It enables both price inputs only when the
     * account has the cost element, and disables them otherwise. It looks the views up on each
     * call, so requireView throws if the view is not created yet.
     */
    private fun checkAuthorization() {
        val edtOriginePrice = requireView().findViewById<EditText>(R.id.edtOriginePrice)
        val edtImportPriceValue = requireView().findViewById<EditText>(R.id.edtImportPriceValue)
        checkSold {
            if (!it) {
                edtOriginePrice.isEnabled = false
                edtImportPriceValue.isEnabled = false
            } else {
                edtOriginePrice.isEnabled = true
                edtImportPriceValue.isEnabled = true
                // Sets imeOptions to 0, the unspecified IME action.
                edtImportPriceValue.setSupportActions(0)
            }
        }
    }

    /** Hands the caller whether this account may see and change the goods' cost. */
    private fun checkSold(block: (Boolean) -> Unit) =
        block(hasAuthorization(authorizationElements, AuthorizationPages.EditGoodsPage.Elements.cost))

    private fun EditText.setSupportActions(actions: Int) {
        imeOptions = actions
    }

    private fun dismissPopup() {
        popupWindow?.dismiss()
    }

    override fun getLayoutId(): Int = R.layout.fragment_goods_base_message

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
    }

    /**
     * A null component leaves this fragment uninjected, so mPresenter must not be used in that
     * case.
     */
    override fun setComponent(mComponent: GoodsActivityComponent?) {
        mComponent?.injectGoodsBaseMessageFragment(this)
    }

    override fun onCommonRemarkHistoryListResult(
        path: String,
        result: RemarkHistoryBeanList
    ) {
    }

    fun getPopupWindow() = popupWindow

    fun setPopupWindow(popup: QuickPopup?) {
        popupWindow = popup
    }

    fun getSecurityKeyboard() = securityKeyboard

    fun setSecurityKeyboard(keyboard: SecurityKeyboard?) {
        securityKeyboard = keyboard
    }

    /**
     * Reports filterUnitsEnabled, the multi-unit switch taken from GoodsConfig, not whether
     * anything has loaded.
     */
    fun isLoaded() = filterUnitsEnabled

    fun setLoaded(loaded: Boolean) {
        filterUnitsEnabled = loaded
    }

    fun setSelectedIds(result : ArrayList<Long>) {
        idList = result
    }

    fun getSelectedIds() : ArrayList<Long> = idList

    fun getSelectedMedia() : ArrayList<LocalMedia> = selectedMedia

    fun setSelectedMedia(media: ArrayList<LocalMedia>) {
        selectedMedia = media
    }

    fun setImageBeanList(list: ArrayList<ImageBean>) {
        imageBeanList = list
    }

    // Images currently shown by the adapter, or an empty list when there is none
    fun getAdapterImages() : ArrayList<ImageBean> = imagesAdapter?.images ?: ArrayList()

    fun getAlbumRequest() : Int = albumRequest

    fun getCropRequest() : Int = cropRequest

    fun getPreviewRequest() : Int  = previewRequest

    fun getCancelRequest() : Int = cancelRequest

    fun getDraftId() : Long? = draftId

    fun setDraftId(id: Long?) {
        draftId = id
    }

    fun getSCANQRCODEACTIVITY() : Int = scanQrRequest

    fun getSCANQRLISTACTIVITY() : Int  = barcodeListRequestCode

    fun getGOODSQRCODEINPUTACTIVITY() : Int  = goodsQrInputRequest

    fun getAuthorizationElements() = authorizationElements

    fun setAuthorizationElements(elements: AuthorizationElements?) {
        authorizationElements = elements
    }

    fun getPickRequestCode() : Int = pickRequest

    fun isTemporary() =  temporary

    fun setTemporary(value: Boolean) {
        temporary = value
    }

    fun getGoodsCode() = goodsCode

    fun setGoodsCode(code: String?) {
        goodsCode = code
    }

    fun getCurrentMode() : Int = currentMode

    fun setCurrentMode(mode: Int) {
        currentMode = mode
    }

    fun getCategory() = category

    fun setCategory(value: GoodsCategory?) {
        category = value
    }

    fun getCategoryList() = categoryList

    fun setCategoryList(list: List<GoodsCategory>?) {
        categoryList = list
    }

    fun getGoodsUnitGroupInfo() = goodsUnitGroupInfo

    fun setGoodsUnitGroupInfo(info: GoodsUnitGroupInfo?) {
        goodsUnitGroupInfo = info
    }

    fun getPriceTypeList() = priceTypeList

    fun setPriceTypeList(list: List<PriceTypeBean>?) {
        priceTypeList = list
    }

    fun getOssSpaceResp() = ossSpaceResp

    fun setOssSpaceResp(resp: CommonAliOssSpaceResp?) {
        ossSpaceResp = resp
    }

    /**
     * Passing null makes getMCurrentBarCodeList return null from then on. showBarListText then
     * shows an empty "条码" label.
     */
    fun setMCurrentBarCodeList(list: ArrayList<BarcodeLists>?) {
        barCodeList = list
    }

    /**
     * Throws if setStockList or updateStockList has not been called yet.
     */
    fun getStockList() : List<StockBean> = stockList

    fun setStockList(list: List<StockBean>) {
        stockList = list
    }

    fun updateStockList(stockList: List<StockBean>) {
        this.stockList = stockList
    }

    fun getGoodsAddBean() = goodsAddBean

    fun setGoodsAddBean(bean: GoodsAddBean?) {
        goodsAddBean = bean
    }

    override fun isOpenAsyncLoadLayout(): Boolean {
        return true
    }


    /**
     * Skipped for temporary instances. Both subscriptions are tied to this fragment with addToBus,
     * and onDestroyView and onDestroy remove them. A unit change re-evaluates which stock row
     * shows.
     */
    private fun regisiterBus() {
        if (temporary) {
            return
        }
        Bus.observe<GoodsUnitEvent>()
            .subscribe { event ->
                updateStockItemViews()
            }
            .addToBus(this)
        // Sale-status changes are applied only to single-spec goods (no selected attributes) whose
        // goodsId matches the goods on screen.
        Bus.observe<GoodsSkuOnSaleChangeEvent>()
            .subscribe { event ->
                run {
                    // 只处理当前商品的上下架变更
                    if (noSelectedAttrs() && event.goodsId == getGoodsAddBean()?.goodsDetailBean?.goodsId) {
                        // The work runs on Dispatchers.IO inside a Main-dispatched launch of the
                        // fragment's scope. handleSkuOnSaleChange only updates beans and touches
                        // no view.
                        launch(Dispatchers.Main) {
                            withContext(Dispatchers.IO) {
                                handleSkuOnSaleChange(event)
                            }
                        }
                    }
                }
            }
            .addToBus(this)
    }

    // 将商品已有的规格转换为全部选中的规格信息
    private fun buildAttrBeanInfo(it: List<Attr>): AttrBeanInfo {
        // Every attribute and option is marked selected. LinkedHashMap keeps attribute and option
        // order. For example, Color with Red and Blue becomes one AttrBean with select = true,
        // optionsCount 2 and both options selected. Attributes without options are skipped. attrId
        // and optionId must be non-null, and a repeated id overwrites the earlier entry.
        val attrBeanInfo = AttrBeanInfo(selectAttrs = LinkedHashMap())
        for (attr in it) {
            val options = attr.options ?: continue
            val attrBean = AttrBean(
                attrId = attr.attrId,
                attrName = attr.attrName,
                selectOptions = LinkedHashMap(),
                optionsCount = attr.options?.size,
                select = true
            )
            attrBeanInfo.selectAttrs?.put(attrBean.attrId!!, attrBean)
            for (option in options) {
                val attrOption = AttrOption(option.optionId, option.value, true)
                attrBean.selectOptions?.put(option.optionId!!, attrOption)
            }
        }
        return attrBeanInfo
    }

    /**
     * Sends the current selection, the edit flag and the goods id. The result returns under
     * cropRequest with "SELECTCATTRBEAN".
     */
    private fun startAttrSelectActivity() {
        startActivityForResult(
            AnkoInternals.createIntent(
                requireActivity(),
                GoodsAttrSelectActivity::class.java,
                arrayOf<Pair<String, Any?>>(
                    "SELECTCATTRBEAN" to goodsAddBean?.goodsAttrBean,
                    "is_edit_goods" to isEditMode(),
                    "GOODSID" to goodsAddBean?.goodsEditBean?.goodsId
                )
            ),
            cropRequest
        )
    }

    /**
     * The browser gets imageList and the tapped position. It answers under previewRequest with the
     * remaining images ("img_data") and the removed ones ("delete_img").
     */
    private fun openPhotoBrowser(position: Int) {
        startActivityForResult(
            AnkoInternals.createIntent(
                requireActivity(),
                PhotoBrowserActivity::class.java,
                arrayOf<Pair<String, Any?>>("position" to position, "data" to imageList)
            ),
            previewRequest
        )
    }

    // 根据状态和库存权限切换单规格/多规格库存项
    private fun updateStockItemViews() {
        // Both items need stock permission and a default stock. The chosen attributes decide which
        // one, so at most one shows: none, the single-spec count input; some, the multi-spec stock
        // row of their skus. In edit mode, both are hidden.
        if (!isEditMode()) {
            mUnitInputItemView.setVisibleOrGone(
                noSelectedAttrs() && hasAuthorization(authorizationElements, AuthorizationPages.EditGoodsPage.Elements.stock) && hasDefaultStock()
            )
            itemMultiSpec.setVisibleOrGone(
                hasSelectedAttrs() && hasAuthorization(authorizationElements, AuthorizationPages.EditGoodsPage.Elements.stock) && hasDefaultStock()
            )
            // updateView runs only for a shown row, so a hidden row is not refreshed.
            if (mUnitInputItemView.visibility == View.VISIBLE) {
                mUnitInputItemView.updateView()
            }
        } else {
            mUnitInputItemView.visibility = View.GONE
            itemMultiSpec.visibility = View.GONE
        }
    }

    private suspend fun onAttrBeanInfoChanged(newAttrBeanInfo: AttrBeanInfo) {
        // In edit mode, the selected sku list and the edit skus are emptied before
        // initMultiSpecSkusListOnCreate runs. That method returns early when selectSkuList already
        // has entries, so without the emptying the new selection would keep the old skus.
        if (isEditMode()) {
            getGoodsAddBean()?.goodsAttrBean = newAttrBeanInfo
            getGoodsAddBean()?.goodsAttrBean?.selectSkuList = ArrayList()
            getGoodsAddBean()?.goodsEditBean?.skus = ArrayList()
            initMultiSpecSkusListOnCreate(newAttrBeanInfo)
            return
        }
        // Outside edit mode, skus are generated for a first selection or a changed one; the same
        // selection chosen again keeps the skus it made.
        if (noSelectedAttrs() || getGoodsAddBean()?.goodsAttrBean?.selectAttrs != newAttrBeanInfo.selectAttrs) {
            generenttMultiSkuListData(newAttrBeanInfo)
        }
    }

    // 删除图片：记录已上传图片id，移除本地选择，并标记原商品资源为删除
    private fun removeImages(delete_imgs: ArrayList<ImageBean>) {
        // For each removed image, its uploaded id is recorded for deletion. A local pick is
        // dropped from selectedMedia by matching path. A remote image flags the matching original
        // resource isDelete so that buildImageBeans and getRemainingResourceCount leave it out.
        for (bean in delete_imgs) {
            bean.id?.let {
                getSelectedIds().add(it)
            }
            if (bean.local != null) {
                for (media in getSelectedMedia()) {
                    if (bean.local!!.path == media.path) {
                        getSelectedMedia().remove(media)
                        // Stopping after the first removal keeps the for-each iterator from
                        // failing with ConcurrentModificationException on the next step.
                        break
                    }
                }
            }
            if (bean.url != null) {
                // An image whose url matches no original resource is skipped by continue.
                val resource = getGoodsAddBean()?.originGoodsBean?.resources?.find { bean.url == it.url } ?: continue
                resource.isDelete = true
            }
        }
        mAdapter?.images = imageList
    }

    // Without any selected attribute option, the SKUs fall back to copies of the original ones without inventory info.
    private fun restoreSkus() {
        // Multi-spec goods keep their skus untouched.
        if (isMultiSpec()) {
            return
        }
        val selectAttrs = goodsAddBean?.goodsAttrBean?.selectAttrs
        // Collects the selected options of all attributes into one list. The originals are
        // restored only when that list is null or empty, for example when the attributes selected
        // have no options.
        val selectOptionsList = if (goodsAddBean != null && selectAttrs != null) {
            val result = ArrayList<Map.Entry<Long, AttrOption>>()
            selectAttrs.entries.forEach {
                result.addAll(it.value?.selectOptions?.entries?.toList() ?: arrayListOf())
            }
            result
        } else {
            null
        }
        if (selectOptionsList == null || selectOptionsList.isEmpty()) {
            val skuList = arrayListOf<Sku>().also { targetList ->
                goodsAddBean?.originGoodsBean?.skus?.forEach { sourceSku ->
                    targetList.add(
                        sourceSku.copyDeep().also {
                            it.inventoryInfoBean = null
                        }
                    )
                }
            }
            goodsAddBean?.goodsEditBean?.skus = skuList
        }
    }

    private fun startUploadIfAllowed() {
        // A null answer counts as not allowed, so the storage-full dialog shows.
        if (ossSpaceResp?.allowUpload == true) {
            openImagePicker()
        } else {
            showStorageFullDialog()
        }
    }

    private fun buildImageBeans() {
        // Rebuilds imageList from scratch. First come the original resources not flagged deleted,
        // then each local pick named by FileNameUtils.buildOssKey, with "" used when the media has
        // no path. Because the list is cleared, any earlier drag order is replaced by this order.
        imageList.clear()
        val existingResources = goodsAddBean?.originGoodsBean?.resources
        if (existingResources != null) {
            val availableResources = ArrayList<Resource>()
            existingResources.forEach {
                if (it.isDelete != true) {
                    availableResources.add(it)
                }
            }
            availableResources.forEach { resource ->
                imageList.add(
                    ImageBean(
                        resource.id,
                        resource.url,
                        FileUtils.getNameFromUrl(resource.url),
                        resource.isDefault
                    )
                )
            }
        }
        val newSelectedMedia = selectedMedia
        newSelectedMedia.forEach { localMedia ->
            imageList.add(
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
        // Three-column grid with long-press dragging, which the move and state listeners above
        // handle.
        recyclerView.layoutManager = FullyGridLayoutManager(activity, 3, LinearLayoutManager.VERTICAL, false)
        recyclerView.setLongPressDragEnabled(true)
        recyclerView.setOnItemMoveListener(itemMoveListener)
        recyclerView.setOnItemStateChangedListener(itemStateChangedListener)
        val onAddPicClickListener: GoodsImagesAdapter.OnAddPicClickListener = object : GoodsImagesAdapter.OnAddPicClickListener {

            override fun onAddPicClick() {
                // A click on the add cell goes through checkStoreSpace, so the picker opens only
                // after space is known to be available.
                this@GoodsBaseMesageFragment.postDelayed(0L) {
                    checkStoreSpace()
                }
            }

            override fun onDeletePic(imageBean: ImageBean, position: Int) {
                // The bean leaves imageList first, then removeImages records it for deletion, and
                // only then is the adapter told which position went away.
                imageList.remove(imageBean)
                removeImages(arrayListOf(imageBean))
                imagesAdapter?.notifyItemRemoved(position)
            }
        }
        // activity!! requires the fragment to be attached when initData runs.
        imagesAdapter = GoodsImagesAdapter(activity!!, onAddPicClickListener).also {
            it.images = imageList
            it.maxSelect = maxImageCount
            recyclerView.adapter = it
            it.setItemClickListener(object : GoodsImagesAdapter.OnItemClickListener {

                override fun onItemClick(position: Int, v: View) {
                    openPhotoBrowser(position)
                }
            })
        }
    }

    private fun showTipDialog(tips: String) {
        RedTipDialog.create(activity, tips, null, DismissDialogListener(), true, null, 2, null, "知道了", null, false).show()
    }

    private fun buildUnitList(copyMode: Boolean): CopyOnWriteArrayList<GoodsUnit> {
        // In copy mode, the units currently in BaseUnitTabLayout.goodsUnitList are passed through
        // copyDeep in order. Otherwise the list holds one default unit from
        // createDefaultGoodsUnit.
        val result = CopyOnWriteArrayList<GoodsUnit>()
        if (copyMode) {
            BaseUnitTabLayout.goodsUnitList.forEach { result.add(it.copyDeep()) }
        } else {
            val emptyUntil = BaseUnitTabLayout.createDefaultGoodsUnit()
            result.add(emptyUntil)
        }
        return result
    }

    private fun showAttrNames(dataList: ArrayList<Attr>?) {
        // Joins attrName values with "、" between them and none after the last. For example,
        // [Color, Size] gives "Color、Size". An empty list sets "", and a null list leaves the row
        // unchanged.
        if (dataList != null) {
            var info = ""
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
        // Stops once the preference is stored or once the bubble has shown in this process.
        if (AppPrefsUtils.getBoolean("Bubble_Goods_Unit", false) || bubbleShown) {
            return
        }
        showUnitBubble()
    }

    private fun showUnitBubble() {
        // An already visible bubble is left alone. The bubble only appears in copy mode.
        if (bubbleLayout.visibility == View.VISIBLE || !isCopyMode()) {
            return
        }
        // Set before the bubble shows so later calls in the process return early.
        bubbleShown = true
        bubbleTitle.text = "点这里可以修改单位名称"
        // Tapping the bubble stores the preference, so it is not shown again after restarts.
        bubbleLayout.setOnClickListener {
            AppPrefsUtils.putBoolean("Bubble_Goods_Unit", true, false)
            bubbleLayout.setVisibleOrGone(false)
        }
        bubbleLayout.setVisibleOrGone(true)
        // The bubble hides itself after 10000 ms unless it is tapped first.
        scheduleDelayed(10000L)
    }

    private fun showCategoryNames(dataList: List<Category>?) {
        // Builds the same "、"-joined text as showAttrNames. A null or empty list clears the row to
        // "".
        if (dataList != null) {
            var info = ""
            dataList.forEachIndexed { index, category ->
                info = if (index == dataList.size - 1) {
                    info + category.name
                } else {
                    "${info}${category.name}、"
                }
            }
            if (info.length > 0) {
                categoryItem.setRightText(info)
            }
        }
        if (dataList == null || dataList.isEmpty()) {
            categoryItem.setRightText("")
        }
    }

    private fun addCustomFieldViews(customFieidList: CustomFieidListInfo) {
        // Appends one row per enabled field and does not remove rows from earlier calls. Text rows
        // get a 50-character limit and scroll to the centre on touch. Option rows open
        // CustomFieldSelectActivity. Each row stores its CustomField in the item bean, which
        // collectCustomFields and setCustomFieldValue read back. Other input types get no row.
        customFieidList.fields?.filter { it.enabled == true }?.forEach { customField ->

            when (customField.inputType) {
                CustomFieldType.TEXT.value -> {
                    val view = LayoutInflater.from(activity)
                        .inflate(R.layout.layout_goods_custom_fileds_item_text, null)

                    val customTextItemView: CommonTextItemView =
                        view as CommonTextItemView
                    customTextItemView.getRightEditView()
                        ?.setOnTouchListener { view, event ->
                            handleEditTouch(view, event)
                        }
                    if (!TextUtils.isEmpty(customField.value)) {
                        customTextItemView.setRightText("${customField.value}")
                    } else {
                        customTextItemView.setRightHintText("请输入${customField.fieldName}")
                    }
                    customTextItemView.getRightEditView()?.filters =
                        arrayOf<InputFilter>(InputFilter.LengthFilter(50))
                    customTextItemView.setLeftLabText("${customField.fieldName}")
                    val bean =
                        customTextItemView.getItemBean()
                    bean?.data = customField

                    customFieldsLayout.addView(
                        customTextItemView,
                        ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                        )
                    )
                }
                CustomFieldType.OPTIONS.value -> {
                    val view = LayoutInflater.from(activity)
                        .inflate(R.layout.layout_goods_custom_fileds_item_options, null)
                    val customTextItemView: CommonTextItemView =
                        view as CommonTextItemView
                    val bean =
                        customTextItemView.getItemBean()
                    bean?.data = customField

                    customTextItemView.setLeftLabText("${customField.fieldName}")

                    if (TextUtils.isEmpty(customField.value)) {
                        customTextItemView.setRightHintText("请选择")
                    } else {
                        customTextItemView.setRightText("${customField.value}")
                    }
                    customTextItemView.setOnClickListener {
                        startCustomFieldSelect(customTextItemView, customField)
                    }

                    customFieldsLayout.addView(
                        customTextItemView,
                        ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                        )
                    )
                }
            }

        }
    }


    private fun requestCostInventoryRemark() {
        // The loading indicator is hidden on both success and error. subscribeWithLifecycleBinding
        // ties the request to this fragment.
        showLoading(true, false, null)
        mPresenter
            .goodsCostInventoryRemark()
            .subscribeWithLifecycleBinding(object : SimpleObserver<GoodsCostInventoryRemark>() {
                override fun onNext(result: GoodsCostInventoryRemark) {
                    hideLoading()
                    showLatestRemark(result)
                }

                override fun onError(e1: Throwable) {
                    hideLoading()
                    ErrorUtils.showError(e1)
                }
            }, this)
    }

    /**
     * Returning false lets the EditText still take focus and place the cursor after the scroll.
     */
    private fun handleEditTouch(source: View, event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_UP) {
            scrollToCenter(source, mScrollView)
        }
        return false
    }

    private fun generentBarcodeLists(): ArrayList<BarcodeLists> {
        // Outside edit mode, only the groups that have barcodes are sent. In edit mode, the groups
        // of original barcodes no longer present are appended, one per unit. For example, unit 7
        // that had barcode ids 1 and 2 but now keeps only 1 adds BarcodeLists(unitId 7,
        // [Barcode(barcodeId 2)]).
        if (isEditMode()) {
            val list = ArrayList<BarcodeLists>()
            list.addAll(copyCurrentBarcodeList(this))
            goodsAddBean?.originGoodsBean?.barcodeLists?.let {
                val map = buildRemovedBarcodeMap(this, it)
                map.values.forEach {
                    list.add(it)
                }
                return list
            }
            return list
        } else {
            return copyCurrentBarcodeList(this)
        }
    }

    private fun getCategoryIdSet() = HashSet<Long>().apply {
        // A category without an id counts as 0.
        val ids = buildCategoryList()?.map { it.id ?: 0L }
        addAll(ids ?: ArrayList())
    }

    private fun startCustomFieldSelect(
        customFieldItem: CommonTextItemView, field: CustomField
    ) {
        if (!customFieldItem.getRightValueText().isNullOrEmpty()) {

            field.fieldIndex
        }
        // The answer returns under pickRequest with "selectname" and "fieldId" and goes to
        // setCustomFieldValue.
        startActivityForResult(
            requireActivity().intentFor<CustomFieldSelectActivity>(
                "listItems" to field,
                "title" to "选择${field.fieldName}",
                "selectvalue" to customFieldItem.getRightValueText()
            ), pickRequest
        )
    }

    private fun buildAttrList(goodsAttrBean: AttrBeanInfo?): ArrayList<Attr> {
        // Does the reverse of buildAttrBeanInfo. Each selected attribute with a non-null option
        // map becomes an Attr whose options follow the map's iteration order. selectAttrs!! must
        // be non-null whenever the bean is present.
        val list: ArrayList<Attr> = ArrayList()
        if (goodsAttrBean != null) {
            goodsAttrBean.selectAttrs!!.values.forEach {
                val selectOptions: HashMap<Long, AttrOption>? = it.selectOptions
                if (selectOptions == null) return@forEach
                val attr = Attr(it.attrId, it.attrName)
                list.add(attr)
                val options: ArrayList<Option> = ArrayList()
                selectOptions.values.forEach {
                    options.add(Option(it.optionId, it.value))
                }
                attr.options = options
            }
        }
        return list
    }

    private suspend fun initMultiSpecSkusListOnCreate(attrBeanInfo: AttrBeanInfo?) {
        // Skus already in selectSkuList are kept, and only their inventory unit references are
        // rebound. Otherwise the skus are generated from the selection and stored in both
        // selectSkuList and goodsEditBean.skus. A null result leaves both as they were.
        if (attrBeanInfo == null) return
        if (attrBeanInfo.selectSkuList != null && attrBeanInfo.selectSkuList?.size != 0) {
            updateInventoryUnitIndex(attrBeanInfo.selectSkuList)
            return
        }
        // Build the SKU list off the main thread
        val mDeferred: Deferred<ArrayList<Sku>?> = async(SupervisorJob() + Dispatchers.IO) {
            generateMultiSpecSkus(attrBeanInfo)
        }
        val result = mDeferred.await()
        if (result != null) {
            attrBeanInfo.selectSkuList = result
            attrBeanInfo.selectSkuList?.let {
                getGoodsAddBean()?.goodsEditBean?.skus = it
            }

        }
    }

    private fun applyGoodsConfig(result: GoodsConfig) {
        // The price and unit tabs are built first, so priceTypeList and the keyboard must already
        // be set. commonGetGoodsConfig sets them before calling here.
        initTabPriceTabLayout()
        buildImageBeans()
        imagesAdapter?.images = imageList
        imagesAdapter?.notifyDataSetChanged()

        goodsAddBean?.goodsEditBean?.let { editBean ->
            if (editBean.goodsName != null) {
                val goodsName = getGoodsAddBean()?.goodsEditBean?.goodsName
                goodsNameItem.setRightText("$goodsName")
            }
        }


        goodsAddBean?.goodsEditBean?.categories?.let {
            showCategoryNames(it)
            val categories: ArrayList<GoodsCategory> = ArrayList()
            it.forEach {
                categories.add(
                    GoodsCategory(
                        it.id,
                        it.name
                    )
                )
            }

            setCategoryList(categories)
        }


        if (isCopyMode()) {
            result.enableMultiSpec?.let {
                attrItem.setVisibleOrGone(it)
            }
            mUnitInputItemView.updateView()
        }
        if (isEditMode()) {
            // When isMultiSpec is true, enableMultiSpec!! is not evaluated. For single-spec goods
            // the config must carry the flag.
            attrItem.setVisibleOrGone(
                isMultiSpec() || result.enableMultiSpec!!
            )
        } else if (isCreateMode()) {
            result.enableMultiSpec?.let {
                attrItem.setVisibleOrGone(it)
            }
        }

        goodsAddBean?.goodsEditBean?.attrs?.let {

            showAttrNames(it)

            // Replaces goodsAttrBean with the saved attributes, all options selected, so the
            // attribute screen opens with them checked.
            getGoodsAddBean()?.goodsAttrBean = buildAttrBeanInfo(it)

        }


        if (isEditMode()) {
            goodsAddBean?.goodsEditBean?.purchasePrice?.let {
                purchasePriceItem?.setRightText(it)
            }
            // The purchase price is shown but cannot be edited while a goods is edited.
            purchasePriceItem?.getRightEditView()?.isEnabled = false
        }

        goodsAddBean?.goodsEditBean?.barcodeLists?.let { barcodeLists ->
            barcodeLists.forEach { bean ->
                val unitIndex = getUnitIndex(bean.unitId)
                bean.unitRef = "$.units[${unitIndex}]"
                mCurrentBarCodeList!!.set(unitIndex, bean)
                if (bean.barcodes == null) {
                    // An empty list replaces a missing one so later scans can add barcodes to this
                    // group.
                    bean.barcodes = ArrayList()
                } else {
                    bean.barcodes!!.forEach {
                        it.unitRef = "$.units[${unitIndex}]"
                    }
                }
            }
            showBarListText()
        }


    }


    private fun isExitQRCode(mScanQRCode: String?): Boolean {
        // Compares trimmed text across every group, so " abc " and "abc" count as the same
        // barcode. A null scan matches stored barcodes whose text is null.
        val list: List<Barcode>? = (mCurrentBarCodeList?.flatMap {
            it.barcodes ?: arrayListOf()
        })?.filter {
            it.barcode?.trim()?.toString() == mScanQRCode?.trim()?.toString()
        }
        return if (list == null || list.isEmpty()) {
            false
        } else {
            true
        }
    }

    /**
     * Description :初始化备注输入监听
     *
     */
    private fun initRemarkInput() {
        editRemark.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (s != null) {
                    // The counter shows the current length over 200. The LengthFilter below caps
                    // the input, so it cannot pass 200/200. setText elsewhere also updates the
                    // counter.
                    lengthView.text = "${s.length}/200"
                }

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        editRemark.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(200))
    }


    /**
     * 自定义字段赋值，并构建自定义view
     * @param customFieidList FieidListInfo
     */
    private fun bindCustomFields(customFieidList: CustomFieidListInfo) {
        customFieidList.fields?.let { fields ->
            val fieidListInfo = CustomFieidListInfo(arrayListOf())
            fields.forEach {
                //查找编辑的数据是否存在该自定义数据
                val find = goodsAddBean?.goodsEditBean?.customFields!!.find { customFiel ->
                    customFiel.fieldId == it.fieldId
                }
                //如果存在该自定义字段，就将已设置的字段值赋给默认字段
                if (find != null)
                    it.value = find.value
                //将启用的添加进新的集合
                if (it.enabled == true)
                    fieidListInfo.fields?.add(it)
            }
            //根据启用状态展示自定义字段与赋值
            addCustomFieldViews(fieidListInfo)
        }
    }

    /**
     * 按单位收集当前条码列表中已不存在的条码
     * @return HashMap<Long, BarcodeLists>
     */
    private fun buildRemovedBarcodeMap(fragment: GoodsBaseMesageFragment, list: ArrayList<BarcodeLists>): HashMap<Long, BarcodeLists> {
        // Groups removed barcodes by unitId, creating one BarcodeLists per unit on first use. Each
        // removed barcode is sent with only its barcodeId. unitId!! must be non-null when a
        // barcode of that group is missing.
        val map = HashMap<Long, BarcodeLists>()
        for (lists in list) {
            if (lists == null) continue
            val barcodes = lists.barcodes ?: continue
            for (originBar in barcodes) {
                if (!containsBarcodeId(fragment, originBar)) {
                    var removedLists = map[lists.unitId]
                    if (removedLists == null) {
                        removedLists = BarcodeLists(arrayListOf(), lists.unitId)
                    }
                    removedLists.barcodes?.add(Barcode(barcodeId = originBar.barcodeId))
                    map[lists.unitId!!] = removedLists
                }
            }
        }
        return map
    }

    /**
     * 更新价格类型
     */
    private fun initTabPriceTabLayout() {
        priceTypeList?.let {
            // Nothing is built while priceTypeList is null. In add mode the tabs are built even
            // without an edit bean. In the other modes they need one.
            if (currentMode == GoodsCreateOrEditActivity.MODE_ADD) {
                mTabPriceTabLayout.initUnitTabLayout(ArrayList(it), isLoaded(),
                        goodsAddBean?.goodsEditBean, securityKeyboard, {
                    requestUnitHistory()
                }) {
                    showUnitBubbleIfNeeded()
                }
            } else {
                goodsAddBean?.goodsEditBean?.let {
                    mTabPriceTabLayout.initUnitTabLayout(ArrayList(priceTypeList ?: emptyList()), isLoaded(),
                            goodsAddBean?.goodsEditBean, securityKeyboard, {
                        requestUnitHistory()
                    }) {
                        showUnitBubbleIfNeeded()
                    }
                }
            }
        }
    }


    /**
     * 存储满,弹出存储满提示框
     */
    private fun showStorageFullDialog() {
        // The confirm button only closes the dialog. The cancel callback also opens the company's
        // system usage page when a company id is cached.
        InputTipDialog.create(activity, "您的存储空间已达到上限\n不能再上传资源文件", callBack = object : InputTipDialog.InputTipListener {
            override fun onCancel(dailog: InputTipDialog) {
                dailog.dismiss()
                //跳转至系统使用情况页面
                AccountInfoCache.getAccountInfo()?.companyId?.let {
                    AnkoInternals.internalStartActivity(requireActivity(), CompanySystemUsetInfoActivity::class.java,
                            arrayOf("COMPANYINFOBEANId" to it.toLong()))
                }
            }

            override fun onConfirm(dailog: InputTipDialog, text: String?) {
                dailog.dismiss()
            }
        }, confirmString = "知道了", cancelString = "查看使用情况").show()
    }

    /**
     * 当前条码列表中是否存在相同条码id
     */
    private fun containsBarcodeId(fragment: GoodsBaseMesageFragment, barcode: Barcode): Boolean {
        // Matching is by barcodeId alone, so two barcodes whose ids are both null count as the
        // same. The !! needs mCurrentBarCodeList to be non-null.
        val currentList = fragment.mCurrentBarCodeList!!
        for (lists in currentList) {
            val barcodes = lists.barcodes ?: continue
            for (item in barcodes) {
                if (barcode.barcodeId == item.barcodeId) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * 弹出销售限价提示
     */
    private fun showSaleLimitTip(view: View) {
        // Posts a global DIALOG event instead of showing the tip from here.
        Bus.post(GlobalTipEvent(GlobalEventType.DIALOG, "该商品的最低 【销售限价】"))
    }

    private fun showGoodsUnitLogDialog(fragment: GoodsBaseMesageFragment, result: GoodsUnitGroupInfo?) {
        // Each recent unit group becomes a row whose id is its list index as a string, with text
        // from buildUnitDescription. draftId, or -1 when unset, is the default selection.
        // UnitLogSelectListener handles the chosen row.
        if (result != null) {
            val goodsName = result.list
            run {
                if (goodsName != null) {
                    val dataList: ArrayList<SimpleListItem> = arrayListOf()
                    var index = 0
                    for (item in goodsName) {
                        val i = index++
                        dataList.add(SimpleListItem(i.toString(), 2000, buildUnitDescription(goodsName[i])))
                    }
                    val newInstance = BaseBottomSelectDialogFragment.newInstance("最近使用单位", dataList, fragment.draftId
                            ?: -1, UnitLogSelectListener(fragment, result))
                    newInstance.show(fragment.childFragmentManager, "BaseBottomSelectDialogFragment")
                }
            }
        }
    }

    /**
     * 复制当前有条码的单位条码列表
     * @return ArrayList<BarcodeLists>
     */
    private fun copyCurrentBarcodeList(fragment: GoodsBaseMesageFragment): ArrayList<BarcodeLists> {
        // Copies only the groups that hold at least one barcode, keeping unitId and unitRef. Each
        // barcode is rebuilt from its text and barcodeId alone.
        val list = ArrayList<BarcodeLists>()
        if (fragment.mCurrentBarCodeList != null) {
            for (lists in fragment.mCurrentBarCodeList!!) {
                if (lists == null) continue
                val barcodes = lists.barcodes
                if (barcodes == null || lists.barcodes == null) continue
                if (lists.barcodes?.size!! > 0) {
                    val copyLists = BarcodeLists(arrayListOf(), lists.unitId, lists.unitRef)
                    for (barcode in barcodes) {
                        copyLists.barcodes?.add(Barcode(barcode.barcode, barcode.barcodeId))
                    }
                    list.add(copyLists)
                }
            }
        }
        return list
    }

    /**
     * 构建单位组的换算描述
     * @return String?
     */
    private fun buildUnitDescription(group: GoodsUnitGroup?): String? {
        // One unit gives a leading space plus its name. With more units, each later unit becomes
        // its name, " = ", its conversion number in plain form and the first unit's name, and
        // these are joined with ",". A group with an empty units list throws at units[0].
        val dataList: MutableList<String> = mutableListOf()
        if (group == null || group.units == null) return null
        return when (group.units.size) {
            1 -> {
                " " + group.units[0].unitName
            }
            else -> {
                val mainUnit = group.units[0]
                group.units.drop(1).mapTo(dataList) { it.unitName + " = " + it.conversionNumber.doubleToPlainString() + mainUnit.unitName }
                dataList.joinToString(",")
            }
        }
    }

    /**
     * 构建商品分类列表
     * @return ArrayList<Category>
     */
    private fun buildCategoryList(): ArrayList<Category> {
        // Maps categoryId and categoryName into Category. A null categoryList yields an empty
        // list.
        val dataList: ArrayList<Category> = arrayListOf()
        //构建商品类别列表
        dataList.addAll(categoryList?.map { Category(it.categoryId, it.categoryName) } as ArrayList<Category>?
                ?: arrayListOf())
        return dataList

    }

    /**
     * 收集自定义字段编辑的内容
     * @return ArrayList<CustomField>?
     */
    private fun collectCustomFields(): ArrayList<com.kotlin.base.data.protocol.goods.CustomField>? {
        // Returns null when there are no rows, and otherwise one CustomField per row from its
        // stored fieldId and current text. Every child must be a CommonTextItemView carrying a
        // CustomField, as addCustomFieldViews builds them, or the casts throw.
        var chooseCustomFields = if (customFieldsLayout.childCount > 0) arrayListOf<com.kotlin.base.data.protocol.goods.CustomField>() else null
        (0 until customFieldsLayout.childCount).forEach {
            val view = customFieldsLayout.getChildAt(it) as CommonTextItemView
            val basicItem = view.getItemBean()
            val findCustomField = basicItem?.data as com.kotlin.base.data.protocol.goods.CustomField
            chooseCustomFields?.add(
                    com.kotlin.base.data.protocol.goods.CustomField(findCustomField.fieldId, view.getRightValueText()))
        }

        return chooseCustomFields
    }


    private fun showLatestRemark(result: GoodsCostInventoryRemark?) {
        // A null result and an empty remark list both end in the toast.
        if (result?.goods.isNullOrEmpty()) {
            ToastUtils.showMessage("没有最近的备注")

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
                        // A null goodsCode hashes to 0 here.
                        val currentCodeHashCode = goodsCode.hashCode()
                        if (remarkHashcode == currentCodeHashCode) {
                            defaultSelect = index
                        }
                    }
                }

            }
            if (select != null) {
                BaseBottomSelectDialogFragment.newInstance("最近使用备注信息",
                        select, defaultSelect.toLong(), object : BaseBottomSelectDialogFragment.ItemSelectListener {
                    override fun onItemSelected(index: String?, itemName: String?) {
                        index?.let {
                            val selectedIndex = index.toInt()
                            // The chosen remark text is kept in goodsCode, which marks the default
                            // row the next time, and is written into the remark box.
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
            // The fold keeps an element only while the accumulator is still empty. For example,
            // [piece, box, case] becomes [piece], an empty list stays empty and null stays null.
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
        // The skus are built on Dispatchers.IO, and the caller waits for them. A null result
        // leaves the bean, the skus and the host activity untouched.
        val mDeferred = async(SupervisorJob() + Dispatchers.IO) {
            buildMultiSkuList(newAttrBeanInfo)
        }
        val selectSkuListNew: ArrayList<Sku>? = mDeferred.await()

        if (selectSkuListNew != null) {

            // put mutil sku id into goodsEditBean for refresh list
            if (getGoodsAddBean()?.goodsAttrBean != newAttrBeanInfo) {

                (activity as GoodsCreateOrEditActivity).updateGoodsAttrSortRequest = (
                        UpdateGoodsAttrSortRequest().apply {
                            goodsId = getGoodsAddBean()?.goodsEditBean?.goodsId
                            attrIds = newAttrBeanInfo.selectAttrs?.map {
                                it.value.attrId!!
                            }
                        }
                )
            }
            getGoodsAddBean()?.goodsAttrBean = newAttrBeanInfo
            getGoodsAddBean()?.goodsAttrBean?.selectSkuList = selectSkuListNew

            getGoodsAddBean()?.goodsAttrBean?.selectSkuList?.let {
                getGoodsAddBean()?.goodsEditBean?.skus = it
            }
            // Runs last, so a selection without any options falls back to the original skus.
            restoreSkus()


        }
    }

    private fun showAttrText() {

        // Appends "、" after each name and then cuts everything from the last one. For example,
        // "Color、Size、" becomes "Color、Size". A null map leaves the row unchanged.
        goodsAddBean?.goodsAttrBean?.selectAttrs?.let { selectAttrs ->
            var attrs: String = ""
            selectAttrs.forEach { entry ->

                attrs += entry.value.attrName + "、"

            }
            if (attrs != "") {

                attrs = attrs.substringBeforeLast("、")

            }

            attrItem.rightText = attrs
        }
    }

    private fun initTouchListeners() {
        enableCustomNumber.getRightEditView()?.setOnTouchListener { v, event ->
            onCustomNumberTouch(v, event)
        }
        editRemark.setOnTouchListener { v, event ->
            onRemarkEditTouch(v, event)
        }
    }

    private fun showBarListText() {

        // Counts barcodes across all groups for the label. For example, groups with 2, 1 and 0
        // barcodes give "条码(3)". Clearing the key listener makes the row read-only, and long text
        // ends in an ellipsis.
        mCurrentBarCodeList?.let { barCodeList ->
            var barCode: String = ""
            var numbers: Int = 0
            barCodeList.forEach { barcodeLists ->
                barcodeLists?.barcodes?.forEach { barcode ->
                    barCode += barcode.barcode + "、"
                    numbers++


                }
            }
            if (barCode != "") barCode = barCode.substringBeforeLast("、")
            barcodeItem.getRightEditView()?.keyListener = null
            barcodeItem.getRightEditView()?.ellipsize = TextUtils.TruncateAt.END
            barcodeItem.rightText = barCode
            barcodeItem.setLeftLabText("条码(${numbers})")
        }
        // The getter behind mCurrentBarCodeList is null only after a null list was set.
        if (mCurrentBarCodeList == null) {
            barcodeItem.rightText = ""
            barcodeItem.setLeftLabText("条码")

        }

    }

    private fun onCustomNumberTouch(v: View, event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_UP -> {
                scrollToCenter(v, mScrollView)
            }
        }
        return false
    }

    private fun setCustomFieldValue(selectname: String, fieldid: Long?) {
        // Writes the chosen name into the first row whose field id matches. The -1 default from
        // onActivityResult matches no row unless a field has that id.
        val childCount = customFieldsLayout.childCount
        for (f in 0 until childCount) {
            val child = customFieldsLayout.getChildAt(f) as CommonTextItemView
            val item = child.getItemBean()
            if ((item?.data as CustomField).fieldId == fieldid) {
                child.rightText = selectname
                break
            }
        }
    }

    private fun onRemarkEditTouch(v: View, event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_UP -> {
                scrollToCenter(v, mScrollView)
            }
        }
        return false
    }

    private suspend fun updateInventoryUnitIndex(selectSkuListNew: ArrayList<Sku>?) {
        // Rebinds the units of each sku's inventory values on Dispatchers.IO, changing the lists
        // in place. A sku without inventory gets an empty list and is left unchanged.
        if (selectSkuListNew.isNullOrEmpty()) return
        withContext(SupervisorJob() + Dispatchers.IO) {

        selectSkuListNew.map {
            it.inventory?.values ?: ArrayList<Value>()
        }.forEach {
            bindUnitRefs(it)
        }

        }
    }


// Generated SKUs keep id, inventory, version and status of the matching original SKU.
    private fun buildMultiSkuList(newAttrBeanInfo: AttrBeanInfo): ArrayList<Sku>? {
    // A new sku with no match, or whose match has no skuId, gets skuId null. A null result from
    // SkuGenerator is returned as is.
    val attrSkuList = SkuGenerator.generateSkus(newAttrBeanInfo)
    val originSkuList = goodsAddBean?.originGoodsBean?.skus
    attrSkuList?.forEach { newSku ->
        val ori = SkuMatcher.findMatchingSku(newSku, originSkuList)
        if (null != ori?.skuId) {
            newSku.skuId = ori.skuId
            newSku.inventory = ori.inventory
            newSku.ver = ori.ver
            newSku.status = ori.status
        } else {
            newSku.skuId = null
        }
    }
    return attrSkuList
}

    private fun generateMultiSpecSkus(attrBeanInfo: AttrBeanInfo): ArrayList<Sku>? {
    return SkuGenerator.generateSkus(attrBeanInfo)
}

    private suspend fun handleAttrBeanResult(data: Serializable) {
    // The sku change completes first, because the stock rows and attribute text below depend on
    // the new selection.
    val attrBeaninfo = data as AttrBeanInfo
    onAttrBeanInfoChanged(attrBeaninfo)
    updateStockItemViews()
    showAttrText()
}

    private fun handleSkuOnSaleChange(event: GoodsSkuOnSaleChangeEvent) {
    // The new ver and status go into the original, edited and selected sku lists, and then into
    // the detail bean's SkuBeans.
    syncSkuStatus(
        event,
        goodsAddBean?.originGoodsBean?.skus,
        goodsAddBean?.goodsEditBean?.skus,
        goodsAddBean?.goodsAttrBean?.selectSkuList
    )
    updateSkuStatus(event, goodsAddBean?.goodsDetailBean?.skus)
}

    /**
     * Handles a row picked in the recent-units dialog. The row id is the group's index in
     * deliveryList.list, as built by showGoodsUnitLogDialog.
     */
    private class UnitLogSelectListener(
    private val fragment: GoodsBaseMesageFragment,
    private val deliveryList: GoodsUnitGroupInfo?
) : BaseBottomSelectDialogFragment.ItemSelectListener {
    override fun onItemSelected(id: String?, value: String?) {
        // Saving the index as draftId makes that row the default the next time the dialog opens.
        fragment.setDraftId(id?.toLong())
        if (id != null) {
            deliveryList?.list?.get(id.toInt())?.units?.let { units ->
                units.firstOrNull()?.default = true
                fragment.mTabPriceTabLayout.initUnitTabLayout(
                    ArrayList(fragment.getPriceTypeList() ?: emptyList()),
                    fragment.isLoaded(),
                    securityKeyboard = fragment.securityKeyboard,
                    mOnUnitLogClick = fragment::requestUnitHistory,
                    logGoodsUnitList = fragment.filterGoodsUnits(units.map { GoodsUnit(it.conversionNumber, it.default, unitName = it.unitName) })
                )
            }
        }
        // The unit input is refreshed only when visible, so its counts follow the new units.
        if (fragment.mUnitInputItemView.isVisible) {
            fragment.mUnitInputItemView.updateView()
        }
    }
}

    private suspend fun loadSkusOnRegister() {
    if (mUnitInputItemView.isVisible) {
        mUnitInputItemView.updateView()
    }
    // Rebinding the inventory units happens only for multi-spec goods that have a selection.
    if (!isMultiSpec() || !hasSelectedAttrs()) return
    updateInventoryUnitIndex(goodsAddBean?.goodsAttrBean?.selectSkuList)
}

    /** Clears what an earlier goods left behind (images picked or removed, categories) before a new one is set. */
    private fun clearFormState() {
        imageList.clear()
        selectedMedia.clear()
        idList.clear()
        categoryList = null
    }

    /** The current barcode groups, one per unit (three empty groups until barcodes are added). */
    private var mCurrentBarCodeList: ArrayList<BarcodeLists>?
        @JvmName("currentBarCodeList") get() = getMCurrentBarCodeList()
        @JvmName("updateCurrentBarCodeList") set(value) = setMCurrentBarCodeList(value)

    private fun checkStoreSpace() {
        // The first call asks the server, which needs a cached company id; without one nothing
        // happens. The answer is cached by onCommonAliOssSpaceRespResult, so later taps reuse it
        // without asking again.
        if (ossSpaceResp == null) {
            AccountInfoCache.getAccountInfo()?.companyId?.toLong()?.let {
                mPresenter?.loadAliOssSpace("web/alioss-srv/v1/sts/CheckStoreSpace", CommonAliOssSpaceReq(it))
            }
        } else {
            startUploadIfAllowed()
        }
    }

    private fun updateSkuStatus(event: GoodsSkuOnSaleChangeEvent?, skuBeanCache: List<SkuBean>?) {
        // Updates ver and status of the detail bean's SkuBeans whose skuId matches a changed sku.
        event?.skuList?.forEach { skuVers ->
            skuBeanCache?.find { skuVers?.skuId == it.skuId }?.apply {
                ver = skuVers?.ver
                status = skuVers?.status
            }
        }
    }

    private fun applyItemBackground(holder: RecyclerView.ViewHolder, itemViewType: Int) {
        // View types 0 and 2 get a white background. Other types keep theirs.
        when (itemViewType) {
            0 -> {
                holder.itemView.setBackgroundColor(ContextCompat.getColor(context!!, R.color.colorWhite))
            }
            2 -> {
                holder.itemView.setBackgroundColor(ContextCompat.getColor(context!!, R.color.colorWhite))
            }
        }
    }

    private fun syncSkuStatus(
        event: GoodsSkuOnSaleChangeEvent?,
        skus1: List<Sku>?,
        skus2: List<Sku>?,
        skus3: List<Sku>?
    ) {
        if (event == null) return
        val list = event.skuList ?: return
        // For each changed sku, the first entry with the same skuId in each list gets the new ver
        // and status. A list equal to skus1 is skipped.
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
        // An empty list is left as it is.
        if (n <= 0) return

        if (n > 0) {
            val it = values.iterator()
            while (it.hasNext()) {
                val v = it.next() ?: continue

                // A value is matched to a unit by its name and conversion number joined as one
                // string, for example name "box" followed by its conversion number.
                val idx = BaseUnitTabLayout.goodsUnitList?.firstOrNull {
                    "${it.unitName}${it.conversionNumber}" ==
                            "${v.goodsUnitRef?.unitName}${v.goodsUnitRef?.conversionNumber}"
                }

                // 找不到对应单位的值直接移除
                if (idx == null) {
                    // Removing through the iterator keeps the loop valid while values without a
                    // matching unit are dropped.
                    it.remove()
                    continue
                }

                // The index of the match in BaseUnitTabLayout.goodsUnitList becomes the unitRef,
                // for example "$.units[2]", and the value is pointed at that unit object.
                v.unitRef = "\$.units[${BaseUnitTabLayout.goodsUnitList?.indexOf(idx)}]"
                v.goodsUnitRef = idx
            }
        }
    }

    private fun openImagePicker() {
        // Limits the number of picks to the remaining count, requires at least one, allows
        // multiple images, excludes GIFs and preselects earlier picks. The selection returns under
        // PictureConfig.CHOOSE_REQUEST and replaces selectedMedia.
        val model = PictureSelector.create(this)
            .openGallery(SelectMimeType.ofImage())
            .setImageEngine(ImageEngineFactory.createImageEngine())
            .setSandboxFileEngine(com.kotlin.base.utils.pictureselector.PictureEngines.uriTransformEngine)
            .setMaxSelectNum(getRemainingResourceCount())
            .setMinSelectNum(1)
            .setSelectionMode(SelectModeConfig.MULTIPLE)
            .isPreviewImage(true)
            .isGif(false)
            .isOpenClickSound(false)
            .setSelectedData(selectedMedia)

        val flow = model.withPermissionListeners()
        flow.forResult(PictureConfig.CHOOSE_REQUEST)
    }

    override fun setListeners() {
        // The barcode row's more icon starts a scan, while a tap on the row itself opens the
        // barcode list.
        attrItem.setOnClickListener { onConfirmClick(it) }
        categoryItem.setOnClickListener { onCategoryClick(it) }
        barcodeItem.getImageMore()?.setOnClickListener { onScanClick(it) }
        barcodeItem.setOnClickListener { onBarcodeListClick(it) }
        itemMultiSpec.setOnClickListener { onInventoryClick(it) }
        itemRemarkLog.setOnClickListener { requestCostInventoryRemark() }
    }

    fun scheduleDelayed(delayMillis: Long) {
        // Any pending hide is cancelled first. A delay of 0 or less only cancels, and 10000 hides
        // the bubble after ten seconds.
        uiHandler.removeCallbacks(delayedTask)
        if (delayMillis > 0) uiHandler.postDelayed(delayedTask, delayMillis)
    }

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        // The bus subscriptions, the picture grid and the input handlers are set up before the
        // price-related views.
        regisiterBus()
        initPicRecycler()
        initRemarkInput()
        initTouchListeners()


        //进价限制
        this.purchasePriceItem?.getRightEditView()?.let { edit ->
            val maxDecimals = AmountLimitManager.quantityDecimals
            edit.setEditNumberFilter(
                integerDigits = maxDecimals
            )
        }
        // Selecting all on focus lets a new price replace the old one.
        this.purchasePriceItem?.getRightEditView()?.setSelectAllOnFocus(true)
        // ===== 采购进价角标显示：仅当为“成本价”时-显示 =====
        val costId = PriceTypeManager.costPriceId
        val saleOrderSelected = PriceTypeManager.saleOrderLimitType
        // The purchase price label gets its badge and tip only when the sale-order limit type is
        // the cost price type. Otherwise the badge and listener are cleared.
        val isCost = saleOrderSelected?.priceTypeId == costId
        if (isCost) {
            this.purchasePriceItem?.getMLabelTv()?.let { tv ->
                tv.setDrawableResources(
                    leftResourcesId = null, // 左
                    topResourcesId = null,    // 上
                    rightResourcesId = R.drawable.tag_xsxj,   // 右
                    bottomResourcesId = null  // 下
                )
                tv.compoundDrawablePadding = DisplayUtils.dp2px(context!!, 2f)
            }
            this.purchasePriceItem?.getMLabelTv()?.setOnClickListener { v -> showSaleLimitTip(v) }
        } else {
            // 不显示角标，并清理监听
            this.purchasePriceItem?.getMLabelTv()?.setCompoundDrawables(null, null, null, null)
            this.purchasePriceItem?.getMLabelTv()?.setOnClickListener(null)
        }
        mTabPriceTabLayout.onMinUnitNameChangeListener = (object: UnitEditTabLayout.OnMinUnitNameChangeListener{
            override fun onMinUnitNameChanged() {
                // Refreshes the visible unit count input after the smallest unit is renamed.
                if (this@GoodsBaseMesageFragment.mUnitInputItemView.visibility == View.VISIBLE) {
                    this@GoodsBaseMesageFragment.mUnitInputItemView.updateView()
                }
            }
        })

        mTabPriceTabLayout.onDeleteUnitListener = (object : UnitEditTabLayout.OnDeleteUnitListener {
            override fun onUnitDeleted(columnTypeIndex: Int, unitBean: BaseUnitTabLayout.UnitBean) {
                // Columns 0 and 1 return at once and skip the refresh at the end.
                when (columnTypeIndex) {
                    0, 1 -> return
                    // 如果删除单位，直接将依赖当前单位的条码全部删除
                    2, 3 -> {
                        // Deleting unit column 2 or 3 empties the barcodes of both unit-one and
                        // unit-two groups. The toast then lists the unit names after the first
                        // one, joined with "、".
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
                                val unitList = BaseUnitTabLayout.goodsUnitList
                                val unitNames = if (unitList.size > 1) {
                                    unitList.subList(1, unitList?.size ?: 0)
                                        .joinToString("、") { unit -> unit.unitName.orEmpty() }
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
                // The barcode text and the stock rows are refreshed on the UI thread after the
                // barcodes change.
                requireActivity().runOnUiThread { showBarListText(); updateStockItemViews() }
            }
        })
    }

    /**
     * For example, units [A (id 1), B (id 2)] and unitId 2 give 1. A missing bean, a missing unit
     * list or an unknown id gives 0.
     */
    fun getUnitIndex(unitId: Long?): Int {
        val bean = this.goodsAddBean ?: return 0
        val units = bean.goodsEditBean?.units ?: return 0
        val unit = units.firstOrNull { it.unitId == unitId } ?: return 0
        return units.indexOf(unit)
    }

    /**
     * True when any stock has isDefault equal to 1. An empty list gives false.
     */
    fun hasDefaultStock(): Boolean {
        return stockList.any { it.isDefault == 1 }
    }

    /**
     * Must be called before the config result arrives. It clears the images, picks, removed ids,
     * categories and the static category selection, then stores the bean and the mode.
     */
    override fun setGoodsWithLaunchType(goods: GoodsAddBean, lanchType: Int) {
        //进入就清空
        clearFormState()
        BaseCategorySelectActivity.selectedCategoryMap.clear()
        goodsAddBean = goods
        currentMode = lanchType
    }

    fun handleScanCode(mScanQRCode: String) {
        // An empty code is ignored. A duplicate shows a toast. A new code opens
        // GoodsQRCodeInputActivity, whose barcode returns under goodsQrInputRequest.
        if (!TextUtils.isEmpty(mScanQRCode)) {
            if (isExitQRCode(mScanQRCode)) {
                showFragmentToast("已存在相同条码,不能重复添加")
                return
            }
            startActivityForResult<GoodsQRCodeInputActivity>(goodsQrInputRequest,
                "ScanQRCode" to mScanQRCode)
        }
    }


    override fun commonGetGoodsConfig(path: String, result: GoodsConfig) {
        // In add mode, custom fields always load, multi-spec stock is hidden, and the single count
        // input shows with stock permission and a default stock. In edit mode, custom fields load
        // only when the goods has some. In copy mode they always load.
        if (currentMode == GoodsCreateOrEditActivity.MODE_ADD) {
            mPresenter.loadCustomFieldList("web/goods-srv/v1/Config/GetCustomFieldList", isLoding = false)
            result.enableCustomNumber?.let {
                enableCustomNumber.setVisibleOrGone(it)
            }
            itemMultiSpec.setVisibleOrGone(false)
            mUnitInputItemView.setVisibleOrGone(
                hasAuthorization(authorizationElements, AuthorizationPages.EditGoodsPage.Elements.stock) && hasDefaultStock()
            )
        } else {
            if (currentMode == GoodsCreateOrEditActivity.MODE_EDIT) {
                if (goodsAddBean?.goodsEditBean?.customFields != null) {
                    mPresenter.loadCustomFieldList("web/goods-srv/v1/Config/GetCustomFieldList", isLoding = false)
                }
            } else if (currentMode == GoodsCreateOrEditActivity.MODE_COPY) {
                mPresenter.loadCustomFieldList("web/goods-srv/v1/Config/GetCustomFieldList", isLoding = false)
            }
            // The goods' own custom number takes priority over the config switch.
            if (!TextUtils.isEmpty(goodsAddBean?.goodsEditBean?.customNumber)) {
                goodsAddBean?.goodsEditBean?.customNumber?.let {
                    enableCustomNumber.setVisibleOrGone(true)
                    enableCustomNumber.setRightText(it)
                }
            } else {
                result.enableCustomNumber?.let {
                    enableCustomNumber.setVisibleOrGone(it)
                }
            }

            if (isEditMode()) {
                itemMultiSpec.setVisibleOrGone(false)
                mUnitInputItemView.setVisibleOrGone(false)
            } else if (isCreateMode()) {
                itemMultiSpec.setVisibleOrGone(false)
                mUnitInputItemView.setVisibleOrGone(
                    hasAuthorization(authorizationElements, AuthorizationPages.EditGoodsPage.Elements.stock) && hasDefaultStock()
                )
            }
            // Needs goodsDetailBean, because the !! throws without it.
            if (goodsAddBean?.goodsDetailBean?.isMulitSpc()!!) {
                showAttrText()
            } else {
                updateStockItemViews()
            }
            goodsAddBean?.goodsEditBean?.remark?.let {
                editRemark.setText(it)
            }
        }

        // Numeric keyboard bound to the scroll view, created once
        if (null == securityKeyboard) {
            securityKeyboard = SecurityKeyboard(mScrollView,
                KeyboardConfig().setDefaultKeyboardType(KeyboardType.NUMBER))
        }

        result.prices?.let {
            // The price types are copied into a new list before being stored.
            val priceTypes = ArrayList<PriceTypeBean>()
            priceTypes.addAll(it)
            setPriceTypeList(priceTypes)
        }

        result.enableMultiUnit?.let { setLoaded(it) }

        // Move a single purchase price into the price list of the base unit
        if (goodsAddBean?.goodsEditBean?.purchase_price != null) {
            // getPriceTypeList()?.get(0) needs a non-empty price type list. The single price is
            // attached to unit zero under the first price type.
            goodsAddBean?.goodsEditBean?.let {
                it.priceLists = arrayListOf(
                    PriceLists().apply {
                        unitRef = BaseUnitTabLayout.getPathUnitZero()
                        prices =
                            arrayListOf(Price(getGoodsAddBean()?.goodsEditBean?.purchase_price?.formatDouble(),
                                getPriceTypeList()?.get(0)?.priceTypeId))
                    })
            }
            // Clearing purchase_price makes the move happen once, even if the config arrives
            // again.
            goodsAddBean?.goodsEditBean?.purchase_price = null
        }
        // Runs last, because it uses the price types, the multi-unit flag and the keyboard set
        // above.
        applyGoodsConfig(result)
    }

    fun getMCurrentBarCodeList(): ArrayList<BarcodeLists>? {
        // Reading the list can change it. An empty list gets three groups with unitRef
        // "$.units[0]" to "$.units[2]", the slots that goodsQrInputRequest fills by unit path.
        if (barCodeList == null || barCodeList?.size == 0) {
            for (index in 0 until 3) {
                barCodeList?.add(
                    BarcodeLists(ArrayList(), unitRef = "$.units[$index]")
                )
            }
        }
        return barCodeList
    }

    //剩余图片数量
    fun getRemainingResourceCount(): Int {
        // Resources whose isDelete is null count as kept. For example, 9 minus 3 kept resources
        // gives 6.
        return maxImageCount - (
                goodsAddBean?.originGoodsBean?.resources?.filter {
                    if (it?.isDelete != null) !it?.isDelete!! else true
                }?.count() ?: 0)

    }

    override fun initViews(view: View) {
        // Every lateinit view used elsewhere is looked up here, so this must run before any method
        // that touches them.
        recyclerView = view.findViewById(R.id.mRecyclerView)
        goodsNameItem = view.findViewById(R.id.item_goods_name)
        barcodeItem = view.findViewById(R.id.item_scan)
        attrItem = view.findViewById(R.id.Attr)
        categoryItem = view.findViewById(R.id.cateGoryItem)
        enableCustomNumber = view.findViewById(R.id.enableCustomNumber)
        customFieldsLayout = view.findViewById(R.id.customFeilds)
        mTabPriceTabLayout = view.findViewById(R.id.mTabPriceTabLayout)
        bubbleTitle = view.findViewById(R.id.bubble_title)
        bubbleCloseView = view.findViewById(R.id.bubble_tvClose)
        bubbleLayout = view.findViewById(R.id.mBubblePopupWindow)
        unitLayout = view.findViewById(R.id.unit_layout)

        purchasePriceItem = view.findViewById(R.id.purchasePriceItem)
        itemMultiSpec = view.findViewById(R.id.itemMultiSpec)
        mUnitInputItemView = view.findViewById(R.id.mUnitInputItemView)

        itemRemarkLog = view.findViewById(R.id.itemRemarkLog)
        editRemark = view.findViewById(R.id.editRemark)
        lengthView = view.findViewById(R.id.length)
        mScrollView = view.findViewById(R.id.mScrollView)
    }

    suspend fun checkData(): Boolean {
        val goodsNameLen = goodsNameItem.getRightValueText()
        // An empty name stops the save with a toast before anything is written to the bean.
        if (goodsNameLen.isNullOrEmpty()) {
            showFragmentToast("商品名称不能为空")
            return false
        }
        getGoodsAddBean()?.goodsEditBean?.goodsName = goodsNameItem.getRightValueText()
        getGoodsAddBean()?.goodsEditBean?.resource = null
        // The price lists come from the tab layout. Attributes, units, barcodes and categories are
        // rebuilt from the current form state.
        getGoodsAddBean()?.goodsEditBean?.priceLists = mTabPriceTabLayout.clearUnitRefs()
        getGoodsAddBean()?.goodsEditBean?.resource = null
        getGoodsAddBean()?.goodsEditBean?.attrs = buildAttrList(getGoodsAddBean()?.goodsAttrBean)
        getGoodsAddBean()?.goodsEditBean?.units = buildGoodsUnitList()
        getGoodsAddBean()?.goodsEditBean?.barcodeLists = generentBarcodeLists()
        getGoodsAddBean()?.goodsEditBean?.categories = buildCategoryList()
        purchasePriceItem?.getRightValueText().let {
            // Only a non-blank purchase price overwrites the stored one, formatted by
            // formatAmount.
            if (it != null && !it.isBlank() && !TextUtils.isEmpty(it)) {
                getGoodsAddBean()?.goodsEditBean?.purchasePrice = it.formatAmount()
            }
        }
        // Copied goods with attributes have their skus generated here, and this method suspends
        // while that runs. An edited single-spec goods that now has attributes goes through
        // restoreSkus. A copy without attributes takes its skus from the unit count input.
        if (isCopyMode() && hasSelectedAttrs()) {
            initMultiSpecSkusListOnCreate(getGoodsAddBean()?.goodsAttrBean)
        } else if (isEditMode() && hasSelectedAttrs() && !isMultiSpec()) {
            restoreSkus()
        }
        if (noSelectedAttrs() && isCopyMode()) {
            getGoodsAddBean()?.goodsEditBean?.skus = mUnitInputItemView.buildSkus()
        }
        // The custom number is written only while its row is visible.
        if (enableCustomNumber.visibility == View.VISIBLE) {
            getGoodsAddBean()?.goodsEditBean?.customNumber = enableCustomNumber.getRightValueText()
        }
        if (editRemark.text != null) {
            getGoodsAddBean()?.goodsEditBean?.remark = editRemark.text?.toString()
        }
        getGoodsAddBean()?.goodsEditBean?.customFields = collectCustomFields()
        return true
    }

    override suspend fun handleCopyGoodsBean(isCopy: Boolean) {
        // Clears the three unit counts and rebuilds the single-spec skus from the emptied input.
        if (noSelectedAttrs()) {
            (
                    mUnitInputItemView.getItemBean()
                    )?.run {
                        unitOneCount = null
                        unitTwoCount = null
                        unitThreeCount = null
                    }
            mUnitInputItemView.updateView()
            getGoodsAddBean()?.goodsEditBean?.skus = mUnitInputItemView.buildSkus()
        }
        // The isCopy flag decides whether categories, name and units survive the reset.
        if (!isCopy) {
            setCategoryList(arrayListOf())
        }
        enableCustomNumber.setRightText("")
        getGoodsAddBean()?.goodsEditBean?.customFields = null
        for (it in 0 until customFieldsLayout.childCount) {
            if (customFieldsLayout.getChildAt(it) is CommonTextItemView) {
                (customFieldsLayout.getChildAt(it) as CommonTextItemView).setRightText("")
            }
        }
        // Picks, removed ids and shown images are dropped, and the goods' resources are cleared.
        setSelectedMedia(arrayListOf())
        getSelectedIds()?.clear()
        imageList?.let {
            it.clear()
            imagesAdapter?.images = it
            imagesAdapter?.notifyDataSetChanged()
            getGoodsAddBean()?.goodsEditBean?.resources = null
        }
        if (!isCopy) {
            getGoodsAddBean()?.goodsEditBean?.goodsName = null
            goodsNameItem.setRightText("")
            getGoodsAddBean()?.goodsEditBean?.categories = null
            categoryItem.setRightText("")
            getGoodsAddBean()?.goodsEditBean?.units = null
        }
        // Clearing the list lets showBarListText read it again through getMCurrentBarCodeList,
        // which refills three empty groups, so the label shows "条码(0)".
        getMCurrentBarCodeList()?.clear()
        showBarListText()
        // An empty attribute list yields an empty selection, so updateStockItemViews falls back to
        // the single count input.
        getGoodsAddBean()?.goodsEditBean?.attrs = ArrayList()
        getGoodsAddBean()?.goodsEditBean?.attrs?.let {
            showAttrNames(it)
            getGoodsAddBean()?.goodsAttrBean = buildAttrBeanInfo(it)
        }
        updateStockItemViews()
        purchasePriceItem?.setRightText("")
        // Rebuilds the tabs either from copies of the current units (copy) or from one default
        // unit, trimmed by filterGoodsUnits.
        mTabPriceTabLayout.initUnitTabLayout(
            dataList = ArrayList(getPriceTypeList() ?: emptyList()),
            multi = isLoaded(),
            securityKeyboard = getSecurityKeyboard(),
            mOnUnitLogClick = {
                requestUnitHistory(
                )
            },
            logGoodsUnitList = filterGoodsUnits(buildUnitList(isCopy)),
            onLoadCompleteListener = { showUnitBubbleIfNeeded() }
        )

        getGoodsAddBean()?.goodsEditBean?.remark = ""
        getGoodsAddBean()?.goodsEditBean?.remark?.let {
            editRemark.setText(it)
        }
    }

    override fun onAuthorizationElementsResult(
        path: String,
        result: AuthorizationElements
    ) {
        // The cached elements also decide stock row visibility and checkSold. The purchase price
        // row shows only with the cost element.
        authorizationElements = result
        this.purchasePriceItem?.let { item ->
            val visible = hasAuthorization(result, AuthorizationPages.EditGoodsPage.Elements.cost)
            item.setVisibleOrGone(visible)
        }
    }

    override fun onDestroy() {
        // Bus subscriptions and the pending bubble hide are removed, and the static category
        // selection is cleared so the next screen starts empty.
        Bus.removeSubscriptions(this)
        uiHandler.removeCallbacks(delayedTask)
        Bus.removeSubscriptions(this)
        super.onDestroy()
        BaseCategorySelectActivity.selectedCategoryMap.clear()
    }

    override fun onDestroyView() {
        // Resetting temporary lets regisiterBus subscribe the next time initData runs.
        temporary = false
        Bus.removeSubscriptions(this)
        uiHandler.removeCallbacks(delayedTask)
        super.onDestroyView()
    }

    override fun onCommonCustomFieidListResult(
        path: String,
        customFieidList: CustomFieidListInfo
    ) {
        when (currentMode) {
            // Add and copy build rows straight from the config. Edit merges saved values only when
            // the goods has custom fields, which bindCustomFields needs.
            GoodsCreateOrEditActivity.MODE_ADD, GoodsCreateOrEditActivity.MODE_COPY -> {
                addCustomFieldViews(customFieidList)
            }

            GoodsCreateOrEditActivity.MODE_EDIT -> {
                if (this.goodsAddBean?.goodsEditBean?.customFields != null) {
                    bindCustomFields(customFieidList)
                }
            }
        }
    }

    override fun onCommonGoodsListBatchRespResult(path: String, result: GoodsListBatchResp) {
        if (path == "web/goods-srv/v1/Goods/CheckGoodsOrderState") {
            // goods of this list that are the goods being edited
            val usedList = result.goodsList?.filter {
                it.goodsId == getGoodsAddBean()?.goodsDetailBean?.goodsId
            }
            if (usedList.isNullOrEmpty()) {
                startAttrSelectActivity()
            } else {
                showTipDialog("该商品已使用，不能添加规格")
            }
        }
    }



    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results other than RESULT_OK are ignored.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                PictureConfig.CHOOSE_REQUEST -> {
                    // The picker returns the whole selection, so it replaces selectedMedia before
                    // the grid is rebuilt.
                    selectedMedia = PictureSelector.obtainSelectorList(data)
                    buildImageBeans()
                    imagesAdapter?.images = imageList
                    imagesAdapter?.notifyDataSetChanged()
                }

                909 -> {
                    // A non-empty list is appended to the picks instead of replacing them.
                    val newList: ArrayList<LocalMedia> = PictureSelector.obtainSelectorList(data)
                    if(newList.isNotEmpty()) {
                        selectedMedia.addAll(newList)
                        buildImageBeans()
                        imagesAdapter?.images = imageList
                        imagesAdapter?.notifyDataSetChanged()
                        }
                }

                albumRequest -> {
                    data?.run {
                        val categories: ArrayList<GoodsCategory>? = getSerializableExtra("selectedCategories") as ArrayList<GoodsCategory>?
                        setCategoryList(categories)
                        // A missing extra clears categoryList and the row text.
                        if (categories == null)
                            showCategoryNames(null)
                        else
                            showCategoryNames(buildCategoryList())
                    }
                }

                cropRequest -> {
                    if(data != null) {
                        val attrBeanInfo = data.getSerializableExtra("SELECTCATTRBEAN")
                        if (attrBeanInfo != null) {
                            // Runs in the fragment's scope, because handleAttrBeanResult suspends
                            // while skus are built.
                            launch {
                                handleAttrBeanResult(attrBeanInfo as AttrBeanInfo)
                            }
                        }
                    }
                }

                    cancelRequest -> {
                        if(data != null){
                            val atrJson = data.getStringExtra("SELECTCATTRBEANJSON")
                            if (!atrJson.isNullOrEmpty()) {
                                // The JSON from the inventory screen replaces goodsAttrBean. Its
                                // selected skus, when present, become the edit skus.
                                getGoodsAddBean()?.goodsAttrBean = JsonUtils.fromJson<AttrBeanInfo>(atrJson, AttrBeanInfo::class.java)
                                getGoodsAddBean()?.goodsAttrBean?.selectSkuList?.let {
                                    getGoodsAddBean()?.goodsEditBean?.skus = it
                                }
                            }
                        }
                    }

                barcodeListRequestCode -> {
                    data?.let {
                        val barCodeList = data.getSerializableExtra("BARCODELISTS")
                        barCodeList?.let {
                            mCurrentBarCodeList = barCodeList as ArrayList<BarcodeLists>
                            showBarListText()
                        }
                    }
                }

                scanQrRequest -> {
                    data?.let {
                        handleScanCode(data.getStringExtra("ScanQRCode") ?: "")
                    }
                }

                pickRequest->{
                    if(data != null) {
                        val name = data.getStringExtra("selectname")
                        // A missing "fieldId" reads as -1.
                        val fieldId = data.getLongExtra("fieldId", -1L)
                        setCustomFieldValue(name, fieldId)
                    }
                }

                goodsQrInputRequest -> {
                    data?.let {
                        val barcode = data.getSerializableExtra("BARCODE") as Barcode?
                        if (barcode != null) {
                            // Duplicates are rejected again, because the code may have been typed
                            // in the input screen. A barcode goes to slot 0, 1 or 2 by its
                            // unitRef. Any other unitRef adds nothing but still refreshes the
                            // text.
                            if(isExitQRCode(barcode.barcode))showFragmentToast("已存在相同条码,不能重复添加")
                            else {
                                barcode.unitRef?.let { unitRef ->
                                    when(unitRef){
                                        BaseUnitTabLayout.pathUnitZero -> mCurrentBarCodeList!![0].barcodes?.add(barcode)
                                        BaseUnitTabLayout.pathUnitOne -> mCurrentBarCodeList!![1].barcodes?.add(barcode)
                                        BaseUnitTabLayout.pathUnitTwo -> mCurrentBarCodeList!![2].barcodes?.add(barcode)
                                    }
                                    showBarListText()
                                }
                            }
                        }

                    }
                }

                previewRequest -> {
                    // The returned images replace imageList, and the removed ones go through
                    // removeImages so their ids and resources are recorded.
                    val imgData = data?.getSerializableExtra("img_data") as ArrayList<ImageBean>?
                    imageList.clear()
                    imgData?.let {
                        imageList.addAll(imgData)
                    }
                    val delete = data?.getSerializableExtra("delete_img") as ArrayList<ImageBean>? ?:ArrayList<ImageBean>()
                    removeImages(delete)
                    imagesAdapter?.notifyDataSetChanged()
                }
            }
        }
    }

    override fun onCommonGoodsUnitGroupResult(path: String, result: GoodsUnitGroupInfo) {
        // The group info is cached, then the recent-units dialog opens.
        goodsUnitGroupInfo = result
        this.showGoodsUnitLogDialog(this, result)
    }

    override fun onCommonAliOssSpaceRespResult(path: String, result: CommonAliOssSpaceResp) {
        if (path == "web/alioss-srv/v1/sts/CheckStoreSpace") {
            // The answer is cached so later taps skip the request, then the upload or the
            // storage-full dialog continues.
            ossSpaceResp = result
            startUploadIfAllowed()
        }
    }

    override fun onCommonInterceptorHandleError(
        text: String?,
        path: String?,
        code: Long?,
        exception: Throwable?
    ): Boolean {
        // When the order-state check fails, the selector still opens. When the storage check
        // fails, the price inputs follow the cost permission. Both still go to the base handler.
        if (path == "web/goods-srv/v1/Goods/CheckGoodsOrderState") {
            startAttrSelectActivity()
        }
        else if (path == "web/alioss-srv/v1/sts/CheckStoreSpace") {
            checkAuthorization()
        }
        return super.onCommonInterceptorHandleError(text, path, code, exception)
    }

    private fun applyCustomNumberKeyListener() {
        val edit = enableCustomNumber.getRightEditView()
        // Limits the custom number to ASCII letters, digits, "-" and "_".
        edit?.keyListener = AcceptedCharsKeyListener("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz1234567890-_")
    }

    class AcceptedCharsKeyListener(chars: String) : NumberKeyListener() {

        private val mAccepted: CharArray = chars.toCharArray()

        override fun getAcceptedChars(): CharArray {
            return mAccepted
        }

        override fun getInputType(): Int {
            // TYPE_CLASS_TEXT makes the soft keyboard a text keyboard, not a number pad.
            return EditorInfo.TYPE_CLASS_TEXT
        }

        override fun filter(
            source: CharSequence, start: Int, end: Int, dest: Spanned?,
            dstart: Int, dend: Int
        ): CharSequence? {
            // Returns null, which keeps the input unchanged, when every character is accepted.
            // Otherwise it keeps only the accepted characters, for example "a b" becomes "ab", and
            // copies spans when the source has them.
            var i = start
            while (i < end) {
                if (!accepts(mAccepted, source[i])) {
                    val filtered = SpannableStringBuilder()
                    var j = start
                    while (j < end) {
                        val c = source[j]
                        if (accepts(mAccepted, c)) {
                            filtered.append(c)
                        }
                        j++
                    }
                    if (source is Spanned) {
                        val sp = SpannableString(filtered)
                        TextUtils.copySpansFrom(
                            source as Spanned?, start, end, null,
                            sp, 0
                        )
                        return sp
                    } else {
                        return filtered
                    }
                }
                i++
            }
            return null
        }

        private fun accepts(accept: CharArray, c: Char): Boolean {
            // Linear scan of the accepted characters.
            for (i in accept.indices) {
                if (accept[i] == c) return true
            }
            return false
        }
    }

    fun buildGoodsUnitList(): List<GoodsUnit>? {
        // In edit mode, original units missing from the current list are appended with only their
        // unitId. For example, original ids {1, 2, 3} and current {1, 2} give [unit 1, unit 2,
        // GoodsUnit(unitId = 3)]. In other modes the static list itself is returned.
        if(isEditMode()) {
            val result = ArrayList<GoodsUnit>()
            result.addAll(BaseUnitTabLayout.goodsUnitList)

            this.goodsAddBean?.originGoodsBean?.let {
                it.units?.let { list ->
                    list.forEach {
                        var fault = true
                        for (item in BaseUnitTabLayout.goodsUnitList) {
                            if (it.unitId == item.unitId) {
                                fault = false
                                break
                            }
                        }
                        if(fault){
                            val item = GoodsUnit(unitId = it.unitId)
                            result.add(item)
                        }
                    }
                }
            }
            return result
        }
        return BaseUnitTabLayout.goodsUnitList
    }


    fun verifyUnitInputItem() {
        if(this.goodsAddBean?.goodsEditBean?.skus == null) return
        // fails when the sale-mode input view was never created
        mUnitInputItemView
    }

    private fun readSkus() {
        goodsAddBean?.goodsEditBean?.skus
    }

}
