package com.kotlin.goodscenter.ui.create.fragment

import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import com.kotlin.base.data.bus.GlobalEventType
import com.kotlin.base.data.bus.GlobalTipEvent
import com.kotlin.base.data.protocol.SimpleListItem
import com.kotlin.base.data.protocol.goods.GoodsUnitGroup
import com.kotlin.base.data.protocol.goods.GoodsUnitGroupInfo
import com.kotlin.base.data.protocol.goods.PriceTypeBean
import com.kotlin.base.data.protocol.goods.edit.Barcode
import com.kotlin.base.data.protocol.goods.edit.BarcodeLists
import com.kotlin.base.data.protocol.goods.edit.Category
import com.kotlin.base.data.protocol.itembean.CommonTextItemBean
import com.kotlin.base.data.protocol.setting.CustomFieidListInfo
import com.kotlin.base.rx.bus.Bus
import com.kotlin.base.widgets.InputTipDialog
import com.kotlin.base.widgets.itemview.CommonTextItemView
import com.kotlin.business.ui.weiget.BaseBottomSelectDialogFragment
import com.kotlin.business.utils.AccountInfoCache
import com.kotlin.goodscenter.adapter.GoodsImagesAdapter
import com.kotlin.goodscenter.data.protocol.GoodsCategory
import com.kotlin.goodscenter.ui.base.BaseGoodsMvpFragment
import com.kotlin.goodscenter.ui.create.activity.GoodsCreateOrEditActivity
import com.kotlin.goodscenter.weiget.unit.UnitEditTabLayout
import com.kotlin.usercenter.ui.company.CompanySystemUsetInfoActivity
import org.jetbrains.anko.internals.AnkoInternals
import java.util.HashMap

/**
 * Description :商品基本信息编辑
 *
 */
class GoodsBaseMesageFragment : BaseGoodsMvpFragment() {


    private lateinit var mTabPriceTabLayout: UnitEditTabLayout
    private lateinit var customFeilds: LinearLayout
    private lateinit var editRemark: EditText
    private var imagesAdapter: GoodsImagesAdapter? = null
    private var category: GoodsCategory? = null //商品类别
    private var priceTypeList: List<PriceTypeBean>? = null //商品所有价格类型集合


    companion object {

        fun checkFlag(): Boolean {
            return enabledFlag
        }

        fun setEnabled(isEnable: Boolean) {
            enabledFlag = isEnable
        }
    }

