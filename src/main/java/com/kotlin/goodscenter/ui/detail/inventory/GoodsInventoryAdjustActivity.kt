/*
 * Lets the user set the stock of one SKU in one warehouse and attach a remark. initPreData reads
 * the goods detail, SKU and warehouse from the launching intent into fields. The view setup
 * methods read those fields, so they rely on it having run first. showInventoryView fills the SKU
 * input view with per-unit amounts for that warehouse. submitAdjustment posts an
 * InventoryAdjustmentReq through the presenter, and a success on that path notifies listeners,
 * returns RESULT_OK and finishes. Remarks come either from a remark editor screen through
 * onActivityResult or from a bottom dialog of recently used remarks.
 */
package com.kotlin.goodscenter.ui.detail.inventory

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import com.kotlin.base.data.protocol.SimpleListItem
import com.kotlin.base.data.protocol.goods.GoodsSkuItem
import com.kotlin.base.data.protocol.goods.detail.GoodsDetailBean
import com.kotlin.base.data.protocol.goods.detail.InventoryInfo
import com.kotlin.base.data.protocol.goods.detail.SkuInventory
import com.kotlin.base.data.protocol.goods.edit.Sku
import com.kotlin.base.data.protocol.inventory.InventoryAdjustmentReq
import com.kotlin.base.data.protocol.inventory.InventoryInfoBean
import com.kotlin.base.data.protocol.inventory.InventoryLogListReq
import com.kotlin.base.data.protocol.remark.GoodsCostInventoryRemark
import com.kotlin.base.ext.setVisibleOrGone
import com.kotlin.base.ext.subscribeWithLifecycleBinding
import com.kotlin.base.manager.GoodsChangeNotifier
import com.kotlin.base.manager.GoodsDetailCache
import com.kotlin.base.rx.SimpleObserver
import com.kotlin.base.utils.ErrorUtils
import com.kotlin.base.utils.ToastUtils
import com.kotlin.base.widgets.keyboard.KeyboardConfig
import com.kotlin.base.widgets.keyboard.KeyboardType
import com.kotlin.base.widgets.keyboard.SecurityKeyboard
import com.kotlin.base.widgets.toolbar.TextMarketHeaderBar
import com.kotlin.business.ui.weiget.BaseBottomSelectDialogFragment
import com.kotlin.business.utils.formatAmount
import com.kotlin.business.utils.formatDouble
import com.kotlin.goodscenter.R
import com.kotlin.goodscenter.data.protocol.item.GoodsSkuInputItemBean
import com.kotlin.goodscenter.injection.component.GoodsActivityComponent
import com.kotlin.goodscenter.ui.base.BaseGoodsMvpActivity
import com.kotlin.goodscenter.ui.base.BaseGoodsRemarkActivity
import com.kotlin.goodscenter.weiget.unit.BaseUnitTabLayout
import com.kotlin.goodscenter.weiget.unit.GoodsSkuInputItemView
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult
import java.util.concurrent.CopyOnWriteArrayList

/**
 * 调整库存
 * 1:= 点击保存按钮
 * 2:= 获取最近使用的备注
 * 3:= 选择最近使用的备注
 */
class GoodsInventoryAdjustActivity : BaseGoodsMvpActivity() {
    private val saveButton: Button by lazy {
        findViewById<Button>(R.id.mSaveBtn)
    }
    private val scrollView:ScrollView by lazy {
        findViewById<ScrollView>(R.id.mScrollView)
    }

    private val remarkLayout:RelativeLayout by lazy {
        findViewById<RelativeLayout>(R.id.remarkLayout)
    }

    private val remarkView: TextView by lazy {
        findViewById<TextView>(R.id.remark)
    }

    private val remarkHistoryIcon: ImageView by lazy {
        findViewById<ImageView>(R.id.image_remark_history)
    }

    private val skuInputItemView: GoodsSkuInputItemView by lazy {
        findViewById<GoodsSkuInputItemView>(R.id.mGoodsSkuInputItemView)
    }

    private val skuUnitView: TextView by lazy {
        findViewById<TextView>(R.id.tv_sku_unit)
    }

    private val inventoryNameView: TextView by lazy {
        findViewById<TextView>(R.id.InventoryName)
    }

    private val skuItemNameView: TextView by lazy {
        findViewById<TextView>(R.id.skuItemName)
    }

    private val goodsNameView: TextView by lazy {
        findViewById<TextView>(R.id.goodsName)
    }
    private val headerBar: TextMarketHeaderBar by lazy {
        findViewById<TextMarketHeaderBar>(R.id.mHeaderBar)
    }

