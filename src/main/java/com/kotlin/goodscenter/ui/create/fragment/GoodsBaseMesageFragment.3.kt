package com.kotlin.goodscenter.ui.create.fragment

import android.text.InputFilter
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.kotlin.base.data.protocol.goods.edit.Attr
import com.kotlin.base.data.protocol.goods.edit.BarcodeLists
import com.kotlin.base.data.protocol.goods.edit.Option
import com.kotlin.base.data.protocol.goods.edit.Sku
import com.kotlin.base.data.protocol.itembean.CommonTextItemBean
import com.kotlin.base.data.protocol.remark.GoodsCostInventoryRemark
import com.kotlin.base.data.protocol.setting.CustomFieidListInfo
import com.kotlin.base.data.protocol.setting.CustomField
import com.kotlin.base.data.protocol.setting.CustomFieldType
import com.kotlin.base.ext.execute
import com.kotlin.base.ext.setIsEnableShow
import com.kotlin.base.rx.SimpleObserver
import com.kotlin.base.utils.ErrorUtils
import com.kotlin.base.widgets.ScrollInterceptScrollView
import com.kotlin.base.widgets.itemview.CommonTextItemView
import com.kotlin.goodscenter.R
import com.kotlin.goodscenter.adapter.GoodsImagesAdapter
import com.kotlin.goodscenter.data.protocol.AttrBeanInfo
import com.kotlin.goodscenter.data.protocol.AttrOption
import com.kotlin.goodscenter.data.protocol.GoodsAddBean
import com.kotlin.goodscenter.data.protocol.GoodsCategory
import com.kotlin.goodscenter.ui.base.BaseGoodsMvpFragment
import com.kotlin.goodscenter.ui.create.activity.CustomFieldSelectActivity
import com.kotlin.goodscenter.ui.presenter.GoodsPresenter
import com.kotlin.goodscenter.weiget.unit.GoodsSingleAttrSkuInputItemView
import com.kotlin.altaria.data.protocol.goods.GoodsConfig
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import org.jetbrains.anko.intentFor

class GoodsBaseMesageFragment : BaseGoodsMvpFragment() {
    /**
     * Volatile so a write from one thread is seen by reads on another.
     */
    @Volatile
    private var goodsAddBean: GoodsAddBean? = null
    private var purchasePriceItem: CommonTextItemView? = null
    private lateinit var customFeilds: LinearLayout
    private lateinit var Attr: CommonTextItemView
    private lateinit var item_goods_name: CommonTextItemView
    private lateinit var mScrollView: ScrollInterceptScrollView
    private lateinit var mUnitInputItemView: GoodsSingleAttrSkuInputItemView
    private var imagesAdapter: GoodsImagesAdapter? = null

    // Request code for picking a custom field option
    private val pickRequest: Int

