package com.kotlin.goodscenter.ui.base

import com.kotlin.base.common.AppSettings
import com.kotlin.base.data.protocol.goods.StockBean
import com.kotlin.base.data.protocol.goods.detail.GoodsDetailBean
import com.kotlin.base.ext.setDrawablesByResId
import com.kotlin.base.rx.BaseObserver
import com.kotlin.goodscenter.R
import com.kotlin.goodscenter.data.protocol.GoodsOperateBean
import com.kotlin.goodscenter.data.protocol.SearchGoodReq
import com.kotlin.goodscenter.ui.detail.share.GoodsMulitImagesShareActivity
import com.kotlin.goodscenter.ui.detail.share.GoodsShareBottomDialogFragment
import com.kotlin.goodscenter.ui.home.dailog.CangKuFilterPop
import com.kotlin.goodscenter.ui.presenter.GoodsPresenter
import org.jetbrains.anko.startActivity
import razerdp.basepopup.BasePopupWindow

open class BaseGoodsListRefreshFragment {

    private class ThirdFilterDismissListener(private val fragment: BaseGoodsListRefreshFragment) :
        BasePopupWindow.OnDismissListener() {
        override fun onDismiss() {
            fragment.getTvTime()
                ?.setDrawablesByResId(null, null, R.mipmap.smallarrows_gray_unfold_,null)
        }
    }

    private class SecondFilterDismissListener(private val fragment: BaseGoodsListRefreshFragment) :
        BasePopupWindow.OnDismissListener() {
        override fun onDismiss() {
            fragment.getTvAllGood()
                ?.setDrawablesByResId(null, null, R.mipmap.smallarrows_gray_unfold_,null)
        }
    }

    private class StockFilterDismissListener(private val fragment: BaseGoodsListRefreshFragment) :
        BasePopupWindow.OnDismissListener() {
        override fun onDismiss() {
            fragment.getTvCangku()
                ?.setDrawablesByResId(null, null, R.mipmap.smallarrows_gray_unfold_,null)

        }
    }

    private class StockListObserver(private val fragment: BaseGoodsListRefreshFragment) :
        BaseObserver<MutableList<StockBean>>(fragment) {
        override fun onNext(t: MutableList<StockBean>) {
            // The stocks are stored in AppSettings before the local copy is refreshed.
            AppSettings.setStocks(t)
            // The same list object is handed to the popup, so it is refilled in place rather than
            // replaced, keeping the popup's reference current.
            fragment.stockList.clear()
            fragment.stockList.addAll(t)
            // The arrow turns to the folded icon while the popup is open;
            // StockFilterDismissListener turns it back on dismiss.
            fragment.getTvCangku()
                ?.setDrawablesByResId(null, null, R.mipmap.smallarrows_gray_fold,null)

            // The popup is built and given its dismiss listener only on the first result; later
            // results reuse it through updateData, so the listener is attached once.
            if (fragment.leftFilterPop == null) {
                fragment.leftFilterPop = CangKuFilterPop(
                    fragment.activity!!,
                    fragment.searchRequest,
                    1,
                    fragment.stockList
                ).apply { setAlignBackground(true) }
                fragment.leftFilterPop?.setOnDismissListener(
                    StockFilterDismissListener(fragment)
                )
            } else {
                fragment.leftFilterPop?.updateData(fragment.searchRequest, 1, fragment.stockList)
            }
            // Set after both branches so a new or a reused popup gets the filter callback.
            fragment.leftFilterPop
                ?.setOnFilterListener(StockListOnNext3(fragment))
            fragment.leftFilterPop
                ?.showPopupWindow(fragment.filterContainer)
        }
    }

    private class StockListOnNext3(private val fragment: BaseGoodsListRefreshFragment?) :
        Function3<SearchGoodReq?, Boolean?, Boolean?, Unit> {
        override fun invoke(
            req: SearchGoodReq?,
            isRefresh: Boolean?,
            isLoadAllData: Boolean?
        ) {
            // The callback's arguments are not read; isRefreshing must be set before
            // notifyDataChanged runs.
            fragment?.apply {
                isRefreshing = true
            }
            fragment?.notifyDataChanged()
        }
    }

    private class ShareOptionClickHandler(private val goodsBean: GoodsDetailBean?,
        private val fragment: BaseGoodsListRefreshFragment
    ) : (GoodsOperateBean) -> Unit {
        // the item id selects the share option picked in the bottom dialog
        override fun invoke(it: GoodsOperateBean) {
            // Ids 1 and 3 call the same qrcode endpoint and differ only in the number passed; 2
            // opens the multi-image share screen; other ids do nothing.
            when (it.id) {
                1 -> {
                    // Nothing is requested when the bean or its goodsId is null.
                    goodsBean?.goodsId?.apply {
                        (fragment.mPresenter as GoodsPresenter).z(
                            "web/share-srv/v0/goods/qrcode",
                            toLong().toString(),
                            1,
                            goodsBean
                        )

                    }
                }
                3 -> {
                    goodsBean?.goodsId?.apply {
                        (fragment.mPresenter as GoodsPresenter).z(
                            "web/share-srv/v0/goods/qrcode",
                            toLong().toString(),
                            3,
                            goodsBean
                        )

                    }
                }

                2 -> {
                    fragment.requireActivity()
                        .startActivity<GoodsMulitImagesShareActivity>("GOODSBEAN" to goodsBean)
                }
            }
        }
    }

    private class GoodsOperateCallback(private val callback: (GoodsOperateBean) -> Unit) :
        GoodsShareBottomDialogFragment.OperateItemListener {
        /**
         * The position is ignored; only the item is forwarded.
         */
        override fun onItemClick(item: GoodsOperateBean, position: Int) {
            callback(item)
        }
    }
}