    /**
     * Starts as an empty bean and keeps it if neither the GOODSBEAN extra nor the cache lookup
     * supplies one.
     */
    @Volatile
    var goodsDetail: GoodsDetailBean= GoodsDetailBean()
    /**
     * 正在查看的sku是什么
     *
     * 根据这个 可以获取当前sku的库存啊
     */
    @Volatile
    var goodsSkuItem: GoodsSkuItem = GoodsSkuItem()


    /**
     * The warehouse being adjusted, from the ADJUST_STOCK extra; while null, both the log request
     * and the adjustment request carry a null warehouse id.
     */
    var inventoryInfo: InventoryInfo?=null
    /**
     * 当前仓库下的sku库存
     */
    var skuInventory: SkuInventory?=null

    /**
     * Only the recent-remark dialog sets this, so text returned by the remark editor does not
     * update it; it is used only to preselect a row in that dialog.
     */
    var remarkContent: String? = null
    /**
     * onActivityResult matches this code to recognise results from the remark editor.
     */
    var remarkRequestCode: Int = 100

    /**
     * 表头可以点击
     */
    private fun openInventoryLog() {
        //商品id
        val goodsId = goodsDetail.goodsId
        // 获取 sku 的guid
        val skuId = goodsSkuItem.sku?.skuId

        // A null warehouse id stays null here instead of becoming the text "null".
        val warhouseId = inventoryInfo?.warehouseId?.toString()
        // The arguments are positional; only the SKU id, goods id and warehouse id are filled, and
        // every other filter is left null.
        val params = InventoryLogListReq(
            null
            , null
            , null
            , null
            , skuId
            , goodsId
            , null
            , null
            , null
            , warhouseId
        )
        // The log list screen receives the request under the "INVENTORYLISTREQ" key.
        startActivity<GoodsInventoryLogListActivity>(
            "INVENTORYLISTREQ" to params
        )
    }

    /**
     * 点击进入备注界面
     */
    private fun openRemarkEditor() {
        //跳转到备注界面

        startActivityForResult<BaseGoodsRemarkActivity>(this.remarkRequestCode,
            "REMARKCONTENT" to (remarkView.text ?: "").toString())
    }

    /**
     * 查询最近使用的备注
     * 数据返回以后 显示一个对话框
     */
    private fun loadRemarkHistory(){
        // The loading indicator is shown before the request, and both onNext and onError hide it
        // again.
        showLoading(true,false,null)
        presenter.goodsCostInventoryRemark().subscribeWithLifecycleBinding(object
            : SimpleObserver<GoodsCostInventoryRemark>() {
            override fun onNext(t: GoodsCostInventoryRemark) {
                hideLoading()
                showRecentRemarks(t)
            }

            override fun onError(e: Throwable) {
                hideLoading()
                ErrorUtils.showError(e)
            }

        },this)
    }

    /**
     * 根据返回的数据 显示出可以的备注列表
     * 然后 选择其中的一个
     */
    private fun showRecentRemarks(it:GoodsCostInventoryRemark){
        // A null or empty remark list shows a toast and opens no dialog.
        if (it.inventory.isNullOrEmpty()) {
            ToastUtils.showMessage("没有最近的备注")
            return
        }
        // Stays -1, so no row is preselected, when no remark equals remarkContent; if several
        // remarks match, the last matching index wins.
        var selectPos = -1

        it.inventory?.let { cs ->

            val listData = mutableListOf<SimpleListItem>()
            for (i in 0 until cs.size){
                val obj = cs[i]
                // The row id is the list index as text, which lets the selection listener map a
                // choice back into cs.
                val item =
                    SimpleListItem(
                        i.toString()
                        , 2000
                        , obj.remark
                    )
                listData.add(item)
                if (obj.remark == remarkContent){
                    selectPos = i
                }
            }

            val dialog = BaseBottomSelectDialogFragment.newInstance(
                "最近使用备注信息"
                , ArrayList(listData)
                ,selectPos.toLong(),
                object : BaseBottomSelectDialogFragment.ItemSelectListener{
                override fun onItemSelected(id: String?, value: String?) {
                    //这里是选中的index
                    id?.apply {
                        // The id is turned back into an index, e.g. choosing the third row gives
                        // "2" and so cs[2].remark; remarkContent is updated too, so the next
                        // dialog preselects that row.
                        val index = id.toInt()
                        remarkContent = cs[index].remark
                        remarkView.text = remarkContent
                    }
                }
            })
            dialog.show(supportFragmentManager,"BaseBottomSelectDialogFragment")
        }
    }

