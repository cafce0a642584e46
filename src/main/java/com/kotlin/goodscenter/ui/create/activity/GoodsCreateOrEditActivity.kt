/*
 * Runs the screen for creating, editing or copying a goods item: two fragments in a ViewPager hold
 * the base and extra fields, and this activity drives them through a chain of network callbacks.
 * Startup waits for both fragment views, then requests authorization elements, then the stock
 * list, then goods detail or config. In edit and copy modes the chain continues through detail,
 * inventory and config. Every step hands the shared goodsAddBean to both fragments through
 * setGoodsWithLaunchType. Saving sends the edit bean to the presenter, and a successful result
 * starts image upload and then copies, opens the detail screen or finishes, depending on which
 * button was pressed. Clipboard links feed the Jd goods import dialogs.
 */
package com.kotlin.goodscenter.ui.create.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.kotlin.base.adapter.CustomPagerTitleView
import com.kotlin.base.adapter.TabFragmentPagerAdapter
import com.kotlin.base.common.AppSettings
import com.kotlin.base.common.BaseApplication
import com.kotlin.base.common.BaseConstant
import com.kotlin.base.data.protocol.authorization.AuthorizationElements
import com.kotlin.base.data.protocol.authorization.AuthorizationPages
import com.kotlin.base.data.protocol.goods.StockBean
import com.kotlin.base.data.protocol.goods.detail.GoodsDetailBean
import com.kotlin.base.data.protocol.goods.detail.GoodsDetailBeanReq
import com.kotlin.base.data.protocol.goods.detail.GoodsInLib
import com.kotlin.base.data.protocol.goods.detail.JdGoods
import com.kotlin.base.data.protocol.goods.detail.SkuBean
import com.kotlin.base.data.protocol.goods.edit.Barcode
import com.kotlin.base.data.protocol.goods.edit.BarcodeLists
import com.kotlin.base.data.protocol.goods.edit.GoodsEditBean
import com.kotlin.base.data.protocol.goods.edit.GoodsUnit
import com.kotlin.base.data.protocol.goods.edit.Resource
import com.kotlin.base.data.protocol.goods.edit.Sku
import com.kotlin.base.data.protocol.inventory.InventoryInfoBean
import com.kotlin.base.data.protocol.inventory.InventoryInfoBeanListReq
import com.kotlin.base.data.protocol.inventory.InventoryInfoReq
import com.kotlin.base.data.protocol.order.OrderType
import com.kotlin.base.data.protocol.upload.CommonAliOssSpaceReq
import com.kotlin.base.data.protocol.upload.CommonAliOssSpaceResp
import com.kotlin.base.data.utils.BooleanStringType
import com.kotlin.base.ext.subscribeWithLifecycleBinding
import com.kotlin.base.ext.showContextToast
import com.kotlin.base.manager.GoodsDetailCache
import com.kotlin.base.manager.GoodsChangeNotifier
import com.kotlin.base.manager.StockManager
import com.kotlin.base.rx.SimpleObserver
import com.kotlin.base.rx.bus.Bus
import com.kotlin.base.rx.bus.addToBus
import com.kotlin.base.utils.AndroidUtils
import com.kotlin.base.utils.DisplayUtils
import com.kotlin.base.utils.LogUtils
import com.kotlin.base.utils.AppPrefsUtils
import com.kotlin.base.widgets.RedTipDialog
import com.kotlin.base.widgets.TipDialog
import com.kotlin.base.widgets.toolbar.TextMarketHeaderBar
import com.kotlin.business.respository.AuthorizationRepository
import com.kotlin.business.utils.AccountInfoCache
import com.kotlin.business.utils.formatPrice
import com.kotlin.business.widget.ErrorState
import com.kotlin.goodscenter.R
import com.kotlin.goodscenter.data.protocol.GoodsAddBean
import com.kotlin.goodscenter.data.protocol.UpdateGoodsAttrSortRequest
import com.kotlin.goodscenter.injection.component.GoodsActivityComponent
import com.kotlin.goodscenter.ui.base.BaseGoodsMvpActivity
import com.kotlin.goodscenter.ui.create.fragment.GoodsBaseMesageFragment
import com.kotlin.goodscenter.ui.create.fragment.GoodsMoreMessageFragment
import com.kotlin.goodscenter.ui.create.jd.ImportJdGoodsDialogFragment
import com.kotlin.goodscenter.ui.create.jd.ImportJdGoodsPicturesDialogFragment
import com.kotlin.goodscenter.ui.create.jd.IntroduceImportJdGoodsActivity
import com.kotlin.goodscenter.ui.create.jd.JdGoodsImportCallback
import com.kotlin.goodscenter.ui.create.scan.stock.HttpBusinessUtil
import com.kotlin.goodscenter.ui.detail.activity.GoodsDetailActivity
import com.kotlin.goodscenter.ui.service.GoodsImageUploadService
import com.kotlin.goodscenter.weiget.unit.BaseUnitTabLayout
import com.kotlin.altaria.data.protocol.goods.GoodsConfig
import com.kotlin.usercenter.ui.company.CompanySystemUsetInfoActivity
import com.zy.multistatepage.MultiStateContainer
import com.zy.multistatepage.bindMultiState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startService
import java.util.ArrayList
import java.util.LinkedHashMap

/**
 * Results come back through the overridden presenter callbacks, each of which checks the request
 * path before acting. Because of that, a path string used in a request must match the one tested
 * in its callback.
 */
class GoodsCreateOrEditActivity : BaseGoodsMvpActivity(), JdGoodsImportCallback {
    /**
     * Bound in initPreViews. It switches between the success state and an ErrorState whose retry
     * calls loadBusinessData again.
     */
    var multiStateContainer: MultiStateContainer? = null

    companion object {
        const val TAG = "GoodsCreateOrEditAc"

        /**
         * Launch modes read from the GOODS_BEAN_FROM extra. The mode decides the title, the
         * authorization page, which data is loaded and which save endpoint is used.
         */
        val MODE_ADD = 0
        val MODE_EDIT = 1
        val MODE_COPY = 2

        /**
         * Lives in the companion, so it is shared by every instance of this activity. It is
         * cleared both when an instance initialises and when it is destroyed.
         */
        val cache: MutableMap<Long, Boolean> = LinkedHashMap()
    }

    private val optionLayout by lazy {
        findViewById<LinearLayout>(R.id.option_layout)
    }

