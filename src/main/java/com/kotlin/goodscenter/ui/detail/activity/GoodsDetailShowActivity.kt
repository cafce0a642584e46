/*
 * Shows one goods item's details and offers sharing actions for it. initPreData reads the goods id
 * and module type from the intent, initDataAfterViews asks the presenter for the detail, and
 * onCommonGoodsDetailResult binds the name, warning level, tags, categories, attributes, detail
 * images and banner. It then requests custom fields (only when the bean has any) and the price
 * type list, whose result binds the price. Sharing goes through a bottom dialog; the QR response
 * is fetched once, cached in shareQrResp and reused. Bus subscriptions are added in onResume and
 * removed in onPause, so bus events are handled only between those calls.
 */
package com.kotlin.goodscenter.ui.detail.activity

import android.content.Intent
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.viewpager.widget.ViewPager
import com.kotlin.base.common.BaseConstant
import com.kotlin.base.data.protocol.authorization.AuthorizationPages
import com.kotlin.base.data.protocol.goods.ImageBean
import com.kotlin.base.data.protocol.goods.PriceTypeListInfo
import com.kotlin.base.data.protocol.goods.detail.GoodsDetailBean
import com.kotlin.base.data.protocol.goods.detail.GoodsDetailBeanListInfo
import com.kotlin.base.data.protocol.goods.detail.GoodsDetailBeanReq
import com.kotlin.base.data.protocol.goods.detail.GoodsInLib
import com.kotlin.base.data.protocol.order.OrderType
import com.kotlin.base.data.protocol.setting.CustomFieidListInfo
import com.kotlin.base.data.protocol.share.GoodsShareQrResp
import com.kotlin.base.data.utils.BooleanStringType
import com.kotlin.base.data.utils.HttpBusinessConstant
import com.kotlin.base.ext.setVisibleOrGone
import com.kotlin.base.ext.styleRelativeDecimal
import com.kotlin.base.rx.bus.Bus
import com.kotlin.base.rx.bus.addToBus
import com.kotlin.base.utils.SettingManager
import com.kotlin.base.utils.ToastUtils
import com.kotlin.base.widgets.BannerImageLoader
import com.kotlin.base.widgets.itemview.CommonTextItemView
import com.kotlin.base.widgets.toolbar.TextMarketHeaderBar
import com.kotlin.business.data.share.MiniShareData
import com.kotlin.business.data.verified.VerifiedStatusType
import com.kotlin.business.respository.AuthorizationRepository
import com.kotlin.business.ui.photobrower.PhotoBrowserActivity
import com.kotlin.business.utils.formatAmount
import com.kotlin.goodscenter.R
import com.kotlin.goodscenter.adapter.GoodsAddDetailImagesAdapter
import com.kotlin.goodscenter.data.protocol.GoodsOperateBean
import com.kotlin.goodscenter.data.protocol.OperateDataList
import com.kotlin.goodscenter.injection.component.GoodsActivityComponent
import com.kotlin.goodscenter.ui.base.BaseGoodsMvpActivity
import com.kotlin.goodscenter.ui.create.activity.GoodsCreateOrEditActivity
import com.kotlin.goodscenter.ui.create.scan.ScanAddGoodsDialogFragment
import com.kotlin.goodscenter.ui.detail.share.GoodsCoverImageShareActivity
import com.kotlin.goodscenter.ui.detail.share.GoodsMulitImagesShareActivity
import com.kotlin.goodscenter.ui.detail.share.GoodsShareBottomDialogFragment
import com.kotlin.goodscenter.ui.search.activity.SearchGoodHomeActivity
import com.kotlin.goodscenter.weiget.attrs.AttrShowListView
import com.luck.picture.lib.entity.LocalMedia
import com.yanzhenjie.recyclerview.SwipeRecyclerView
import com.youth.banner.Banner
import com.youth.banner.Transformer
import com.youth.banner.listener.OnBannerListener
import app.image.DefaultImages
import sharing.WxShareManager
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

/**
 * Description:商品详情
 */
class GoodsDetailShowActivity : BaseGoodsMvpActivity() {

    /**
     * Set in initPreData. A missing "GOODSID" extra yields -1L, not null, so the detail request is
     * still sent, with -1.
     */
    var goodsId: Long? = null