    override fun initPreData(savedInstanceState: Bundle?) {
        // Clears the shared unit list so units left over from an earlier goods screen do not carry
        // into this one.
        BaseUnitTabLayout.clearGoodsUnitList()
        //拿到商品详情
        intent?.getSerializableExtra("GOODSBEAN")
            ?.apply {
                goodsDetail = this as GoodsDetailBean
            }?: let {
            // -1 marks a missing GOODSID; an id that is not in GoodsDetailCache also leaves the
            // empty default bean in place.
            var id = intent.getLongExtra("GOODSID",-1)
            if(id!=-1L){
                GoodsDetailCache.detailCache[id]?.apply {
                    goodsDetail = this
                }
            }
        }
        //拿到当前的SKU
        intent?.apply {
            // Without this extra, goodsSkuItem keeps its empty default and its sku is null, so the
            // later SKU lookups find nothing.
            this.getSerializableExtra("GOODSSKUITEM")?.apply {
                goodsSkuItem = this as GoodsSkuItem
            }
        }


        //拿到当前的库存是哪一个
        intent?.apply{
            this.getSerializableExtra("ADJUST_STOCK")?.apply {
                inventoryInfo = this as InventoryInfo
            }
        }
    }

    override fun initListeners() {
        // rightIcon may be null, and then the inventory log cannot be opened.
        headerBar.rightIcon?.setOnClickListener {
            this.openInventoryLog()
        }
        remarkLayout.setOnClickListener {
            this.openRemarkEditor()
        }
        saveButton.setOnClickListener {
            //提交按钮
            this@GoodsInventoryAdjustActivity.submitAdjustment()
        }

        remarkHistoryIcon.setOnClickListener {
            loadRemarkHistory()
        }
    }

    /**
     * 显示商品名 sku名 备注和仓库名
     */
    override fun initPreViews(savedInstanceState: Bundle?) {
        goodsNameView.text = goodsDetail.goodsName ?: ""
        // An absent SKU name shows as empty text.
        skuItemNameView.text = goodsSkuItem?.skuNametring?: ""
        //找到当前sku 显示它的备注
        findCurrentSku {currentSku->
            currentSku?.inventory?.changeLog?.let {
                // The remark text is only replaced when the matching SKU has a change log;
                // otherwise the layout's default text stays.
                remarkView.text = it
            }

        }

        if(inventoryInfo!=null){
            inventoryNameView.text = inventoryInfo?.name
        }
    }

    override fun initDataAfterViews() {
        // Picks the SKU's inventory entry for the chosen warehouse. When inventoryInfo is null,
        // only an entry whose warehouseId is also null can match.
        skuInventory = goodsSkuItem.sku?.inventoryInfoList?.firstOrNull {
            inventoryInfo?.warehouseId == it.warehouseId
        }
        showInventoryView(goodsSkuItem.sku)
    }

