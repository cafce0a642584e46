/*
 * Builds a probe Sku holding one Combine per option id, in list order, and asks SkuMatcher for the
 * matching entry in a given Sku list.
 */
package app.goods.edit

import com.kotlin.base.data.protocol.goods.edit.Combine
import com.kotlin.base.data.protocol.goods.edit.Sku

object SkuBuilder {
    private fun buildSkuFromOptionIds(optionIds: List<Long>?): Sku? {
        if (optionIds.isNullOrEmpty()) return null
        return Sku(combines = ArrayList()).apply {
            optionIds.forEach { optionId ->
                combines?.add(Combine(optionId = optionId))
            }
        }
    }

    /**
     * Null or empty ids, or a null Sku list, return null without calling SkuMatcher.
     */
    fun findMatchingSku(skus: List<Sku>?, optionIds: List<Long>?): Sku? {
        val skuList = skus ?: return null
        val targetSku = buildSkuFromOptionIds(optionIds) ?: return null
        return SkuMatcher.findMatchingSku(targetSku, skuList)
    }
}
