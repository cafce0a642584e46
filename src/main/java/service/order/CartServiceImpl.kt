/*
 * Implements CartService over CartRemoteDataSource for cart listing, clearing, checkout, drafts,
 * recent goods and categories, and remarks. Each result reaches callers as the Observable returned
 * by flatMapBaseResp, typed with the payload class the interface declares. Dagger creates the
 * instance through the empty @Inject constructor and then fills repository, so an instance built
 * by hand has no repository and fails on its first call.
 */
package service.order

import com.kotlin.base.data.protocol.cart.CartInfo
import com.kotlin.base.data.protocol.order.CommonRemarkReq
import com.kotlin.base.data.protocol.order.RecentGoodsBeanInfo
import com.kotlin.base.ext.flatMapBaseResp
import com.kotlin.ordercenter.data.protocol.cart.CartInfoListBean
import com.kotlin.ordercenter.data.protocol.cart.CartInfoReq
import com.kotlin.ordercenter.data.protocol.cart.CheckoutBean
import com.kotlin.ordercenter.data.protocol.cart.CheckoutReq
import com.kotlin.ordercenter.data.protocol.cart.DraftReq
import com.kotlin.ordercenter.data.protocol.cart.RecentCategoryInfo
import com.kotlin.ordercenter.data.protocol.order.DraftListInfo
import com.kotlin.ordercenter.data.respository.CartRemoteDataSource
import com.kotlin.ordercenter.service.CartService
import io.reactivex.rxjava3.core.Observable
import javax.inject.Inject

/**
 * Thin adapter: every method forwards to CartRemoteDataSource and passes the result through convert(),
 * adding no logic of its own.
 */
class CartServiceImpl @Inject constructor() : CartService {
    /**
     * Set by Dagger field injection after construction; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var repository: CartRemoteDataSource

    /**
     * params is handed on exactly as given, so an empty map is passed through unchanged.
     */
    override fun getCartList(params: Map<String, String>): Observable<CartInfoListBean> =
            repository.fetchCartInfoList(params).flatMapBaseResp()

    override fun clearCart(): Observable<CartInfo> = repository.clearCart().flatMapBaseResp()
    /**
     * url selects the endpoint and params goes along unchanged; the result has the same
     * CartInfoListBean type as getCartList.
     */
    override fun queryCartByUrl(url: String, params: CartInfoReq): Observable<CartInfoListBean> =
            repository.fetchCartInfoByUrl(url, params).flatMapBaseResp()

    override fun checkout(checkoutReq: CheckoutReq): Observable<CheckoutBean> {
        return repository.checkout(checkoutReq).flatMapBaseResp()
    }

    override fun getDraftList(params: Map<String, String>): Observable<DraftListInfo> {
        return repository.fetchDraftList(params).flatMapBaseResp()
    }

    /**
     * deleteDraft, loadFromDraft and saveAsDraft each take a DraftReq and return an Observable of
     * DraftReq, differing only in the repository call behind them.
     */
    override fun deleteDraft(params: DraftReq): Observable<DraftReq> = repository.deleteDraft(params).flatMapBaseResp()
    override fun loadFromDraft(params: DraftReq): Observable<DraftReq> = repository.loadFromDraft(params).flatMapBaseResp()
    override fun saveAsDraft(draftReq: DraftReq): Observable<DraftReq> = repository.saveAsDraft(draftReq).flatMapBaseResp()

    override fun getRecentGoods(params: Map<String, String>): Observable<RecentGoodsBeanInfo> = repository.fetchRecentGoods(params).flatMapBaseResp()
    override fun getRecentCategories(params: Map<String, String>): Observable<RecentCategoryInfo> = repository.fetchRecentCategories(params).flatMapBaseResp()
    /**
     * Remark submission goes through submitRemark and, like the draft calls, returns an Observable
     * of DraftReq.
     */
    override fun saveRemark(commonRemarkReq: CommonRemarkReq): Observable<DraftReq> = repository.submitRemark(commonRemarkReq).flatMapBaseResp()

}
