package com.kotlin.goodscenter.ui.create.fragment

import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.kotlin.base.data.bus.GoodsUnitEvent
import com.kotlin.base.data.protocol.authorization.AuthorizationElements
import com.kotlin.base.data.protocol.authorization.AuthorizationPages
import com.kotlin.base.data.protocol.goods.GoodsUnitGroupInfo
import com.kotlin.base.data.protocol.goods.ImageBean
import com.kotlin.base.data.protocol.goods.PriceTypeBean
import com.kotlin.base.data.protocol.goods.StockBean
import com.kotlin.base.data.protocol.goods.edit.Attr
import com.kotlin.base.data.protocol.goods.edit.BarcodeLists
import com.kotlin.base.data.protocol.upload.CommonAliOssSpaceResp
import com.kotlin.base.ext.setVisibilityState
import com.kotlin.base.rx.bus.Bus
import com.kotlin.base.rx.bus.addToBus
import com.kotlin.base.widgets.ScrollInterceptScrollView
import com.kotlin.base.widgets.bubbleview.BubbleRelativeLayout
import com.kotlin.base.widgets.itemview.CommonTextItemView
import com.kotlin.base.widgets.keyboard.SecurityKeyboard
import com.kotlin.business.ui.photobrower.PhotoBrowserActivity
import com.kotlin.goodscenter.adapter.GoodsImagesAdapter
import com.kotlin.goodscenter.data.protocol.AttrBean
import com.kotlin.goodscenter.data.protocol.AttrBeanInfo
import com.kotlin.goodscenter.data.protocol.AttrOption
import com.kotlin.goodscenter.data.protocol.GoodsAddBean
import com.kotlin.goodscenter.data.protocol.GoodsCategory
import com.kotlin.goodscenter.data.protocol.event.GoodsSkuOnSaleChangeEvent
import com.kotlin.goodscenter.ui.base.BaseGoodsMvpFragment
import com.kotlin.goodscenter.ui.create.activity.GoodsCreateOrEditActivity
import com.kotlin.goodscenter.ui.create.attrs.GoodsAttrSelectActivity
import com.kotlin.goodscenter.weiget.unit.GoodsSingleAttrSkuInputItemView
import com.kotlin.goodscenter.weiget.unit.UnitEditTabLayout
import com.luck.picture.lib.entity.LocalMedia
import com.yanzhenjie.recyclerview.SwipeRecyclerView
import com.yanzhenjie.recyclerview.touch.OnItemMoveListener
import com.yanzhenjie.recyclerview.touch.OnItemStateChangedListener
import java.util.Collections
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.jetbrains.anko.internals.AnkoInternals
import razerdp.widget.QuickPopup

class GoodsBaseMesageFragment : BaseGoodsMvpFragment() {

    private var goodsCode: String?= null

    private var categoryList: MutableList<GoodsCategory> ?= null //商品类目列表

    /**
     * Volatile, so a value written on one thread is seen by reads on others.
     */
    @Volatile
    private var goodsAddBean: GoodsAddBean?= null

    private var filterUnitsEnabled: Boolean = false

    private var itemRetailPrice: CommonTextItemView?= null

    private var securityKeyboard: SecurityKeyboard?= null//安全键盘

    private lateinit var unitLayout: RelativeLayout

    private var authorizationElements: AuthorizationElements? = null //页面权限

    private var goodsUnitGroupInfo: GoodsUnitGroupInfo? = null

    // 气泡布局
    private lateinit var mBubblePopupWindow: BubbleRelativeLayout
    private var bubblePopup: QuickPopup? = null
    private lateinit var bubbleClose: TextView
    private lateinit var bubbleTitle: TextView
    private lateinit var tabPriceTabLayout: UnitEditTabLayout
    private var ossSpaceResp: CommonAliOssSpaceResp? = null


    private lateinit var layoutMoreInfo: LinearLayout

    private lateinit var itemCheckInRule: CommonTextItemView

    private lateinit var itemCategory: CommonTextItemView

    private lateinit var itemAttrGroup: CommonTextItemView

    private lateinit var itemUnitGroup: CommonTextItemView

    private var temporary: Boolean = false

    private lateinit var itemBarCode: CommonTextItemView

    private lateinit var swipeRecyclerView: SwipeRecyclerView

    private lateinit var scrollInterceptScrollView: ScrollInterceptScrollView

    private lateinit var tvLength: TextView

    private lateinit var goodsRemarkEdit: EditText

