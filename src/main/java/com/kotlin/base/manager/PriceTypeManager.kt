/*
 * Provides two fixed pseudo price types (cost at id -2, unlimited at id 0) and caches the sale
 * order limit type. loadPriceTypes pairs that limit with the fetched price type list.
 */
package com.kotlin.base.manager

import com.kotlin.base.data.protocol.goods.PriceTypeBean
import com.kotlin.base.data.protocol.goods.PriceTypeListInfo
import com.kotlin.base.data.protocol.goods.PriceTypesAndSaleLimitPriceType
import com.kotlin.base.data.respository.CompanySettingRepository
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.functions.BiFunction

object PriceTypeManager {

    /**
     * Id 0 marks the unlimited price type, which is kept apart from the real price types the
     * server returns.
     */
    val unlimitedPriceId: Long = 0

    /** -2表示成本价 */
    val costPriceId: Long = -2
    val costPriceType = PriceTypeBean(
        true, null, null, "成本价",
        costPriceId, null, null, null, null
    )
    val unlimitedPriceType = PriceTypeBean(
        true, null, null, "不限价",
        unlimitedPriceId, null, null, null, null
    )
    var saleOrderLimitType: PriceTypeBean? = null
        private set

    fun loadSaleOrderLimitType(): Observable<PriceTypeBean> {
        // Each emission overwrites saleOrderLimitType before the value reaches downstream, so the
        // cache stays null until the first successful load.
        return CompanySettingRepository.getSaleOrderLimit()
            .doOnNext { saleOrderLimitType = it }
    }

    fun loadPriceTypes(): Observable<PriceTypesAndSaleLimitPriceType> {
        // zip pairs the nth emission of each source; the combined stream stops emitting once
        // either source completes and fails if either one errors.
        return Observable.zip(
            loadSaleOrderLimitType(), CompanySettingRepository.commonGetPriceTypedList(), PriceTypesZipper()
        )
    }

    class PriceTypesZipper : BiFunction<PriceTypeBean, PriceTypeListInfo, PriceTypesAndSaleLimitPriceType> {
        override fun apply(
            priceTypeBean: PriceTypeBean,
            priceTypeListInfo: PriceTypeListInfo
        ): PriceTypesAndSaleLimitPriceType {
            return PriceTypesAndSaleLimitPriceType(priceTypeBean, priceTypeListInfo.prices)
        }
    }
}
