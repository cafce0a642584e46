/*
 * Shows the selected SKUs of an attribute selection in an editable list with a numeric keyboard,
 * shows an inventory total per unit, and on save returns the selection as JSON. initPreViews reads
 * the attribute info and goods detail from the intent. When the goods detail has SKUs, it asks the
 * presenter for live inventory, and the result callback attaches each InventoryInfoBean to its
 * matching Sku before updateSkuList refreshes the screen. A request error calls updateSkuList with
 * the SKUs unchanged. attrBeanInfo and goodsDetail carry the state between these asynchronous
 * steps.
 */
package com.kotlin.goodscenter.ui.create.inventory

import android.app.Activity
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.view.View
import android.view.ViewTreeObserver
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.kotlin.base.common.BaseApplication
import com.kotlin.base.data.protocol.goods.detail.GoodsDetailBean
import com.kotlin.base.data.protocol.goods.detail.SkuBean
import com.kotlin.base.data.protocol.goods.edit.GoodsUnit
import com.kotlin.base.data.protocol.goods.edit.Sku
import com.kotlin.base.data.protocol.goods.edit.copyDeep
import com.kotlin.base.data.protocol.inventory.InventoryInfoBean
import com.kotlin.base.data.protocol.inventory.InventoryInfoBeanListReq
import com.kotlin.base.data.protocol.inventory.InventoryInfoReq
import com.kotlin.base.ext.addDoubles
import com.kotlin.base.utils.JsonUtils
import com.kotlin.base.utils.DisplayUtils
import com.kotlin.base.widgets.keyboard.KeyboardConfig
import com.kotlin.base.widgets.keyboard.KeyboardType
import com.kotlin.base.widgets.keyboard.SecurityKeyboard
import com.kotlin.base.widgets.toolbar.TextMarketHeaderBar
import com.kotlin.business.utils.formatDouble
import com.kotlin.business.utils.parseDoubleOrZero
import com.kotlin.business.utils.showQuickAdapterEmptyView
import com.kotlin.goodscenter.adapter.GoodsInventorInputAdapter
import com.kotlin.goodscenter.data.protocol.AttrBeanInfo
import com.kotlin.goodscenter.injection.component.GoodsActivityComponent
import com.kotlin.goodscenter.ui.base.BaseGoodsMvpActivity
import com.kotlin.goodscenter.weiget.unit.BaseUnitTabLayout
import com.yanzhenjie.recyclerview.widget.DefaultItemDecoration
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import com.kotlin.goodscenter.R

/**
 * 库存录入页面
 *
 */
class GoodsInventoryInputActivity : BaseGoodsMvpActivity() {

  /** 选中的属性 */
  var attrBeanInfo: AttrBeanInfo? = null
  /** RecyclerView的分割线 */
  var itemDecoration: RecyclerView.ItemDecoration? = null
  /** 库存适配器 */
  var inventoryAdapter: GoodsInventorInputAdapter? = null
  /** 商品详情 */
  var goodsDetail: GoodsDetailBean? = null
  /**
   * Lazy lookups resolve on first access, so they work only after the layout from getLayoutResId
   * is set.
   */
  private val containerView: RelativeLayout by lazy { findViewById<RelativeLayout>(R.id.containerView) }
  private val saveButton: Button by lazy { findViewById<Button>(R.id.mSaveBtn) }
  private val recyclerView: RecyclerView by lazy { findViewById<RecyclerView>(R.id.mRecyclerView) }
  private val allInventoryText: TextView by lazy { findViewById<TextView>(R.id.tvAllInventory) }
  private val tabHeaderBar: TextMarketHeaderBar by lazy { findViewById<TextMarketHeaderBar>(R.id.mTabHeaderBar) }

  /**
   * Returns null only for a null list; when no unit has the id, first() throws
   * NoSuchElementException.
   */
  private fun findUnitById(unitId: Long?, goodsUnit: List<GoodsUnit>?): GoodsUnit? {
    if (goodsUnit == null) return null
    return goodsUnit.filter { k: GoodsUnit -> k.unitId == unitId }.first()
  }