    /**
     * Assigned only in onCommonGoodsDetailResult; before that, the share actions, price binding
     * and custom-field binding find it null and skip their work or pass null on.
     */
    var goodsDetail: GoodsDetailBean? = null
    var goodsImagesAdapter: GoodsAddDetailImagesAdapter? = null
    var shareDialog: GoodsShareBottomDialogFragment? = null
    var shareQrResp: GoodsShareQrResp? = null

    /**
     * Banner image list filled by loadBannerImages. The page indicator and the photo browser read
     * its size and order, so banner positions and browser positions refer to the same entries.
     */
    val imagePaths: ArrayList<String> = arrayListOf<String>()

    override fun injectComponent(mComponent: GoodsActivityComponent?) {
        mComponent?.injectGoodsDetailShowActivity(this)
    }

    /**
     * Takes the non-empty "moduleType" extra, else BaseConstant.orderType, else "". bindPrice
     * compares it with the OrderType keys to choose between sales and purchase pricing.
     */
    var moduleType: String = ""

    private var imageBeans: MutableList<ImageBean>? = arrayListOf()

    /**
     * Builds a new ImageBean list from imagePaths on each call and never returns null. The order
     * matches the banner, so a clicked banner position opens the same image in the browser.
     */
    fun getImageBeans(): MutableList<ImageBean>? {

        val urls = imagePaths.map {
            return@map ImageBean().apply {
                this.url = it
            }
        }.toMutableList()

        return urls
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_goods_show_detail
    }

    override fun initPreData(savedInstanceState: Bundle?) {
        intent?.let {
            goodsId = it.getLongExtra("GOODSID", -1L)
        }

        intent?.let { intent1 ->
            intent1.getStringExtra("moduleType")?.let {
                if (it.isNotEmpty()) {
                    moduleType = it
                }
            }
        }

        // An absent or empty extra falls back to the global order type. For example, no
        // "moduleType" extra and an orderType of the sales key gives sales pricing.
        if (moduleType.isEmpty()) {
            moduleType = BaseConstant.orderType ?: ""
        }

    }

    /**
     * The banner is set up with an empty list before any data arrives; loadBannerImages later
     * replaces its images through update.
     */
    override fun initPreViews(savedInstanceState: Bundle?) {
        super.initPreViews(savedInstanceState)
        initBanner()
    }

    /**
     * Sends the request only when goodsId is non-null. The answer arrives in
     * onCommonGoodsDetailResult, which starts the rest of the binding chain.
     */
    override fun initDataAfterViews() {
        goodsId?.let {
            presenter.loadGoodsDetail("web/search-srv/v1/search/GetGoods", GoodsDetailBeanReq(goodsId = it))
        }
    }

    /**
     * 打开商品详情
     */
    fun openGoodsDetail(goods: GoodsDetailBean?) {
        // Copies only goodsId, itemId, buyInfo and fromSearchBarcode into a fresh bean, so the
        // target screen receives these four fields and no others from the search result, along
        // with the "isFromPDA" flag.
        val goodsDetail = GoodsDetailBean(goodsId = goods?.goodsId).apply {
            itemId = goods?.itemId
            buyInfo = goods?.buyInfo
            fromSearchBarcode = goods?.fromSearchBarcode
        }
        startActivity<GoodsDetailActivity>("GOODSBEAN" to goodsDetail, "isFromPDA" to true)
    }