    private lateinit var itemRemarkLog: CommonTextItemView

    private lateinit var mUnitInputItemView: GoodsSingleAttrSkuInputItemView

    private lateinit var itemMultiSpec: CommonTextItemView

    private var mAdapter: GoodsImagesAdapter?= null

    private var mSelectorMedia: ArrayList<LocalMedia> = ArrayList()
    //保存商品图片id,用于删除时传参
    private var ids: ArrayList<Long> = ArrayList()
    //选择的图片
    private var imageList: ArrayList<ImageBean> = ArrayList()

    private var maxSelectNum = 9//可选图片数
    /**
     * Each request code is distinct, so results from different launched screens can be told apart.
     */
    private val albumReq = 100
    private val cropReq = 200
    private val updateBarcodeReq = 300
    private val scanBarcodeReq = 400
    private val barcodeListReq = 500
    private val previewImageReq = 600
    private val openAlbumReq = 700
    private val cameraReq = 800

    private var currentState: Int = GoodsCreateOrEditActivity.createState

    //商品类目
    private var goodsCategory: GoodsCategory? = GoodsCategory()

    //条形码列表
    private var bcList: ArrayList<BarcodeLists>? = ArrayList()

    private var priceTypeList:MutableList<PriceTypeBean>? = ArrayList()

    private var draftId:Long? = -1


    companion object {
        /**
         * This flag lives in the companion object, so every instance of the fragment shares it.
         */
        private var isShowBubble: Boolean = false
        fun get(): Boolean {
            return isShowBubble
        }

        fun set(isFlag: Boolean) {
            isShowBubble = isFlag
        }
    }

    /**
     * Bound to the main looper, so runnables such as hideBubbleRunnable change views on the UI
     * thread.
     */
    private val mainHandler: Handler = Handler(Looper.getMainLooper())

    private val itemStateChangedListener = OnItemStateChangedListener { viewHolder, actionState ->
        applyItemBackground(viewHolder, actionState)
    }

    // 拖拽排序图片，排序后第一张为默认图
    private val itemMoveListener = object : OnItemMoveListener {
        override fun onItemMove(srcHolder: RecyclerView.ViewHolder, targetHolder: RecyclerView.ViewHolder): Boolean {
            // Returning false refuses the drag, so only items of the same view type can trade
            // places.
            if (srcHolder.itemViewType != targetHolder.itemViewType) {
                return false
            }
            val fromPosition = srcHolder.adapterPosition
            val toPosition = targetHolder.adapterPosition
            // Positions are read before the swap. After swapping, every item is re-flagged so only
            // index 0 is default. For example, dragging position 2 onto 0 makes the moved image
            // the default.
            Collections.swap(getImageList(), fromPosition, toPosition)
            getImageList().forEachIndexed { index, imageBean ->
                imageBean.isDefault = index == 0
            }
            mAdapter?.notifyItemMoved(fromPosition, toPosition)
            // The whole range is refreshed, not just the two moved cells, because the isDefault
            // flag can change on the item that left position 0.
            mAdapter?.notifyItemRangeChanged(0, getImageList().size)
            return true
        }

        override fun onItemDismiss(srcHolder: RecyclerView.ViewHolder) {
            srcHolder.adapterPosition
        }
    }

    private var hideBubbleRunnable: Runnable = Runnable {
        mBubblePopupWindow.setVisibilityState(false)
    }

    private var stockList: MutableList<StockBean> = ArrayList()

    private fun regisiterBus() {
        // A temporary instance never subscribes to either event.
        if (temporary) {
            return
        }
        Bus.observe<GoodsUnitEvent>()
            .subscribe { event ->
                onGoodsUnitEvent(event)
            }
            .addToBus(this)
        Bus.observe<GoodsSkuOnSaleChangeEvent>()
            .subscribe { event ->
                run {
                    // 只处理当前商品的上下架变更
                    if (noSelectedAttrs() && event.goodsId == getGoodsAddBean()?.goodsDetailBean?.goodsId) {
                        launch(Dispatchers.Main) {
                            withContext(Dispatchers.IO) {
                            }
                        }
                    }
                }
            }
            .addToBus(this)
    }