  /**
   * The default argument reads goodsDetail at call time, and nothing is requested when the detail
   * or its skus are null; the same path string routes the reply and the error below.
   */
  fun loadInventory(result: GoodsDetailBean? = goodsDetail) {
    result?.skus?.let {
      presenter.loadInventoryInfoList(
          "web/inventory-srv/v0/logic/inventoryInfoList",
          InventoryInfoBeanListReq(buildInventoryRequests(result.goodsId, it))
      )
    }
  }

  private fun buildInventoryRequests(goodsId: Long?, list: ArrayList<SkuBean>?): List<InventoryInfoReq> {
    val invnetoryList = mutableListOf<InventoryInfoReq>()
    // Keeps SKUs whose skuId is null or nonzero, so ids [null, 0, 5] produce requests for null and
    // 5.
    list?.filter { skuBean -> skuBean.skuId == null || skuBean.skuId != 0L }
        ?.forEach {
          val req = InventoryInfoReq(goodsId, it.skuId)
          invnetoryList.add(req)
        }
    return invnetoryList
  }

  /**
   * 构建总库存的汇总信息
   * 商品详情：all_unit_amount = goods_amount_1 goodlount_2...
   * 商品编辑：sku值加法, all_unit_amount = goods_amount_1 goodlount_2...
   */
  private fun buildInventorySummary(
    skus: ArrayList<Sku>?, units: List<GoodsUnit>?
  ): String {
    // The mode depends on goodsDetail.goodsId: detail mode matches inventory entries by unitId,
    // and edit mode matches them by the unit's position in units.
    val inventories = mutableListOf<String>()
    if (goodsDetail?.goodsId != null) { // 商品详情
      units?.map { it.unitId }?.forEach { unitId ->
        var data: Double? = 0.0
        val unit = findUnitById(unitId, units)
        val unitName = unit?.unitName
        skus?.forEach { child ->
          child.inventory?.values?.filter { inventory ->
            inventory.unitId == unitId
          }?.forEach {
            it.amount?.let { k -> data = data.addDoubles(k.parseDoubleOrZero()) }
          }
        }
        // Example: box amounts "2" and "3" across SKUs sum to 5.0, which is formatDouble-formatted
        // and followed by the unit name.
        inventories.add("${data?.formatDouble()}$unitName")
      }
    } else {    // 编辑
      if (units != null) {
        for (index in units.indices) {
          val unit = units[index]
          var data: Double? = 0.0
          val unitName = unit.unitName
          skus?.forEach { child ->
            child.inventory?.values?.filter {
              // The escaped dollar gives literal refs such as "$.units[0]", so reordering units
              // changes which entries count.
              it.unitRef == "\$.units[$index]"
            }?.forEach {
              it.amount?.let { k -> data = data.addDoubles(k.parseDoubleOrZero()) }
            }
          }
          inventories.add("${data?.formatDouble()}$unitName")
        }
      }
    }
    // Reversed, so with units [box, piece] the text lists piece first, then box, separated by
    // spaces.
    return inventories.reversed().joinToString(" ")
  }

  /**
   * 保存
   */
  private fun onSaveClick(view: View) {
    // Does nothing when attrBeanInfo is null, so the page stays open; the JSON includes any
    // inventoryInfoBean set on its SKUs by handleSkuInventory.
    attrBeanInfo?.let {
      val intent = Intent()
      intent.putExtra("SELECTCATTRBEANJSON", JsonUtils.toJson(it))
      setResult(Activity.RESULT_OK, intent)
      finish()
    }
  }

  private fun initRecyclerView() {
    val layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
    recyclerView.layoutManager = layoutManager
    // createItemDecoration caches its instance, so repeated setup reuses one decoration.
    recyclerView.addItemDecoration(createItemDecoration())
    inventoryAdapter = GoodsInventorInputAdapter()
    inventoryAdapter?.openLoadAnimation(1)
    inventoryAdapter?.setPreLoadNumber(1)
    recyclerView.adapter = inventoryAdapter
  }