    /**
     * Configures the banner once. A click opens the photo browser at the clicked position. Page
     * changes show a 1-based "n/total" text, so position 0 of 3 images reads "1/3".
     */
    private fun initBanner() {

        banner.setImageLoader(BannerImageLoader())
        val images: MutableList<LocalMedia> = mutableListOf()
        banner.setImages(images)
        banner.setBannerAnimation(Transformer.Accordion)
        banner.setDelayTime(2000)
        banner.setBannerStyle(0)
        //设置指示器位置（当banner模式中有指示器时）
        banner.setIndicatorGravity(7)
        banner.setOnBannerListener(object : OnBannerListener {
            override fun OnBannerClick(position: Int) {
                openPhotoBrowser(position)
            }
        })
        banner.setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                indicatorText.text = "${position + 1}/${imagePaths.size}"
            }

        })
        banner.start()
    }

    /**
     * With no resources, or an empty list, one default image is shown. Otherwise each resource
     * with a non-null path is added, and resources with a null path are skipped. A default-flagged
     * path is inserted at index 0 and the others are appended, so A, B(default), C becomes [B, A,
     * C]. If several are flagged, the last flagged one ends up first. The indicator is then reset
     * to "1/size".
     */
    private fun loadBannerImages() {
        goodsDetail?.apply {
            if (resources == null || resources?.isEmpty() == true) {
                imagePaths.add(DefaultImages.imageBaseUrl)
            } else {
                resources?.forEach {
                    it.path?.apply {
                        if (BooleanStringType.getBoleanByNum(it.isDefault).value) {
                            imagePaths.add(0, this)
                        } else {
                            imagePaths.add(this)
                        }
                    }
                }
            }
        }

        banner.update(imagePaths)
        indicatorText.text = "1/${imagePaths.size}"

    }

    /**
     * Shows attributes only when both the bean and its attrs are non-null; otherwise the list view
     * keeps its current content.
     */
    private fun bindAttrs(goodsBean: GoodsDetailBean?) {
        goodsBean?.apply {
            attrs?.apply {
                attrListView.showAttrs(this)
            }
        }
    }

    /**
     * The purchase tip is visible only in the purchase module and only with cost authorization on
     * the order detail page.
     */
    private fun bindPrice(priceTypeList: PriceTypeListInfo?, goodsBean: GoodsDetailBean?) {
        purchaseTipText?.run {
            setVisibleOrGone(moduleType == OrderType.purchase.key && AuthorizationRepository.getAuthorizationElements(AuthorizationPages.OrderDetailPage.pageName).hasAuthorization(AuthorizationPages.OrderDetailPage.Elements.cost))
        }

        // For sales, the price comes from the priceLists entry whose unitId matches the default
        // unit and whose priceTypeId matches the default price type. For example, default unit 7
        // and default type 2 select the entry with unitId 7 and priceTypeId 2.
        if (moduleType == OrderType.sales.key) {
            val defaultUnitBean = goodsBean?.goodsUnit?.find { it.isDefault == BooleanStringType.TRUE.number }
            val defaultPriceType = priceTypeList?.prices?.find {
                it.isDefault != null && it.isDefault!!
            }
            val currentPriceListBean = goodsBean?.priceLists?.find {
                it.unitId == defaultUnitBean?.unitId
                        && defaultPriceType?.priceTypeId == it.priceTypeId
            }
            unitPriceText.text = "${currentPriceListBean?.price.formatAmount()}/${defaultUnitBean?.unitName}".styleRelativeDecimal()
        } else {
            // Every other module shows the purchase price, and only with cost authorization.
            // Without it, unitPriceText is left unchanged.
            if (AuthorizationRepository.getAuthorizationElements(AuthorizationPages.OrderDetailPage.pageName).hasAuthorization(AuthorizationPages.OrderDetailPage.Elements.cost)) {
                val mPurchasePriceBean = goodsBean?.mPurchasePriceBean
                unitPriceText.text = "${mPurchasePriceBean?.price.formatAmount()}/${mPurchasePriceBean?.unitName}".styleRelativeDecimal()
            }

        }

    }


    /**
     * Wraps each content string in a LocalMedia with that path. The layout manager and a new
     * adapter are installed only when content is non-null, so a null content leaves the list
     * empty.
     */
    private fun bindDetailImages(goodsBean: GoodsDetailBean?) {
        val images: MutableList<LocalMedia> = arrayListOf()

        goodsBean?.apply {
            content?.apply {
                forEach {

                    val media = LocalMedia()
                    media.path = it

                    images.add(media)
                }

                val gridLayoutManager = LinearLayoutManager(this@GoodsDetailShowActivity, LinearLayoutManager.VERTICAL, false)
                recyclerView.layoutManager = gridLayoutManager
                goodsImagesAdapter = GoodsAddDetailImagesAdapter(null, false)

                goodsImagesAdapter?.openLoadAnimation(1)
                goodsImagesAdapter?.setPreLoadNumber(1)
                recyclerView.adapter = goodsImagesAdapter
                goodsImagesAdapter?.addData(images)
            }
        }


    }


    /**
     * Fills the text fields from the bean and finishes with attributes, detail images and the
     * banner, all of which use the same bean.
     */
    private fun bindGoodsInfo(goodsBean: GoodsDetailBean) {
        goodsBean.apply {
            // A null or zero warning number shows "——". Otherwise the number is followed by the
            // name of the unit whose conversionNumber is 1.0; for example, 5 with base unit "box"
            // gives "5box".
            forewarnNum?.let {
                if (forewarnNum == 0L) {
                    inventoryWarningText.text = "——"
                } else {
                    val unit = goodsUnit?.find { it.conversionNumber == 1.0 }
                    inventoryWarningText.text = "${goodsBean.forewarnNum}${unit?.unitName}"

                }
            } ?: let {
                inventoryWarningText.text = "——"
            }

            // Joins tag names with "、" and adds no separator after the last one, so ["A", "B"]
            // gives "A、B". An empty list shows "——". When tags is null, the item is not touched.
            tags?.apply {
                var str = ""
                forEachIndexed { index, tagBean ->
                    if (index == size - 1) {
                        str += tagBean.tagName
                    } else {
                        str += "${tagBean.tagName}、"
                    }

                }

                str = if (str.isNotEmpty()) {
                    str
                } else {
                    "——"
                }

                tagItem.setRightText(str)

            }

            goodsNameText?.let {
                it.text = "${goodsBean.goodsName}"
            }

            // Same joining as for tags. An empty list shows "未分类", and a null list leaves the item
            // unchanged.
            categories?.apply {
                var str = ""
                forEachIndexed { index, categoryBean ->
                    if (index == size - 1) {
                        str += categoryBean.name
                    } else {
                        str += "${categoryBean.name}、"
                    }

                }

                str = if (str.isNotEmpty()) {
                    str
                } else {
                    "未分类"
                }

                categoryItem.setRightText(str)

            }

            bindAttrs(goodsBean)

            bindDetailImages(this)

            loadBannerImages()
        }
    }

    /**
     * Only the header's right icon gets a listener, and it opens the share dialog.
     */
    override fun initListeners() {

        marketHeaderBar?.rightIcon?.apply {
            setOnClickListener {
                onShareClick()
            }
        }

    }

    private fun onShareClick() {
        // The verification status is compared but does not restrict sharing
        BaseConstant.verifiedStatus == VerifiedStatusType.VerifiedSuccess.key

        // A new dialog is built on each click from operateItems. The ids handled in the when below
        // must match the ids in that list.
        shareDialog = GoodsShareBottomDialogFragment
                .create(OperateDataList(operateItems))
                .withOperateListener(object : GoodsShareBottomDialogFragment.OperateItemListener {
                    override fun onItemClick(item: GoodsOperateBean, position: Int) {
                        when (item.id) {
                            // The cover share needs the QR response. The first time, it is
                            // requested with type 1 and onCommonGoodsShareQrRespsResult opens the
                            // share screen. Once a response is cached, the screen opens directly,
                            // whichever action fetched it.
                            1 -> {
                                goodsDetail?.goodsId?.apply {
                                    if (shareQrResp == null) {
                                        presenter.shareGoodsQr("web/share-srv/v0/goods/qrcode", this.toLong().toString(), 1)
                                    } else {
                                        startActivity<GoodsCoverImageShareActivity>("GOODSBEAN" to goodsDetail, "GOODSSHAREQRRESP" to shareQrResp)
                                    }

                                }
                            }
                            // The multi-image share needs no QR data and opens at once.
                            2 -> {
                                startActivity<GoodsMulitImagesShareActivity>("GOODSBEAN" to goodsDetail)
                            }
                            // The mini program share follows the same fetch-once pattern as id 1,
                            // with type 3.
                            3 -> {
                                goodsDetail?.goodsId?.apply {
                                    if (shareQrResp == null) {
                                        presenter.shareGoodsQr("web/share-srv/v0/goods/qrcode", this.toLong().toString(), 3)
                                    } else {
                                        shareMiniProgram(shareQrResp)
                                    }

                                }
                            }
                        }

                        // Dismissed after any item. When a QR request was sent, its result still
                        // arrives afterwards and continues the action.
                        shareDialog?.dismiss()

                    }

                })

        shareDialog?.show(supportFragmentManager, "GoodsOperateDialogFragment")

    }

    /**
     * 接受列表
     */
    private fun subscribeBus() {
        // A search result list. A totalCount greater than 1 opens the search page for a choice;
        // otherwise the first entry, if any, opens in the detail screen.
        Bus.observe<GoodsDetailBeanListInfo>()
                .subscribe { goodsListInfo ->

                    run {
                        // Passes only when the lifecycle state is neither CREATED, STARTED nor
                        // DESTROYED.
                        if (lifecycle.currentState != Lifecycle.State.CREATED
                                && lifecycle.currentState != Lifecycle.State.STARTED
                                && lifecycle.currentState != Lifecycle.State.DESTROYED) {
                            // A null totalCount counts as no match. More than one match opens the search
                            // list for a choice; otherwise the first list entry, if any, opens directly.
                            if (goodsListInfo.totalCount?.let { it > 1 } == true) {

                                // Passes a copy of the list, or an empty list when it is null,
                                // together with the search keywords.
                                startActivityForResult<SearchGoodHomeActivity>(
                                        requestCode,
                                        "showCartInfo" to true,
                                        "keywords" to goodsListInfo.keywords,
                                        "goods" to ArrayList<GoodsDetailBean>().apply {
                                            addAll(goodsListInfo.list ?: ArrayList<GoodsDetailBean>())
                                        })
                            } else {
                                goodsListInfo.list?.firstOrNull()?.let { openGoodsDetail(it) }
                            }
                        }

                    }

                }.addToBus(this)


        // A goods-from-library event. Without the add permission on the goods list page, only a
        // toast is shown.
        Bus.observe<GoodsInLib>()
                .subscribe { goodsBean ->
                    if (!AuthorizationRepository.hasElementAuthorization(AuthorizationPages.GoodsListPage.pageName, AuthorizationPages.GoodsListPage.Elements.add)) {
                        ToastUtils.showResource(R.string.no_add_goods_permission)
                    } else {
                        // Despite its name, this flag is true when the add-goods mode setting
                        // equals the quick scan mode. True opens the quick-add dialog; false opens
                        // the create page in add mode with the library goods.
                        val hasAddGoodsPermission = SettingManager.settingResultInfo.operationSetting?.addGoodsMode == HttpBusinessConstant.SCAN_ADD_GOODS_MODE_QUICKLY
                        if (hasAddGoodsPermission) {
                            ScanAddGoodsDialogFragment.newInstance(goodsBean).show(supportFragmentManager, "QuickScanAddGoodsFragment")
                        } else {
                            //非快捷添加模式则打开商品信息编辑页
                            val it = Intent(this@GoodsDetailShowActivity, GoodsCreateOrEditActivity::class.java)
                            it.putExtra("GOODS_BEAN_FROM", GoodsCreateOrEditActivity.MODE_ADD)
                            it.putExtra("goodsInLib", goodsBean)
                            startActivity(it)
                        }
                    }
                }.addToBus(this)

    }

    /**
     * The title and cover come from goodsDetail and the share parameters from the QR response,
     * either cached or just received.
     */
    private fun shareMiniProgram(shareQrResp: GoodsShareQrResp?) {
        val miniShareData = MiniShareData()
        miniShareData.also {
            it.title = goodsDetail?.goodsName
            it.corverImag = goodsDetail?.picture
            it.shareParams = shareQrResp?.shareParams
        }

        WxShareManager.shareMiniData(miniShareData)

    }

    /**
     * Price binding always follows a detail result, because the price type list is requested here,
     * after goodsDetail is set.
     */
    override fun onCommonGoodsDetailResult(path: String, result: GoodsDetailBean) {
        goodsDetail = result
        bindGoodsInfo(goodsDetail!!)
        if (goodsDetail?.customFields != null) {
            presenter.loadCustomFieldList("web/goods-srv/v1/Config/GetCustomFieldList")
        }
        presenter.loadPriceTypeList("web/goods-srv/v1/Config/GetPriceTypeList")
    }

    /**
     * Adds custom field views only when both the field list and goodsDetail are non-null.
     */
    override fun onCommonCustomFieidListResult(path: String, customFieidList: CustomFieidListInfo) {
        customFieidList.fields?.let { fields ->
            goodsDetail?.let {
                addCustomFieldViews(it, container, ArrayList(fields))
            }
        }
    }

    /**
     * Caches the response first, so later share clicks skip the request. The types 1 and 3 are the
     * ones onShareClick passes; any other type is only cached.
     */
    override fun onCommonGoodsShareQrRespsResult(path: String, goodsShareQrResp: GoodsShareQrResp) {
        shareQrResp = goodsShareQrResp
        if (goodsShareQrResp.fromType == 3) {
            shareMiniProgram(goodsShareQrResp)
        } else if (goodsShareQrResp.fromType == 1) {
            startActivity<GoodsCoverImageShareActivity>("GOODSBEAN" to goodsDetail, "GOODSSHAREQRRESP" to goodsShareQrResp)
        }
    }

    /**
     * Binds against the currently stored goodsDetail, which may be null.
     */
    override fun onCommonPriceTypeListResult(path: String, result: PriceTypeListInfo) {
        bindPrice(result, goodsDetail)
    }

    fun setImageBeans(images: MutableList<ImageBean>?) {
        imageBeans = images
    }

    /**
     * Request code used when the search page is started for a result.
     */
    val requestCode = 0x12C
    /**
     * The ids 1 to 3 select the branches in onShareClick's listener.
     */
    var operateItems: List<GoodsOperateBean> = listOf<GoodsOperateBean>(
            GoodsOperateBean(1, "分享封面到\n微信", R.drawable.goods_share_icon_wecat),
            GoodsOperateBean(2, "分享多图到\n朋友圈", R.drawable.goods_share_icon_pyq),
            GoodsOperateBean(3, "分享小程序给\n微信好友", R.drawable.goods_share_icon_xcx)
    )

    /**
     * Opens the browser in view-only mode, with deleting and setting a default image turned off.
     */
    private fun openPhotoBrowser(position: Int) {
        startActivity<PhotoBrowserActivity>("position" to position, "data" to getImageBeans(), "isJustBrower" to true, "showDelete" to false, "canSetDefault" to false)
    }

    /**
     * Each view is looked up on first access and the result is cached for the activity's lifetime.
     */
    private val recyclerView: SwipeRecyclerView by lazy { findViewById<SwipeRecyclerView>(R.id.mRecyclerView) }
    private val attrListView: AttrShowListView by lazy { findViewById<AttrShowListView>(R.id.mAttrListView) }
    private val inventoryShortageLayout: LinearLayout by lazy { findViewById<LinearLayout>(R.id.layoutInventoryShortageWarning) }
    private val inventoryWarningText: TextView by lazy { findViewById<TextView>(R.id.tvWarningInventory) }
    private val container: LinearLayout by lazy { findViewById<LinearLayout>(R.id.mContanier) }
    private val tagItem: CommonTextItemView by lazy { findViewById<CommonTextItemView>(R.id.tag) }
    private val categoryItem: CommonTextItemView by lazy { findViewById<CommonTextItemView>(R.id.category) }
    private val unitPriceText: TextView by lazy { findViewById<TextView>(R.id.unitPrice) }
    private val purchaseTipText: TextView by lazy { findViewById<TextView>(R.id.purchaseTip) }
    private val goodsNameText: TextView by lazy { findViewById<TextView>(R.id.goodsName) }
    private val indicatorText: TextView by lazy { findViewById<TextView>(R.id.indicator) }
    private val banner: Banner by lazy { findViewById<Banner>(R.id.banner) }
    private val marketHeaderBar: TextMarketHeaderBar by lazy { findViewById<TextMarketHeaderBar>(R.id.mTabLayoutMarketHeaderBar) }

    /**
     * Removes every subscription registered with addToBus(this), so no bus events are handled
     * while paused.
     */
    override fun onPause() {
        super.onPause()
        Bus.removeSubscriptions(this)
    }

    /**
     * Subscribes again on each resume. Pairing this with the removal in onPause keeps
     * subscriptions from building up.
     */
    override fun onResume() {
        super.onResume()
        subscribeEvents()
    }

    /**
     * Single entry point for the bus subscriptions made in onResume.
     */
    private fun subscribeEvents() {

        subscribeBus()

    }
}
