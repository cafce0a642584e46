/*
 * Checks whether a category or any category beneath it is in the selected id set, searching
 * depth-first and stopping at the first hit; a null set or children give false.
 */
package app.goods.edit

import com.kotlin.goodscenter.data.protocol.GoodsSearchCategory

object CategorySelectionHelper {

    fun containsSelectedCategory(
        selectedCategoryIds: Set<Long>?,
        item: GoodsSearchCategory
    ): Boolean {
        if (selectedCategoryIds?.contains(item.categoryId) == true) return true
        return item.children?.any { containsSelectedCategory(selectedCategoryIds, it) } ?: false
    }
}