    /**
     * The remark editor returns its text under the same "REMARKCONTENT" key that openRemarkEditor
     * sends.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == remarkRequestCode) {
            if (data!=null) {
                // A returned intent without the extra blanks the remark.
                remarkView.text = data.getStringExtra("REMARKCONTENT") ?: ""
            }
        }
    }

    /**
     * 操作成功
     * 调整库存
     */
    override fun onCommonInventoryInfoBeanResult(
        path: String,
        inventory: InventoryInfoBean
    ) {
        // Only the adjustment path reacts here; results for any other path are ignored.
        when(path){
            "web/stock-srv/v0/inventory/adjustment"->{//库存调整
                // A missing goods id is reported as -1.
                GoodsChangeNotifier.notifyGoodsStatusChanged(
                  goodsDetail.goodsId ?: -1
                )
                setResult(Activity.RESULT_OK)
                finish()
            }
            else->{}
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears the shared unit list again so this screen's units do not leak to the next screen
        // that uses it.
        BaseUnitTabLayout.clearGoodsUnitList()
    }

    override fun onCommonInterceptorHandleError(
        text: String?,
        path: String?,
        code: Long?,
        exception: Throwable?
    ): Boolean {
        // If loading the SKU's inventory list fails, the input view is still built from the SKU
        // data already held before the error goes to the base handling.
        when(path){
            "web/inventory-srv/v0/logic/inventoryInfo"->{
                //拉取sku 下面的列表信息报错
                showInventoryView(goodsSkuItem.sku)
            }
            else->{}
        }
        return super.onCommonInterceptorHandleError(text, path, code, exception)
    }
    /**
     * 在商品的sku列表中 找到当前正在查看的sku
     */
    private fun findCurrentSku(block: (sku: Sku?) -> Unit = {}){
        // block runs inside the initGoodsEditBean callback. It receives the first edit-bean SKU
        // whose skuId matches the viewed SKU, or null when none does.
        goodsDetail.initGoodsEditBean(this){
            it.skus?.filter {
                it.skuId == goodsSkuItem.sku?.skuId
            }?.firstOrNull().apply {
                block(this)
            }
        }
    }

    /**
     * 点击提交按钮
     */
    private fun submitAdjustment() {
        // The request is built inside the callback, so the SKU id comes from the edit bean; when
        // nothing matches it is null.
        this.findCurrentSku { currrentSku->
            val productId= goodsDetail.goodsId
            //备注信息
            val remark= remarkView.text?.toString()
            //当前选择的仓库guid
            val warehouseId = inventoryInfo?.warehouseId
            val skuId = currrentSku?.skuId

            val postBody = InventoryAdjustmentReq(
                goodsId = productId
                ,num = skuInputItemView.inventorNum.toString().formatAmount()
                ,remark = remark
                ,skuId = skuId
                ,warehouseId = warehouseId
            )
            presenter.adjustInventory("web/stock-srv/v0/inventory/adjustment",postBody)
        }
    }

    /**
     * 显示当前sku在当前仓库下的库存
     */
    private fun showInventoryView(sku: Sku?) {
        goodsDetail.initGoodsEditBean(this) { editBean ->
            val itemBean: GoodsSkuInputItemBean? = skuInputItemView.initBaseItemBean()
            // Each input item gets its own copy of the edit bean's units.
            itemBean?.skuUnitList = CopyOnWriteArrayList(editBean.units)
            //首先判断当前的库存
            skuInventory?.run {
                // Runs only when both the warehouse inventory and the SKU are present. Each unit
                // value on the SKU is first reset to "0", then set to the matching unit's num. For
                // example, with units A and B and a warehouse entry for A with num 5, A becomes
                // "5" and B "0". This changes the SKU object in place.
                if(sku!=null){
                    sku.inventory?.values?.forEach {value->
                        //从这个对象中找出当前的amount
                        unitList?.find { it.unitId == value.unitId }
                            .apply {
                                //初始化当前的库存
                                value.amount = "0"
                                this?.run {
                                    value.amount = num.toString()
                                }
                            }

                    }
                }
            }
            // The SKU is attached after its amounts are rewritten, so updateView shows the
            // warehouse figures.
            itemBean?.data = sku
            itemBean?.hideTitle = true

            itemBean.apply {
                skuInputItemView.updateView(this)

                // A conversion line is shown only when there is more than one unit.
                if ((this?.skuUnitList?.size ?: 0) > (1)) {
                    skuUnitView.setVisibleOrGone(true)
                    var finalPurchPriceStr = ""
                    // Units are ordered from the largest conversion number down. For example, a
                    // box of 12 and a piece of 1 give "box=12piece", with the number formatted by
                    // formatDouble.
                    val allUnitList = this?.skuUnitList?.sortedBy { it.conversionNumber }?.reversed()
                    // The base unit is the one whose conversion number is exactly 1.0; it is left
                    // out of the list itself.
                    val baseUnit = this?.skuUnitList?.find {
                        it.conversionNumber == 1.0
                    }?.unitName
                    allUnitList?.forEach {
                        if (it.conversionNumber != 1.0) {
                            finalPurchPriceStr += "${it.unitName}=${it.conversionNumber.formatDouble()}${baseUnit},"
                        }
                    }
                    // Drops the comma that follows the last entry.
                    skuUnitView.text = finalPurchPriceStr.substring(0, finalPurchPriceStr.length - 1)
                }
            }

            //使用数字键盘
            SecurityKeyboard(scrollView, KeyboardConfig().setDefaultKeyboardType(
                KeyboardType.NUMBER))
        }
    }

    override fun injectComponent(mComponent: GoodsActivityComponent?) {
        // The component fills this activity's injected members, such as the presenter used for the
        // remark and adjustment requests.
        mComponent?.injectGoodsInventoryAdjustActivity(this)
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_inventory_adjust
    }
}
