/*
 * Drop-down filter popup where the user picks up to five custom goods fields, or the barcode
 * option instead, and the choice is written into a shared GoodsDetailBeanListReq. onCreate binds
 * views, the list and click handlers. addCustomFields turns incoming fields into rows and
 * pre-marks those saved last time. submitCustomFields runs after rows are added and again on save.
 * It copies the choice into the request and into preferences, so initGoodsListReq must be called
 * first.
 */
package com.kotlin.goodscenter.ui.search.fragment

import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.kotlin.base.adapter.BaseItemRecycViewAdaper
import com.kotlin.base.data.protocol.goods.detail.GoodsDetailBeanListReq
import com.kotlin.base.data.protocol.goods.CustomField
import com.kotlin.base.utils.AppPrefsUtils
import com.kotlin.base.utils.JsonUtils
import com.google.gson.JsonParser
import com.kotlin.base.widgets.itemview.CommonMultSelectItemView
import com.kotlin.goodscenter.R
import com.kotlin.goodscenter.adapter.GoodsFieldSelectAdapter
import com.kotlin.goodscenter.data.protocol.RangeSearchModel
import com.lxj.xpopup.impl.PartShadowPopupView
import java.util.concurrent.CopyOnWriteArrayList

//定制字段
class CustomFeildFilterPopuView(context: Context) : PartShadowPopupView(context) {
    //数据集合
    var mDataList = CopyOnWriteArrayList<RangeSearchModel>()
    /**
     * The request object that submitCustomFields changes in place; while it is null, submitting
     * does nothing.
     */
    @Volatile
    var goodsListReq: GoodsDetailBeanListReq? = null
    private lateinit var title: TextView
    private lateinit var mCommonRv: RecyclerView
    private lateinit var mScanItemView: CommonMultSelectItemView
    private lateinit var mSaveButton: Button
    /**
     * Null until onCreate; calls through it before then are skipped, while mDataList still
     * collects the rows.
     */
    var mAdapter: GoodsFieldSelectAdapter? = null
    var text: TextView? = null
    var lastSelectData: List<String>? = null
    /**
     * Runs after the save button has submitted the choice and dismissed the popup.
     */
    var backMethod:(()->Unit)?=null


    override fun onCreate() {
        super.onCreate()
        val root = getRootView()
        // The lateinit views must be bound before setupRecycler and bindListeners use them.
        bindViews(root)
        setupRecycler()
        bindListeners()
        lastSelectData = getLastTimeSelcetList()
    }

    fun initGoodsListReq(goodsReq: GoodsDetailBeanListReq?) {
        goodsListReq = goodsReq
    }

    private fun bindViews(view: View) {
        title = view.findViewById(R.id.title)
        mCommonRv = view.findViewById(R.id.mCommonRv)
        mScanItemView = view.findViewById(R.id.mScanItemView)
        mSaveButton = view.findViewById(R.id.mSaveButton)
    }

    private fun setupRecycler() {
        mAdapter = GoodsFieldSelectAdapter(context!!)

        mCommonRv.layoutManager = LinearLayoutManager(context)
        mCommonRv.adapter = mAdapter
        // Rows that addCustomFields added before onCreate are already in mDataList and appear
        // here.
        mAdapter?.setData(mDataList)

        mAdapter?.setClickListenerNonNull(object : BaseItemRecycViewAdaper.OnItemClickListener<RangeSearchModel> {
            override fun onItemClick(item: RangeSearchModel?, position: Int) {
                // Picking any field clears the barcode option, which keeps the two choices
                // exclusive; the barcode click handler does the reverse.
                mScanItemView.setCurrentSelect(false)
            }
        })


    }

    //添加数据
    fun addCustomFields(dataList: List<CustomField>) {
        // Reads the saved names again, so new rows reflect the latest save rather than the value
        // read in onCreate.
        lastSelectData = getLastTimeSelcetList()
        // Only the first five incoming fields become rows; type 2L marks them as custom fields,
        // which is the type submitCustomFields matches on.
        var list = dataList.take(5).map {
            RangeSearchModel(
                searchModeIndex = it.fieldIndex,
                searchModelName = it.fieldName,
                searchModeType = 2L,
                select = isFieldSelected(it.fieldName)
            )
        }




        mDataList.addAll(list)
        mAdapter?.appendData(list)

        submitCustomFields()
    }


    /**
     * Returns null when no saved list exists, true when fieldName is among the saved names, and
     * false otherwise.
     */
    private fun isFieldSelected(fieldName: String?): Boolean? {
        if (lastSelectData == null) {
            return null
        }
        //遍历上一次选择的数据，是否包含本次
        val list = lastSelectData!!.filter { it == fieldName }
        return !list.isNullOrEmpty()


    }


    //获取上一次选中的字段列表
    private fun getLastTimeSelcetList(): List<String>? {


        try {
            var result_str =
                AppPrefsUtils.getString("customFieldsArrayList")
            if (result_str != null) {
                // If the stored value is not a JSON array of strings, an exception is thrown and
                // caught, and the method returns null.
                return JsonParser.parseString(result_str).asJsonArray?.map { it.asString }?.toList()
            }


        } catch (e: Exception) {
            e.stackTrace
        }
        return null


    }

    private fun bindListeners() {
        mScanItemView.setOnClickListener { /* 单选“包含条码”逻辑 */
            mAdapter?.clearSelection()
            mScanItemView.setCurrentSelect(true)
        }
        /* 保存按钮 */
        mSaveButton.setOnClickListener {
            /* 处理选中数据并关闭弹窗 */

            submitCustomFields()
            dismiss()
            backMethod?.invoke()

        }
    }


    private fun submitCustomFields() {
        if (goodsListReq==null) return
        // The isInitialized check covers calls made before onCreate; in that case the else branch
        // runs, and with no adapter yet only searchBarcode is cleared.
        if (::mScanItemView.isInitialized && mScanItemView.isSelect) {
            //包含条码
            goodsListReq?.searchBarcode = true
            goodsListReq?.customFields = null

        } else {
            goodsListReq?.searchBarcode = false
            //根据选中的字段索引收集字段名，保存后写入请求
            mAdapter?.getSelectedTags()?.let { selectedTags ->
                val customFieldsArrayList = mutableListOf<String>()
                // Names are gathered in the order of the selected tags. For example, with rows
                // index 3 named A and index 7 named B, and tags [7, 3], customFields becomes
                // "B,A".
                selectedTags.forEach { fieldIndex ->
                    mDataList.forEach {
                        if (it.searchModeType == 2L && it.searchModeIndex == fieldIndex?.toLong()) {
                            customFieldsArrayList.add(it.searchModelName!!)
                        }
                    }
                }
                val array = JsonUtils.toJson(customFieldsArrayList)
                // Each submit overwrites the saved list, which becomes the pre-selection the next
                // time rows are added.
                AppPrefsUtils.putString("customFieldsArrayList", array)
                goodsListReq?.customFields = customFieldsArrayList.joinToString(",")
            }

        }

    }

    override fun getImplLayoutId() = R.layout.fragment_customfield_filter


}
