/*
 * Edits the extra details of a goods item: the on-sale switch, minimum order quantity, sort value,
 * stock warning level, tags and detail images. The host first hands over the shared GoodsAddBean
 * and launch mode through setGoodsWithLaunchType. initViews binds the views, and initData then
 * sets defaults for a new item. commonGetGoodsConfig copies saved bean values into the views for
 * any mode other than add. The tag and image pickers return through onActivityResult into
 * tagIds/tagNames and imageList, and isGoodsModified writes every view value back into the bean.
 */
package com.kotlin.goodscenter.ui.create.fragment

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.kotlin.base.common.AppSettings
import com.kotlin.base.data.protocol.authorization.AuthorizationElements
import com.kotlin.base.data.protocol.goods.StockBean
import com.kotlin.base.data.protocol.goods.Tag
import com.kotlin.base.rx.bus.Bus
import com.kotlin.base.utils.MediaPathHelper
import com.kotlin.base.utils.ToastUtils
import com.kotlin.base.widgets.AddSubUtilView
import com.kotlin.base.widgets.ScrollInterceptScrollView
import com.kotlin.base.widgets.ToastHelper
import com.kotlin.base.widgets.itemview.CommonAddSubItemView
import com.kotlin.base.widgets.itemview.CommonTextItemView
import com.kotlin.base.widgets.keyboard.KeyboardConfig
import com.kotlin.base.widgets.keyboard.KeyboardType
import com.kotlin.base.widgets.keyboard.SecurityEditText
import com.kotlin.base.widgets.keyboard.SecurityKeyboard
import com.kotlin.business.utils.formatDouble
import com.kotlin.business.utils.parseDoubleOrZero
import com.kotlin.goodscenter.R
import com.kotlin.goodscenter.data.protocol.GoodsAddBean
import com.kotlin.goodscenter.injection.component.DaggerGoodsActivityComponent
import com.kotlin.goodscenter.injection.component.GoodsActivityComponent
import com.kotlin.goodscenter.ui.base.BaseGoodsMvpFragment
import com.kotlin.goodscenter.ui.create.activity.GoodsAddImageDetailActivity
import com.kotlin.goodscenter.ui.create.activity.GoodsCreateOrEditActivity
import com.kotlin.goodscenter.ui.create.activity.GoodsTagSelectActivity
import com.kotlin.altaria.data.protocol.goods.GoodsConfig
import com.luck.picture.lib.entity.LocalMedia
import goods.module.UserServiceModule
import org.jetbrains.anko.internals.AnkoInternals

class GoodsMoreMessageFragment : BaseGoodsMvpFragment() {
    override fun getLayoutId() = R.layout.fragment_goods_more_message
    lateinit var onSaleItem: CommonTextItemView

    lateinit var MinOrder: CommonAddSubItemView

    lateinit var good_tag: CommonTextItemView

    lateinit var AddImageDetail: CommonTextItemView

    /**
     * Parallel to tagNames: collectTags pairs the two lists by index, so both lists must stay the
     * same length. Null means no tags were loaded or picked, and refreshTagText then leaves the
     * label untouched.
     */
    var tagIds: ArrayList<Int>? = null

    var tagNames: ArrayList<String>? = null
    /**
     * Rebuilt from the bean's content paths, replaced by the image picker's result, and sent back
     * to that picker as SELECTCONTENTLIST.
     */
    var imageList: ArrayList<LocalMedia>? = null

    var dialog: ToastHelper? = null

    lateinit var sortValue: CommonAddSubItemView

    lateinit var etWarningInventory: SecurityEditText
    
    // 预警库存单位显示（主单位）
    var warningUnitText: TextView? = null

    /**
     * Every read and write goes through safe calls, so while this is null, loading and saving
     * silently do nothing.
     */
    @Volatile
    var goods: GoodsAddBean? = null
    var selectedIndex = 0
    var authorizationElements: AuthorizationElements? = null

    val tagRequestCode = 400
    val warningRequestCode = 600
    val imageRequestCode = 700

    var keyboard: SecurityKeyboard? = null
    lateinit var mScrollView: ScrollInterceptScrollView

    lateinit var layoutInventoryShortageWarning: LinearLayout

    /**
     * Stays MODE_EDIT until setGoodsWithLaunchType supplies the real mode.
     */
    var launchType: Int? = GoodsCreateOrEditActivity.MODE_EDIT