  private fun setEmptyHolerView(selectSkuList: ArrayList<Sku>?) {
    // The empty placeholder appears only for a null or empty list, and its click handler does
    // nothing.
    if (selectSkuList.isNullOrEmpty()) {
      inventoryAdapter?.showQuickAdapterEmptyView(
          this@GoodsInventoryInputActivity,
          R.drawable.defaultpage_image_zwsj_h,
          "暂无数据"
      ) { }
    }
  }

  /**
   * The default argument reads attrBeanInfo at call time, which lets the network callbacks call
   * this with no argument after the SKUs are filled.
   */
  private fun updateSkuList(it: ArrayList<Sku>? = attrBeanInfo?.selectSkuList) {
    // Ends the loading state started in initPreViews.
    hideLoading()
    it?.let { e -> inventoryAdapter?.setNewData(e) }
    setEmptyHolerView(selectSkuList = it)
    // Each call registers another one-shot layout listener for the keyboard.
    showNumberKeyboard()
    // 显示总库存
    val units = mutableListOf<GoodsUnit>()
    // The shared unit list's order sets the indices that edit mode matches through unitRef.
    val unitList = BaseUnitTabLayout.goodsUnitList
    unitList?.forEach { e: GoodsUnit -> units.add(e.copyDeep()) }
    showAllInventory(it, units)
  }

  /**
   * 界面初始化，分为三种情况来处理
   * 第一：在新建商品时：使用传递过来的选中SKU的inventory字段
   * 第二：在商品详情进入编辑时（商品状态处于二三四五编辑时），使用传递过来的选中SKU的inventory字段
   * 第三：在（商品状态处于二三四五编辑）在用户点击编辑进入编辑时，实时获取sku的库存，替换掉当前的inventory数据结构
   */
  override fun initPreViews(savedInstanceState: Bundle?) {
    // Stays visible until updateSkuList runs.
    showLoading(true, true, "initView")
    initRecyclerView()
    // The intent extras are read on the IO dispatcher; UI work switches back to the activity's own
    // coroutine context.
    launch(SupervisorJob() + Dispatchers.IO) {
      intent?.getSerializableExtra("SELECTCATTRBEAN")?.let { attrBeanInfo = it as AttrBeanInfo }
      intent?.getSerializableExtra("GOODSBEAN")?.let { goodsDetail = it as GoodsDetailBean }
      // Without attribute info the coroutine ends here and nothing is loaded.
      val info = attrBeanInfo ?: return@launch
      val selectSkuList = info.selectSkuList
      if (selectSkuList.isNullOrEmpty() ==
          false
      ) {
        withContext(this@GoodsInventoryInputActivity.coroutineContext) {
          // Goods with SKUs fetch live inventory; otherwise the inventory passed in with the
          // selection is shown.
          if (goodsDetail?.skus != null) loadInventory() else updateSkuList(info.selectSkuList)
        }
      } else {
        // Reached for a null or empty selection: null shows nothing, and an empty list shows the
        // empty placeholder.
        val deferred = async(SupervisorJob() + Dispatchers.IO) {
          info.selectSkuList
        }

        val result = deferred.await()
        // 开始初始化UI
        if (result != null) {
          withContext(this@GoodsInventoryInputActivity.coroutineContext) {
            updateSkuList(result)
          }
        }
      }
    }
  }

  override fun injectComponent(mComponent: GoodsActivityComponent?) {
    mComponent?.injectGoodsInventoryInputActivity(this)
  }

  override fun getLayoutResId(): Int {
    return R.layout.activity_goods_inventory_input
  }

  override fun initListeners() {
    saveButton.setOnClickListener(::onSaveClick)
  }

