/*
 * Defines the callbacks through which goods-related results are handed back to a screen, and
 * extends BaseView. Most methods pair a path string with a typed payload, so the implementer
 * receives the path alongside each result. The twenty-eight methods before onSearchGoodList are
 * abstract, so every implementer must supply them. The five after it have empty default bodies and
 * are overridden only where needed. Nothing here fixes a call order; whoever calls the view
 * decides which callback fires for which response.
 */
package goods.view

import app.ui2.BaseView
import com.kotlin.base.data.protocol.TagPrintResultInfo
import com.kotlin.base.data.protocol.cart.CartInfo
import com.kotlin.base.data.protocol.cart.GoodsListInCartRes
import com.kotlin.base.data.protocol.goods.CommonGoodsUpdateResp
import com.kotlin.base.data.protocol.goods.GoodsListBatchResp
import com.kotlin.base.data.protocol.goods.GoodsUnitGroupInfo
import com.kotlin.base.data.protocol.goods.PriceTypeListInfo
import com.kotlin.base.data.protocol.goods.ShareGoodsInfoResp
import com.kotlin.base.data.protocol.goods.StockBean
import com.kotlin.base.data.protocol.goods.detail.GoodsDetailBean
import com.kotlin.base.data.protocol.goods.detail.GoodsDetailBeanListInfo
import com.kotlin.base.data.protocol.goods.detail.GoodsInLib
import com.kotlin.base.data.protocol.goods.detail.SearchGoodListBean
import com.kotlin.base.data.protocol.goods.edit.GoodsEditBean
import com.kotlin.base.data.protocol.inventory.InventoryInfoBean
import com.kotlin.base.data.protocol.inventory.InventoryLogInfo
import com.kotlin.base.data.protocol.remark.RemarkHistoryBeanList
import com.kotlin.base.data.protocol.setting.CustomFieidListInfo
import com.kotlin.base.data.protocol.goods.CustomField
import com.kotlin.base.data.protocol.share.GoodsShareQrResp
import com.kotlin.base.data.protocol.upload.CommonAliOssSpaceResp
import com.kotlin.base.data.protocol.upload.UploadTokenResult
import com.kotlin.goodscenter.data.protocol.CommonMatchGoodsResp
import com.kotlin.goodscenter.data.protocol.GoodsCostListInfo
import com.kotlin.altaria.data.protocol.goods.GoodsConfig
import com.kotlin.usercenter.data.protocol.staff.StaffUserBean

/**
 * 商品相关的操作 View
 */
interface GoodsView : BaseView {

    fun commonGetGoodsConfig(
        path: String,
        result: GoodsConfig
    )

    fun commonPostCommonGoodsUpdateResp(
        path: String,
        result: CommonGoodsUpdateResp
    )

    /**
     * Takes an Int type and plain strings instead of a path, making it the only abstract callback
     * here without a path parameter.
     */
    fun commonSearchReslut(
        type: Int,
        result: List<String>
    )

    fun onCommonAliOssSpaceRespResult(
        path: String,
        result: CommonAliOssSpaceResp
    )

    fun onCommonCartInfoResult(
        path: String,
        result: CartInfo
    )

    fun onCommonCustomFieidListResult(
        path: String,
        customFieidList: CustomFieidListInfo
    )

    fun onCommonCustomFieidResult(
        path: String,
        customField: CustomField
    )

    fun onCommonGoodsCostListInfoResult(
        path: String,
        result: GoodsCostListInfo
    )

    /**
     * Shares its GoodsDetailBean payload type with onCommonGoodsDetailResult below, but they are
     * separate callbacks, so the caller must pick the right one.
     */
    fun onCommonGoodsDetailAllResult(
        path: String,
        result: GoodsDetailBean
    )

    fun onCommonGoodsDetailResult(
        path: String,
        result: GoodsDetailBean
    )

    fun onCommonGoodsEditResult(
        path: String,
        result: GoodsEditBean
    )

    fun onCommonGoodsListBatchRespResult(
        path: String,
        result: GoodsListBatchResp
    )

    fun onCommonGoodsListInCartResResult(
        path: String,
        result: GoodsListInCartRes
    )

    /**
     * Receives the same List<InventoryInfoBean> type as onCommonInventoryInfoBeanListResult, and
     * an implementer handles each separately.
     */
    fun onCommonGoodsListInventoryResult(
        path: String,
        result: List<InventoryInfoBean>
    )

    fun onCommonGoodsShareQrRespsResult(
        path: String,
        result: GoodsShareQrResp
    )

    fun onCommonGoodsUnitGroupResult(
        path: String,
        result: GoodsUnitGroupInfo
    )

    fun onCommonInventoryInfoBeanListResult(
        path: String,
        result: List<InventoryInfoBean>
    )

    fun onCommonInventoryInfoBeanResult(
        path: String,
        result: InventoryInfoBean
    )

    fun onCommonInventoryLogInfoListResult(
        path: String,
        result: List<InventoryLogInfo>
    )

    fun onCommonMatchGoodsRespResult(
        path: String,
        result: CommonMatchGoodsResp
    )

    fun onCommonPriceTypeListResult(
        path: String,
        result: PriceTypeListInfo
    )

    fun onCommonRemarkHistoryListResult(
        path: String,
        remarkHistoryBeanList: RemarkHistoryBeanList
    )

    /**
     * The parameter is typed ShareGoodsInfoResp, even though its name matches the remark-history
     * callback above.
     */
    fun onCommonShareGoodsInfoResult(
        path: String,
        remarkHistoryBeanList: ShareGoodsInfoResp
    )

    fun onCommonStaffResult(
        path: String,
        result: List<StaffUserBean>
    )

    fun onCommonTagPrintResult(
        path: String,
        result: TagPrintResultInfo
    )

    /**
     * Failure counterpart of onCommonUploadTokenResult; it carries the path and goods id but no
     * result payload.
     */
    fun onCommonUploadTokenError(
        path: String,
        goodsID: String
    )

    fun onCommonUploadTokenResult(
        path: String,
        goodsID: String,
        result: UploadTokenResult
    )

    fun onCommonGoodsListResult(
        path: String,
        result: GoodsDetailBeanListInfo
    )

    /**
     * No-op by default; it passes an isRefresh flag in place of a path together with the search
     * result.
     */
    fun onSearchGoodList(
        isRefresh: Boolean,
        result: SearchGoodListBean
    ) {
    }

    fun onFindGoodsInLibResult(
        path: String,
        goods: GoodsInLib
    ) {
    }

    /**
     * 商品成本修改后回调
     */
    fun onGoodsUpdateCost(
        path: String,
        result: GoodsEditBean,
        isByScan: Boolean
    ) {
    }

    /**
     * Empty by default and, unlike the other callbacks, receives only the stock list with no path.
     */
    fun getOwnStock(
        result: List<StockBean>
    ) {
    }

    /**
     * Carries the same GoodsDetailBeanListInfo payload as onCommonGoodsListResult, but is optional
     * because of its empty default body.
     */
    fun onCommonFindGoodsBeanListResult(
        path: String,
        goodsBean: GoodsDetailBeanListInfo
    ) {
    }
}
