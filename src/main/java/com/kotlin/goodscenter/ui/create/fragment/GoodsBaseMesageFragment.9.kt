package com.kotlin.goodscenter.ui.create.fragment

import android.app.Activity
import android.content.Intent
import android.os.Handler
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.method.NumberKeyListener
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import com.kotlin.base.data.protocol.authorization.AuthorizationElements
import com.kotlin.base.data.protocol.authorization.AuthorizationPages
import com.kotlin.base.data.protocol.goods.GoodsCategory
import com.kotlin.base.data.protocol.goods.GoodsListBatchResp
import com.kotlin.base.data.protocol.goods.GoodsUnitGroupInfo
import com.kotlin.base.data.protocol.goods.ImageBean
import com.kotlin.base.data.protocol.goods.edit.Barcode
import com.kotlin.base.data.protocol.goods.edit.BarcodeLists
import com.kotlin.base.data.protocol.goods.edit.GoodsUnit
import com.kotlin.base.data.protocol.setting.CustomFieidListInfo
import com.kotlin.base.data.protocol.upload.CommonAliOssSpaceResp
import com.kotlin.base.ext.setViewVisible
import com.kotlin.base.ext.showToast
import com.kotlin.base.rx.bus.Bus
import com.kotlin.base.utils.JsonUtils2
import com.kotlin.base.widgets.bubbleview.BubbleRelativeLayout
import com.kotlin.base.widgets.itemview.CommonTextItemView
import com.kotlin.goodscenter.adapter.GoodsImagesAdapter
import com.kotlin.goodscenter.data.protocol.AttrBeanInfo
import com.kotlin.goodscenter.data.protocol.GoodsAddBean
import com.kotlin.goodscenter.ui.base.BaseGoodsMvpFragment
import com.kotlin.goodscenter.ui.create.activity.GoodsCreateOrEditActivity
import com.kotlin.goodscenter.ui.create.category.select.BaseCategorySelectActivity
import com.kotlin.goodscenter.weiget.unit.BaseUnitTabLayout
import com.kotlin.goodscenter.weiget.unit.GoodsSingleAttrSkuInputItemView
import com.kotlin.goodscenter.weiget.unit.UnitEditTabLayout
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.entity.LocalMedia
import kotlinx.coroutines.launch

class GoodsBaseMesageFragment : BaseGoodsMvpFragment() {
    private lateinit var lengthView: TextView

    private var imagesAdapter: GoodsImagesAdapter? = null
    private var selectedMedia = ArrayList<LocalMedia>()
    private val albumRequest: Int
    private val scanQrRequest: Int
    private val goodsQrInputRequest: Int
    private val cropRequest: Int

    private val previewRequest: Int

    private var currentMode = GoodsCreateOrEditActivity.addMode
    private val uiHandler = Handler()
    private var temporary = false
    companion object {
        /**
         * Lives in the companion, so its value is shared by every instance for the life of the
         * process.
         */
        private var bubbleShown = false
    }


    /**
     * Volatile so that writes from one thread are seen by reads on another.
     */
    @Volatile
    private var goodsAddBean: GoodsAddBean? = null
    private val pickRequest: Int

    private val cancelRequest: Int
    private var authorizationElements: AuthorizationElements? = null
    private lateinit var enableCustomNumber: CommonTextItemView
    private lateinit var mTabPriceTabLayout: UnitEditTabLayout

    private var ossSpaceResp : CommonAliOssSpaceResp? = null
    private var purchasePriceItem: CommonTextItemView? = null
    private lateinit var bubbleLayout: BubbleRelativeLayout

    private var delayedTask: Runnable


    override fun onAuthorizationElementsResult(
        path: String,
        result: AuthorizationElements
    ) {
        authorizationElements = result
        // The cost item shows only with the cost element authorization. If the item is not built
        // yet, nothing happens.
        this.purchasePriceItem?.let { item ->
            val visible = hasAuthorization(result, AuthorizationPages.EditGoodsPage.Elements.cost)
            item.setViewVisible(visible)
        }
    }

    override fun onDestroy() {
        Bus.removeSubscriptions(this)
        // Stops the pending delayed task so it cannot run after the fragment is gone.
        uiHandler.removeCallbacks(delayedTask)
        Bus.removeSubscriptions(this)
        super.onDestroy()
        // The category map is static, so it is cleared here and the next screen starts with no
        // selected categories.
        BaseCategorySelectActivity.selectedCategoryMap.clear()
    }