  protected fun createItemDecoration(): RecyclerView.ItemDecoration {
    if (itemDecoration == null) {
      val color = ContextCompat.getColor(BaseApplication.context, R.color.theme_color_bg_up_pda_line)
      // Uses the first value from the screen metrics as the divider size.
      val size = DisplayUtils.getScreenMetrics()[0].toInt()
      val padding = DisplayUtils.getDimensionResPixels(R.dimen.dp_1)
      itemDecoration = object :
          DefaultItemDecoration(color, size, padding) {
        override fun getItemOffsets(
          outRect: Rect, itemView: View, parent: RecyclerView, state: RecyclerView.State
        ) {
          // The adapter position is read so the offset can be checked against the adapter's last
          // index.
          val position = parent.getChildAdapterPosition(itemView)
          super.getItemOffsets(outRect, itemView, parent, state)
          val reachBottom =
              inventoryAdapter?.data?.lastIndex?.let { e -> position == e } ?: false
          // Only the last row gets a bottom offset equal to the keyboard height, so it can scroll
          // above the keyboard.
          if (reachBottom) {
            // 最后一项留出键盘高度，避免被键盘遮挡
            outRect.set(
                outRect.left, outRect.top, outRect.right, SecurityKeyboard.getKeyboardHeight()
            )
          }
        }
      }
    }
    // Not null here because the branch above assigns it on first call.
    return itemDecoration!!
  }

  override fun onCommonInventoryInfoBeanListResult(
    path: String, result: List<InventoryInfoBean>
  ) {
    // Replies are routed by request path; other paths are ignored.
    when (path) {
      "web/inventory-srv/v0/logic/inventoryInfoList" -> {
        // Runs in the activity scope: handleSkuInventory suspends on IO, then updateSkuList runs
        // with the filled SKUs.
        launch {
          // 填充SKU库存
          attrBeanInfo?.selectSkuList?.let {
            handleSkuInventory(it, result)
            updateSkuList()
          }
        }
      }
    }
  }

  override fun onCommonInterceptorHandleError(
    text: String?, path: String?, code: Long?, exception: Throwable?
  ): Boolean {
    when (path) {
      "web/inventory-srv/v0/logic/inventoryInfoList" -> {
        // 获取失败，只显示不带库存的SKU数据
        updateSkuList()
      }
    }
    // Delegates afterwards so the base class still handles the error and decides the return value.
    return super.onCommonInterceptorHandleError(text, path, code, exception)
  }

  private suspend fun handleSkuInventory(
    skus: List<Sku>, result: List<InventoryInfoBean>
  ) {
    // Mutates the Sku objects in place, and these are the same objects held by
    // attrBeanInfo.selectSkuList.
    return withContext(SupervisorJob() + Dispatchers.IO) {
      skus.forEach { sku ->
        result.firstOrNull { it.skuId == sku.skuId }?.let { sku.inventoryInfoBean = it }
      }
    }
  }

  /**
   * 显示总库存
   */
  private fun showAllInventory(skus: ArrayList<Sku>?, units: List<GoodsUnit>?) {
    // The async child inherits the Main dispatcher, so the summary is built and assigned on the
    // main thread.
    launch(Dispatchers.Main) {
      val deffer = async {
        buildInventorySummary(skus, units)
      }
      allInventoryText.text = deffer.await().toString()
    }
  }

  /**
   * 显示数字键盘
   */
  private fun showNumberKeyboard() {
    // Waits for the next global layout so the RecyclerView exists before the keyboard attaches;
    // the listener removes itself after one run.
    getContentView().viewTreeObserver?.addOnGlobalLayoutListener(object :
        ViewTreeObserver.OnGlobalLayoutListener {
      override fun onGlobalLayout() {
        SecurityKeyboard(
            recyclerView,
            KeyboardConfig().setDefaultKeyboardType(KeyboardType.NUMBER)
        ).setOnKeyPressListener(null)
        getContentView().viewTreeObserver?.removeGlobalOnLayoutListener(this)
      }
    })
  }
}