    //保存不下单
    private val mSaveButton by lazy {
        findViewById<Button>(R.id.mSaveButton)
    }

    //保存下单
    private val btnSaveAndOrder by lazy {
        findViewById<Button>(R.id.btnSaveAndOrder)
    }

    //保存复制
    private val btnSaveAndCopy by lazy {
        findViewById<Button>(R.id.btnSaveAndCopy)
    }

    private val viewPager by lazy {
        findViewById<ViewPager>(R.id.viewPager)
    }

    private val mSubHeaderBar by lazy {
        findViewById<RelativeLayout>(R.id.mSubHeaderBar)
    }

    private val magicIndicator by lazy {
        findViewById<MagicIndicator>(R.id.magic_indicator)
    }

    private val mTabHeaderBar by lazy {
        findViewById<TextMarketHeaderBar>(R.id.mTabHeaderBar)
    }

    /**
     * Each fragment is a single lazy instance. The same objects go into the pager list and receive
     * every direct call from this activity, so calls reach the pages the user sees.
     */
    private val baseMessageFragment by lazy {
        GoodsBaseMesageFragment()
    }

    private val moreMessageFragment by lazy {
        GoodsMoreMessageFragment()
    }

    /**
     * Order must match tabTitles: index 0 is the base page and index 1 is the more page.
     */
    private var fragments: MutableList<Fragment>? =
            mutableListOf(baseMessageFragment, moreMessageFragment)

    private var tabTitles: MutableList<String>? = mutableListOf("基本信息", "更多信息")

    /**
     * Can change at runtime. copyGoodsBeanFields switches it to MODE_COPY and resetViewWithGoods
     * switches it to MODE_ADD.
     */
    var mode = MODE_ADD

    /**
     * Set only by innerStartWork. Once it is true, later calls to waitAndStartWork skip the
     * fragment wait and request authorization straight away.
     */
    @Volatile
    var workStarted = false

    /**
     * Kept for the permission check in onSaveGoods. It is set to null when the authorization
     * request fails, and the save check then runs with null.
     */
    @Volatile
    var authorizationElements: AuthorizationElements? = null

    /**
     * Comes from the GOODSBEAN intent extra or from GoodsDetailCache. It is replaced by the
     * fetched detail in onCommonGoodsDetailResult, and importJdGoodsPictures reads its resource
     * ids.
     */
    var goodsDetailBean: GoodsDetailBean? = null

    //正在添加的商品
    @Volatile
    var goodsAddBean = GoodsAddBean()

    /**
     * Optional library goods from the goodsInLib extra. In add mode it pre-fills name, price,
     * barcode, pictures and unit. When it is present, a successful save toasts an update instead
     * of storing the default unit name.
     */
    var goodsInLib: GoodsInLib? = null

    // 为空时按三个单位补齐条码分组
    var barcodeLists = arrayListOf<BarcodeLists>()
        get() {
            // Padding happens on first read of an empty list, so indexes 0 to 2 are always valid
            // afterwards. For example, the first access creates three empty groups with unitRef
            // $.units[0], $.units[1] and $.units[2].
            if (field.size == 0) {
                for (index in 0..2) {
                    field.add(BarcodeLists(arrayListOf(), unitRef = "$.units[$index]"))
                }
            }
            return field
        }

    /**
     * Builds a tab strip with one title per tabTitles entry. A title tap moves the pager, and
     * ViewPagerHelper moves the indicator when the pager is swiped.
     */
    private fun initMagicIndicator() {
        val commonNavigator = CommonNavigator(this)
        commonNavigator.adapter = object : CommonNavigatorAdapter() {

            override fun getIndicator(context: Context): IPagerIndicator {
                val indicator = LinePagerIndicator(context).apply {
                    // The indicator is a fixed 28dp by 3dp line. MODE_EXACTLY keeps that width
                    // instead of stretching it to the title.
                    this.lineWidth = DisplayUtils.getDimensionResPixels(R.dimen.dp_28).toFloat()
                    this.lineHeight = DisplayUtils.getDimensionResPixels(R.dimen.dp_3).toFloat()
                    setColors(this@GoodsCreateOrEditActivity.resources.getColor(R.color.theme_color_navbar_tab_indicator_white))
                    this.mode = LinePagerIndicator.MODE_EXACTLY
                }
                return indicator
            }

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val simplePagerTitleView = CustomPagerTitleView(context)

                // Selected and normal colour and size are the same, so only the indicator line
                // shows the current tab.
                simplePagerTitleView.setNormalColor(resources.getColor(R.color.theme_color_navbar_font))
                simplePagerTitleView.setSelectedColor(resources.getColor(R.color.theme_color_navbar_font))

                simplePagerTitleView.text = tabTitles?.get(index)

                val textSize = DisplayUtils.getDimensionResPixels(R.dimen.dp_18)
                simplePagerTitleView.selectedSize = textSize
                simplePagerTitleView.normalSize = textSize

                simplePagerTitleView.setOnClickListener {
                    viewPager.currentItem = index
                }
                return simplePagerTitleView
            }

            override fun getCount(): Int {
                return tabTitles?.size ?: 0
            }

        }
        // Adjust mode spreads the titles evenly across the bar instead of letting it scroll.
        commonNavigator.isAdjustMode = true

        magicIndicator.navigator = commonNavigator