    // 将商品已有的规格转换为全部选中的规格信息
    private fun buildAttrBeanInfo(it: List<Attr>): AttrBeanInfo {
        // LinkedHashMap keeps attrs and options in the order given. Every attr and option is
        // marked selected.
        val attrBeanInfo = AttrBeanInfo(selectAttrs = LinkedHashMap())
        for (attr in it) {
            // An attr with null options is dropped entirely and is not added to selectAttrs.
            val options = attr.options ?: continue
            val attrBean = AttrBean(
                attrId = attr.attrId,
                attrName = attr.attrName,
                selectOptions = LinkedHashMap(),
                optionsSize = attr.options?.size,
                isSelected = true
            )
            // attrId and optionId must be non-null here, or the !! throws.
            attrBeanInfo.selectAttrs?.put(attrBean.attrId!!, attrBean)
            for (option in options) {
                val attrOption = AttrOption(option.optionId, option.value, true)
                attrBean.selectOptions?.put(option.optionId!!, attrOption)
            }
        }
        return attrBeanInfo
    }

    private fun startAttrSelectActivity() {
        startActivityForResult(
            AnkoInternals.createIntent(
                requireActivity(),
                GoodsAttrSelectActivity::class.java,
                arrayOf<Pair<String, Any?>>(
                    "SELECTCATTRBEAN" to goodsAddBean?.goodsAttrBean,
                    "is_edit_goods" to (noSelectedAttrs() && isCopyMode()),
                    "GOODSID" to goodsAddBean?.goodsEditBean?.goodsId
                )
            ),
            cropReq
        )
    }

    private fun openPhotoBrowser(position: Int) {
        startActivityForResult(
            AnkoInternals.createIntent(
                requireActivity(),
                PhotoBrowserActivity::class.java,
                arrayOf<Pair<String, Any?>>("position" to position, "data" to getImageList())
            ),
            previewImageReq
        )
    }

    // 根据状态和库存权限切换单规格/多规格库存项
    private fun updateStockItemViews() {
        // Both items need stock permission and a default stock. isMultiSpec() decides which one,
        // so at most one shows. Outside create state, both are hidden.
        if (currentState == GoodsCreateOrEditActivity.createState) {
            mUnitInputItemView.setVisibilityState(
                isMultiSpec() && hasAuthorization(authorizationElements, AuthorizationPages.EditGoodsPage.Elements.stock) && hasDefaultStock()
            )
            itemMultiSpec.setVisibilityState(
                !isMultiSpec() && hasAuthorization(authorizationElements, AuthorizationPages.EditGoodsPage.Elements.stock) && hasDefaultStock()
            )
            // Refresh only when visible, so a hidden item is not redrawn.
            if (mUnitInputItemView.visibility == View.VISIBLE) {
                mUnitInputItemView.refresh()
            }
        } else {
            mUnitInputItemView.visibility = View.GONE
            itemMultiSpec.visibility = View.GONE
        }
    }

    private suspend fun onAttrBeanInfoChanged(newAttrBeanInfo: AttrBeanInfo) {
        if (isEditMode()) {
            // In edit mode the new attr info replaces the old one, and both sku lists are emptied
            // before the multi-spec list is rebuilt from it.
            getGoodsAddBean()?.goodsAttrBean = newAttrBeanInfo
            getGoodsAddBean()?.goodsAttrBean?.selectSkuList = ArrayList()
            getGoodsAddBean()?.goodsEditBean?.skus = ArrayList()
            initMultiSpecSkusList(newAttrBeanInfo)
            return
        }
        // Outside edit mode, skus are generated only while noSelectedAttrs() holds.
        if (noSelectedAttrs()) {
            generateMultiSkuListData(newAttrBeanInfo)
        }
    }

    // 删除图片：记录已上传图片id，移除本地选择，并标记原商品资源为删除
    private fun removeImages(delete_imgs: ArrayList<ImageBean>) {
        for (bean in delete_imgs) {
            bean.id?.let {
                // Only images that already have an id are recorded, so they can be sent for
                // deletion later.
                getSelectedIds().add(it)
            }
            if (bean.local != null) {
                for (media in getSelectedMedia()) {
                    // Stop right after removing the first match: the loop iterates the same list,
                    // and continuing after a removal would hit a ConcurrentModificationException.
                    if (bean.local!!.path == media.path) {
                        getSelectedMedia().remove(media)
                        break
                    }
                }
            }
            if (bean.url != null) {
                // A url with no matching original resource is skipped. Otherwise the original
                // resource is kept but flagged for deletion.
                val resource = getGoodsAddBean()?.originGoodsBean?.resources?.find { bean.url == it.url } ?: continue
                resource.isDelete = true
            }
        }
        // The adapter is reset once, after every image has been handled.
        mAdapter?.setData(getImageList())
    }
}
