/*
 * Finds an existing SKU whose option set matches another SKU's, comparing optionIds regardless of
 * their order.
 */
package app.goods.edit

import com.kotlin.base.data.protocol.goods.edit.Combine
import com.kotlin.base.data.protocol.goods.edit.Sku

/**
 * sku 匹配工具类
 */
object SkuMatcher {

    fun containsOption(id: Long, newCombine: ArrayList<Combine>?): Boolean {
        newCombine?.forEach {
            if (it.optionId?.equals(id) == true) {
                return true
            }
        }
        return false
    }

    /**
     * Returns the first SKU in list order that matches, or null when none does or the list is
     * null.
     */
    fun findMatchingSku(current: Sku, skuList: List<Sku>?): Sku? {
        skuList?.forEach {
            if (isSameCombine(current.combines, it.combines)) {
                return it
            }
        }
        return null
    }

    fun isSameCombine(
        oldCombine: ArrayList<Combine>?,
        newCombine: ArrayList<Combine>?
    ): Boolean {
        // The sizes must be equal first. After that, every non-null optionId in the old list must
        // appear somewhere in the new list, and Combines without an optionId are ignored.
        if (countCombines(oldCombine) == countCombines(newCombine)) {
            oldCombine!!.forEach loop@{ combine ->
                val id = combine.optionId ?: return@loop
                if (!containsOption(id, newCombine)) {
                    return false
                }
            }
            return true
        }
        return false
    }

    /**
     * A null list counts as null rather than 0, so a null list never matches an empty one.
     */
    fun countCombines(attrs: ArrayList<Combine>?): Int? {
        attrs ?: return null
        return attrs.size
    }
}