        ViewPagerHelper.bind(magicIndicator, viewPager)

    }

    /**
     * Add and copy modes offer a whole-goods import. Edit mode offers a picture-only import that
     * first passes initTitleCheck. copyGoodsBeanFields calls this again after switching the mode,
     * so the header is refreshed.
     */
    private fun initTitle() {
        if (mode == MODE_ADD || mode == MODE_COPY) {
            mTabHeaderBar.setTitle("新增商品")
            mTabHeaderBar.updateRightText("一键导入")
            mTabHeaderBar.rightIcon.setOnClickListener {
                importJdGoods()
            }
        } else {
            mTabHeaderBar.setTitle("编辑商品")
            mTabHeaderBar.updateRightText("一键导入图片")
            mTabHeaderBar.rightIcon.setOnClickListener {
                // initTitleCheck is a suspend function, so the click starts a coroutine on the
                // activity scope.
                launch {
                    initTitleCheck()
                }
            }
        }
    }

    private fun initViewPager() {
        val adapter = TabFragmentPagerAdapter(supportFragmentManager, tabTitles, fragments)
        viewPager.adapter = adapter
        // A limit of 2 keeps both fragments retained. The code then keeps calling into both
        // fragments and waits for both views.
        viewPager.offscreenPageLimit = 2
    }

    // 等待两个页签初始化完成（最多约 10 秒）后再请求权限
    private fun waitAndStartWork() {
        // Only the first call waits. The wait runs on IO so that polling does not block the main
        // thread.
        if (!workStarted) {
            launch(SupervisorJob() + Dispatchers.IO) {
                var count = 0
                // Both loops share one counter, so the total wait is capped at about 10 s rather
                // than 10 s per fragment. For example, if the base view needs 30 polls, the more
                // view gets at most 970. When the cap is hit, the code goes on even if a view is
                // still not created.
                while (!baseMessageFragment.isViewCreated() && count < 1000) {
                    delay(10)
                    count++
                }
                while (!moreMessageFragment.isViewCreated() && count < 1000) {
                    delay(10)
                    count++
                }
                // Switches back to the activity's own coroutine context before innerStartWork, so
                // the presenter request starts from that scope.
                withContext(this@GoodsCreateOrEditActivity.coroutineContext) {
                    innerStartWork()
                }
            }
        } else {
            // After startup, a repeat call simply asks for authorization elements again.
            requestAuthorizationElements()
        }
    }

    /**
     * Clears the shared cache, then reads the launch mode (MODE_ADD when the extra is missing),
     * the goods detail and any library goods from the intent.
     */
    override fun initPreData(savedInstanceState: Bundle?) {
        cache.clear()
        //每次重新初始化后 都清理一次库内单位
        BaseUnitTabLayout.clearGoodsUnitList()

        intent?.apply {
            mode = getIntExtra("GOODS_BEAN_FROM", MODE_ADD)
        }
        intent?.getSerializableExtra("GOODSBEAN")?.let {
            goodsDetailBean = it as GoodsDetailBean
        }
        if (goodsDetailBean == null) {
            // A value of -1 marks a missing GOODSID extra. Otherwise the detail is looked up in
            // GoodsDetailCache, and the result is null if it is not cached.
            val goodsId = intent.getLongExtra("GOODSID", -1L)
            if (goodsId != -1L) {
                goodsDetailBean = GoodsDetailCache.detailCache[goodsId]
            }
        }

        intent?.getSerializableExtra("goodsInLib")?.let {
            goodsInLib = it as GoodsInLib
        }
    }

    /**
     * Shows the success state, then starts the mode-specific load. In edit and copy modes it needs
     * a goodsId on the bean's detail; without one, nothing is requested. Add mode goes straight to
     * the goods config.
     */
    private fun loadBusinessData() {
        multiStateContainer?.show<com.zy.multistatepage.state.SuccessState>()
        if (mode == MODE_EDIT || mode == MODE_COPY) {
            goodsAddBean.goodsDetailBean?.goodsId?.let {
                presenter.loadGoodsDetail("web/search-srv/v1/search/GetGoods", GoodsDetailBeanReq(goodsId = it.toLong()), false)
            }
        } else if (mode == MODE_ADD) {
            //加载商品模版或或者 自定义字段
            presenter.loadGoodsConfig("web/goods-srv/v1/Config/Get", false)
        }
    }

    /**
     * The default argument is read at call time, after initGoodsDataBean has filled goodsAddBean.
     * No request is made when the detail or its skus are null.
     */
    private fun requestGoodsInventory(result: GoodsDetailBean? = goodsAddBean.goodsDetailBean) {
        if (result != null) {
            result.skus?.let {
                presenter.loadInventoryInfoList("web/inventory-srv/v0/logic/inventoryInfoList", InventoryInfoBeanListReq(buildInventoryInfoReqs(result.goodsId, it)))
            }
        }
    }

    /**
     * Skus with skuId 0 are left out. For example, skus with ids 0, 12 and 15 produce requests for
     * 12 and 15 only, all carrying the same goodsId. A null sku list yields an empty list.
     */
    private fun buildInventoryInfoReqs(goodsId: Long?, skus: ArrayList<SkuBean>?): MutableList<InventoryInfoReq> {
        val inventoryInfoReqs = mutableListOf<InventoryInfoReq>()
        if (skus != null) {
            skus.filter {
                it.skuId != 0L
            }.forEach {
                inventoryInfoReqs.add(InventoryInfoReq(goodsId = goodsId, skuId = it.skuId))
            }
        }
        return inventoryInfoReqs
    }

    /**
     * Edit mode asks for the edit page elements, while add and copy share the add page elements.
     * Any other mode value sends no request.
     */
    private fun requestAuthorizationElements() {
        when (mode) {
            MODE_EDIT -> {
                presenter.loadAuthorizationElements("web/ucenter-srv/v0/auth/elements", AuthorizationPages.EditGoodsPage.pageName)
            }
            MODE_ADD, MODE_COPY -> {
                presenter.loadAuthorizationElements("web/ucenter-srv/v0/auth/elements", AuthorizationPages.AddGoodsPage.pageName)
            }
        }
    }

    /**
     * Stores the fetched detail, rebuilds goodsAddBean from it and, once that finishes, requests
     * inventory for its skus. That request leads on to the config load.
     */
    override fun onCommonGoodsDetailResult(path: String, result: GoodsDetailBean) {
        if (path == "web/search-srv/v1/search/GetGoods") {
            this.goodsDetailBean = result
            if (mode == MODE_COPY) {
                // A copied goods is always marked on sale, whatever the state of the source.
                result.onSale = BooleanStringType.TRUE.number
            }
            this.goodsAddBean.initGoodsDataBean(this, result) {
                requestGoodsInventory()
            }
        }
    }


    /**
     * 商品数据
     */
    private suspend fun copyGoodsBeanFields(
    thisApply: GoodsAddBean,
    activity: GoodsCreateOrEditActivity,
    currentGoodsAddBean: GoodsAddBean) {
    // Copies name, custom number, custom fields, categories and units from the current
    // goodsAddBean into the new bean. It then makes the new bean current, switches to copy mode
    // and has both fragments reload it.
    thisApply.goodsEditBean?.goodsName = activity.goodsAddBean?.goodsEditBean?.goodsName
    thisApply.goodsEditBean?.customNumber = activity.goodsAddBean?.goodsEditBean?.customNumber
    thisApply.goodsEditBean?.customFields = activity.goodsAddBean?.goodsEditBean?.customFields
    thisApply.goodsEditBean?.categories = activity.goodsAddBean?.goodsEditBean?.categories
    // Unit ids are cleared on the source units before the same list is assigned to the new bean,
    // so the copied units carry no unitId.
    activity.goodsAddBean!!.goodsEditBean?.units?.forEach {
        it.unitId = null
    }
    thisApply.goodsEditBean?.units = activity.goodsAddBean?.goodsEditBean?.units
    // 切换新的value
    activity.goodsAddBean = currentGoodsAddBean
    activity.mode = GoodsCreateOrEditActivity.MODE_COPY
    // Fragments get the new bean and mode before handleCopyGoodsBean, so their copy handling works
    // on the swapped bean.
    activity.baseMessageFragment.setGoodsWithLaunchType(activity.goodsAddBean, activity.mode)
    activity.moreMessageFragment.setGoodsWithLaunchType(activity.goodsAddBean, activity.mode)
    activity.initTitle()
    activity.baseMessageFragment.handleCopyGoodsBean()
    activity.moreMessageFragment.handleCopyGoodsBean()
}