    private fun isExitQRCode(mScanQRCode: String?): Boolean {
        // True when any unit's barcode equals the scanned code after trimming both. A null list
        // gives false, and a null scan matches barcodes whose text is null.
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
                    // For example, 35 characters typed shows "35/200".
                    length.text = "${s.length}/200"
                }

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        // The 200-character cap must match the counter denominator in afterTextChanged.
        editRemark.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(200))
    }


    /**
     * 自定义字段赋值，并构建自定义view
     * @param customFieidList FieidListInfo
     */
    private fun bindCustomFields(customFieidList: CustomFieidListInfo) {
        customFieidList.fields?.let { fields ->
            val fieidListInfo = CustomFieidListInfo(arrayListOf())
            // customFields on the edit bean must be non-null whenever fields is non-empty, or this
            // throws. Saved values are written into the template fields themselves, and disabled
            // fields still receive them but are not shown.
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
        // Original barcodes whose barcodeId no longer appears in the current list, grouped by
        // unitId. Only the id is kept for each removed barcode.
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
                    // A BarcodeLists with a null unitId and a removed barcode throws here.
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
            // Create mode builds the tabs without an edit bean. Edit mode waits until
            // goodsEditBean is loaded. Nothing runs before priceTypeList is set.
            if (currentMode == GoodsCreateOrEditActivity.createMode) {
                mTabPriceTabLayout.initPriceTypes(ArrayList(priceTypes), isLoaded,
                        goodsAddBean?.goodsEditBean, securityKeyboard, {
                    onPriceTabChanged()
                }) {
                    onPriceTabUpdated()
                }
            } else {
                goodsAddBean?.goodsEditBean?.let {
                    mTabPriceTabLayout.initPriceTypes(ArrayList(priceTypes), isLoaded,
                            goodsAddBean?.goodsEditBean, securityKeyboard, {
                        onPriceTabChanged()
                    }) {
                        onPriceTabUpdated()
                    }
                }
            }
        }
    }


    /**
     * 存储满,弹出存储满提示框
     */
    private fun showStorageFullDialog() {
        InputTipDialog.create(activity, "您的存储空间已达到上限\n不能再上传资源文件", listener = object : InputTipDialog.InputTipListener {
            override fun onCancel(dailog: InputTipDialog) {
                dailog.dismiss()
                //跳转至系统使用情况页面
                AccountInfoCache.getAccountInfo()?.companyId?.let {
                    // Cancel is labelled as the usage view. It only navigates when a companyId is
                    // cached, and otherwise it just closes the dialog.
                    AnkoInternals.internalStartActivity(requireActivity(), CompanySystemUsetInfoActivity::class.java,
                            arrayOf("COMPANYINFOBEANId" to it.toLong()))
                }
            }

            override fun onConfirm(dailog: InputTipDialog, text: String?) {
                dailog.dismiss()
            }
        }, confirmText = "知道了", cancelText = "查看使用情况").show()
    }

    /**
     * 当前条码列表中是否存在相同条码id
     */
    private fun containsBarcodeId(fragment: GoodsBaseMesageFragment, barcode: Barcode): Boolean {
        // Callers must make sure mCurrentBarCodeList is set, or this throws. Matching is by
        // barcodeId only, so two null ids count as equal.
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
        Bus.send(GlobalTipEvent(GlobalEventType.DIALOG, "该商品的最低 【销售限价】"))
    }

    private fun showGoodsUnitLogDialog(fragment: GoodsBaseMesageFragment, result: GoodsUnitGroupInfo?) {
        if (result != null) {
            val goodsName = result.list
            run {
                if (goodsName != null) {
                    val dataList: ArrayList<SimpleListItem> = arrayListOf()
                    var index = 0
                    for (item in goodsName) {
                        // The item position doubles as the item id, so a selection maps back to
                        // result.list by index.
                        val i = index++
                        dataList.add(SimpleListItem(i.toString(), 2000, buildUnitDescription(goodsName[i])))
                    }
                    // -1 is passed when there is no draftId.
                    val newInstance = BaseBottomSelectDialogFragment.newInstance("最近使用单位", dataList, fragment.draftId
                            ?: -1, GoodsUnitLogSelectListener(fragment, result))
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
        // Only units with at least one barcode are copied. New Barcode objects are built so the
        // copy does not share items with mCurrentBarCodeList.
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
        val dataList: MutableList<String> = mutableListOf()
        if (group == null || group.units == null) return null
        return when (group.units.size) {
            1 -> {
                " " + group.units[0].unitName
            }
            else -> {
                val mainUnit = group.units[0]
                // Units after the first are described against the first, e.g. pcs (main) and box
                // with conversionNumber 12 give "box = 12pcs". A single unit gives its name with a
                // leading space. An empty units list reaches this branch and throws on units[0].
                group.units.drop(1).mapTo(dataList) { it.unitName + " = " + it.conversionNumber + mainUnit.unitName }
                dataList.joinToString(",")
            }
        }
    }

    /**
     * 构建商品分类列表
     * @return ArrayList<Category>
     */
    private fun buildCategoryList(): ArrayList<Category> {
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
        // Returns null rather than an empty list when no custom field views exist.
        var chooseCustomFields = if (customFeilds.childCount > 0) arrayListOf<com.kotlin.base.data.protocol.goods.CustomField>() else null
        (0 until customFeilds.childCount).forEach {
            // Every child must be a CommonTextItemView whose bean data is a setting CustomField.
            // Anything else, or a null bean, throws a cast exception.
            val view = customFeilds.getChildAt(it) as CommonTextItemView
            val basicItem = view.getItemBean() as CommonTextItemBean?
            val findCustomField = basicItem?.data as com.kotlin.base.data.protocol.setting.CustomField
            chooseCustomFields?.add(
                    com.kotlin.base.data.protocol.goods.CustomField(findCustomField.fieldId, view.getRightValueText()))
        }

        return chooseCustomFields
    }

}
