/*
 * Implements PurchaseCartService as a pass-through over an injected CartRepository: each method
 * hands its arguments unchanged to one repository call and returns that Observable after the
 * shared applySchedulers() extension. It covers remarks, recent categories and goods, drafts, cart
 * listing and clearing, price-type lists and checkout. The repository is its only state, so the
 * methods need no particular order once injection has filled it.
 */
package purchase.service.impl

import com.kotlin.base.data.protocol.cart.CartInfo
import com.kotlin.base.data.protocol.goods.PriceTypeListInfo
import com.kotlin.base.data.protocol.order.CommonRemarkReq
import com.kotlin.base.data.protocol.order.RecentGoodsBeanInfo
import com.kotlin.base.ext.applySchedulers
import com.kotlin.purchaseorder.data.protocol.cart.CartInfoListBean
import com.kotlin.purchaseorder.data.protocol.cart.CartInfoReq
import com.kotlin.purchaseorder.data.protocol.cart.CheckoutBean
import com.kotlin.purchaseorder.data.protocol.cart.CheckoutReq
import com.kotlin.purchaseorder.data.protocol.cart.DraftReq
import com.kotlin.purchaseorder.data.protocol.cart.RecentCategoryInfo
import com.kotlin.purchaseorder.data.protocol.order.DraftListInfo
import com.kotlin.purchaseorder.data.respository.CartRepository
import com.kotlin.purchaseorder.service.PurchaseCartService

import io.reactivex.rxjava3.core.Observable

import javax.inject.Inject

class CartServiceImpl @Inject constructor() : PurchaseCartService {

    /**
     * Set by field injection after the constructor runs; any method called before that throws
     * UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var repository: CartRepository

    override fun saveRemark(commonRemarkReq: CommonRemarkReq): Observable<DraftReq> =
        repository.saveCommonRemark(commonRemarkReq).applySchedulers()

    /**
     * The map goes through as given: this class adds no keys and checks none, and the same holds
     * for recentGoods, draftList and cartInfoList.
     */
    override fun recentCategories(params: Map<String, String>): Observable<RecentCategoryInfo> =
        repository.fetchRecentCategories(params).applySchedulers()

    override fun recentGoods(params: Map<String, String>): Observable<RecentGoodsBeanInfo> =
        repository.fetchRecentGoods(params).applySchedulers()

    override fun draftList(params: Map<String, String>): Observable<DraftListInfo> =
        repository.fetchDraftList(params).applySchedulers()

    override fun cartInfoList(params: Map<String, String>): Observable<CartInfoListBean> =
        repository.fetchCartInfoList(params).applySchedulers()

    /**
     * Takes no arguments, so which cart is cleared rests entirely with the repository call.
     */
    override fun clearCart(): Observable<CartInfo> =
        repository.clearCart().applySchedulers()

    /**
     * Unlike cartInfoList, the caller names the url and sends a typed CartInfoReq instead of a
     * string map.
     */
    override fun cartInfoListFromUrl(
        url: String,
        params: CartInfoReq
    ): Observable<CartInfoListBean> =
        repository.fetchCartInfoListByUrl(url, params).applySchedulers()

    override fun saveAsDraft(params: DraftReq): Observable<DraftReq> =
        repository.saveAsDraft(params).applySchedulers()

    /**
     * Forwards to the repository call that posts LoadFromDraft and emits whatever DraftReq it returns.
     */
    override fun loadFromDraft(draftReq: DraftReq): Observable<DraftReq> =
        repository.loadFromDraft(draftReq).applySchedulers()

    /**
     * A null showCreateItem is forwarded as null.
     */
    override fun commonGetPriceTypedList(showCreateItem: Int?): Observable<PriceTypeListInfo> =
        repository.fetchPriceTypeList(showCreateItem).applySchedulers()

    override fun checkout(checkoutReq: CheckoutReq): Observable<CheckoutBean> =
        repository.checkout(checkoutReq).applySchedulers()

    override fun deleteDraft(params: DraftReq): Observable<DraftReq> =
        repository.deleteDraft(params).applySchedulers()
}