    /**
     * All three callbacks are empty, so hitting the min, inventory or max limit of the add/sub
     * control gets no reaction.
     */
    private class NoopAddSubListener : AddSubUtilView.OnWarnListener {
        override fun onMinReached(min: Double?) {}
        override fun onInventoryReached(inventory: Double) {}
        override fun onMaxReached(max: Double) {}
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            // 预警库存单位与下单主单位一致（优先从商品数据获取，其次从Activity获取）
            val units = goods?.goodsEditBean?.units ?: (activity as GoodsCreateOrEditActivity).getGoodsUnits()
            // Main unit rule: the first unit whose conversionNumber is null or 1.0, else the one
            // flagged isDefault. Example: [box ×12, piece ×1.0] gives piece. Bean units are
            // preferred, and the activity's units are used only when those are null. If no unit
            // matches, the label keeps its old text.
            val mainUnit = units?.firstOrNull { it.conversionNumber == null || it.conversionNumber == 1.0 }
                ?: units?.firstOrNull { it.isDefault == true }
            mainUnit?.let { warningUnitText?.text = it.unitName ?: "" }
        }
    }

    override fun startAsyTask(goodsId: String, goodsName: String) {
    }

    /**
     * Must run before any other method here that touches the lateinit views, or they throw
     * UninitializedPropertyAccessException.
     */
    override fun initViews(view: View) {
        onSaleItem = view.findViewById(R.id.onSaleItem)
        MinOrder = view.findViewById<CommonAddSubItemView>(R.id.MinOrder)
        sortValue = view.findViewById<CommonAddSubItemView>(R.id.sortValue)
        etWarningInventory = view.findViewById(R.id.etWarningInventory)
        warningUnitText = view.findViewById(R.id.tvWarningInventoryUnit)
        layoutInventoryShortageWarning = view.findViewById<LinearLayout>(R.id.layoutInventoryShortageWarning)
        good_tag = view.findViewById(R.id.good_tag)
        AddImageDetail = view.findViewById(R.id.AddImageDetail)
        mScrollView = view.findViewById(R.id.mScrollView)
    }

    /**
     * Defaults for a new item: on sale, minimum order from AppSettings.scale and sort value 500.
     * For other modes, commonGetGoodsConfig overwrites these later.
     */
    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        onSaleItem.setCurrentSelect(true)
        setupMinOrder()
        setupSortValue()
        setupSortHint()
        initSecurityKeyboard()
    }

    override fun commonGetGoodsConfig(path: String, result: GoodsConfig) {
        // Image list is rebuilt from the saved content paths in every mode, including add.
        goods?.goodsEditBean?.content?.apply {
            imageList = ArrayList<LocalMedia>()
            forEach {
                val localMedia = LocalMedia().apply {
                    this.path = it
                }
                imageList?.add(localMedia)
            }
        }
        // Saved values are copied into the views of a goods item that has them (edit and copy),
        // so saving an edit keeps them. A new item keeps the defaults set in initData.
        if (launchType != GoodsCreateOrEditActivity.MODE_ADD ) {
            // 上下架
            goods?.goodsEditBean?.onSale?.apply {
                onSaleItem.setCurrentSelect(this)
            }

            // 预警库存
            goods?.goodsEditBean?.forewarnNum?.apply {
                etWarningInventory.setText(this.toString())
            }

            // 最小起售数量
            goods?.goodsEditBean?.minOrderAmount?.apply {
                MinOrder.addSubView?.setCurrentNumber(parseDoubleOrZero())
            }

            // 排序值
            goods?.goodsEditBean?.order?.apply {
                sortValue.addSubView?.setCurrentNumber(this.toDouble())
            }

            // 商品标签
            goods?.goodsEditBean?.tags?.apply {
                tagNames = ArrayList()
                tagIds = ArrayList()
                forEach {
                    // Tags without a name are skipped in both lists, which keeps the lists
                    // aligned. A named tag with a null tagId throws at the !!.
                    it.tagName?.apply {
                        tagNames?.add(this)
                        tagIds?.add(it.tagId!!.toInt())
                    }
                }
                refreshTagText()
            }
        }
    }

    /**
     * mPresenter only exists after injection, so linking its view back to this fragment must
     * follow inject.
     */
    override fun injectComponent() {
        DaggerGoodsActivityComponent.builder()
            .activityComponent(mActivityComponent)
            .userServiceModule(UserServiceModule())
            .build()
            .injectGoodsMoreMessageFragment(this)
        mPresenter.mView = this
    }

    private fun isAddMode(): Boolean {
        return launchType == GoodsCreateOrEditActivity.MODE_ADD
    }

    private fun isEditMode(): Boolean {
        return launchType == GoodsCreateOrEditActivity.MODE_EDIT
    }

    private fun isCopyMode(): Boolean {
        return launchType == GoodsCreateOrEditActivity.MODE_COPY
    }

    private fun isAttrSelectEmpty(): Boolean {
        return goods?.goodsAttrBean?.selectAttrs.isNullOrEmpty()
    }

    override fun setListeners() {

        // 商品标签
        good_tag.setOnClickListener(::openTagSelectActivity)

        // 其他图片详情
        AddImageDetail.setOnClickListener(::openImageDetailActivity)

    }


    /**
     * Compares nothing. It writes the current view values into the bean and always returns true.
     * Warning text that is not a whole number (blank, "1.5") is stored as 0.
     */
    override suspend fun isGoodsModified(): Boolean {
        goods?.goodsEditBean?.onSale = onSaleItem.isSwitchButtonOpen()

        goods?.goodsEditBean?.minOrderAmount = MinOrder.addSubView?.getNumber()?.formatDouble()

        goods?.goodsEditBean?.order = sortValue.addSubView?.getNumber()?.formatDouble()
        goods?.goodsEditBean?.tags = collectTags()
        val warningNum = etWarningInventory.text.toString().toLongOrNull() ?: 0L
        goods?.goodsEditBean?.forewarnNum = warningNum

        return true
    }

    /**
     * Also called from handleCopyGoodsBean to reset the control. It uses step 1, selects all text
     * on focus, rejects minus input, and starts from AppSettings.scale.
     */
    private fun setupMinOrder() {
        MinOrder.addSubView!!.withStep(1).withSelectAllOnFocus(true).withCanInputMinus(false).apply {
            val config = AppSettings
            // The minimum comes from AppSettings.quantityDecimal, is not inclusive, and allows 6
            // decimal places.
            withContentConfig(config.quantityDecimal, maxIntegerLength = 6)
                .setCurrentNumber(config.scale) //现在的数量
                .withOnWarnListener(NoopAddSubListener())
        }
    }

    /**
     * Sort value starts at 500 with step 1 and is reset the same way when copying.
     */
    private fun setupSortValue() {
        sortValue.addSubView!!.withStep(1).withSelectAllOnFocus(true)
            .withContentConfig(0, maxIntegerLength = 6).setCurrentNumber(500.0)
    }

    private fun setupSortHint() {
        val drawable =
            resources.getDrawable(R.drawable.icon_explain)
        // setCompoundDrawables draws nothing without bounds, so the icon is sized to its minimum
        // width and height first.
        drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
        sortValue.tv_name?.setCompoundDrawables(null, null, drawable, null)

        sortValue.tv_name?.compoundDrawablePadding = 5
        sortValue.tv_name?.setOnClickListener {
            onSortHintClick(it)
        }
    }

    /**
     * The toast is offset to just below the sort row: y 300 plus height 120 gives 420, measured in
     * the row's parent coordinates.
     */
    private fun onSortHintClick(v: View) {
        ToastUtils
            .showWithOffset("商品默认排序：\n按排序值和添加顺序倒序排列", 1,
                sortValue.y.toInt() + sortValue.height.toInt()
            )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // Both tag lists are replaced wholesale. A missing extra makes that list null, so
            // refreshTagText skips it and the old label text stays.
            tagRequestCode -> {
                data?.apply {
                    tagIds = getIntegerArrayListExtra("GOODS_TAG_IDS")
                    tagNames = getStringArrayListExtra("GOODS_TAG_NAME")
                    refreshTagText()
                }
            }
            // resultCode is not checked, so any returned data with SELECTLIST replaces the images.
            // Content is rebuilt only from media with an available path, so it can end up shorter
            // than imageList.
            imageRequestCode -> {
                data?.apply {
                    val list = getParcelableArrayListExtra<LocalMedia>("SELECTLIST")
                    list?.apply {
                        imageList = list
                        goods?.goodsEditBean?.content = ArrayList<String>()
                        forEach {
                            MediaPathHelper.getAvailableMediaPath(it)?.let { path ->
                                goods?.goodsEditBean?.content!!.add(path)
                            }
                        }
                    }

                }
            }
        }
    }

    /**
     * The current tagIds are sent as GOODS_TAG_IDS, and the result comes back under
     * tagRequestCode.
     */
    private fun openTagSelectActivity(v: View) {
        startActivityForResult(
            AnkoInternals.createIntent(
                requireActivity(),
                GoodsTagSelectActivity::class.java,
                arrayOf("GOODS_TAG_IDS" to tagIds)
            ),
            tagRequestCode
        )
    }

    /**
     * Example: ids [3, 7] and names ["A", "B"] give Tag(3, "A") and Tag(7, "B"). If either list is
     * null the result is empty, and if tagNames is shorter the loop throws
     * IndexOutOfBoundsException.
     */
    private fun collectTags(): ArrayList<Tag> {
        val list = ArrayList<Tag>()
        if (tagIds != null && tagNames != null) {
            for (index in tagIds!!.indices) {
                list.add(Tag(tagIds!![index].toLong(), tagNames!![index]))
            }
        }
        return list
    }

    /**
     * A second way to inject, using a supplied component. A null component injects nothing.
     */
    override fun setComponent(mComponent: GoodsActivityComponent?) {
        mComponent?.injectGoodsMoreMessageFragment(this)
    }

    fun onStockResult(result: List<StockBean>) {

    }

    /**
     * Must run before commonGetGoodsConfig, or the saved values are not found and defaults stay.
     */
    override fun setGoodsWithLaunchType(goods: GoodsAddBean, lanchType: Int) {
        this.goods = goods
        this.launchType = lanchType
    }

    override fun onAuthorizationElementsResult(path: String, result: AuthorizationElements) {
        this.authorizationElements = result
    }

    /**
     * 打开其他图片详情
     */
    private fun openImageDetailActivity(view: View) {
        startActivityForResult(
            AnkoInternals.createIntent(
                requireActivity(),
                GoodsAddImageDetailActivity::class.java,
                arrayOf("SELECTCONTENTLIST" to imageList)
            ),
            imageRequestCode
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    /**
     * Joins names with "、": ["A", "B", "C"] becomes "A、B、C". An empty list writes empty text,
     * which clears the label.
     */
    protected fun refreshTagText() {
        if (tagNames != null) {
            var names = ""
            tagNames?.forEachIndexed { index, s ->
                names += if (index == tagNames!!.size - 1) s else s + "、"
            }
            good_tag.setRightText(names)
        }
    }

    override fun isOpenAsyncLoadLayout(): Boolean {
        return true
    }

    /**
     * Bus subscriptions and the dialog are released before the base class tears down.
     */
    override fun onDestroy() {
        // Unsubscribe any Subscriptions
        Bus.removeSubscriptions(this)
        dialog?.release()
        super.onDestroy()
    }

    /**
     * Resets the item for a copy. customNumber is always cleared, while name, categories and units
     * are cleared only when isCopy is false. Each reset field is changed in both the bean and its
     * view so that a later isGoodsModified does not write the old values back. forewarnNum is not
     * reset here.
     */
    override suspend fun handleCopyGoodsBean(isCopy: Boolean) {
        goods?.goodsEditBean?.customNumber = null
        if (!isCopy) {
            goods?.goodsEditBean?.goodsName = null
            goods?.goodsEditBean?.categories = null
            goods?.goodsEditBean?.units = null
        }
        goods?.goodsEditBean?.onSale = true
        onSaleItem.setCurrentSelect(true)
        goods?.goodsEditBean?.minOrderAmount = null
        setupMinOrder()
        goods?.goodsEditBean?.order = null
        setupSortValue()
        goods?.goodsEditBean?.tags = ArrayList<Tag>()
        tagIds = ArrayList()
        tagNames = ArrayList()
        refreshTagText()
        goods?.goodsEditBean?.content = ArrayList<String>()
        imageList = ArrayList<LocalMedia>()
    }

    /**
     * 小键盘
     */
    private fun initSecurityKeyboard() {
        // The keyboard is created once and attached to the scroll view with the number layout, so
        // repeat calls reuse it.
        if (keyboard == null) {
            keyboard = SecurityKeyboard(
                mScrollView, KeyboardConfig().setDefaultKeyboardType(
                    KeyboardType.NUMBER
                )
            )
        }

        // No key-press listener is attached to the keyboard.
        keyboard?.setOnKeyPressListener(null)
    }
}