/******************************商品编辑********************************/

/**
 * 判断基础信息是否已经添加完成
 */
    private suspend fun initTitleCheck() {
    // Runs the same completeness checks as saving before a picture import. If either fragment
    // already has images, the user must confirm replacing them first.
    if (!moreMessageFragment.isGoodsModified()) {
        showContextToast("数据不完整")
        return
    }
    if (baseMessageFragment.checkData()) {
        if (!baseMessageFragment.getAdapterImages().isNullOrEmpty() || !moreMessageFragment.imageList.isNullOrEmpty()) {
            showErrorDialog("当前商品已有图片，一键导入图片将替换掉现有的图片，确定继续？") { importJdGoodsPictures() }
        } else {
            importJdGoodsPictures()
        }
    } else {
        showContextToast("数据不完整")
    }
}

/**
 * 提供商品给界面刷新界面使用
 */
    private suspend fun resetViewWithGoods(currentGoodsAddBean: GoodsAddBean) {
    // Makes the given bean current in add mode. handleCopyGoodsBean(false) is called on both
    // fragments after setGoodsWithLaunchType.
    this.goodsAddBean= currentGoodsAddBean
    this.mode = GoodsCreateOrEditActivity.MODE_ADD
    this.baseMessageFragment.setGoodsWithLaunchType(goodsAddBean, mode)
    this.moreMessageFragment.setGoodsWithLaunchType(goodsAddBean, mode)
    this.baseMessageFragment.handleCopyGoodsBean(false)
    this.moreMessageFragment.handleCopyGoodsBean(false)
}

    /**
     * The flag is set only after the authorization request has been issued.
     */
    private fun innerStartWork() {
    requestAuthorizationElements()
    workStarted = true
}

    private fun resetView() {
        // Builds a fresh bean from an empty GoodsDetailBean. goodsAddBean is only replaced inside
        // the init callback, so the old bean stays current until then.
        GoodsAddBean().apply {
            initGoodsDataBean(this@GoodsCreateOrEditActivity, GoodsDetailBean()) {
                goodsAddBean = this
                baseMessageFragment.setGoodsWithLaunchType(this, mode)
                moreMessageFragment.setGoodsWithLaunchType(this, mode)
            }
        }
    }

    /**
     * Saves the elements and forwards them to both fragments, then loads the stock list. Business
     * data loads only after stock arrives. A stock failure shows the error state, and its retry
     * skips stock and calls loadBusinessData directly.
     */
    override fun onAuthorizationElementsResult(path: String, result: AuthorizationElements) {
        if (path == "web/ucenter-srv/v0/auth/elements") {
            this.authorizationElements = result
            dispatchAuthorizationResult(path, result)
            StockManager.loadStockList().subscribeWithLifecycleBinding(object : SimpleObserver<List<StockBean>>() {
                override fun onError(e: Throwable) {
                    LogUtils.printThrowable(e)
                    multiStateContainer?.show<ErrorState> { state ->
                        state.setOnRetry {
                            loadBusinessData()
                        }
                    }
                }

                // Both fragments get the stock list before loadBusinessData starts the detail or
                // config request.
                override fun onNext(result: List<StockBean>) {
                    baseMessageFragment.updateStockList(result)
                    moreMessageFragment.onStockResult(result)
                    loadBusinessData()
                }
            }, this)
        }
    }

    /**
     * Only the add-mode space check arrives here. When no goods space is left, a dialog is shown
     * and both of its buttons end the activity.
     */
    override fun onCommonAliOssSpaceRespResult(path: String, result: CommonAliOssSpaceResp) {
        if (path == "web/manager-srv/v0/company/SystemResourceUsage") {
            if (!result.hasGoodsSpace) {
                showGoodsLimitDialog()
            }
        }
    }

    override fun onCommonInventoryInfoBeanListResult(path: String, result: List<InventoryInfoBean>) {
        if (path == "web/inventory-srv/v0/logic/inventoryInfoList") {
            // handleSkuInventory is suspend, so the work runs in a coroutine. The config is loaded
            // only after inventory has been attached, and only when an edit bean exists.
            launch {
                goodsAddBean.goodsEditBean?.let { goodsEditBean ->
                    handleSkuInventory(goodsEditBean.skus, goodsAddBean.originGoodsBean?.skus, result)
                    presenter.loadGoodsConfig("web/goods-srv/v1/Config/Get", false)
                }
            }
        }
    }

    private suspend fun handleSkuInventory(skus: List<Sku>?, originSkus: List<Sku>?, result: List<InventoryInfoBean>) {
        // Runs on IO and matches by skuId into both the edited skus and the original skus. For
        // example, an inventory item with skuId 12 is set on every sku with id 12 in each list,
        // and results with no matching sku are ignored.
        withContext(SupervisorJob() + Dispatchers.IO) {
            result.forEach { inventory ->
                skus?.filter { it.skuId == inventory.skuId }?.forEach { it.inventoryInfoBean = inventory }
                originSkus?.filter { it.skuId == inventory.skuId }?.forEach { it.inventoryInfoBean = inventory }
            }
        }
    }

    override fun commonGetGoodsConfig(path: String, result: GoodsConfig) {
        // Re-runs initGoodsDataBean on the current bean and passes the config to both fragments in
        // its callback.
        goodsAddBean.initGoodsDataBean(this) {
            baseMessageFragment.commonGetGoodsConfig(path, result)
            moreMessageFragment.commonGetGoodsConfig(path, result)
        }
        // In copy mode the config pass is followed by handleCopyGoodsBean, which replaces
        // goodsAddBean with a new bean holding the loaded goods' name, number, custom fields,
        // categories and units.
        if (mode == MODE_COPY) {
            handleCopyGoodsBean()
        }
    }

    /**
     * Fills the current bean from the detail, then hands it and the mode to both fragments before
     * running block. Startup uses the block to call waitAndStartWork.
     */
    private fun initGoodsAddBean(goodsDetailBean: GoodsDetailBean?, block: () -> Unit = {}) {
        goodsAddBean.initGoodsDataBean(this, goodsDetailBean) {
            baseMessageFragment.setGoodsWithLaunchType(goodsAddBean, mode)
            moreMessageFragment.setGoodsWithLaunchType(goodsAddBean, mode)
            block()
        }
    }

    private fun handleCopyGoodsBean() {
        // The new bean is built from an empty GoodsDetailBean. The same bean is passed as both the
        // target and the replacement, and copyGoodsBeanFields is launched because it is suspend.
        GoodsAddBean().apply {
            initGoodsDataBean(this@GoodsCreateOrEditActivity, GoodsDetailBean()) {
                // goodsAddBean is swapped only inside copyGoodsBeanFields, after the name, number,
                // custom fields, categories and units are copied from the previous bean.
                launch {
                    copyGoodsBeanFields(this@apply, this@GoodsCreateOrEditActivity, this@apply)
                }
            }
        }
    }

    /**
     * Both fragments get the same elements. On an authorization failure this receives an empty
     * AuthorizationElements instead.
     */
    private fun dispatchAuthorizationResult(path: String, result: AuthorizationElements) {
        baseMessageFragment.onAuthorizationElementsResult(path, result)
        moreMessageFragment.onAuthorizationElementsResult(path, result)
    }

    /**
     * Edit mode and add or copy modes use different warning texts. Confirming closes the screen
     * without saving, and cancelling only closes the dialog.
     */
    private fun showDiscardDialog() {
        val content = if (mode == MODE_EDIT) {
            "放弃编辑，将不保存已修改的信息，\n是否继续？"
        } else {
            "放弃新增，填入的商品信息将被清空，\n是否继续？"
        }

        RedTipDialog.create(this, content, null, object : RedTipDialog.ConfirmCallback {
            override fun onConfirm(dailog: RedTipDialog, text: String?) {
                finish()
                dailog.dismiss()
            }

            override fun onCancel(dailog: RedTipDialog) {
                dailog.dismiss()
            }
        }, true).show()
    }

    /**
     * Adds the barcode to the group whose unitRef matches the BaseUnitTabLayout path for unit 0, 1
     * or 2. A null barcode or any other unitRef is ignored.
     */
    private fun setWarningBarcode(barcode: Barcode?) {
        barcode?.let {
            when (it.unitRef) {
                BaseUnitTabLayout.getPathUnitZero() -> {
                    barcodeLists[0].run {
                        this.barcodes?.add(barcode)
                    }
                }
                BaseUnitTabLayout.getPathUnitOne() -> {
                    barcodeLists[1].run {
                        this.barcodes?.add(barcode)
                    }
                }
                BaseUnitTabLayout.getPathUnitTwo() -> {
                    barcodeLists[2].run {
                        this.barcodes?.add(barcode)
                    }
                }
                else -> {}
            }
        }
    }

    // 取链接地址最后一段的名称（不含扩展名），例如 .../8dae6a091aa1ac19.jpg 得到 8dae6a091aa1ac19
    private fun extractGoodsCode(string: String?): String {
        // Returns an empty string for null, empty, no-slash or no-dot input, and when the dot is
        // the first character after the slash. With a/b.c.d the result is b, because the first dot
        // is used. Exceptions are swallowed and also yield an empty string.
        try {
            string?.let { str ->
                if (str.isNotEmpty()) {
                    str.lastIndexOf("/").apply {
                        if (this + 1 > 0) {
                            with(str.substring(this + 1)) {
                                indexOf(".").apply {
                                    if (this > 0) {
                                        return this@with.substring(0, this)
                                    }
                                }
                            }

                        }

                    }
                }
            }
        } catch (e: Exception) {
        }
        return ""
    }

    /**
     * Builds new BarcodeLists and Barcode objects holding only barcode and barcodeId, keeping
     * unitId and unitRef. Groups with no barcodes are skipped. For example, if only group 0 holds
     * the library barcode, the copy has one entry.
     */
    private fun copyBarcodeLists(): ArrayList<BarcodeLists> {
        val barcodesCopy = arrayListOf<BarcodeLists>()
        barcodeLists.forEach {
            if (it.barcodes == null || it.barcodes == null) {
                return@forEach
            }

            if (it.barcodes?.size!! > 0) {
                BarcodeLists(arrayListOf(), it.unitId, it.unitRef).apply {
                    it.barcodes?.forEach { barcode ->
                        barcodes?.add(Barcode(barcode.barcode, barcode.barcodeId))
                    }
                    barcodesCopy.add(this)
                }
            }
        }
        return barcodesCopy
    }

    /**
     * A single unit with a null id, the given name, and the boolean flag set to true.
     */
    private fun buildDefaultUnits(unitName: String): List<GoodsUnit> {
        return arrayListOf<GoodsUnit>().apply {
            add(GoodsUnit(null, true, unitName = unitName))
        }
    }

    /**
     * Tells the bus that code lookup is not needed while this screen is visible. It then routes
     * pda_scan_data strings to the base fragment, or shows a toast if that fragment is not
     * attached.
     */
    private fun subscribeScanBus() {
        Bus.post(mutableMapOf("need_find_code" to false))
        Bus.observe<Map<String, Any>>()
                .subscribe { map ->
                    (map["pda_scan_data"] as String?)?.let { odd ->
                        if (baseMessageFragment.isAdded) {
                            baseMessageFragment.handleScanCode(odd)
                        } else {
                            showContextToast("当前页面出错，请重试")
                        }
                    }
                }.addToBus(this@GoodsCreateOrEditActivity)
    }

    /**
     * The unit list and cache are static state, so they are cleared when the screen goes away.
     */
    override fun onDestroy() {
        super.onDestroy()
        BaseUnitTabLayout.clearGoodsUnitList()
        cache.clear()
    }

    /**
     * Hands code lookup back and drops this activity's bus subscriptions. Scans are only handled
     * while the screen is resumed.
     */
    override fun onPause() {
        super.onPause()
        Bus.post(mutableMapOf("need_find_code" to true))
        Bus.removeSubscriptions(this@GoodsCreateOrEditActivity)
    }

    /**
     * Subscribes again each time the screen returns, matching the removal in onPause.
     */
    override fun onResume() {
        super.onResume()
        subscribeScanBus()
    }

    /**
     * Checks run in order: the save permission, then the more fragment's isGoodsModified, then the
     * base fragment's checkData. The first failure shows a toast and stops the save. Add mode
     * calls Create; edit and copy call Save.
     */
    private fun onSaveGoods() {
        launch {
            // The add-page save element is checked in every mode. Only the toast text depends on
            // the mode.
            if (!checkAuthorization(authorizationElements, AuthorizationPages.AddGoodsPage.Elements.save)) {
                if (mode == MODE_EDIT) {
                    showContextToast(" 您没有“编辑商品”权限\n无法进行相关操作")
                    return@launch
                }
                showContextToast(" 您没有“新增商品”权限\n无法进行相关操作")
                return@launch
            }

            if (!moreMessageFragment.isGoodsModified()) {
                showContextToast("数据不完整")
                return@launch
            }

            if (baseMessageFragment.checkData()) {
                if (mode == MODE_COPY) {
                    // Copy mode clears goodsId before saving.
                    goodsAddBean.goodsEditBean?.goodsId = null
                }
                // Resources and content are removed from the payload. Images are sent afterwards
                // by GoodsImageUploadService, using the goodsId returned by the save.
                goodsAddBean.goodsEditBean?.resources = null
                goodsAddBean.goodsEditBean?.content = null

                val path = if (mode == MODE_ADD) {
                    "web/goods-srv/v1/Goods/Create"
                } else {
                    "web/goods-srv/v1/Goods/Save"
                }

                val presenter = this@GoodsCreateOrEditActivity.presenter
                val goodsEditBean = goodsAddBean.goodsEditBean!!
                // 没有规格属性时只保留第一个 SKU
                goodsEditBean.skus?.let {
                    // Without attributes only one SKU is kept. For example, no attrs and three
                    // skus leaves just the first. With attributes, or with a single sku, the list
                    // is unchanged.
                    if (goodsEditBean.attrs.isNullOrEmpty() && it.size > 1) {
                        val sku = it[0]
                        it.clear()
                        it.add(sku)
                    }
                }
                presenter.saveGoods(path, goodsEditBean, updateGoodsAttrSortRequest = updateGoodsAttrSortRequest)
            } else {
                showContextToast("数据不完整")
            }
        }
    }


    /**
     * Set by the two extra buttons before onSaveGoods. onCommonGoodsEditResult reads it to decide
     * whether to open the detail screen after saving.
     */
    var saveAndOrder = false

    /**
     * When it is true, a successful save stays on this screen and starts a copy of the saved
     * goods. It takes precedence over saveAndOrder.
     */
    var saveAndCopy = false

    /**
     * Sent with every save, including the forced retry, and cleared after a successful save.
     */
    var updateGoodsAttrSortRequest: UpdateGoodsAttrSortRequest? = null

    /**
     * Handles both Create and Save results. It starts image upload, shows a toast, then copies,
     * opens the detail screen, or finishes.
     */
    override fun onCommonGoodsEditResult(path: String, result: GoodsEditBean) {
        if (path == "web/goods-srv/v1/Goods/Create" || path == "web/goods-srv/v1/Goods/Save") {
            updateGoodsAttrSortRequest = null
            // goodsName is asserted non-null here, and the service receives the id and name of the
            // saved goods.
            startImageUploadService(result.goodsId.toString(), result.goodsName!!)
            if (mode == MODE_ADD && goodsInLib == null) {
                // Only plain add mode remembers the base unit name, falling back to 个. Edit, copy
                // and library adds notify listeners with the goodsId, or -1 when it is null.
                AppPrefsUtils.putString("defaultUnitName", result.baseUnit ?: "个")
                showContextToast("商品添加成功")
            } else {
                GoodsChangeNotifier.notifyGoodsUpdated(result.goodsId
                        ?: -1L)
                showContextToast("商品更新成功")
            }
            if (saveAndCopy) {
                handleCopyGoodsBean()
            } else if (saveAndOrder) {
                // After a 300 ms delay it opens the goods detail at the add tab and then finishes
                // this screen.
                postDelayedTask(300L) {
                    val jumpToDetailActivityIntent = Intent(this@GoodsCreateOrEditActivity,
                            GoodsDetailActivity::class.java)
                    jumpToDetailActivityIntent.putExtra("GOODSBEAN", GoodsDetailBean(goodsId = result.goodsId))
                    jumpToDetailActivityIntent.putExtra("SELECTTAB", GoodsDetailActivity.directStartAddGoods)
                    jumpToDetailActivityIntent.putExtra("COMFROMLIST", false)
                    //库存下单
                    if (BaseConstant.orderType == OrderType.stock.key) {
                        jumpToDetailActivityIntent.putExtra("orderType", HttpBusinessUtil.getOrderType(AppSettings.receiptsType))
                        jumpToDetailActivityIntent.putExtra("receiptsType", AppSettings.receiptsType)
                    }
                    startActivity(jumpToDetailActivityIntent)
                    finish()
                }
            } else {
                finish()
            }
        }
    }

    /**
     * Reacts by request path, and always defers to the base handler except after an authorization
     * failure.
     */
    override fun onCommonInterceptorHandleError(
        msg: String?,
        path: String?,
        code: Long?,
        throwable: Throwable?,
    ): Boolean {
        if (path != null) {
            when (path) {
                "web/search-srv/v1/search/GetGoods", "web/goods-srv/v1/Config/Get" -> {
                    // Detail and config failures show the error state, whose retry runs
                    // loadBusinessData again.
                    multiStateContainer?.show<ErrorState> { state ->
                        state.setOnRetry {
                            loadBusinessData()
                        }
                    }
                }
                "web/ucenter-srv/v0/auth/elements" -> {
                    // An authorization failure does not stop the screen. The fragments get empty
                    // elements, business data loads without the stock list, and returning true
                    // skips the base handler.
                    authorizationElements = null
                    dispatchAuthorizationResult(path, AuthorizationElements())
                    loadBusinessData()
                    return true
                }
                "web/inventory-srv/v0/logic/inventoryInfoList" -> {
                    // If inventory fails, the goods config is still loaded so the chain can
                    // finish.
                    presenter.loadGoodsConfig("web/goods-srv/v1/Config/Get")
                }
                "web/goods-srv/v1/Goods/Save", "web/goods-srv/v1/Goods/Create" -> {
                    when (code) {
                        // For this error code, the server message (or a fallback text) asks the
                        // user to confirm. Confirming repeats the single-SKU trim and saves again
                        // with forceSave set to 1 on the same path.
                        110001464L -> {
                            val content = msg ?: "该商品的名称或货号已存在，确认继续添加该商品？"
                            showErrorDialog(content) {
                                val presenter = this@GoodsCreateOrEditActivity.presenter
                                val goodsEditBean = goodsAddBean.goodsEditBean!!
                                goodsEditBean.skus?.let {
                                    if (goodsEditBean.attrs.isNullOrEmpty() && it.size > 1) {
                                        val sku = it[0]
                                        it.clear()
                                        it.add(sku)
                                    }
                                }
                                goodsEditBean.forceSave = 1
                                presenter.saveGoods(path, goodsEditBean, updateGoodsAttrSortRequest = updateGoodsAttrSortRequest)
                            }
                        }
                    }
                }
            }
        }

        return super.onCommonInterceptorHandleError(msg, path, code, throwable)
    }

    /**
     * Passes the base fragment's selected images, the more fragment's content images, the ids
     * selected for deletion, and the goods id and name to the upload service.
     */
    private fun startImageUploadService(goodsId: String, goodsName: String) {
        with(startService<GoodsImageUploadService>(
                "SELECTLIST" to baseMessageFragment.getAdapterImages()
                ,
                "SELECTCONTENTLIST" to moreMessageFragment.imageList
                ,
                "delete_imgs" to baseMessageFragment.getSelectedIds(),
                "GOODSID" to goodsId,
                "GOODSNAME" to goodsName)) {

        }
    }

    /**
     * Confirming only closes the screen. The other button opens the company usage page when the
     * account has a companyId, and then closes the screen too.
     */
    private fun showGoodsLimitDialog() {
        TipDialog.create(this, "您的商品数量已达到上限\n不能再上传商品", callback = object : TipDialog.ConfirmCallback {
            override fun onConfirm(dailog: TipDialog, text: String?) {
                dailog.dismiss()
                finish()
            }

            override fun onCancel(dailog: TipDialog) {
                dailog.dismiss()
                AccountInfoCache.getAccountInfo()?.let {
                    it.companyId?.let { id ->
                        startActivity<CompanySystemUsetInfoActivity>("COMPANYINFOBEANId" to id.toLong())
                    }
                }
                finish()
            }
        }, confirmText = "知道了", cancelText = "查看使用情况").show()
    }

    /**
     * Injection goes through the component when it is not null.
     */
    override fun injectComponent(mComponent: GoodsActivityComponent?) {
        mComponent?.injectGoodsCreateOrEditActivity(this)
    }

    override fun getLayoutResId() = R.layout.activity_create_goods

    /**
     * Wires views in order: pager, tab strip, title, then the three save buttons and back. The
     * save-and-order button is checked last, so its listener can be replaced.
     */
    override fun initPreViews(savedInstanceState: Bundle?) {
        multiStateContainer = bindMultiState()

        initViewPager()

        initMagicIndicator()

        initTitle()

        mSaveButton.setOnClickListener {
            saveAndOrder = false
            saveAndCopy = false
            onSaveGoods()
        }

        mTabHeaderBar.setBackClickListener {
            showDiscardDialog()
        }

        btnSaveAndOrder.setOnClickListener {
            saveAndOrder = true
            saveAndCopy = false
            onSaveGoods()
        }

        btnSaveAndCopy.setOnClickListener {
            saveAndCopy = true
            saveAndOrder = false
            onSaveGoods()
        }

        //无开单权限时置灰“保存并下单”并提示
        val orderType = BaseConstant.orderType
        // The stock order type checks the stock cart selectGoods element, and other types check
        // the cart goodsAdd element. Without that permission the button is greyed, and its click
        // only shows a toast.
        if (orderType == OrderType.stock.key) {
            if (!AuthorizationRepository.hasElementAuthorization(AuthorizationPages.stockCartPage.pageName,
                            AuthorizationPages.stockCartPage.Elements.selectGoods)) {
                btnSaveAndOrder.setBackgroundResource(R.drawable.shape_bg_orange_fdbb87)
                btnSaveAndOrder.setTextColor(resources.getColor(R.color.theme_color_tips_bg_2))
                //重新设置点击事件
                btnSaveAndOrder.setOnClickListener {
                    showContextToast(" 您没有“开单”权限\n无法进行相关操作")
                }
            }
        } else {
            if (!AuthorizationRepository.getAuthorizationElements(AuthorizationPages.CartPage.pageName)
                            .hasAuthorization(AuthorizationPages.CartPage.Elements.goodsAdd)) {
                btnSaveAndOrder.setBackgroundResource(R.drawable.shape_bg_orange_fdbb87)
                btnSaveAndOrder.setTextColor(resources.getColor(R.color.theme_color_tips_bg_2))
                //重新设置点击事件
                btnSaveAndOrder.setOnClickListener {
                    showContextToast(" 您没有“开单”权限\n无法进行相关操作")
                }
            }
        }
    }


    /**
     * Edit and copy modes build the bean from the intent detail. Add mode checks storage space,
     * builds a detail (pre-filled when goodsInLib exists) and then initialises from it. Both paths
     * end in waitAndStartWork.
     */
    override fun initDataAfterViews() {

        multiStateContainer?.show<com.zy.multistatepage.state.SuccessState>()

        if (mode != MODE_ADD) {
            initGoodsAddBean(goodsDetailBean) {
                waitAndStartWork()
            }
        } else {
            //检查空间，不足时不允许添加商品
            AccountInfoCache.getAccountInfo()?.let {
                // The space check needs a cached account with a companyId. Without one, no check
                // is made.
                it.companyId?.let { companyId ->
                    presenter?.loadAliOssSpace("web/manager-srv/v0/company/SystemResourceUsage", CommonAliOssSpaceReq(companyId.toLong()))
                }
            }

            GoodsDetailBean().apply {
                goodsInLib?.apply {
                    // The library barcode is added to the unit-zero group before the barcode lists
                    // are copied, so it appears in the pre-filled bean.
                    setWarningBarcode(Barcode(barcode = barcode, unitRef = BaseUnitTabLayout.getPathUnitZero()))

                    goodsEditBean = GoodsEditBean().apply {
                        barcodeLists = copyBarcodeLists()
                        goodsName = goodsInLib?.goodsName
                        purchase_price = goodsInLib?.purchase_price.formatPrice().toDoubleOrNull()
                        resource = goodsInLib?.resource

                        val list = arrayListOf<String>()
                        // At most 20 detail pictures are kept, in their original order.
                        list.addAll((goodsInLib?.details_pictures?.take(20) ?: emptyList()))
                        content = list

                        resources = getResources2()
                        if (goodsInLib?.baseUnit != null) {
                            val baseUnit = goodsInLib?.baseUnit
                            // Units are set only when the library base unit is not null. An empty
                            // name falls back to 个.
                            units = buildDefaultUnits(if (baseUnit.isNullOrEmpty()) "个" else baseUnit)
                        }
                    }
                }
            }.apply {
                initGoodsAddBean(this) {
                    waitAndStartWork()
                }
            }
        }
    }


    // 库内图片最多取前 9 张，第一张默认选中
    private fun getResources2(): ArrayList<Resource>? {
        // Empty paths are filtered out before indexing, so the index counts only usable paths. For
        // example, an empty path followed by a and b gives a as the default picture and b as the
        // second. Returns null when nothing is left.
        val resources = arrayListOf<Resource>()
        goodsInLib?.resource?.filter {
            !it.isNullOrEmpty()
        }?.forEachIndexed { index, path ->
            if (index < 9)
                resources.add(Resource(isDefault = index == 0, url = path))
        }
        resources.ifEmpty {
            return null
        }
        return resources
    }

    /**
     * Reads the unit list built by the base fragment.
     */
    fun getGoodsUnits(): List<GoodsUnit>? {
        return baseMessageFragment.buildGoodsUnitList()
    }

    /**
     * Back asks for confirmation instead of closing straight away.
     */
    override fun onBackPressed() {
        showDiscardDialog()
    }

    /**
     * Needs a link in the clipboard. Without one, a dialog explains how to copy a link. With one,
     * it fetches the goods behind a loading view and shows the import dialog; a failure offers a
     * retry.
     */
    override fun importJdGoods() {
        val realUrl = extractGoodsCode(AndroidUtils.getClipboardText(this))
        if (realUrl.isEmpty()) {
            RedTipDialog.create(this,
                    "剪贴板里没有链接信息，请先去京东APP里复制一条商品的链接",
                    null,
                    object : RedTipDialog.ConfirmCallback {
                        override fun onConfirm(dailog: RedTipDialog, text: String?) {
                            //剪贴板里仍没有链接时关闭弹窗，否则重新导入
                            if (extractGoodsCode(AndroidUtils.getClipboardText(BaseApplication.context)).isEmpty()) {
                                dailog.dismiss()
                            } else {
                                importJdGoods()
                            }
                        }

                        override fun onCancel(dailog: RedTipDialog) {
                            dailog.dismiss()
                            // The second button opens the screen that explains the import.
                            startActivity(Intent(this@GoodsCreateOrEditActivity, IntroduceImportJdGoodsActivity::class.java))
                        }

                    },
                    true,
                    btnStyle = 3,
                    confirmString = "知道了",
                    cancelString = "如何复制链接").show()
            return
        }

        // Loading stays up until onNext or onError, and both of them hide it.
        showLoading(false, false, null)
        presenter.getJdGoods(realUrl).subscribeWithLifecycleBinding(object : SimpleObserver<JdGoods>() {
            override fun onNext(result: JdGoods) {
                hideLoading()
                ImportJdGoodsDialogFragment.newInstance(result).show(supportFragmentManager, "ImportJdGoodsDialogFragment")
            }

            override fun onError(e: Throwable) {
                hideLoading()
                showErrorDialog("商品信息采集不成功，是否重试") {
                    importJdGoods()
                }
            }
        })

    }

    /**
     * Same clipboard and fetch flow as importJdGoods. The picture dialog also receives the current
     * edit bean and the resource ids of the loaded goodsDetailBean.
     */
    override fun importJdGoodsPictures() {
        val realUrl = extractGoodsCode(AndroidUtils.getClipboardText(this))
        if (realUrl.isEmpty()) {
            RedTipDialog.create(this,
                    "剪贴板里没有链接信息，请先去京东APP里复制一条商品的链接",
                    null,
                    object : RedTipDialog.ConfirmCallback {
                        override fun onConfirm(dailog: RedTipDialog, text: String?) {
                            //剪贴板里仍没有链接时关闭弹窗，否则重新导入
                            if (extractGoodsCode(AndroidUtils.getClipboardText(BaseApplication.context)).isEmpty()) {
                                dailog.dismiss()
                            } else {
                                importJdGoodsPictures()
                            }
                        }

                        override fun onCancel(dailog: RedTipDialog) {
                            dailog.dismiss()
                            startActivity(Intent(this@GoodsCreateOrEditActivity, IntroduceImportJdGoodsActivity::class.java))
                        }

                    },
                    true,
                    btnStyle = 3,
                    confirmString = "知道了",
                    cancelString = "如何复制链接").show()
            return
        }

        showLoading(false, false, null)
        presenter.getJdGoods(realUrl).subscribeWithLifecycleBinding(object : SimpleObserver<JdGoods>() {
            override fun onNext(result: JdGoods) {
                hideLoading()
                val goodsEditBean = goodsAddBean.goodsEditBean

                // Ids come from goodsDetailBean, not from the edit bean. Resources without an id
                // are skipped.
                val imageIds = arrayListOf<Long>().apply {
                    goodsDetailBean?.resources?.forEach {
                        it.resourceId?.let {
                            add(it)
                        }
                    }
                }
                // This uses the same fragment tag as the whole-goods import dialog.
                ImportJdGoodsPicturesDialogFragment.newInstance(result, goodsEditBean, imageIds).show(supportFragmentManager, "ImportJdGoodsDialogFragment")
            }

            override fun onError(e: Throwable) {
                hideLoading()
                showErrorDialog("商品信息采集不成功，是否重试") {
                    importJdGoodsPictures()
                }
            }
        })
    }

}
