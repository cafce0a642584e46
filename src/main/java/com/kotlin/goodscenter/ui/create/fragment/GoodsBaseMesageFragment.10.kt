package com.kotlin.goodscenter.ui.create.fragment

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
import kotlinx.android.synthetic.main.fragment_goods_base_message.*
import razerdp.widget.QuickPopup

class GoodsBaseMesageFragment : BaseGoodsMvpFragment() {

    companion object {
        /**
         * Lives in the companion object, so one value is shared by every instance of this
         * fragment.
         */
        var sharedFlag: Boolean = false
    }

    /**
     * Compared against the GoodsCreateOrEditActivity mode constants; a value matching none of them
     * makes all three mode checks false.
     */
    private var currentMode: Int = 0

    /**
     * Volatile so a bean set on one thread is seen at once by reads on another.
     */
    @Volatile
    private var goodsAddBean : GoodsAddBean? = null

    private var category: GoodsCategory? = null
    private var categoryList: List<GoodsCategory>? = null

    /**
     * Set only through setStockList or updateStockList; reading it before either call throws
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

    private val albumRequest : Int = 301

    private val cropRequest : Int = 302

    private val previewRequest : Int = 303

    private val pickRequest : Int = 305

    private val cancelRequest : Int = 305

    private var ossSpaceResp : CommonAliOssSpaceResp ? =  null

    private var imageBeanList : ArrayList<ImageBean> = arrayListOf()

    private var idList : ArrayList<Long> = arrayListOf()

    private var imagesAdapter : GoodsImagesAdapter? = null

    private var selectedMedia: ArrayList<LocalMedia> = arrayListOf()

    private val goodsQrInputRequest: Int = 200

    private val barcodeListRequestCode: Int = 102

    private val scanQrRequest : Int = 101

    private var temporary = false

    private var barCodeList: ArrayList<BarcodeLists>? = null

    private fun requestUnitHistory() {
        // The request path is passed through unchanged; the result comes back through
        // onCommonRemarkHistoryListResult.
        mPresenter.getCommonRemarkHistoryList("web/goods-srv/v1/General/UnitHistory")
    }

    private fun isCreateMode(): Boolean = currentMode == GoodsCreateOrEditActivity.MODE_CREATE

    private fun isEditMode(): Boolean = currentMode == GoodsCreateOrEditActivity.MODE_EDIT

    private fun isCopyMode(): Boolean = currentMode == GoodsCreateOrEditActivity.MODE_COPY

    private fun isMultiSpec(): Boolean {
        // Every link in the chain must be set before calling: a null goodsAddBean, goodsDetailBean
        // or isMulitSpc throws a NullPointerException here.
        return goodsAddBean?.goodsDetailBean?.isMulitSpc!!
    }

    private var filterUnitsEnabled = false

    /**
     * A null bean, null attr bean, null list and empty list all count as no selection;
     * noSelectedAttrs is always the exact opposite.
     */
    private fun hasSelectedAttrs(): Boolean =
        !goodsAddBean?.goodsAttrBean?.selectAttrs.isNullOrEmpty()

    private fun noSelectedAttrs(): Boolean =
        goodsAddBean?.goodsAttrBean?.selectAttrs.isNullOrEmpty()

    private fun checkAuthorization() {
        checkSold {
            // Both price fields follow the permission result together, and each branch sets
            // isEnabled explicitly, so a later check can re-enable fields an earlier one disabled.
            if (!it) {
                edtOriginePrice.isEnabled = false
                edtImportPriceValue.isEnabled = false
            } else {
                edtOriginePrice.isEnabled = true
                edtImportPriceValue.isEnabled = true
                edtImportPriceValue.setSupportActions(0)
            }
        }
    }

    private fun dismissPopup() {
        // Does nothing when no popup has been set.
        popupWindow?.dismiss()
    }

    override fun getLayoutId(): Int = R.layout.fragment_goods_base_message

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
    }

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
     * The loaded flag is stored in filterUnitsEnabled, which starts false until setLoaded is
     * called.
     */
    fun isLoaded() = filterUnitsEnabled

    fun setLoaded(loaded: Boolean) {
        filterUnitsEnabled = loaded
    }

    fun setSelectedIds(result : ArrayList<Long>) {
        // Keeps the caller's list itself rather than a copy, so later changes made through either
        // reference are seen by both.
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
    fun getAdapterImages() : ArrayList<ImageBean> = imagesAdapter?.getImageList() ?: ArrayList()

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

    fun setMCurrentBarCodeList(list: ArrayList<BarcodeLists>?) {
        barCodeList = list
    }

    fun getStockList() : List<StockBean> = stockList

    fun setStockList(list: List<StockBean>) {
        stockList = list
    }

    /**
     * Same effect as setStockList; either call also satisfies the lateinit requirement.
     */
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

}