    override fun onDestroyView() {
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
            GoodsCreateOrEditActivity.addMode, GoodsCreateOrEditActivity.copyMode -> {
                addCustomFieldViews(customFieidList)
            }

            // In edit mode, field views are bound only when the edited goods carries custom
            // fields. Add and copy modes always build fresh views.
            GoodsCreateOrEditActivity.editMode -> {
                if (this.goodsAddBean?.goodsEditBean?.customFields != null) {
                    bindCustomFields(customFieidList)
                }
            }
        }
    }

    override fun onCommonGoodsListBatchRespResult(path: String, result: GoodsListBatchResp) {
        // If any returned goods has the goodsId being edited, that goods is already in use and
        // adding specs is refused.
        if (path == "web/goods-srv/v1/Goods/CheckGoodsOrderState") {
            // goods of this list that are the goods being edited
            val usedList = result.goodsList?.filter {
                it.goodsId == getGoodsAddBean()?.goodsDetailBean?.goodsId
            }
            if (usedList.isNullOrEmpty()) {
                afterCheckGoodsOrderState()
            } else {
                showTipDialog("该商品已使用，不能添加规格")
            }
        }
    }



    private lateinit var editRemark: EditText

    private val barcodeListRequestCode: Int
    private lateinit var mUnitInputItemView: GoodsSingleAttrSkuInputItemView

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results other than RESULT_OK are ignored for every request code.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                PictureConfig.CHOOSE_REQUEST -> {
                    // Replaces the whole image selection, while request 909 below appends to it.
                    selectedMedia = PictureSelector.obtainSelectorList(data)
                    buildImageBeans()
                    imagesAdapter?.setImages(getImageList())
                    imagesAdapter?.notifyDataSetChanged()
                }

                909 -> {
                    val newList: ArrayList<LocalMedia> = PictureSelector.obtainSelectorList(data)
                    // An empty pick leaves the current images and the adapter untouched.
                    if(newList.isNotEmpty()) {
                        selectedMedia.addAll(newList)
                        buildImageBeans()
                        imagesAdapter?.setImages(getImageList())
                        imagesAdapter?.notifyDataSetChanged()
                        }
                }

                albumRequest -> {
                    data?.run {
                        val categories: ArrayList<GoodsCategory>? = getSerializableExtra("selectedCategories") as ArrayList<GoodsCategory>?
                        setCategoryList(categories)
                        // A missing extra clears the category names shown.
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
                            launch {
                                handleSelectedAttr(attrBeanInfo as AttrBeanInfo)
                            }
                        }
                    }
                }

                    cancelRequest -> {
                        if(data != null){
                            val atrJson = data.getStringExtra("SELECTCATTRBEANJSON")
                            if (!atrJson.isNullOrEmpty()) {
                                getGoodsAddBean()?.goodsAttrBean = JsonUtils2.fromJson<AttrBeanInfo>(atrJson, AttrBeanInfo::class.java)
                                // Skus are overwritten only when the parsed attributes carry a
                                // selectSkuList.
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
                        // A missing scan result is handled as an empty code.
                        handleScanCode(data.getStringExtra("ScanQRCode") ?: "")
                    }
                }

                pickRequest->{
                    if(data != null) {
                        val name = data.getStringExtra("selectname")
                        // Comes back as -1 when the extra is absent.
                        val fieldId = data.getLongExtra("fieldId", -1L)
                        setCustomFieldValue(name, fieldId)
                    }
                }

                goodsQrInputRequest -> {
                    data?.let {
                        val barcode = data.getSerializableExtra("BARCODE") as Barcode?
                        if (barcode != null) {
                            // The same barcode is never added twice, whichever unit it targets.
                            if(isExitQRCode(barcode.barcode))showToast("已存在相同条码,不能重复添加")
                            else {
                                // A barcode without unitRef is dropped silently. Indexes 0..2 of
                                // mCurrentBarCodeList must exist for the matching unit path.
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
                    val imgData = data?.getParcelableArrayListExtra<ImageBean>("img_data")
                    // Cleared even when no img_data came back, so preview results fully replace
                    // the list.
                    getImageList().clear()
                    imgData?.let {
                        getImageList().addAll(imgData)
                    }
                    val delete = data?.getParcelableArrayListExtra<ImageBean>("delete_img")?:ArrayList<ImageBean>()
                    handleDeleteImages(delete)
                    imagesAdapter?.notifyDataSetChanged()
                }
            }
        }
    }

    override fun onCommonGoodsUnitGroupResult(path: String, result: GoodsUnitGroupInfo) {
        goodsUnitGroupInfo = result
        this.showGoodsUnitLogDialog(result)
    }

    override fun onCommonAliOssSpaceRespResult(path: String, result: CommonAliOssSpaceResp) {
        if (path == "web/alioss-srv/v1/sts/CheckStoreSpace") {
            // Stored before the upload so the upload step can read the space result.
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
        // On error of the order-state check, the flow goes on as if the goods were unused. On a
        // failed space check it goes to checkAuthorization instead of starting the upload.
        if (path == "web/goods-srv/v1/Goods/CheckGoodsOrderState") {
            afterCheckGoodsOrderState()
        }
        else if (path == "web/alioss-srv/v1/sts/CheckStoreSpace") {
            checkAuthorization()
        }
        return super.onCommonInterceptorHandleError(text, path, code, exception)
    }

    private fun applyCustomNumberKeyListener() {
        val edit = enableCustomNumber.rightEditView
        // Allows only ASCII letters, digits, '-' and '_'. Spaces, punctuation and non-Latin
        // letters are dropped.
        edit?.keyListener = AcceptedCharsKeyListener("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz1234567890-_")
    }

    class AcceptedCharsKeyListener(chars: String) : NumberKeyListener() {

        private val mAccepted: CharArray = chars.toCharArray()

        override fun getAcceptedChars(): CharArray {
            return mAccepted
        }

        /**
         * Reports a text input type, so the keyboard shows letters even though this extends
         * NumberKeyListener.
         */
        override fun getInputType(): Int {
            return EditorInfo.TYPE_CLASS_TEXT
        }

        /**
         * Returns null when every typed char is accepted, so the input is kept as typed. If any
         * char is rejected, only the accepted ones are kept, e.g. "AB 1#x" becomes "AB1x".
         */
        override fun filter(
            source: CharSequence, start: Int, end: Int, dest: Spanned?,
            dstart: Int, dend: Int
        ): CharSequence? {
            var i = start
            while (i < end) {
                if (!ok(mAccepted, source[i])) {
                    val filtered = SpannableStringBuilder(end - start)
                    var j = start
                    while (j < end) {
                        val c = source[j]
                        if (ok(mAccepted, c)) {
                            filtered.append(c)
                        }
                        j++
                    }
                    // Spanned input gets its spans copied onto the filtered text, so styling
                    // carried by the source is not lost.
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

        /**
         * Linear scan of the accepted chars, which is cheap for a set this small.
         */
        private fun ok(accept: CharArray, c: Char): Boolean {
            for (i in accept.indices) {
                if (accept[i] == c) return true
            }
            return false
        }
    }

    /**
     * In edit mode, units of the original goods that are no longer in the current list are
     * appended carrying only their unitId. For example, current units 1,2 and original units 1,3
     * give 1,2,3, with unit 3 holding only its id.
     */
    fun buildGoodsUnitList(): List<GoodsUnit>? {
        if(isEditMode()) {
            val result = ArrayList<GoodsUnit>()
            result.addAll(BaseUnitTabLayout.goodsUnitList)

            this.goodsAddBean?.originGoodsBean?.let {
                it.units?.let { list ->
                    list.forEach {
                        // Stays true only when this original unit has no matching unitId in the
                        // current list.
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
        // Outside edit mode the shared BaseUnitTabLayout.goodsUnitList itself is returned, not a
        // copy.
        return BaseUnitTabLayout.goodsUnitList
    }


    fun verifyUnitInputItem() {
        if(this.goodsAddBean?.goodsEditBean?.skus == null) return
        // fails when the sale-mode input view was never created
        mUnitInputItemView
    }

    private var goodsUnitGroupInfo: GoodsUnitGroupInfo? = null

    private fun readSkus() {
        goodsAddBean?.goodsEditBean?.skus
    }

}