    /**
     * Only enabled fields get a view, and input types other than text and options are ignored;
     * null fields add nothing.
     */
    private fun addCustomFieldViews(customFieidList: CustomFieidListInfo) {
        customFieidList.fields?.filter { it.enabled == true }?.forEach { customField ->

            when (customField.inputType) {
                CustomFieldType.TEXT.value -> {
                    val view = LayoutInflater.from(activity)
                        .inflate(R.layout.layout_goods_custom_fileds_item_text, null)

                    val customTextItemView: CommonTextItemView =
                        view as CommonTextItemView
                    customTextItemView.rightEditView
                        ?.setOnTouchListener { view, event ->
                            handleEditTouch(view, event)
                        }
                    if (!TextUtils.isEmpty(customField.value)) {
                        customTextItemView.setRightText("${customField.value}")
                    } else {
                        customTextItemView.setRightHintText("请输入${customField.fieldName}")
                    }
                    // Text custom fields accept at most 50 characters.
                    customTextItemView.rightEditView?.filters =
                        arrayOf<InputFilter>(InputFilter.LengthFilter(50))
                    customTextItemView.setLeftLabText("${customField.fieldName}")
                    // The field is stored on the item bean so its value can later be read back
                    // together with its field.
                    val bean =
                        customTextItemView.getItemBean() as CommonTextItemBean?
                    bean?.setData(customField)

                    customFeilds.addView(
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
                        customTextItemView.getItemBean() as CommonTextItemBean?
                    bean?.setData(customField)

                    customTextItemView.setLeftLabText("${customField.fieldName}")

                    if (TextUtils.isEmpty(customField.value)) {
                        customTextItemView.setRightHintText("请选择")
                    } else {
                        customTextItemView.setRightText("${customField.value}")
                    }
                    // The choice comes back through the activity result under pickRequest.
                    customTextItemView.setOnClickListener {
                        startCustomFieldSelect(customTextItemView, customField)
                    }

                    customFeilds.addView(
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


    /**
     * Loading is shown before the request, and both the success and error paths hide it.
     */
    private fun requestCostInventoryRemark() {
        showLoading(true, false, null)
        (mPresenter as GoodsPresenter)
            .getCostInventoryRemark()
            .execute(object : SimpleObserver<GoodsCostInventoryRemark>() {
                override fun onNext(result: GoodsCostInventoryRemark) {
                    hideLoading()
                    showCostInventoryRemark(this@GoodsBaseMesageFragment, result)
                }

                override fun onError(e1: Throwable?) {
                    hideLoading()
                    ErrorUtils.showError(e1)
                }
            }, this)
    }

    private fun handleEditTouch(source: View, event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_UP) {
            onEditViewTouchUp(source, mScrollView)
        }
        // Returning false leaves the touch unconsumed, so the edit view still gets focus and
        // cursor handling.
        return false
    }

    private fun generentBarcodeLists(): ArrayList<BarcodeLists> {
        // In edit mode the copied barcode lists are followed by entries rebuilt from the original
        // goods; with no original barcode lists, only the copies are returned.
        if (isEditMode()) {
            val list = ArrayList<BarcodeLists>()
            list.addAll(copyBarCodeLists(this))
            goodsAddBean?.originGoodsBean?.barcodeLists?.let {
                val map = buildNewBarcodeMap(this, it)
                map.values.forEach {
                    list.add(it)
                }
                return list
            }
            return list
        } else {
            return copyBarCodeLists(this)
        }
    }

    private fun getCategoryIdSet() = HashSet<Long>().apply {
        // A category with a null id counts as 0L, and duplicate ids collapse in the set.
        val ids = buildCategoryList()?.map { it.id ?: 0L }
        addAll(ids ?: ArrayList())
    }

    private fun startCustomFieldSelect(
        customFieldItem: CommonTextItemView, field: CustomField
    ) {
        if (!customFieldItem.rightValueText.isNullOrEmpty()) {

            field.fieldIndex
        }
        // The current text is passed as the selected value so the picker opens with it.
        startActivityForResult(
            requireActivity().intentFor<CustomFieldSelectActivity>(
                "listItems" to field,
                "title" to "选择${field.fieldName}",
                "selectvalue" to customFieldItem.rightValueText
            ), pickRequest
        )
    }

    private fun buildAttrList(goodsAttrBean: AttrBeanInfo?): ArrayList<Attr> {
        val list: ArrayList<Attr> = ArrayList()
        if (goodsAttrBean != null) {
            goodsAttrBean.selectAttrs!!.values.forEach {
                val selectOptions: HashMap<Long, AttrOption>? = it.selectOptions
                // Attributes with no selected options are skipped entirely rather than added with
                // an empty option list.
                if (selectOptions == null) return@forEach
                val attr = Attr(it.attrId, it.attrName)
                list.add(attr)
                val options: ArrayList<Option> = ArrayList()
                selectOptions.values.forEach {
                    options.add(Option(it.optionId, it.value))
                }
                // The attr was already added to the list, so attaching options to the same object
                // still updates that list entry.
                attr.options = options
            }
        }
        return list
    }

    private suspend fun initMultiSpecSkusListOnCreate(attrBeanInfo: AttrBeanInfo?) {
        if (attrBeanInfo == null) return
        // An existing non-empty SKU list is kept and only its unit index is refreshed; the list is
        // rebuilt only when it is null or empty.
        if (attrBeanInfo.selectSkuList != null && attrBeanInfo.selectSkuList?.size != 0) {
            updateInventoryUnitIndex(attrBeanInfo.selectSkuList)
            return
        }
        // Build the SKU list off the main thread
        val mDeferred: Deferred<ArrayList<Sku>?> = async(SupervisorJob() + Dispatchers.IO) {
            buildSelectSkuList(attrBeanInfo)
        }
        val result = mDeferred.await()
        // A null result leaves both selectSkuList and the edit bean's skus untouched.
        if (result != null) {
            attrBeanInfo.selectSkuList = result
            attrBeanInfo.selectSkuList?.let {
                getGoodsAddBean()?.goodsEditBean?.skus = it
            }

        }
    }

    private fun applyGoodsConfig(result: GoodsConfig) {
        // Image beans are built before the adapter receives the image list.
        initPriceTabLayout()
        buildImageBeans()
        imagesAdapter?.setImages(getImageList())
        imagesAdapter?.notifyDataSetChanged()

        goodsAddBean?.goodsEditBean?.let { editBean ->
            if (editBean.goodsName != null) {
                val goodsName = getGoodsAddBean()?.goodsEditBean?.goodsName
                item_goods_name.setRightText("$goodsName")
            }
        }


        goodsAddBean?.goodsEditBean?.categories?.let {
            showCategoryNames(it)
            // Categories are rebuilt carrying only id and name.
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


        // Copy mode follows the config's multi-spec setting and clears the unit input.
        if (isCopyMode()) {
            result.enableMultiSpec?.let {
                Attr.setIsEnableShow(it)
            }
            mUnitInputItemView.resetData()
        }
        // Edit mode shows the attribute row if the goods is already multi-spec or the config
        // allows it; create mode follows the config alone.
        if (isEditMode()) {
            Attr.setIsEnableShow(
                isMultiSpec() || result.enableMultiSpec!!
            )
        } else if (isCreateMode()) {
            result.enableMultiSpec?.let {
                Attr.setIsEnableShow(it)
            }
        }

        goodsAddBean?.goodsEditBean?.attrs?.let {

            showAttrNames(it)

            // The attribute bean is rebuilt from the edit bean's attrs, replacing any earlier one.
            getGoodsAddBean()?.goodsAttrBean = createAttrBeanInfo(it)

        }


        // In edit mode the purchase price is shown but cannot be changed.
        if (isEditMode()) {
            goodsAddBean?.goodsEditBean?.purchasePrice?.let {
                purchasePriceItem?.setRightText(it)
            }
            purchasePriceItem?.setIsEnableShow(false)
        }

        goodsAddBean?.goodsEditBean?.barcodeLists?.let { barcodeLists ->
            barcodeLists.forEach { bean ->
                val unitIndex = getUnitIndex(bean.unitId)
                // The ref ties each barcode entry to a unit by position, e.g. unitIndex 2 gives
                // "$.units[2]"; the same ref is copied onto every barcode in the entry.
                bean.unitRef = "$.units[${unitIndex}]"
                // set replaces an existing slot, so the list must already hold an entry at
                // unitIndex.
                mCurrentBarCodeList!!.set(unitIndex, bean)
                // A null barcode list becomes an empty one so later code can iterate it.
                if (bean.barcodes == null) {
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

}
